/*
 * Shows a paged list of one user's tips, each a rated text entry tied to a place record, fetched
 * from the server through NetTipsManager. Every resume clears the list and requests from cursor
 * "0". The reply comes back through requestListener, which posts a Message to messageHandler; on
 * the UI thread that handler calls parseTips, which appends to the shared tips list, saves
 * next_start and calls refreshList to update the adapter, the load-more switch and the empty view.
 * The mode extra splits the screen into an editable own-tips view (0) and a read-only view (1),
 * and row taps open either the tip editor or the place's detail screen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.HttpTask.EventListener;
import com.oblarel.net.NetTipsManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.DestinationPoiDetailActivity.DestionationPoiDetailData;
import com.oblarel.view.DestinationPoiDetailActivity.Tip;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.DropDownListView.IXListViewListener;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTipsActivity extends Activity {

    private RelativeLayout titleBar;
    private RelativeLayout rootLayout;
    private DropDownListView tipsListView;
    private LoadAnimationView loadingView;
    private LinearLayout emptyView;
    private ImageButton addButton;

    // http request related objects
    private NetTipsManager tipsManager;

    /**
     * Always sent as the page argument of getUserTips; paging itself moves through the nextStart
     * cursor, not this number.
     */
    private final int startPage = 1;

    /**
     * Read from the "userId" extra and passed unchanged to every request; it stays null when the
     * extra is absent.
     */
    private String userId;
    /**
     * Read once in readIntentExtras and never changed afterwards, so the title text, the add
     * button, the edit icon and the meaning of a tip tap stay fixed for the activity's life.
     */
    private int mode; // 0-自己的点评，可编辑；1-别人的点评，默认为1

    /**
     * Backing list for MyAdapter. parseTips appends to it and onResume empties it, and both run on
     * the UI thread, so the adapter never sees it change off that thread.
     */
    private List<Tip> tips;
    private MyAdapter adapter;

    /**
     * Never changes here; its value 1 is used only as the title bar's view id, which the list
     * view's BELOW rule refers to.
     */
    private int page = 1;
    /**
     * Server cursor for the next batch. "0" starts from the beginning, and the string "null" marks
     * that no more pages exist.
     */
    private String nextStart = "0";

    /**
     * Adapts the tips list in the dropdown listview.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * An empty holder is set as each new row's tag, but no child views are cached in it, so
         * every bind looks its children up again with findViewById.
         */
        class Holder {
        }

        @Override
        public int getCount() {
            // The count follows the field list directly, so notifyDataSetChanged must be called
            // after any change to tips for the list view to stay consistent.
            return tips.size();
        }

        @Override
        public Object getItem(int arg) {
            // Rows are not looked up by position through the adapter; clicks get their Tip from
            // view tags set in getView instead.
            return null;
        }

        @Override
        public long getItemId(int arg) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // performance tune: reuses the existed views.
            View itemView = null;
            if (convertView == null) {
                // If we must create a new view, initializes it.
                Holder mHolder = new Holder();
                itemView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.my_tips_activity_item, null);
                itemView.setTag(mHolder);
            } else {
                itemView = convertView;

                // available in further performance tune
                Holder mHolder = (Holder) itemView.getTag();
            }
            // 处理数据
            Tip tip = tips.get(position);
            DestionationPoiDetailData poi = tip.poiData;

            ((TextView) (itemView.findViewById(R.id.tv_name)))
                .setText(poi.name);

            

            // A fresh star view is built on every bind, and the container is emptied first so a
            // recycled row does not collect stars from earlier positions.
            TipsStarLinearLayout tipsStartsView = new TipsStarLinearLayout(getApplicationContext());
            tipsStartsView.setItem(tip.rating);
            ((LinearLayout) (itemView.findViewById(R.id.starts))).removeAllViews();
            ((LinearLayout) (itemView.findViewById(R.id.starts))).addView(tipsStartsView);
            
            ((TextView) (itemView.findViewById(R.id.tv_content)))
                .setText(tip.content);

            ((TextView) (itemView.findViewById(R.id.tvTime)))
                .setText(tip.datetime);

            ((TextView) (itemView.findViewById(R.id.tv_used)))
                    .setText(tip.likedCount + "人觉得有用");

            // The Tip goes in the default tag and a "tip" or "poi" marker in tag_second;
            // itemClickListener reads both to decide whether to open the editor or the place
            // screen.
            itemView.findViewById(R.id.rl_content).setTag(tip);
            itemView.findViewById(R.id.rl_content).setTag(R.id.tag_second, "tip");

            itemView.findViewById(R.id.rl_content).setOnClickListener(itemClickListener);

            itemView.findViewById(R.id.rl_title).setTag(tip);
            itemView.findViewById(R.id.rl_title).setTag(R.id.tag_second, "poi");
            itemView.findViewById(R.id.rl_title).setOnClickListener(itemClickListener);

            // Only ever set to visible. This holds because mode cannot change, so a recycled row
            // never needs the icon hidden again.
            if (mode == 0) {
                itemView.findViewById(R.id.im_edit).setVisibility(View.VISIBLE);
            }

            // Both branches set visibility because rows are recycled. For example, with 5 tips
            // only position 4 shows the bottom line, and a view reused from position 4 for
            // position 2 hides it again.
            if (position == tips.size() - 1) {
                itemView.findViewById(R.id.tv_bottom_line).setVisibility(
                    View.VISIBLE);
            } else {
                itemView.findViewById(R.id.tv_bottom_line).setVisibility(
                    View.GONE);
            }

            return itemView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        // Must run before initViews, which reads mode to pick the title and hide the add button.
        // bindListeners comes last because it needs views that initViews creates, including
        // btnBack from the inflated title bar.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    /**
     * Inits all the views used in this activity.
     */
    private void initViews() {
        tips = new ArrayList<DestinationPoiDetailActivity.Tip>();

        // Titlebar
        titleBar = (RelativeLayout) View.inflate(this,
            R.layout.oblarel_titlebar, null);
        // Uses the value 1 held in page as an explicit id, so the list's RelativeLayout.BELOW rule
        // has a sibling id to anchor to.
        titleBar.setId(page);

        // ListView
        tipsListView = new DropDownListView(this);
        RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams tbParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(tbParams);
        lvParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        tipsListView.setLayoutParams(lvParams);
        tipsListView.setBackgroundColor(Color.TRANSPARENT);
        tipsListView.setCacheColorHint(Color.TRANSPARENT);
        tipsListView.setDividerHeight(0);
        tipsListView.setSelector(R.drawable.transparent);
        // Both pull gestures start off. refreshList turns load-more on once a reply carries a
        // usable next_start.
        tipsListView.setPullRefreshEnable(false);
        tipsListView.setPullLoadEnable(false);

        adapter = new MyAdapter();
        tipsListView.setAdapter(adapter);

        // ready loading animation
        loadingView = new LoadAnimationView(this);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Centered vertically over the list. messageHandler hides it after any message arrives.
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingView.setLayoutParams(lParams);

        // Add Button
        addButton = new ImageButton(this);
        RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Keeps the button 15dp from the right and bottom edges; Utility converts the dp value to
        // pixels for this screen.
        int margin = Utility.dipToPx(getApplicationContext(), 15);
        btParams.setMargins(0, 0, margin, margin);
        addButton.setImageResource(R.drawable.btn_add_tips_new);
        addButton.setBackgroundColor(Color.TRANSPARENT);
        addButton.setLayoutParams(btParams);

        // Add views
        rootLayout.setBackgroundColor(0xFFFBF7ED);
        rootLayout.addView(titleBar);
        rootLayout.addView(tipsListView);
        rootLayout.addView(loadingView);
        rootLayout.addView(addButton);

        tipsManager = new NetTipsManager(this);

        // findViewById can find tvTitle only because the title bar was already added to
        // rootLayout, which is the content view.
        if (mode == 0) { // 自己的点评
            ((TextView)findViewById(R.id.tvTitle)).setText("我的点评");
        } else { // 别人的点评
            ((TextView)findViewById(R.id.tvTitle)).setText("点评");
            addButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Each click is first reported to the GrowingIO agent before the handler's own
                // work.
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the editor for a new tip, so every place field is blank and is_edit_tip is
                // false, in contrast to the filled-in edit intent in itemClickListener.
                Intent intent = new Intent(MyTipsActivity.this, AddAndEditTipsActivity.class);
                intent.putExtra("title", "添加点评");
                intent.putExtra("tripId", "");
                intent.putExtra("id", "");
                intent.putExtra("poi_category_type", "");
                intent.putExtra("name", "");
                intent.putExtra("verified", "false");
                intent.putExtra("poi_type", "");
                intent.putExtra("is_edit_tip", false);
                intent.putExtra("content", "");
                intent.putExtra("Latitude", "");
                intent.putExtra("Longitude", "");
                intent.putExtra("tipId", "");
                intent.putExtra("rating", "");
                intent.putExtra("key_from_poi", false);
                startActivity(intent);

                // Records a TalkingData event whose name and label come from string resources.
                TCAgent.onEvent(MyTipsActivity.this, getString(R.string.talking_data_destination_poi_add_comment), getString(R.string.talking_data_destination_poi_add_comment_userinfo));
            }
        });

        tipsListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // Pull-to-refresh is disabled, so onRefresh has nothing to do. onLoadMore can fire only
        // after refreshList has enabled pull-load.
        tipsListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Asks for the batch after the current nextStart. parseTips appends the result to
                // the tips already shown, without clearing them.
                loadTips();
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent both fields keep their defaults: null for userId and 0 for mode.
            userId = intent.getStringExtra("userId");
            // A missing "mode" extra falls back to 1, the read-only view.
            mode = intent.getIntExtra("mode", 1);
        }
    }

    /**
     * Loads tips starting from nextStart.
     */
    private void loadTips() {
        // Does not block; the result arrives later through requestListener, and messageHandler
        // parses it only when arg1 carries REQUEST_MYTIPS_LIST.
        tipsManager.getUserTips(userId, nextStart, startPage, requestListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after the editor closes, so added or
        // edited tips appear. Clearing first matters because parseTips appends, and reloading from
        // "0" without clearing would show every tip twice.
        nextStart = "0";
        tips.clear();
        adapter.notifyDataSetChanged();
        loadTips();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Explicitly finishes the activity after the default back handling.
        this.finish();
    }

    /**
     * Shows the empty view, modify it if necessary.
     */
    private void showEmptyView() {
        // Built lazily on the first empty result and added to rootLayout only once; later calls
        // just make it visible again.
        if(emptyView == null) {
            emptyView = new LinearLayout(this);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            emptyView.setLayoutParams(params);
            emptyView.setOrientation(LinearLayout.VERTICAL);
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView emptyImageView = new ImageView(this);
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ivParams.bottomMargin = Utility.dipToPx(this, 20);
            emptyImageView.setLayoutParams(ivParams);
            emptyImageView.setImageResource(R.drawable.im_no_my_tip_icon);
            emptyView.addView(emptyImageView);

            TextView tips = new TextView(this);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tips.setTextColor(0xffdfd3b6);
            tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tips.setText("暂无点评信息 敬请期待");
            tips.setLayoutParams(tvParams);
            emptyView.addView(tips);

            rootLayout.addView(emptyView);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    // 获取点评列表的消息类型
    private static final int REQUEST_MYTIPS_LIST = 1;

    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The two tags come from getView. A view with no Tip tag returns early, before any
            // field of the Tip is read.
            String clickView = (String) v.getTag(R.id.tag_second);
            Tip tipData = (Tip) v.getTag();

            if (tipData == null) {
                return;
            }

            if ("tip".equals(clickView)) {
                // In read-only mode a tap on the tip body does nothing.
                if (mode == 0) {
                    Intent intent = new Intent(MyTipsActivity.this, AddAndEditTipsActivity.class);
                    intent.putExtra("title", "编辑点评");
                    intent.putExtra("tripId", "");
                    intent.putExtra("id", tipData.poiData.id);
                    intent.putExtra("poi_category_type", tipData.poiData.category);
                    intent.putExtra("name", tipData.poiData.name);
                    intent.putExtra("verified", tipData.poiData.verified);
                    intent.putExtra("poi_type", tipData.poiData.type);
                    intent.putExtra("is_edit_tip", true);
                    intent.putExtra("content", tipData.content);
                    intent.putExtra("Latitude", tipData.poiData.latitude);
                    intent.putExtra("Longitude", tipData.poiData.longitude);
                    // The tip id is numeric, so "" turns it into the string the editor's tipId
                    // extra expects; rating is passed as a double.
                    intent.putExtra("tipId", tipData.id + "");
                    intent.putExtra("rating", tipData.rating);
                    intent.putExtra("key_from_poi", false);
                    startActivity(intent);
                }
            } else if ("poi".equals(clickView)) {
                // verified is compared as the string "true", so any other value, or an empty
                // string when the key was missing, shows the pending-review toast instead.
                if ("true".equals(tipData.poiData.verified)) {
                    // Type "5" opens DestinationPoiDetailActivity; any other type opens
                    // SpotActivity. Both get id, type and name as strings.
                    if ("5".equals(tipData.poiData.type)) {
                        Intent intent = new Intent();
                        intent.setClass(MyTipsActivity.this, DestinationPoiDetailActivity.class);
                        intent.putExtra("id", tipData.poiData.id + "");
                        intent.putExtra("type", tipData.poiData.type + "");
                        intent.putExtra("name", tipData.poiData.name);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in,
                                R.anim.nothing);

                        TCAgent.onEvent(MyTipsActivity.this,
                                getString(R.string.talking_data_recommend_city_clickcount),
                                tipData.poiData.name);
                    } else { // 非目的地Poi详情页
                        Intent intent = new Intent();
                        intent.setClass(MyTipsActivity.this, SpotActivity.class);
                        intent.putExtra("id", tipData.poiData.id + "");
                        intent.putExtra("type", tipData.poiData.type + "");
                        intent.putExtra("name", tipData.poiData.name);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);

                        TCAgent.onEvent(
                                MyTipsActivity.this,
                                getString(R.string.talking_data_recommend_city_clickcount),
                                tipData.poiData.name);
                    }
                } else {
                    Utility.showToastMessage(MyTipsActivity.this, "该地点仍在审核中");
                }
            }
        }
    };

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg1 -1 means no network. arg1 1 with arg2 1 means a successful tip reply, and any
            // other arg2 skips parsing. arg1 2 carries a bitmap whose target view is tagged arg2 -
            // 10000, so arg2 10003 targets the view tagged 3.
            if (msg.arg1 == -1) {
                Utility.showToast(getApplicationContext(), R.string.toast_error_network);
            } else if (msg.arg1 == REQUEST_MYTIPS_LIST) {
                if (msg.arg2 == 1) {
                    // parse data
                    parseTips((String) msg.obj);
                }
            } else if (msg.arg1 == 2) {
                // Shows a downloaded image on the view tagged with arg2 - 10000.
                ImageView itemImage = (ImageView) tipsListView.findViewWithTag(msg.arg2 - 10000);
                // The tagged view may no longer be in the list after scrolling, so a missing view
                // or a null bitmap is ignored.
                if (itemImage != null) {
                    Bitmap image = (Bitmap) msg.obj;
                    // 判断一下数据是否空
                    if (image != null) {
                        itemImage.setImageBitmap(image);
                    }
                }
            }
            // Hides the loading animation.
            loadingView.stopAnimation();
            // Runs after every branch, including errors and failed status codes, so the spinner
            // never stays up once a reply has arrived.
            loadingView.setVisibility(View.GONE);

        }
    };

    private EventListener requestListener = new EventListener() {
        @Override
        public void onReturnValues(String result, int messageType, int resultCode) {
            Message msg = new Message();
            // With resultCode 0 the handler first gets the error message (arg1 -1). A second,
            // blank message follows with arg1 0, which matches no branch and only hides the
            // loading view.
            if (resultCode == 0) { // No network connection.
                // Offers an error message.
                msg.arg1 = -1;
                messageHandler.sendMessage(msg);
                msg = new Message();
            } else {
                msg.arg1 = messageType;
                // Only status 200 sets arg2 to 1 and attaches the body. For example, messageType 1
                // with status 500 gives arg1 1 and arg2 0, so nothing is parsed.
                if (resultCode == 200) {
                    // Success.
                    msg.arg2 = 1;
                    msg.obj = result;
                }
            }
            // Send final results for UI updating.
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int messageType, int resultCode) {

        }

        @Override
        public void onStart(int messageType) {
        }
    };

    private void parseTips(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // 点评对象JSONArray
            JSONArray jsonAry = object.optJSONArray("tips");
            if (jsonAry != null) {
                for (int i = 0; i < jsonAry.length(); i++) {
                    // 每条点评
                    JSONObject tipObj = jsonAry.optJSONObject(i);
                    // JSON对象获取的是user对象
                    JSONObject userObj = tipObj.optJSONObject("user");
                    // 设置Tip的基本信息
                    Tip tip = new Tip();
                    // optString gives "" for missing keys, so absent avatar or name fields become
                    // empty strings rather than null.
                    tip.avatarLarge = userObj.optString("avatar_l");
                    tip.avatarMedium = userObj.optString("avatar_m");
                    tip.avatarSmall = userObj.optString("avatar_s");

                    // userName是user下的字段
                    tip.userName = userObj.optString("name");
                    tip.content = tipObj.optString("content");
                    tip.datetime = tipObj.optString("datetime");
                    tip.liked = tipObj.optBoolean("liked");
                    // Unlike the opt calls, getInt throws JSONException when liked_count is
                    // missing or not numeric. That jumps to the catch, so nextStart and
                    // refreshList are skipped for this reply.
                    tip.likedCount = tipObj.getInt("liked_count");
                    // optDouble yields NaN when rating is missing, and that value is passed to the
                    // star view as is.
                    tip.rating = tipObj.optDouble("rating");
                    tip.id = tipObj.optLong("id");

                    // levellInfo对象也是user对象的字段
                    JSONObject objUser = tipObj.optJSONObject("user");
                    if (objUser != null) {
                        JSONObject levellInfo = objUser.optJSONObject("experience");
                        if (levellInfo != null) {
                            JSONObject objLevel = levellInfo.optJSONObject("level_info");
                            if (objLevel != null) {
                                tip.levelValue = objLevel.optString("value");
                            }
                        }
                    }

                    // POI对象
                    JSONObject poiObj = tipObj.optJSONObject("poi");
                    // With no poi object, tip.poiData is not assigned here, while the tip is still
                    // added to the list.
                    if (poiObj != null) { // 对该点评对象的Poi对象获取关键字段
                        DestionationPoiDetailData Poi = new DestionationPoiDetailData();
                        Poi.address = poiObj.optString("address");
                        Poi.description = poiObj.optString("description");
                        Poi.name = poiObj.optString("name");
                        Poi.category = poiObj.optString("category");
                        Poi.id = poiObj.optString("id");
                        Poi.type = poiObj.optString("type");
                        Poi.verified = poiObj.optString("verified");
                        Poi.nameEn = poiObj.optString("name_en");
                        Poi.fee = poiObj.optString("fee");
                        Poi.timeConsuming = poiObj.optString("time_consuming");
                        Poi.openingTime = poiObj.optString("opening_time");
                        Poi.arrivalType = poiObj.optString("arrival_type");
                        Poi.tel = poiObj.optString("tel");
                        Poi.photoCount = poiObj.optString("photo_count");
                        Poi.rating = poiObj.optDouble("rating");
                        Poi.recommendedReason = poiObj.optString("recommended_reason");
                        Poi.tipsCount = poiObj.optInt("tips_count");
                        Poi.website = poiObj.optString("website");

                        JSONObject locateObj = poiObj.optJSONObject("location");
                        if (locateObj != null) {
                            // optDouble returns NaN for a missing lat or lng, and those NaN values
                            // go into the edit intent's Latitude and Longitude.
                            Poi.latitude = locateObj.optDouble("lat");
                            Poi.longitude = locateObj.optDouble("lng");
                        }
                        tip.poiData = Poi;
                    }
                    tips.add(tip);
                }
            }
            // On Android a JSON null comes back from optString as the string "null", which
            // refreshList treats as the last page. A missing key gives "", which leaves load-more
            // on.
            nextStart = object.optString("next_start");
            refreshList(tips);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void refreshList(List<Tip> tips) {
        adapter.notifyDataSetChanged();
        // Load-more stays enabled for any cursor other than the literal "null", including "".
        if("null".equals(nextStart)) {
            tipsListView.setPullLoadEnable(false);
        } else {
            tipsListView.setPullLoadEnable(true);
        }

        // The count is checked after notifying, so an empty first reply shows the empty view and a
        // later non-empty reload hides it again.
        if(adapter.getCount() == 0) {
            showEmptyView();
        } else if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
