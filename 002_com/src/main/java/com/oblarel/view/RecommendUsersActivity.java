/*
 * Shows a pageable list of suggested users, either social-network friends (mode 0 or 2) or expert
 * users (any other mode), and lets the user follow them one by one or all at once before moving
 * on. Every network call goes through netListener with an integer request type, which is turned
 * into a Message whose arg1 carries that type (or -1 when the response code is 0) and is posted to
 * messageHandler, so all list and view updates happen in one place. Cover and avatar downloads
 * post to the same handler, using the row position to find the right ImageView by tag. When a page
 * comes back empty or fails, redirectAfterCheck switches this same screen to the next mode or
 * leaves it, using a once-per-day flag stored in SharedPreferences to decide whether the expert
 * list should still be shown.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetSNSUserInfo;
import com.oblarel.net.bean.NetSNSUserInfos;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownNoHeaderListView;
import com.oblarel.view.customview.DropDownNoHeaderListView.IXListViewListener;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;

/**
 * One screen instance can change its own mode at run time through redirectAfterCheck, so code that
 * reads mode must not assume it stays at the value from the intent.
 */
public class RecommendUsersActivity extends BaseActivity {
    Activity activity;
    DropDownNoHeaderListView listView;
    LoadAnimationView loadAnimation;
    ImageStorage coverStorage;
    ImageStorage avatarStorage;
    RecommendUsersAdapter adapter;
    private TextView headerText;

    private TextView titleText;
    private ImageButton backButton;
    private ImageButton actionButton;
    private ProgressDialog progressDialog;
    ImageView expertIcon;

    NetUserManager userManager;

    /**
     * List source: 0 and 2 load social-network friends, anything else loads experts; 10 also
     * selects the suggestion header, and -1 means the extra was missing.
     */
    int mode;
    int type;
    /**
     * When 2 and mode is 0, moving on goes to the mode 2 friend list rather than the expert list.
     */
    int next;
    /**
     * Picks what the expert icon does next: 4 follows everyone listed, 5 unfollows everyone; the
     * handler swaps it after each bulk request returns.
     */
    int listMode;

    /**
     * Paging cursor taken from the last list response; it starts null so the first request fetches
     * the first page.
     */
    String nextStartOpenId;
    String startUserId = null;
    /**
     * Keeps load-more requests from overlapping; it is cleared only when a type 3 result reaches
     * the handler, success or not.
     */
    boolean loadingMore = false;
    /**
     * Result of Utility.isSameDay on the stored "show_expert" time and now; false is what lets the
     * flow move on to the expert list and record that time again.
     */
    Boolean showExpert;

    /**
     * The order matters: extras must be read before initViews, because the header text depends on
     * mode, and initViews must run before any request, because it creates userManager. The first
     * page is asked for as request type 0 with a page size of 40.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommend_user);

        readIntentExtras();
        initViews();
        bindListeners();

        if (mode == 0) {
            titleText.setText(getString(R.string.string_title_new_guide));
            userManager.requestSnsFriends(true, startUserId, nextStartOpenId, 40, netListener, 0);
        } else if (mode == 2) {
            titleText.setText(getString(R.string.string_title_new_guide));
            userManager.requestSnsFriends(true, startUserId, nextStartOpenId, 40, netListener, 0);
        } else {
            titleText.setText(getString(R.string.string_title_recommend_guide));
            userManager.requestExpertUsers(nextStartOpenId, 40, netListener, 0);

            // Opening the expert list directly counts as having shown it, so the same-day check
            // will skip it later.
            markExpertShown();
        }

        // Set after the first request so the first bulk action on the expert icon is a follow-all.
        listMode = 4;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A missing intent or missing extra leaves -1; mode -1 then takes the expert-list branch in
     * onCreate.
     */
    private void readIntentExtras() {
        final Intent intent = getIntent();

        if (intent != null) {
            mode = intent.getIntExtra("mode", -1);
            type = intent.getIntExtra("type", -1);
            next = intent.getIntExtra("next", -1);
        }
    }

    /**
     * Besides finding views, this creates the shared helpers (image storages, userManager,
     * adapter, progress dialog) and loads showExpert, so everything later in onCreate depends on
     * it.
     */
    private void initViews() {
        listView = (DropDownNoHeaderListView) this.findViewById(R.id.guide_list);
        loadAnimation = (LoadAnimationView) this.findViewById(R.id.cover_loading);

        titleText = (TextView) this.findViewById(R.id.txtTitleBarTitle);
        backButton = (ImageButton) this.findViewById(R.id.btnTitleBarBack);

        actionButton = (ImageButton) this.findViewById(R.id.btnTitleBarShare);
        actionButton.setImageResource(R.drawable.btn_next);
        actionButton.setVisibility(View.VISIBLE);

        expertIcon = (ImageView) this.findViewById(R.id.rec_user_expert_flip_btn);

        final LayoutInflater inflater = LayoutInflater.from(this);
        // The header is added before setAdapter, which older list views require; it also shifts
        // adapter positions by one inside the list view.
        final View headerView = inflater.inflate(R.layout.user_list_item_header, null);
        listView.addHeaderView(headerView);
        headerText = (TextView) headerView.findViewById(R.id.txt_header_name);

        if (mode == 10) {
            headerText.setText(this.getString(R.string.suggest_board_title));
        } else {
            headerText.setText(this.getString(R.string.string_guide_title4));
        }

        activity = this;
        coverStorage = new ImageStorage(this);
        // Both image storages get setMaxCount(10) and are cleared in onDestroy.
        coverStorage.setMaxCount(10);
        avatarStorage = new ImageStorage(this);
        avatarStorage.setMaxCount(10);
        userManager = new NetUserManager(activity);

        listView.setPullLoadEnable(false);
        adapter = new RecommendUsersAdapter(this);
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(activity);
        loadExpertFlag();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        coverStorage.clear();
        avatarStorage.clear();
    }

    /**
     * With no stored value the stored time is 0, which is compared with the current time as is.
     */
    private void loadExpertFlag() {
        final SharedPreferences settings = getSharedPreferences("application", MODE_PRIVATE);
        final long lastTime = settings.getLong("show_expert", 0L);
        final long now = System.currentTimeMillis();
        showExpert = Utility.isSameDay(lastTime, now);
    }

    /**
     * commit writes synchronously, so a loadExpertFlag call made just after sees the new time.
     */
    final void markExpertShown() {
        final SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putLong("show_expert", System.currentTimeMillis());
        editor.commit();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Bulk follow or unfollow of every loaded user; it does nothing while the list is null or
        // empty.
        expertIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<NetSNSUserInfo> users = adapter.users;
                if (users == null || users.isEmpty()) {
                    return;
                }
                showProgress();
                final List<Long> userIds = new ArrayList<Long>();
                for (final NetSNSUserInfo user : users) {
                    userIds.add(user.netUserInfo.id);
                }

                // The IDs are sent as a JSON array string, for example ids 5 and 9 become "[5,9]".
                final JSONArray userArray = new JSONArray(userIds);
                // The request type (4 or 5) tells the handler which bulk result arrived and which
                // relationship value to write into every row.
                if (listMode == 4) {
                    userManager.followUsers(userArray.toString(), netListener, 4);
                } else {
                    userManager.unfollowUsers(userArray.toString(), netListener, 5);
                }
            }
        });

        // The next button starts a new copy of this activity for the next step, unlike
        // redirectAfterCheck, which reuses this screen. It uses the showExpert value loaded in
        // initViews.
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    final Intent intent = new Intent(activity, RecommendUsersActivity.class);
                    // Only mode is passed here, so in the new instance type and next read as -1
                    // and its own next button will not reach the type 11 settings branch.
                    if (next == 2) {
                        intent.putExtra("mode", 2);
                        startActivity(intent);
                    } else if (!showExpert) {
                        intent.putExtra("type", type);
                        intent.putExtra("mode", 10);
                        startActivity(intent);

                        markExpertShown();
                    } else {
                        // Last step: type 11 returns to the social-network settings screen,
                        // clearing activities above it; any other type goes to the home page.
                        if (type == 11) {
                            final Intent intent1 = new Intent();
                            intent1.setClass(activity, SNSSettingsActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                        } else {
                            Utility.toHomePage(activity);
                        }
                    }
                } else {
                    // From mode 2 the only further step is the expert list; every other mode, 10
                    // included, leaves the flow.
                    if (mode == 2 && !showExpert) {
                        final Intent intent = new Intent(activity, RecommendUsersActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("mode", 10);
                        startActivity(intent);

                        markExpertShown();
                    } else {
                        if (type == 11) {
                            final Intent intent = new Intent();
                            intent.setClass(activity, SNSSettingsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Utility.toHomePage(activity);
                        }
                    }
                }
            }
        });
        // Load-more requests use type 3 and the saved cursor so the handler appends rather than
        // replaces.
        listView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onLoadMore() {
                if (!loadingMore) {
                    loadingMore = true;
                    if (mode == 0) {
                        userManager.requestSnsFriends(true, startUserId, nextStartOpenId, 40, netListener, 3);
                    } else if (mode == 2) {
                        userManager.requestSnsFriends(true, startUserId, nextStartOpenId, 40, netListener, 3);
                    } else {
                        userManager.requestExpertUsers(nextStartOpenId, 40, netListener, 3);
                    }
                }
            }
        });
    }

    /**
     * Called by the handler when the first page is empty or fails, so the user skips a list with
     * nothing on it. It reloads showExpert first, since another instance may have written the time
     * after this one was created. Unlike the next button, it changes mode in place and asks again
     * from a null cursor, because the old cursor belongs to the previous list.
     */
    public void redirectAfterCheck() {
        loadExpertFlag();
        if (mode == 0) {
            if (next == 2) {
                mode = 2;
                titleText.setText(this.getString(R.string.string_title_new_guide));
                // The mode 2 request also uses type 0, so its result comes back through the same
                // first-page path and can redirect again if it is empty.
                userManager.requestSnsFriends(true, startUserId, null, 40, netListener, 0);
            } else if (!showExpert) {
                mode = 10;
                headerText.setText(this.getString(R.string.suggest_board_title));
                titleText.setText(this.getString(R.string.string_title_recommend_guide));
                userManager.requestExpertUsers(null, 40, netListener, 0);

                markExpertShown();
            } else {
                if (type == 11) {
                    final Intent intent = new Intent();
                    intent.setClass(activity, SNSSettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Utility.toHomePage(activity);
                }
            }
        } else {
            if (mode == 2 && !showExpert) {
                mode = 10;
                headerText.setText(this.getString(R.string.suggest_board_title));
                titleText.setText(this.getString(R.string.string_title_recommend_guide));
                userManager.requestExpertUsers(null, 40, netListener, 0);

                markExpertShown();
            } else {
                if (type == 11) {
                    final Intent intent = new Intent();
                    intent.setClass(activity, SNSSettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Utility.toHomePage(activity);
                }
            }
        }
    }

    /**
     * Skipped while finishing, because a dialog cannot be attached to a window that is being torn
     * down.
     */
    final void showProgress() {
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dispatch on arg1: -1 no network, 0 first page, 3 next page, 1 cover image, 2 avatar image,
     * 10000 to 99999 single follow, 100000 and above single unfollow, 4 and 5 bulk follow and
     * unfollow. The range checks come before 4 and 5 so large position-coded values are never
     * mistaken for them.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.network_unavailable);

            } else if (msg.arg1 == 0) {
                if (msg.arg2 == 1) {
                    final NetSNSUserInfos userInfos = (NetSNSUserInfos) msg.obj;
                    nextStartOpenId = userInfos.next_start_openid;
                    // A null or empty page counts as empty and triggers a redirect; the adapter
                    // still gets the returned list below.
                    if (userInfos.netSNSUserInfos != null && userInfos.netSNSUserInfos.size() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        loadAnimation.stopAnimation();
                        loadAnimation.setVisibility(View.GONE);
                    } else {
                        redirectAfterCheck();
                    }
                    adapter.users = userInfos.netSNSUserInfos;
                    adapter.notifyDataSetChanged();

                    expertIcon.setVisibility(View.VISIBLE);

                } else {
                    // Only a failure with a parsed error message redirects; the loading animation
                    // is stopped either way.
                    if (msg.obj != null) {
                        redirectAfterCheck();
                    }

                    loadAnimation.stopAnimation();
                    loadAnimation.setVisibility(View.GONE);
                }
            } else if (msg.arg1 == 3) {
                if (msg.arg2 == 1) {
                    final NetSNSUserInfos userInfos = (NetSNSUserInfos) msg.obj;
                    nextStartOpenId = userInfos.next_start_openid;
                    // Adds the next page to the list the adapter already holds.
                    adapter.users.addAll(userInfos.netSNSUserInfos);
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(getApplicationContext(), msg.obj.toString());
                    }
                }
                loadingMore = false;
            } else if (msg.arg1 == 1) {
                //Cover Loaded
                final ImageView view = (ImageView) listView.findViewWithTag(adapter.coverTagPrefix + msg.arg2);
                // Null when no row currently carries the "cover"+position tag, for example when it
                // has scrolled away, in which case the bitmap is dropped.
                if (view != null) {
                    // Marking the cover as loaded is what lets coverClickListener open it.
                    view.setTag(adapter.coverLoadedTagKey, true);
                    view.setImageBitmap((Bitmap) msg.obj);
                }
            } else if (msg.arg1 == 2) {
                //Avatar Loaded
                final ImageView view = (ImageView) listView.findViewWithTag(adapter.avatarTagPrefix + msg.arg2);
                if (view != null) {
                    final Bitmap bm = (Bitmap) msg.obj;
                    // A null bitmap leaves the current avatar in place; a real one is turned into
                    // the avatar form first, as getView also does for cached images.
                    if (bm != null) {
                        final Bitmap target = ImageUtility.toAvatarBitmap(bm);
                        view.setImageBitmap(target);
                    }
                }
            } else if (msg.arg1 >= 10000 && msg.arg1 < 100000) {
                // follow result, arg1 is 10000 + position
                hideProgress();
                if (msg.arg2 == 1) {
                    // The row position is recovered from the request type, for example type 10003
                    // gives row 3; relationship 2 is the value getView shows with the unfollow
                    // button.
                    int pos = msg.arg1 - 10000;
                    adapter.users.get(pos).netUserInfo.relationship = 2;
                    adapter.notifyDataSetChanged();

                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }

            } else if (msg.arg1 >= 100000) {
                // unfollow result, arg1 is 100000 + position
                hideProgress();
                if (msg.arg2 == 1) {
                    // Unfollow types are offset by 100000, so type 100003 gives row 3, which is
                    // set back to relationship 1.
                    int pos = msg.arg1 - 100000;
                    adapter.users.get(pos).netUserInfo.relationship = 1;
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }

            } else if (msg.arg1 == 4) {
                // listMode is switched whether or not the request succeeded; only rows and the
                // icon background depend on success.
                listMode = 5;
                hideProgress();
                if (msg.arg2 == 1) {
                    expertIcon.setBackgroundResource(R.drawable.expert_follow_bg);
                    for (final NetSNSUserInfo user : adapter.users) {
                        user.netUserInfo.relationship = 2;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }

            } else if (msg.arg1 == 5) {
                listMode = 4;
                hideProgress();
                if (msg.arg2 == 1) {
                    expertIcon.setBackgroundResource(R.drawable.expert_unfollow_bg);
                    for (NetSNSUserInfo user : adapter.users) {
                        user.netUserInfo.relationship = 1;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }

            }

        }

    };
    /**
     * Normalises every network reply into a Message for messageHandler: arg1 starts as the request
     * type, and arg2 is 1 for HTTP 200 and 0 otherwise.
     */
    HttpTask.EventListener netListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestType) {
        }

        @Override
        public void onReturnValues(String values, int requestType, int responseCode) {
            final Message msg = new Message();
            msg.arg1 = requestType;
            // A response code of 0 is reported as -1, which the handler shows as network
            // unavailable, with no payload.
            if (responseCode == 0) {
                msg.arg1 = -1;
            } else if (requestType == 0 || requestType == 3) {
                if (responseCode == HttpStatus.SC_OK) {
                    msg.arg2 = 1;
                    // List replies are parsed here, using the current mode, so the handler only
                    // needs to cast msg.obj to NetSNSUserInfos.
                    msg.obj = BeanFactory.parseSnsUserInfos(values, mode);
                } else {
                    msg.arg2 = 0;
                    Logger.e("values = " + values);
                    msg.obj = Utility.parseErrorMessage(values);
                }

            } else if (requestType >= 10000) {
                // Single follow and unfollow types both fall in this range; the handler tells them
                // apart by the 100000 limit.
                if (responseCode == HttpStatus.SC_OK) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parseErrorMessage(values);
                }
            } else if (requestType == 4 || requestType == 5) {
                if (responseCode == HttpStatus.SC_OK) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parseErrorMessage(values);
                }
            }

            messageHandler.sendMessage(msg);
            Logger.e("values = " + values);
        }

        @Override
        public void onReturnBytes(byte[] values, int requestType, int responseCode) {
        }
    };

    /**
     * The msgID given back is the row position passed to loadImage in getView, and it is sent as
     * arg2 with code 1.
     */
    ImageStorage.LoadImageCallback coverCallback = new ImageStorage.LoadImageCallback() {

        @Override
        public void onProgress(int count, int position) {
            //下载进度
        }

        @Override
        public void onImageLoaded(Bitmap bm, int msgID) {
            //下载完成
            final Message msg = new Message();
            msg.arg1 = 1; //Cover Loaded
            msg.arg2 = msgID;
            msg.obj = bm;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Same as coverCallback but posts code 2, so the handler rounds the corners and finds the view
     * by the avatar tag prefix.
     */
    ImageStorage.LoadImageCallback avatarCallback = new ImageStorage.LoadImageCallback() {

        @Override
        public void onProgress(int count, int position) {
            //下载进度
        }

        @Override
        public void onImageLoaded(Bitmap bm, int msgID) {
            //下载完成
            final Message msg = new Message();
            msg.arg1 = 2; //Avatar Loaded
            msg.arg2 = msgID;
            msg.obj = bm;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * The row position comes from the button tag set in getView and is encoded into the request
     * type: 100000+pos when relationship is 2, otherwise 10000+pos through
     * userManager.getFollowings. The progress dialog is hidden when the result arrives.
     */
    OnClickListener followClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final int pos = (Integer) v.getTag();
            final NetSNSUserInfo user = adapter.users.get(pos);
            final NetUserInfo userInfo = user.netUserInfo;
            showProgress();
            if (userInfo.relationship == 2) {
                //unfollow
                userManager.unfollow(userInfo.id, netListener, 100000 + pos);

            } else {
                userManager.getFollowings(userInfo.id, netListener, 10000 + pos);

            }
        }
    };

    OnClickListener coverClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final Object obj = v.getTag(adapter.coverUrlTagKey);
            // The cast is valid because getView sets this tag on every cover view before the row
            // can be clicked.
            final boolean isLoaded = (Boolean) v.getTag(adapter.coverLoadedTagKey);
            if (obj != null && isLoaded) {
                Utility.openImage(activity, obj.toString());
            }
        }
    };

    /**
     * Holds the views of one inflated row so recycled rows skip findViewById; it is stored as the
     * row's plain tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView subtitleView;
        public TextView tripNameView;
        public ImageView avatarView;
        public ImageView coverView;
        public ImageView coverFrame;
        public ImageView tripBadge;
        public ImageButton followButton;
        public RelativeLayout tripLayout;
        public RelativeLayout relationLayout;
        public ImageView modeIcon;

        final RecommendUsersActivity activity;

        public ViewHolder(RecommendUsersActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Adapter over the loaded users, which the activity replaces or appends to directly through
     * the public users field. Views are matched to finished downloads through string tags built
     * from the row position.
     */
    class RecommendUsersAdapter extends BaseAdapter {
        public List<NetSNSUserInfo> users;
        /**
         * Reassigned on every getView call, so it only holds the row currently being bound.
         */
        private ViewHolder holder;
        final RecommendUsersActivity activity;

        /**
         * The four padding fields keep the row layout's own padding, so rows that have been given
         * changed padding can get the normal values back.
         */
        private int paddingLeft;

        private int paddingRight;

        private int paddingTop;

        private int paddingBottom;

        public final String avatarTagPrefix;

        public final String coverTagPrefix;

        public final int userIdTagKey;

        public final int coverLoadedTagKey;

        public final int coverUrlTagKey;

        RecommendUsersAdapter(RecommendUsersActivity activity) {
            this.activity = activity;
            avatarTagPrefix = "avatar";
            coverTagPrefix = "cover";
            // Keyed tags need resource IDs as keys, which is why these are R.id values.
            userIdTagKey = R.id.user_id_tag_key;
            coverLoadedTagKey = R.id.view_cover_loaded_tag_key;
            coverUrlTagKey = R.id.cover_url_tag_key;

        }

        @Override
        public int getCount() {
            return users != null ? users.size() : 0;
        }

        /**
         * getItem and getItemId return placeholders; callers reach user data through users and the
         * row tags instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * New rows get a cover height of 0.55 times the screen width minus the row's side padding;
         * for example a 720-pixel display with 20+20 padding gives 680 and a height of 374. After
         * that the row is bound to users.get(position), tagged for image callbacks and click
         * handlers, and image downloads start for anything not yet cached.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(activity.activity);
                convertView = inflater.inflate(R.layout.user_list_item, null);
                holder = new ViewHolder(activity);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_user_name);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.txt_user_intro);
                holder.tripNameView = (TextView) convertView.findViewById(R.id.txt_trip_name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.img_user_avatar);
                holder.coverView = (ImageView) convertView.findViewById(R.id.img_default);
                holder.coverFrame = (ImageView) convertView.findViewById(R.id.img_cover_frame_mask);
                holder.tripBadge = (ImageView) convertView.findViewById(R.id.img_trip_finished);
                holder.tripLayout = (RelativeLayout) convertView.findViewById(R.id.lyt_trip);
                holder.relationLayout = (RelativeLayout) convertView.findViewById(R.id.relation_layout);
                holder.modeIcon = (ImageView) convertView.findViewById(R.id.icon_mode);

                holder.followButton = (ImageButton) convertView.findViewById(R.id.btn_follow);

                holder.followButton.setOnClickListener(activity.followClickListener);
                holder.coverView.setOnClickListener(activity.coverClickListener);

                final Display display = activity.getWindowManager().getDefaultDisplay();
                final int w = display.getWidth() - (convertView.getPaddingLeft() + convertView.getPaddingRight());
                final int coverHeight = (int) (w * 0.55);
                holder.coverView.getLayoutParams().height = coverHeight;
                holder.coverFrame.getLayoutParams().height = coverHeight;
                // The padding is read from the first inflated row, before any setPadding call has
                // changed it.
                if (paddingTop == 0) {
                    paddingLeft = convertView.getPaddingLeft();
                    paddingRight = convertView.getPaddingRight();
                    paddingTop = convertView.getPaddingTop();
                    paddingBottom = convertView.getPaddingBottom();
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                // The first row loses its top padding, and the last row gets double bottom padding
                // when pull-to-load is off; for example a bottom padding of 10 becomes 20.
                convertView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            } else if (position == users.size() - 1 && (!activity.listView.pullLoadEnable)) {
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom * 2);
            } else {
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            // Read by followClickListener to find which user to follow or unfollow.
            holder.followButton.setTag(position);
            final NetSNSUserInfo userInfo = users.get(position);
            final NetUserInfo user = userInfo.netUserInfo;
            convertView.setTag(userIdTagKey, user.id);
            // The tag is reset on each bind, so a callback for an old position cannot match a
            // recycled row.
            holder.coverView.setTag(coverTagPrefix + position);
            holder.avatarView.setTag(avatarTagPrefix + position);

            holder.nameView.setText(user.name);

            holder.subtitleView.setText(userInfo.snsUserName);
            // Relationship 2 shows the unfollow button; any other value shows the follow button.
            if (user.relationship == 2) {
                holder.followButton.setBackgroundResource(R.drawable.btn_unfollow);
            } else {
                holder.followButton.setBackgroundResource(R.drawable.btn_following);
            }

            // An ongoing trip's cover image is used instead of the user's cover when it is not
            // empty.
            String cover = user.cover;
            final NetTrip trip = user.ongoingTrip;
            if (trip != null) {
                holder.tripLayout.setVisibility(View.VISIBLE);
                holder.tripNameView.setText(trip.name);
                if (!trip.coverImage.isEmpty()) {
                    cover = user.ongoingTrip.coverImage;
                }
                if (trip.dateComplete == -1) {
                    holder.tripBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.tripBadge.setVisibility(View.GONE);
                }

            } else {
                holder.tripBadge.setVisibility(View.GONE);
                holder.tripLayout.setVisibility(View.GONE);
            }
            holder.coverView.setTag(coverUrlTagKey, cover);

            // The relation row appears only for the two friend-list modes, each with its own icon.
            if (activity.mode == 0) {
                holder.modeIcon.setBackgroundResource(R.drawable.img_substitute_avatar_bg);
                holder.relationLayout.setVisibility(View.VISIBLE);
            } else if (activity.mode == 2) {
                holder.modeIcon.setBackgroundResource(R.drawable.img_substitute_follow_icon_bg);
                holder.relationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.relationLayout.setVisibility(View.GONE);
            }

            if (activity.coverStorage.hasImage(cover)) {
                // The loaded flag is set on both paths so coverClickListener always finds a
                // Boolean.
                holder.coverView.setTag(coverLoadedTagKey, true);
                holder.coverView.setImageBitmap(activity.coverStorage.getImage(cover));
            } else {
                holder.coverView.setTag(coverLoadedTagKey, false);
                // Checking isDownloading stops repeated binds of the same row from starting the
                // same download again; the position given here comes back as the callback's msgID.
                if (!activity.coverStorage.isDownloading(cover)) {
                    activity.coverStorage.loadImage(cover, 0, 0, 0, activity.coverCallback, position);
                }
                holder.coverView.setImageResource(R.drawable.default_user_image);
            }

            // Avatars follow the same cache-or-download rule as covers, but no placeholder image
            // is set while downloading.
            if (!activity.avatarStorage.hasImage(user.avatarNorm)) {
                if (!activity.avatarStorage.isDownloading(user.avatarNorm)) {
                    activity.avatarStorage.loadImage(user.avatarNorm, 0, 0, 0, activity.avatarCallback, position);
                }
            } else {
                final Bitmap bm = activity.avatarStorage.getImage(user.avatarNorm);
                if (bm != null) {
                    final Bitmap target = ImageUtility.toAvatarBitmap(bm);
                    holder.avatarView.setImageBitmap(target);
                }
            }

            return convertView;
        }

    }
}
