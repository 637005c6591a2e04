/*
 * Screen that creates a new wish list from a typed name and then adds one product to it. It is
 * started with a product id and an optional cover path; with no path, it first asks the server for
 * the product's cover and shows it in the left square of a three-square preview. Pressing create
 * sends addWish, and a success response chains addProductToWish with the returned wish id. Network
 * callbacks only post messages to the handler. The handler updates views, shows the success toast,
 * sends a CreateWishEvent on RxBus and finishes, or re-enables the create button after a failure.
 */
package com.oblarel.view.wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetWishManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

// 产品添加到心愿单
public class CreateWishActivity extends BaseActivity implements View.OnClickListener {

    private NetWishManager wishManager;

    private ImageView closeButton;
    private EditText nameEdit;
    private Button createButton;

    private RelativeLayout coverLayout;
    private SimpleDraweeView coverLeftView;
    private SimpleDraweeView coverRightTopView;
    private SimpleDraweeView coverRightBottomView;

    /**
     * The product to add; it is 0 when the launching intent has no id extra.
     */
    private long productId;

    private int screenWidth;
    private int screenHeight;

    /**
     * Pixel sizes computed once in initViews and reused whenever the cover is loaded.
     */
    private int contentWidth;
    private int itemHeight;
    private int coverWidth;
    private int coverHeight;
    private int gapWidth;

    /**
     * Set from the path extra, or from data.cover in the cover response when the extra is empty;
     * the handler reads it on MSG_SHOW_COVER.
     */
    private String coverPath;
    /**
     * Id of the newly created wish list, taken from the create response and passed to
     * addProductToWish.
     */
    private long wishId;

    /**
     * Codes that the network callbacks post to the handler.
     */
    private final static int MSG_SHOW_COVER = 1;
    private final static int MSG_CREATE_SUCCESS = 2;
    private final static int MSG_CREATE_FAILED = 3;

    /**
     * Request codes that tell eventListener which call a response belongs to, since one listener
     * serves all three requests.
     */
    private static int REQUEST_WISH_COVER = 1100;
    private static int REQUEST_CREATE_WISH = 1101;
    private static int REQUEST_ADD_PRODUCT = 1102;

    /**
     * Built while the activity is constructed, so it runs messages on the thread that created the
     * activity, where views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_SHOW_COVER) {
                FrescoManager.loadUrl(coverPath).resize(coverWidth, coverHeight).into(coverLeftView);
            } else if (message.what == MSG_CREATE_SUCCESS) {
                ToastUtils.show(getApplicationContext(), R.string.add_success_tips);
                notifyProductCreated();
                finish();
            } else if (message.what == MSG_CREATE_FAILED) {
                // After a failure only the button is re-enabled; no message is shown and the typed
                // name stays.
                createButton.setClickable(true);
            }
        }
    };

    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnValues(String result, int requestCode, int statusCode) {
            // For the cover lookup, a non-200 HTTP status or a body status other than 0 is ignored
            // and the cover is not loaded.
            if (requestCode == REQUEST_WISH_COVER) {
                if (statusCode == 200) {
                    try {
                        JSONObject sourceJson = new JSONObject(result);
                        int status = sourceJson.optInt("status");
                        if (status == 0) {
                            JSONObject json = sourceJson.optJSONObject("data");
                            coverPath = json.optString("cover");
                            // coverPath is written before the message is sent, so the handler
                            // reads the new value.
                            handler.sendEmptyMessage(MSG_SHOW_COVER);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CREATE_WISH) {
                if (statusCode == 200) {
                    try {
                        JSONObject sourceJson = new JSONObject(result);
                        int status = sourceJson.optInt("status");
                        // Only a successful create starts the add step. A failed create sends
                        // MSG_CREATE_FAILED, which makes the button clickable again.
                        if (status == 0) {
                            JSONObject json = sourceJson.optJSONObject("data");
                            // optLong yields 0 when data has no id field.
                            wishId = json.optLong("id");
                            wishManager.addProductToWish(productId, wishId, REQUEST_ADD_PRODUCT, eventListener);
                        } else {
                            handler.sendEmptyMessage(MSG_CREATE_FAILED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_CREATE_FAILED);
                    }

                } else {
                    handler.sendEmptyMessage(MSG_CREATE_FAILED);
                }
            } else if (requestCode == REQUEST_ADD_PRODUCT) {
                // The add succeeds only for HTTP 200 with body status 0.
                boolean added = false;
                if (statusCode == 200) {
                    try {
                        added = new JSONObject(result).optInt("status") == 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(added ? MSG_CREATE_SUCCESS : MSG_CREATE_FAILED);
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int requestCode, int statusCode) {

        }
    };

    /**
     * Launches with no cover path, so onCreate fetches the cover from the server.
     */
    public static void start(Context context, long id) {
        Intent intent = new Intent(context, CreateWishActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Passes a ready cover path, so onCreate loads it directly and skips the cover request.
     */
    public static void start(Context context, long id, String path) {
        Intent intent = new Intent(context, CreateWishActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wish);

        wishManager = new NetWishManager(this);

        initViews();
        bindListeners();

        productId = getIntent().getLongExtra("id", 0);
        coverPath = getIntent().getStringExtra("path");

        // TextUtils.isEmpty handles both a missing extra (null) and an empty path.
        if (TextUtils.isEmpty(coverPath)) {
            wishManager.getProductCover(productId, REQUEST_WISH_COVER, eventListener);
        } else {
            FrescoManager.loadUrl(coverPath).resize(coverWidth, coverHeight).into(coverLeftView);
        }

    }

    private void initViews() {
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);

        // The preview is contentWidth wide and two thirds of that tall; the left cover is a square
        // of that height, and the right column gets the rest minus a 1 dp gap. Example, if 178 dp
        // is 534 px and 1 dp is 3 px on a 1080 px screen: contentWidth is 546, itemHeight 364,
        // gapWidth 546 - 364 - 3 = 179, so two 179 px squares and a 3 px gap fill 361 of the 364
        // px height.
        contentWidth = screenWidth - Utility.dpToPx(this, 178);
        itemHeight = (int) (contentWidth / 1.5);
        coverWidth = coverHeight = itemHeight;
        gapWidth = contentWidth - coverWidth - Utility.dpToPx(this, 1);

        closeButton = (ImageView) findViewById(R.id.iv_wish_close);
        nameEdit = (EditText) findViewById(R.id.et_wish_name);
        createButton = (Button) findViewById(R.id.btn_create_wish);
        coverLayout = (RelativeLayout) findViewById(R.id.layout_item_cover);
        coverLeftView = (SimpleDraweeView) findViewById(R.id.sdv_cover_left);
        coverRightTopView = (SimpleDraweeView) findViewById(R.id.sdv_cover_right_top);
        coverRightBottomView = (SimpleDraweeView) findViewById(R.id.sdv_cover_right_bottom);

        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();

        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(contentWidth, itemHeight);
        coverParams.topMargin = Utility.dpToPx(this, 25);
        coverParams.leftMargin = Utility.dpToPx(this, 20);
        coverLayout.setLayoutParams(coverParams);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(coverWidth, coverHeight);
        coverLeftView.setLayoutParams(leftParams);

        // Both right squares are gapWidth on a side and pinned to the right edge, and the bottom
        // one is also pinned to the bottom; 1 dp margins separate them from the left cover and
        // from each other.
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(gapWidth, gapWidth);
        topParams.leftMargin = Utility.dpToPx(this, 1);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        coverRightTopView.setLayoutParams(topParams);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(gapWidth, gapWidth);
        bottomParams.leftMargin = Utility.dpToPx(this, 1);
        bottomParams.topMargin = Utility.dpToPx(this, 1);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        coverRightBottomView.setLayoutParams(bottomParams);

    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to come after it; the button
        // stays off until a name is typed.
        createButton.setClickable(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text of only spaces counts as non-empty here; onClick trims it and checks again.
                if (TextUtils.isEmpty(s)) {
                    createButton.setBackgroundResource(R.drawable.shape_wish_create_gray_bg);
                    createButton.setClickable(false);
                } else {
                    createButton.setBackgroundResource(R.drawable.shape_wish_create_bg);
                    createButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_create_wish:
                String wishName = VdsAgent.trackEditTextSilent(nameEdit).toString().trim();
                // The button is disabled before the request, so a second tap cannot send a second
                // create while the first is pending.
                if (!TextUtils.isEmpty(wishName)) {
                    createButton.setClickable(false);
                    wishManager.addWish(wishName, REQUEST_CREATE_WISH, eventListener);
                }
                break;
            case R.id.iv_wish_close:
                finish();
                break;
        }
    }

    /**
     * The event is sent only when RxBus reports observers, and it carries the product id so
     * receivers can tell which product was added.
     */
    private void notifyProductCreated() {
        if (RxBus.getInstance().hasObservers()) {
            CreateWishEvent event = new CreateWishEvent();
            event.setProductId(productId);
            RxBus.getInstance().send(event);
        }
    }

    /**
     * Payload posted on RxBus after the product is added to a new wish list.
     */
    public static class CreateWishEvent {
        private long productId;

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }
    }

}
