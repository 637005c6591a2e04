/*
 * Shows every tip (user review) for one place in a scrolling list, fetched page by page from the
 * destination service, and lets the user like, unlike, add or edit tips. Network replies arrive
 * through one shared listener that wraps each reply in a Message for messageHandler. The handler
 * sends on by task id: id 1 appends parsed tips and refreshes the adapter, and id 3 toggles the
 * like state of the row at selectedIndex. The list object is shared between the activity and the
 * adapter. onResume empties it and reloads from start "0", so returning from the add or edit
 * screen shows fresh data.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetTipsManager;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationAllTipsActivity extends Activity {

    private DropDownListView listView;
    private LoadAnimationView loadingView;
    private AllTipsAdapter adapter;
    private List<DestinationPoiDetailActivity.Tip> tips;
    private NetDestinationManager destinationManager;
    private NetTipsManager tipsManager;
    private RelativeLayout titleBar;
    private RelativeLayout rootLayout;
    /**
     * Fixed view id given to the title bar so the list's BELOW rule in initViews can refer to it.
     */
    private int titleBarId = 1;
    private ImageButton addButton;

    private String poiType;
    private String poiId;

    private final int firstPage = 1;
    private Handler handler;

    /**
     * Position of the row whose like button was last tapped; updateLikeState reads it when the
     * like or unlike reply comes back.
     */
    private int selectedIndex = -1;

    /**
     * Set while a like or unlike request is pending so further taps are ignored; cleared by the
     * handler on a task-3 reply or a network error.
     */
    private boolean likeInFlight = false;

    /**
     * Id of a tip to scroll to, read from the "tip_id" extra; -1 means no scroll is pending.
     */
    private long pendingTipId = -1;

    /**
     * Paging cursor sent as the start argument of each list request, replaced by the server's
     * "next_start" after each page is parsed.
     */
    private String nextStart = "0";
    private UserCenter userCenter;

    /**
     * readIntent must run before initViews and initListeners so poiType and poiId are set before
     * any request. initListeners must follow initViews because it looks up the back button inside
     * the title bar that initViews adds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        readIntent();
        initViews();
        initListeners();
    }

    /**
     * Runs after onCreate and on every return to this screen. The cursor, list and adapter are
     * reset before loadTips, so each visit shows the first page and never duplicates rows.
     */
    @Override
    protected void onResume() {
        nextStart = "0";
        tips.clear();
        adapter.notifyDataSetChanged();
        loadTips();
        super.onResume();
    }

    /**
     * Builds the whole layout in code inside rootLayout, stacked in add order: title bar, list
     * below it, a centred loading view and a floating add button in the bottom-right corner.
     */
    private void initViews() {
        handler = new Handler();
        titleBar = (RelativeLayout) View.inflate(this,R.layout.oblarel_titlebar,null);
        titleBar.setId(titleBarId);
        TextView title = (TextView) titleBar.findViewById(R.id.tvTitle);
        title.setText("全部点评");

        tips = new ArrayList<>();
        listView = new DropDownListView(this);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(R.drawable.transparent);
        listView.setDividerHeight(0);
        // Pull-to-refresh stays off; load-more is turned on by refreshList only after a page
        // reports more results.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new AllTipsAdapter();
        listView.setAdapter(adapter);

        RelativeLayout.LayoutParams listViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(layoutParams);
        // Anchors the list under the title bar through the id set just above; without that id the
        // rule would have no target.
        listViewLp.addRule(RelativeLayout.BELOW, titleBar.getId());
        listView.setLayoutParams(listViewLp);
        loadingView = new LoadAnimationView(this);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutParamLoadingView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamLoadingView.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingView.setLayoutParams(layoutParamLoadingView);
        addButton = new ImageButton(this);
        RelativeLayout.LayoutParams addButtonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addButtonLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int bottomMargin = Utility.dipToPx(getApplicationContext(), 15.0F);
        addButtonLp.setMargins(0,0,bottomMargin,bottomMargin);
        addButton.setImageResource(R.drawable.btn_add_tips_new);
        addButton.setBackgroundColor(Color.TRANSPARENT);
        addButton.setLayoutParams(addButtonLp);
        rootLayout.setBackgroundResource(R.color.chh_bg);
        rootLayout.addView(titleBar);

        rootLayout.addView(listView);
        rootLayout.addView(loadingView);
        rootLayout.addView(addButton);
        destinationManager = new NetDestinationManager(this);
        tipsManager = new NetTipsManager(this);
        userCenter = UserCenter.getInstance(this);

        // Horizontal padding applied to every row in getView, in pixels converted from 12dp.
        itemPadding = Utility.dipToPx(this,12.0F);
        doublePadding = itemPadding * 2;
    }

    /**
     * Wires the back button, load-more, the add button and swipe direction tracking that shows or
     * hides the add button.
     */
    private void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        // Load-more fetches the next page from nextStart. Refresh does nothing, since pull refresh
        // is disabled.
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadTips();
            }
        });

        // Opens the add-tip screen with the current place's extras; the new tip appears through
        // the reload in onResume.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A user id of -1 is treated as not signed in, so the login screen opens instead.
                if(userCenter.getUserId() == -1){
                    openLogin();
                    return;
                }
                Intent intent = new Intent(DestinationAllTipsActivity.this, AddAndEditTipsActivity.class);
                intent.putExtra("title", "添加点评");
                intent.putExtra("tripId", "");
                intent.putExtra("id", poiId);
                intent.putExtra("poi_category_type",getIntent().getStringExtra("poi_category_type"));
                intent.putExtra("name",getIntent().getStringExtra("name"));
                intent.putExtra("verified",getIntent().getStringExtra("verified"));
                intent.putExtra("poi_type",poiType);
                intent.putExtra("key_from_poi", true);
                startActivity(intent);
                TCAgent.onEvent(DestinationAllTipsActivity.this,getString(R.string.talking_data_destination_poi_add_comment),getString(R.string.talking_data_destination_poi_add_comment_top));
            }
        });

        // Swiping up shows the add button again; swiping down may hide it.
        listView.setOnStareClickListener(new DropDownListView.OnStateClickListener() {
            @Override
            public void onSwipeUp() {
                addButton.setVisibility(View.VISIBLE);
            }

            // Returns early when the list has no child rows yet.
            @Override
            public void onSwipeDown() {

                if(listView.getChildAt(0) == null){
                    return;
                }
                Logger.debug("test","mScroll.getChildAt(0).getTop()" + listView.getChildAt(0).getTop());
                // The button is hidden only when the first visible row is partly scrolled off the
                // top, so it stays visible at the top of the list.
                if(listView.getChildAt(0).getTop() < 0) {
                    addButton.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Reads "type", "poiId" and "tip_id" from the launching intent; with no intent these keep
     * their defaults, including null ids.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            poiType = intent.getStringExtra("type");
            poiId = intent.getStringExtra("poiId");
            pendingTipId = intent.getLongExtra("tip_id",-1);
        }
    }

    /**
     * Asks for 20 tips from nextStart with task id firstPage (1); that id is what makes
     * messageHandler route the reply to parseTips.
     */
    private void loadTips(){
        destinationManager.getPlaceTips(poiType, poiId, nextStart, "20", firstPage, requestListener);
    }

    /**
     * finish after super makes sure the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Dispatches network results by msg.arg1: -1 network error, 1 tip list, 3 like or unlike
     * result, 2 a bitmap for the ImageView tagged arg2 - 10000. A success flag of 1 in arg2 means
     * HTTP 200 for ids 1 and 3.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                likeInFlight = false;
                Utility.showToast(getApplicationContext(), R.string.toast_error_network);
            }
            else if(msg.arg1 == 1){
                if (msg.arg2 == 1) {
                    String jsonStr = (String) msg.obj;
                    parseTips(jsonStr);
                }
            }else if(msg.arg1 == 3){
                likeInFlight = false;
                if (msg.arg2 == 1) {
                    updateLikeState();
                }
            }else if(msg.arg1 == 2) {
                // For image messages arg2 carries the view tag offset by 10000. For example, arg2
                // 10005 looks up the view tagged 5.
                ImageView iv = (ImageView) listView.findViewWithTag(msg.arg2 - 10000);
                if (iv != null) {
                    Bitmap image = (Bitmap) msg.obj;
                    if (image != null) {
                        iv.setImageBitmap(ImageUtility.transformBitmap(image));
                    }
                }
            }
            // Runs for every message, whatever branch ran, so the loading view is hidden after the
            // first reply.
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Flips the like flag of the tapped tip and moves its count by one to match, instead of
     * reloading the list. It does nothing when selectedIndex is -1 or past the end of tips.
     */
    private void updateLikeState() {
        if(selectedIndex == -1 || selectedIndex >= tips.size() || tips == null || selectedIndex < 0 || selectedIndex >= tips.size()){
            return;
        }
        // For example, a tip with liked false and likedCount 4 becomes liked true with likedCount
        // 5; a second toggle brings it back to false and 4.
        boolean isLike = !tips.get(selectedIndex).liked;
        tips.get(selectedIndex).liked = isLike;
        int num = tips.get(selectedIndex).likedCount;
        if(isLike){
            ++num;
            tips.get(selectedIndex).likedCount = num;
        }else{
            --num;
            tips.get(selectedIndex).likedCount = num;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by the list requests (task 1) and the like requests (task 3); it turns each reply
     * into a Message for messageHandler.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        public void onStart(int taskId) {
        }

        // A response code of 0 is treated as a network failure and posted as arg1 -1.
        public void onReturnValues(String result, int taskId, int responseCode) {
            Message msg = new Message();
            if (responseCode == 0) {
                msg.arg1 = -1;
                messageHandler.sendMessage(msg);

                msg = new Message();
            } else {
                // arg1 carries the task id so the handler can tell list replies from like replies.
                // arg2 and obj are set only on HTTP 200, so other codes reach the handler with
                // arg2 0 and only hide the loading view.
                msg.arg1 = taskId;
                if (responseCode == 200) {
                    msg.arg2 = 1;
                    msg.obj = result;
                }
            }
            messageHandler.sendMessage(msg);
        }

        public void onReturnBytes(byte[] result, int taskId, int responseCode) {
        }
    };

    /**
     * Appends the tips in the "tips" array to the shared list, then stores "next_start" and
     * refreshes the list. A missing "tips" array adds nothing but still updates the cursor.
     */
    private void parseTips(String result) {
        try {

            JSONObject root = new JSONObject(result);
            JSONArray jsonTips = root.optJSONArray("tips");
            if(jsonTips != null){
                for (int i = 0; i < jsonTips.length(); i ++) {
                    JSONObject tipU = jsonTips.optJSONObject(i);
                    JSONObject userU = tipU.optJSONObject("user");
                    DestinationPoiDetailActivity.Tip tip = new DestinationPoiDetailActivity.Tip();
                    tip.avatarLarge = userU.optString("avatar_l");
                    tip.avatarMedium = userU.optString("avatar_m");
                    tip.avatarSmall = userU.optString("avatar_s");
                    tip.userName = userU.optString("name");
                    tip.userId = userU.optLong("id");
                    tip.content = tipU.optString("content");
                    tip.datetime = tipU.optString("datetime");
                    tip.liked = tipU.optBoolean("liked");
                    // getInt throws when "liked_count" is absent or not a number. The catch below
                    // then skips the rest of the page, including the cursor update and
                    // refreshList, but tips already added from this array stay in the list.
                    tip.likedCount = tipU.getInt("liked_count");
                    tip.rating = tipU.optDouble("rating");
                    tip.id = tipU.optLong("id");
                    // The author's level comes from user.experience.level_info.value; if any level
                    // along that path is missing, levelValue is left unset.
                    JSONObject userObj = tipU.optJSONObject("user");
                    if(userObj != null){
                        JSONObject experience = userObj.optJSONObject("experience");
                        if(experience != null){
                            JSONObject levelInfo = experience.optJSONObject("level_info");
                            if(levelInfo != null){
                                tip.levelValue = levelInfo.optString("value");
                            }
                        }
                    }
                    JSONObject poiObject = tipU.optJSONObject("poi");
                    if(poiObject != null){
                            DestinationPoiDetailActivity.DestionationPoiDetailData data = new DestinationPoiDetailActivity.DestionationPoiDetailData();
                            data.address = poiObject.optString("address");
                            data.description = poiObject.optString("description");
                            data.name = poiObject.optString("name");
                            data.category = poiObject.optString("category");
                            data.id = poiObject.optString("id");
                            data.type = poiObject.optString("type");
                            data.verified = poiObject.optString("verified");
                            data.nameEn = poiObject.optString("name_en");
                            data.fee = poiObject.optString("fee");
                            data.timeConsuming = poiObject.optString("time_consuming");
                            data.openingTime = poiObject.optString("opening_time");
                            data.arrivalType = poiObject.optString("arrival_type");
                            data.tel = poiObject.optString("tel");
                            data.photoCount = poiObject.optString("photo_count");
                            data.rating = poiObject.optDouble("rating");
                            data.recommendedReason = poiObject.optString("recommended_reason");
                            data.tipsCount = poiObject.optInt("tips_count");
                            data.website = poiObject.optString("website");
                            JSONObject locationObj = poiObject.optJSONObject("location");
                            if(locationObj != null){
                                data.latitude = locationObj.optDouble("lat");
                                data.longitude = locationObj.optDouble("lng");
                            }
                        tip.poiData = data;
                    }
                    tips.add(tip);
                }
            }
            // With org.json, a JSON null here comes back as the string "null", which refreshList
            // treats as the end of the list; a missing key gives an empty string.
            nextStart = root.optString("next_start");
            refreshList();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private int doublePadding = 0;
    private int itemPadding = 0;

    /**
     * Enables load-more unless the cursor is the literal "null", rebinds the adapter and applies
     * any pending scroll.
     */
    private void refreshList(){

        // Only this exact string disables load-more; an empty or numeric cursor keeps it enabled.
        if("null".equals(nextStart)) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        // Passes the same list object the activity owns, so later clears and appends in the
        // activity show up in the adapter after notifyDataSetChanged.
        adapter.setItems(tips);

        scrollToTip();
    }

    /**
     * Scrolls once to the tip named by the intent's "tip_id". If that tip is not in the loaded
     * rows, index stays 0 and the list jumps to the top.
     */
    public void scrollToTip() {
        if (pendingTipId != -1) {
            int index = 0;
            // For example, with pendingTipId 42 and the tip with id 42 at position 3, the list is
            // positioned at row 3.
            for (int i = 0; i < tips.size(); i ++) {
                if (pendingTipId == tips.get(i).id) {
                    index = i;
                    break;
                }
            }
            listView.setSelection(index);
            // Reset so later pages and reloads from onResume do not move the list again.
            pendingTipId = -1;
        }
    }

    public void startUserInfo(DestinationPoiDetailActivity.Tip tip){
        UserInfoActivity.startForUser(this, tip.userId);
    }

    private void openLogin() {
        Intent startIntent = new Intent();
        startIntent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(startIntent);
    }

    /**
     * Binds each tip to a row layout. Like buttons share one listener that finds its tip and
     * position through view tags.
     */
    public class AllTipsAdapter extends BaseAdapter {
        public List<DestinationPoiDetailActivity.Tip> items;

        /**
         * Stores the caller's list reference rather than a copy, then redraws.
         */
        public void setItems(List<DestinationPoiDetailActivity.Tip> tips) {
            this.items = tips;
            notifyDataSetChanged();
        }

        /**
         * Returns 0 before setItems has been called, while items is still null.
         */
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return getTip(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public DestinationPoiDetailActivity.Tip getTip(int position){
            return items.get(position);
        }


        /**
         * The holder caches only the avatar view; every other child is looked up by id on each
         * bind, and the star rating view is rebuilt each time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (null == convertView) {
                convertView = View.inflate(getApplicationContext(), R.layout.destination_poi_details_fragment_tips_item, null);
                holder = new Holder();
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.ivAvatars);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Padding is applied on each bind, so recycled rows also get it.
            convertView.setPadding(itemPadding,0,itemPadding,0);

            final DestinationPoiDetailActivity.Tip tip = getTip(position);

            // Previous stars are removed first, so a recycled row never shows two ratings.
            TipsStarLinearLayout stars = new TipsStarLinearLayout(getApplicationContext());
            stars.setItem(tip.rating);
            ((LinearLayout)convertView.findViewById(R.id.ll_tips_stars)).removeAllViews();
            ((LinearLayout)convertView.findViewById(R.id.ll_tips_stars)).addView(stars);
            ((TextView)convertView.findViewById(R.id.tv_name)).setText("by " + tip.userName + " Lv." + tip.levelValue);
            ((TextView)convertView.findViewById(R.id.tv_tip_content)).setText(tip.content);
            ((TextView)convertView.findViewById(R.id.tv_data_time)).setText(tip.datetime);
            // A datetime with exactly one space shows only its date part with dashes turned into
            // dots. For example, "yyyy-MM-dd HH:mm" becomes "yyyy.MM.dd"; any other shape is shown
            // as it is.
            if(!TextUtils.isEmpty(tip.datetime)){
                String[] tipTimes = tip.datetime.split(" ");
                if(tipTimes != null && tipTimes.length == 2){
                    ((TextView)convertView.findViewById(R.id.tv_data_time)).setText(tipTimes[0].replaceAll("-","."));
                }else{
                    ((TextView)convertView.findViewById(R.id.tv_data_time)).setText(tip.datetime);
                }
            }
            ((TextView)convertView.findViewById(R.id.tv_zan_count)).setText("" + tip.likedCount);
            // The tip and its position are stored on the like button so likeClickListener can read
            // them without holding a reference to the row.
            convertView.findViewById(R.id.rl_zan_bg).setTag(tip);
            convertView.findViewById(R.id.rl_zan_bg).setTag(R.id.tag_second,position);
            convertView.findViewById(R.id.rl_zan_bg).setOnClickListener(likeClickListener);
            if(tip.liked){
                convertView.findViewById(R.id.rl_zan_bg).setBackgroundResource(R.drawable.im_zan_press_bg);
                ((ImageView)convertView.findViewById(R.id.im_zan)).setImageResource(R.drawable.im_zan_press);
                ((TextView)convertView.findViewById(R.id.tv_zan_count)).setTextColor(Color.WHITE);
            }else{
                convertView.findViewById(R.id.rl_zan_bg).setBackgroundResource(R.drawable.im_zan_normal_bg);
                ((ImageView)convertView.findViewById(R.id.im_zan)).setImageResource(R.drawable.im_zan_normal);
                ((TextView)convertView.findViewById(R.id.tv_zan_count)).setTextColor(0xFF999999);
            }
            // Tapping the avatar opens that author's profile by user id.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    startUserInfo(tip);
                }
            });
            if (!TextUtils.isEmpty(tip.avatarLarge)) {
                FrescoManager.loadImage(tip.avatarLarge).into(holder.avatar);
            }

            // Tapping a row opens the edit screen only when the tip's author id equals the
            // signed-in user's net id; taps on other rows do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Compares getNetId, while the add button and like button check getUserId
                    // against -1 to decide on login.
                    if(userCenter.getNetId() == tip.userId){
                        Intent intent = new Intent(DestinationAllTipsActivity.this,AddAndEditTipsActivity.class);
                        intent.putExtra("title", "编辑点评");
                        intent.putExtra("tripId", "");
                        intent.putExtra("id", poiId);
                        intent.putExtra("poi_category_type",getIntent().getStringExtra("poi_category_type"));
                        intent.putExtra("name",getIntent().getStringExtra("name"));
                        intent.putExtra("verified",getIntent().getStringExtra("verified"));
                        intent.putExtra("poi_type",poiType);
                        intent.putExtra("is_edit_tip", true);
                        intent.putExtra("content", tip.content);
                        intent.putExtra("Latitude", 0);
                        intent.putExtra("Longitude", 0);
                        intent.putExtra("tipId", "" + tip.id);
                        intent.putExtra("rating", tip.rating);
                        intent.putExtra("key_from_poi", true);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class Holder {
            SimpleDraweeView avatar;
        }
    }

    /**
     * Sends a like or an unlike, chosen by the tip's current flag, with task id 3. The row is
     * updated only when the reply reaches messageHandler.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(userCenter.getUserId() == -1){
                openLogin();
            }else {
                // Drops taps while a previous like request is pending, so selectedIndex cannot be
                // overwritten before its reply arrives.
                if(likeInFlight){
                    return;
                }
                DestinationPoiDetailActivity.Tip tip = (DestinationPoiDetailActivity.Tip)v.getTag();
                // The position tag set in getView decides which tip updateLikeState will toggle
                // when the reply comes back.
                selectedIndex = (Integer) v.getTag(R.id.tag_second);
                likeInFlight = true;
                if(tip.liked){
                    tipsManager.unlikeTip(tip.id,3,requestListener);
                }else{
                    tipsManager.likeTip(tip.id,3,requestListener);
                }
            }
        }
    };


}
