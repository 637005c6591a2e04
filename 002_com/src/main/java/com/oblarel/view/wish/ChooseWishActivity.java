/*
 * Lets the user add the product given in the productId extra to one of their wishes. onCreate
 * binds the views, requests the wish list under tag 1100 and subscribes to RxBus. The shared
 * listener parses each reply for tag 1100, 1101 or 1102 and posts a numbered message to handler,
 * which updates the views. When the user has wishes, a horizontal list appears and a tap adds the
 * product under tag 1101. When they have none, tag 1102 fetches the product cover for the
 * empty-state layout. A CreateWishEvent on RxBus closes the screen.
 */
package com.oblarel.view.wish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetWishManager;
import com.oblarel.net.bean.Wish;
import com.oblarel.utility.ToastUtils;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ChooseWishActivity extends BaseActivity implements IRecycleViewItemClick{

    /**
     * Filled only by the tag 1100 reply; its positions match the adapter, so onItemClick indexes
     * it directly.
     */
    private List<Wish> wishes;
    private NetWishManager wishManager;
    private RecyclerView recyclerView;
    private ChooseWishAdapter adapter;
    private LinearLayout createWishLayout;
    private LinearLayout haveWishLayout;
    private LinearLayout notWishLayout;
    private ImageView closeButton;
    private SimpleDraweeView productCover;
    private ImageView createWishButton;
    private LoadAnimationView loadAnimationView;
    /**
     * Set by the tag 1102 reply and passed on by the create button; it stays null until that reply
     * arrives.
     */
    private String coverUrl;
    /**
     * Holds the RxBus subscription so that onDestroy can end it.
     */
    private CompositeSubscription subscriptions;


    /**
     * Message codes: 0 shows the wish list, 1 confirms a successful add, 2 follows a failed add, 3
     * hides the loading view, and 4 shows the empty state with the cover.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (null != wishes) {
                    // Each 0 message builds a fresh adapter over the shared wishes list and
                    // registers this activity for its item clicks.
                    adapter = new ChooseWishAdapter(ChooseWishActivity.this,wishes);
                    adapter.setItemClick(ChooseWishActivity.this);
                    recyclerView.setAdapter(adapter);
                    showHaveWish();
                }
            } else if (msg.what == 1) {
                ToastUtils.showToast(getApplicationContext(), R.string.add_success_tips);
                // The event sent here is the same type this activity listens for, so a successful
                // add also closes this screen.
                postCreateWishEvent();
            } else if (msg.what == 2) {

            }else if (msg.what == 3){
                loadAnimationView.setVisibility(View.GONE);
            }else if (msg.what == 4){
                showNotWish();
                // Loads coverUrl into the product image through FrescoManager with its default
                // options.
                FrescoManager.load(coverUrl).options(FrescoManager.DEFAULT_OPTIONS).into(productCover);
            }
        }
    };

    /**
     * Shared by every request this screen sends: requestTag tells the three replies apart, and
     * resultCode must be 200 before any parsing.
     */
    private HttpTask.EventListener listener = new HttpTask.EventListener() {

        @Override
        public void onReturnValues(String resultMsg, int requestTag,
                                   int resultCode) {
            if (requestTag == 1100){
                // Sent before any check, so the loading view is hidden even for failed or
                // unparsable wish-list replies.
                handler.sendEmptyMessage(3);
                if (resultCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultMsg);
                        // Status 0 means success; optInt also gives 0 when status is missing, so
                        // such a body counts as success. Any other value sends no message, so
                        // neither layout is switched.
                        if (jsonObject.optInt("status") == 0) {
                            JSONObject objectData = jsonObject.optJSONObject("data");
                            JSONArray jsonArray = objectData.optJSONArray("wish_list");
                            // Each array entry becomes one Wish; missing numeric keys read as 0
                            // through the opt getters.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    Wish wish = new Wish();
                                    wish.setId(object.optLong("id"));
                                    wish.setTitle(object.optString("title"));
                                    wish.setDate(object.optString("date_added"));
                                    wish.setProductCount(object.optInt("product_count"));
                                    JSONArray coverArray = object.optJSONArray("product_covers");
                                    // A new covers list is created only when the array has
                                    // entries, so the add just below always has a list to write
                                    // into.
                                    if (coverArray != null && coverArray.length() > 0) {
                                        wish.setCovers(new ArrayList<String>());
                                        for (int j = 0; j < coverArray.length(); j++) {
                                            wish.getCovers().add(coverArray.optString(j));
                                        }
                                    }
                                    wishes.add(wish);
                                }
                            }
                            // Example: an empty or missing wish_list leaves wishes empty, so the
                            // cover is fetched under tag 1102 for the empty state instead of
                            // sending message 0.
                            if (!wishes.isEmpty()){
                                handler.sendEmptyMessage(0);
                            }else {
                                // Falls back to productId 0 when the extra is absent, as every
                                // productId read in this class does.
                                wishManager.getProductCover(getIntent().getLongExtra("productId", 0), 1102, listener);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if(requestTag == 1101){
                // Added only for HTTP 200 with body status 0.
                boolean added = false;
                if (resultCode == 200){
                    try {
                        // A body that is not a JSON object throws here and leaves added false, so
                        // it is reported like a failed add.
                        added = new JSONObject(resultMsg).optInt("status") == 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Exactly one message is sent for each add reply, whether or not it succeeded.
                handler.sendEmptyMessage(added ? 1 : 2);

            }else if (requestTag == 1102){
                if (resultCode == 200){
                    try {
                        JSONObject object = new JSONObject(resultMsg);
                        if (object.optInt("status") == 0){
                            JSONObject data = object.optJSONObject("data");
                            // coverUrl is written before message 4 is queued, so both the handler
                            // and the create button see the new value.
                            coverUrl = data.optString("cover");
                            handler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        @Override
        public void onReturnBytes(byte[] array, int requestTag, int resultCode) {

        }

        @Override
        public void onStart(int requestTag) {

        }
    };

    /**
     * Entry point for other screens; the product id goes into the productId extra that every
     * request here reads back.
     */
    public static void start(Context context, long productId){
        Intent starter = new Intent(context, ChooseWishActivity.class);
        starter.putExtra("productId",productId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before initData, because replies to the request sent there use the views
        // that initViews looks up.
        setContentView(R.layout.activity_choose_wish);
        initViews();
        initData();
        subscribeEvents();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_wish_close);
        createWishLayout = (LinearLayout) findViewById(R.id.layout_create_wish);
        haveWishLayout = (LinearLayout) findViewById(R.id.layout_have_wish);
        notWishLayout = (LinearLayout) findViewById(R.id.layout_not_wish);
        recyclerView = (RecyclerView) findViewById(R.id.rv_wish_list);
        productCover = (SimpleDraweeView) findViewById(R.id.sdv_product_cover);
        createWishButton = (ImageView) findViewById(R.id.iv_create_wish);
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        // Horizontal orientation lays the wishes out side by side in one row.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        createWishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Opens the create screen with only the product id; the create button below also
                // passes the current coverUrl.
                CreateWishActivity.start(ChooseWishActivity.this,getIntent().getLongExtra("productId", 0));
            }
        });
        createWishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // coverUrl may still be null if the tag 1102 reply has not arrived yet.
                CreateWishActivity.start(ChooseWishActivity.this,getIntent().getLongExtra("productId", 0),coverUrl);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    private void initData() {
        wishes = new ArrayList<>();
        wishManager = new NetWishManager(this);
        // Tag 1100 routes the reply to the wish-list branch of listener.
        wishManager.getWishList(1100, listener);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes wishes directly, which relies on the adapter being built from this same
        // list; the reply returns under tag 1101.
        wishManager.addProductToWish(getIntent().getLongExtra("productId",0), wishes.get(position).getId(), 1101, listener);
    }

    /**
     * The two layouts are toggled together, so only one of the list and the empty state is
     * visible.
     */
    private void showHaveWish(){
        haveWishLayout.setVisibility(View.VISIBLE);
        notWishLayout.setVisibility(View.GONE);
    }

    private void showNotWish(){
        haveWishLayout.setVisibility(View.GONE);
        notWishLayout.setVisibility(View.VISIBLE);
    }

    private void subscribeEvents() {
        subscriptions = new CompositeSubscription();
        // Every RxBus event reaches this subscriber; only a CreateWishEvent acts, and it closes
        // the screen whether it came from this screen or elsewhere.
        Subscription subscription = RxBus.getInstance().toObservable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof CreateWishActivity.CreateWishEvent) {
                            finish();
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Sends a CreateWishEvent carrying the same productId extra; this activity's own subscriber
     * reacts to that type by finishing.
     */
    private void postCreateWishEvent() {
        if (RxBus.getInstance().hasObservers()) {
            CreateWishActivity.CreateWishEvent createWishEvent = new CreateWishActivity.CreateWishEvent();
            createWishEvent.setProductId(getIntent().getLongExtra("productId", 0));
            RxBus.getInstance().send(createWishEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscription so the bus stops calling into a destroyed activity;
        // subscriptions is set in onCreate, so this relies on onCreate having completed.
        subscriptions.unsubscribe();
    }

}
