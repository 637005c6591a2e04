/*
 * Shows the notifications of the user whose id arrives in the intent, fetched 20 at a time through
 * NetUserManager and drawn by an inner BaseAdapter. Every network reply goes through one
 * HttpTask.EventListener. It packs the request code into Message.arg1, a success flag into arg2
 * and a parsed bean into obj, then posts it to a Handler that updates the views. Request codes 0
 * and 1 mean first page and next page, 15 means a version check, and codes from 10000 up carry a
 * follow or friend request plus the row position. Rows store a click kind and their position as
 * view tags, so taps map back to a message.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.NetMessage;
import com.oblarel.net.bean.NetMessages;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetVersion;
import com.oblarel.service.UpdateService;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * The adapter, the handler and the listeners all read the same adapter.messages list, so positions
 * stored in tags and request codes index that list.
 */
public class NotificationActivity extends BaseActivity {
    /**
     * 关注关系
     */
    private final int followedRelationship = 10;
    /**
     * 好友关系
     */
    private final int friendRelationship = 11;
    /**
     * 检查版本更新
     */
    private final int versionRequestCode = 15;

    /**
     * 无效tag标识
     */
    private final int noneTagValue = -1;
    @SuppressWarnings("unused")
    private final int emptyTagValue = 0;
    /**
     * 开始的页码
     */
    private final int firstPageValue = 1;
    /**
     * 初始显示
     */
    private final int initialOffset = 0;
    /**
     * 刷新加载的页码
     */
    private final int refreshPage = 1;

    /**
     * Values stored under R.id.tag_first tell itemClickListener what to open. They use a separate
     * numbering from NetMessage.type: message type 2 is tagged commentType 2, while message type 5
     * is tagged likeType 6.
     */
    private final int commentType = 2;
    private final int passportType = 3;
    private final int replyType = 5;
    private final int likeType = 6;
    private final int followSystemType = 7;
    private final int photoSystemType = 8;
    private final int urlSystemType = 9;
    private final int defaultType = 11;
    private final int achievementType = 12;
    private final int urlType = 13;
    private final int siteType = 10;
    /**
     * Friend requests encode the list position in the request code: row 3 uses 100000 + 3 =
     * 100003, and the handler subtracts this offset to get 3 back.
     */
    private final int friendRequestOffset = 100000;
    /**
     * Follow requests use 10000 + position, e.g. 10003 for row 3. The handler treats only codes
     * below friendRequestOffset as follow replies, so a friend code such as 100003 is not also
     * read as a follow reply.
     */
    private final int followRequestOffset = 10000;
    /**
     * Trip rows are tagged 0, the same number as the first-page request code. Tags are read only
     * in the click listener and request codes only in the handler.
     */
    private final int tripType = 0;
    private Activity activity;
    private long userId;
    private DropDownListView listView;
    private NotificationAdapter adapter;
    private TextView noNotificationView;
    private LoadAnimationView loadAnimationView;
    /**
     * Set when a next-page request is sent and cleared in handler case 1 on success or failure, so
     * repeated load-more callbacks during a request in flight send nothing.
     */
    private boolean isLoadingMore = false;
    /**
     * Number of pages already shown. It is set to 1 by the first-page reply and raised by each
     * next-page reply, so the next request starts at pageIndex * pageSize, e.g. 2 * 20 = 40.
     */
    private int pageIndex = 0;
    /**
     * The first request and every load-more request ask for this many items.
     */
    private final int pageSize = 20;
    private NetUserManager userManager;
    private ProgressDialog progressDialog;

    /**
     * Tag value for rows whose tap opens the sender's profile; it is compared against tag_first in
     * itemClickListener.
     */
    private final int userType = 1;

    /**
     * The user id and the views must exist before the first request, because the reply is posted
     * to a handler that writes into listView and adapter. The last argument, initialOffset, is 0,
     * the request code the handler treats as the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_activity);

        loadIntentExtras();
        initViews();
        initListeners();
        userManager = new NetUserManager(this);
        userManager.getNotificationUsers(userId, 0, pageSize, requestListener,
                initialOffset);
    }

    private void loadIntentExtras() {
        // Falls back to -1 when the extra is missing, and that value is then sent as the user id.
        userId = getIntent().getLongExtra("user_id",
                -1L);
        Logger.e("userId = " + userId);
    }

    /**
     * Pull-to-refresh is off and load-more is on; the handler turns load-more off once a reply
     * says there are no more items. activity keeps this instance for the adapter and listeners,
     * which need a Context from inside their own classes.
     */
    private void initViews() {
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        listView = (DropDownListView) findViewById(R.id.lvNotification);
        noNotificationView = (TextView) findViewById(R.id.tvNoNotification);

        adapter = new NotificationAdapter();

        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);

        progressDialog = new ProgressDialog(this);

        activity = this;
    }

    /**
     * Re-binds the rows from the current adapter.messages whenever the activity becomes visible
     * again.
     */
    @Override
    protected void onStart() {
        adapter.notifyDataSetChanged();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * onRefresh is empty because pull-to-refresh is disabled in initViews; only onLoadMore does
     * work.
     */
    private void initListeners() {
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    // After the first page, pageIndex is 1, so this asks for the items at offset
                    // 20 with request code 1. The handler's case 1 appends them.
                    userManager.getNotificationUsers(userId, pageIndex
                            * pageSize, pageSize, requestListener, 1);
                }
            }
        });

    }

    /**
     * The null check lets this run even if no dialog exists. It is called by the follow, friend
     * and version replies.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Skips show when the dialog is already visible, so overlapping requests do not show it twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * arg1 is the request code, or -1 for a network error; arg2 is 1 for success and 0 for
     * failure. The if blocks after the switch test ranges of arg1 that do not overlap, so a
     * message reaches at most one of them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The error message from requestListener carries only arg1 = -1, so it falls through
            // to the switch default and matches none of the later checks.
            if (msg.arg1 == -1) {
                Utility.showToast(activity, R.string.toast_error_network);
            }

            switch (msg.arg1) {
            // First page: replaces adapter.messages with the reply's list and sets pageIndex to 1,
            // so the next load-more starts at offset 20. The loading animation is stopped whether
            // or not the request succeeded.
            case 0: {
                if (msg.arg2 == 1) {

                    NetMessages netMessages = (NetMessages) msg.obj;
                    pageIndex = 1;

                    // Shows either the list or the empty-state text, depending on whether any
                    // message came back.
                    if (netMessages != null && netMessages.messages.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        noNotificationView.setVisibility(View.VISIBLE);
                    }

                    // A reply without isMore disables load-more. That also gives the last row
                    // extra bottom padding in getView.
                    if (!netMessages.isMore) {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.messages = netMessages.messages;

                    adapter.notifyDataSetChanged();

                    Logger.e("netMessages size = "
                            + netMessages.messages.size());

                }
                loadAnimationView.stopAnimation();
                loadAnimationView.setVisibility(View.GONE);
                break;
            }
            // Next page: appends to the existing list instead of replacing it, so earlier rows
            // keep their positions. isLoadingMore and the list's load-more state are reset even on
            // failure, so the user can try again.
            case 1: {
                if (msg.arg2 == 1) {
                    pageIndex += 1;
                    NetMessages netMessages = (NetMessages) msg.obj;
                    if (!netMessages.isMore) {
                        listView.setPullLoadEnable(false);
                    }
                    // addAll changes the list the adapter already holds, which was assigned by the
                    // first-page reply.
                    adapter.messages.addAll(netMessages.messages);
                    adapter.notifyDataSetChanged();
                }
                isLoadingMore = false;
                listView.stopLoadMore();
                break;
            }
            default:
                break;
            }
            // 关注好友反馈
            if (msg.arg1 >= friendRequestOffset) {
                dismissProgress();

                if (msg.arg2 == 1) {
                    // Recovers the row position from the request code, e.g. 100003 - 100000 = 3.
                    // It then marks that sender as friendRelationship (11), so
                    // updateRelationshipButton draws the friend icon.
                    int i = msg.arg1 - friendRequestOffset;
                    adapter.messages.get(i).fromUser.relationship = friendRelationship;
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure, obj holds the prompt that requestListener parsed from the reply
                    // body, and it is shown as a toast.
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }

                }
            }

            // 关注反馈
            if (msg.arg1 >= followRequestOffset
                    && msg.arg1 < friendRequestOffset) {
                dismissProgress();
                if (msg.arg2 == 1) {
                    // Same decoding for follow replies: 10003 - 10000 = 3, and that sender becomes
                    // followedRelationship (10).
                    int j = msg.arg1 - followRequestOffset;
                    adapter.messages.get(j).fromUser.relationship = followedRelationship;
                    adapter.notifyDataSetChanged();
                } else {
                    if (msg.obj != null) {
                        Utility.showToastMessage(activity, msg.obj.toString());
                    }
                }
            }

            // 检查版本更新反馈
            if (msg.arg1 == versionRequestCode) {
                // Dismisses the progress dialog shown by the item click that started the check.
                dismissProgress();
                if (msg.arg2 == 1) {
                    NetVersion netVersion = (NetVersion) msg.obj;
                    // A new_version equal to the string "null" means no version was given. Any
                    // other value that differs from the installed version name starts
                    // UpdateService with the reply's download_url.
                    if (!netVersion.new_version.equals("null")) {
                        if (!netVersion.new_version.equals(Utility
                                .getAppVersionName(activity))) { // 需要更新
                            Intent intent = new Intent();
                            intent.putExtra("download_url",
                                    netVersion.download_url);
                            intent.setClass(activity, UpdateService.class);
                            startService(intent);
                        }
                    }
                }
            }
        };
    };

    /**
     * Turns every HttpTask reply into a Message for the handler. errorCode is compared with
     * HTTP_OK. A code of 0 first posts a separate network-error message, then continues with a
     * fresh Message, so the request's own branch still runs and records a failure.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        @Override
        public void onReturnValues(String values, int requestCode, int errorCode) {
            Logger.e("values = " + values);

            Message msg = new Message();

            if (errorCode == 0) {
                msg.arg1 = -1;
                handler.sendMessage(msg);
                // A fresh Message is needed because the one just sent belongs to the handler's
                // queue and cannot be sent again.
                msg = new Message();
            }

            msg.arg1 = requestCode;
            // Page replies are parsed with BeanFactory.parseMessages only on HTTP 200. Otherwise
            // arg2 is 0 and obj stays null, and the handler's page branches skip the data part.
            if (requestCode == 0 || requestCode == 1) {
                if (HttpURLConnection.HTTP_OK == errorCode) {
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseMessages(values, 2);
                } else {
                    msg.arg2 = 0;
                }
            }

            // Codes from 10000 up are follow or friend requests. On failure, obj carries the
            // prompt parsed from the response body for the handler's toast.
            if (requestCode >= followRequestOffset) {
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(values);
                }
            }

            // On success, the parsed NetVersion in obj lets the handler compare versions.
            if (requestCode == versionRequestCode) {
                msg.arg1 = requestCode;
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    msg.obj = BeanFactory.parseVersion(values);
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                }
            }

            // The final message is always sent. For an unknown request code it carries only arg1,
            // and the handler matches no branch for it.
            handler.sendMessage(msg);

        }

        // The start and byte callbacks do nothing; all results arrive through onReturnValues.
        @Override
        public void onStart(int errorCode) {
        }

        @Override
        public void onReturnBytes(byte[] bytes, int requestCode, int errorCode) {

        }
    };

    /**
     * Binds each NetMessage to a recycled row and records on the row what a tap should open.
     * holder is a field, not a local, and is set at the start of each getView, so the show*, load*
     * and updateRelationshipButton helpers act on the row being bound.
     */
    private class NotificationAdapter extends BaseAdapter {
        public List<NetMessage> messages;
        private ViewHolder holder;
        
        /**
         * These keys prefix the position in per-view tags: row 7's avatar is tagged "avatar7". The
         * click listeners strip the key and parse the rest as the position.
         */
        public final String avatarTagKey = "avatar";
        public final String photoTagKey = "photo";
        public final String iconTagKey = "icon";
        public final String pbTagKey = "tagPb";
        public final String relationshipTagKey = "relationship";
        /**
         * Keys for the row's two keyed tags: tag_first holds the click kind and tag_second the
         * position.
         */
        public final int tagFirstKey = R.id.tag_first;
        public final int tagSecondKey = R.id.tag_second;

        @Override
        public int getCount() {

            if (messages != null) {
                return messages.size();
            }

            return 0;
        }

        /**
         * getItem and getItemId return null and 0; the listeners read messages by position
         * instead.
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
         * A new row inflates the layout once, caches its child views in a ViewHolder kept as the
         * view's tag, and attaches the three shared click listeners; a recycled row reuses its
         * holder. Several visibilities are reset below for each row, because a recycled view keeps
         * the previous row's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.message_item_listview, null);
                holder = new ViewHolder();
                holder.userNameView = (TextView) convertView
                        .findViewById(R.id.tvUserName);
                holder.dateTimeView = (TextView) convertView
                        .findViewById(R.id.tvDateTime);
                holder.messageTypeView = (TextView) convertView
                        .findViewById(R.id.tvMessageType);
                holder.messageView = (TextView) convertView
                        .findViewById(R.id.tvMessage);
                holder.tripNameView = (TextView) convertView
                        .findViewById(R.id.tvTripName);
                holder.avatarView = (SimpleDraweeView) convertView
                        .findViewById(R.id.ivAvatar);
                holder.photoView = (SimpleDraweeView) convertView
                        .findViewById(R.id.ivPhoto);
                holder.iconView = (SimpleDraweeView) convertView
                        .findViewById(R.id.ivIcon);
                holder.commentView = (TextView) convertView
                        .findViewById(R.id.tvComment);
                holder.photoLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rlPhoto);
                holder.noSupportView = (TextView) convertView
                        .findViewById(R.id.tvNoSupportMessageType);
                holder.addRelationshipView = (ImageView) convertView
                        .findViewById(R.id.ivAddRelationShip);
                // This untyped tag holds the ViewHolder and is separate from the keyed tag_first
                // and tag_second tags set later.
                convertView.setTag(holder);
                convertView.setOnClickListener(itemClickListener);
                holder.avatarView.setOnClickListener(avatarClickListener);
                holder.addRelationshipView
                        .setOnClickListener(relationshipClickListener);
                holder.updateTrackLayout = (LinearLayout) convertView
                        .findViewById(R.id.llUpdateTrack);
                holder.updateTripNameView = (TextView) convertView
                        .findViewById(R.id.tvUpdateTrackTripName);
                holder.updateMessageTypeView = (TextView) convertView
                        .findViewById(R.id.tvUpdateTrackMessageType);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last row gets bottom padding equal to its top padding only when load-more is
            // disabled. Every other row gets 0, so a row reused at a new position drops the extra
            // padding.
            int topPadding = convertView.getPaddingTop();
            int rightPadding = convertView.getPaddingRight();
            int leftPadding = convertView.getPaddingLeft();
            if (position == messages.size() - 1 && !listView.pullLoadEnable){
                convertView.setPadding(leftPadding, topPadding, rightPadding, topPadding);
            } else {
                convertView.setPadding(leftPadding, topPadding, rightPadding, 0);
            }

            // Positions are written into these tags on every bind, not only at inflation, so a
            // recycled row's avatar and relationship clicks resolve to the row now shown.
            holder.avatarView.setTag(avatarTagKey + position);
            holder.photoView.setTag(photoTagKey + position);
            holder.iconView.setTag(iconTagKey + position);
            holder.addRelationshipView.setTag(relationshipTagKey + position);

            NetMessage message = messages.get(position);
            holder.userNameView.setText(message.fromUser.name);
            holder.messageTypeView.setVisibility(View.VISIBLE);
            holder.noSupportView.setVisibility(View.GONE);

            // Hidden by default; only types 22, 23 and 24 call updateRelationshipButton, which can
            // show it again.
            holder.addRelationshipView.setVisibility(View.GONE);
            holder.messageTypeView
                    .setText(BeanFactory.messageTypeText(activity, message));

            holder.updateTrackLayout.setVisibility(View.GONE);

            holder.dateTimeView.setText(Utility.formatShortDateTime(Utility
                    .toMillis(message.dateAdded)));

            String tag = "UnreadMessage";
            String msg = "type = " + message.type + "; userId = "
                    + message.fromUser.id;
            Logger.log(tag, msg);

            // An empty avatar URL clears the image, so a recycled row does not keep another user's
            // avatar.
            String avatarUrl = message.fromUser.avatarNorm;
            if (!TextUtils.isEmpty(avatarUrl)) {
                FrescoManager.load(avatarUrl).setCircle(true)
                        .into(holder.avatarView);
            } else {
                holder.avatarView.setImageURI((Uri) null);
            }

            // Comment visibility first follows whether a comment exists; several cases below
            // override it.
            if (message.netComment == null) {
                holder.commentView.setVisibility(View.GONE);
            } else {
                holder.commentView.setVisibility(View.VISIBLE);
            }

            // photoUrl stays null when there is no track, and loadPhoto then leaves the photo view
            // unchanged.
            String photoUrl = null;
            if (message.nettrack != null) {
                photoUrl = message.nettrack.photoSmall;
            }
            // Each case picks a layout (photo, text, trip name, icon or none), fills the texts and
            // tags the row with a click kind. For example, type 4 shows the track photo and is
            // tagged likeType, so a tap opens CommentsActivity through createCommentsIntent.
            switch (message.type) {
            case 1:
                holder.commentView.setText(getString(R.string.text_delimiter,
                        message.netComment.comment));
                showPhotoLayout();
                loadPhoto(photoUrl);
                tagComment(convertView, position);
                break;
            case 2:
                holder.commentView.setText(getString(R.string.text_delimiter,
                        message.netComment.comment));
                holder.messageView.setText(message.nettrack.text);
                showTextLayout();
                tagComment(convertView, position);
                break;
            case 3:
            case 8:
            case 10:
                showTripNameLayout();
                holder.tripNameView.setText(message.netTrip.name);
                tagTrip(convertView, position);
                break;
            case 4:
                showPhotoLayout();
                loadPhoto(photoUrl);
                tagLike(convertView, position);
                break;
            case 5:
                Logger.e("like message = " + message.nettrack.text);
                holder.messageView.setText(message.nettrack.text);
                showTextLayout();
                tagLike(convertView, position);
                break;
            // Clearing tag_first makes itemClickListener ignore taps on this row, even if
            // tag_second is still set from an earlier bind.
            case 7:
                hideAllLayouts();
                convertView.setTag(tagFirstKey, null);
                break;
            // Types 22, 23 and 24 also show the relationship button matching the sender's
            // relationship value.
            case 22:
                hideAllLayouts();
                tagUser(convertView, position);
                updateRelationshipButton(message.fromUser.relationship);
                break;
            case 14:
                hideAllLayouts();
                tagUser(convertView, position);
                break;
            case 18:
                holder.messageView.setText(message.netComment.comment);
                showTextLayout();
                holder.commentView.setVisibility(View.GONE);
                tagReply(convertView, position);
                break;
            case 15:
                hideAllLayouts();
                tagUser(convertView, position);
                break;
            case 23:
                hideAllLayouts();
                tagUser(convertView, position);
                updateRelationshipButton(message.fromUser.relationship);
                break;
            case 24:
                hideAllLayouts();
                tagUser(convertView, position);
                updateRelationshipButton(message.fromUser.relationship);
                break;
            // Types 17 and 19 replace the sender name with the system-notification label and show
            // the passport icon. A tap on type 17 opens the spot screen; a tap on type 19 opens
            // the achievements of message.extUser.
            case 17:
                tagPassport(convertView, position);
                holder.userNameView.setText(R.string.typeSystemNotification);
                hideAllLayouts();
                showIconLayout();
                loadIcon(message.netPassport.icon);
                break;
            case 19:
                tagAchievements(convertView, position);
                holder.userNameView.setText(R.string.typeSystemNotification);
                hideAllLayouts();
                showIconLayout();
                loadIcon(message.netPassport.icon);
                break;

            // Type 9 uses the separate update-track layout and hides the trip-name view and the
            // normal type label, which is why updateTrackLayout is reset to GONE for every row
            // above.
            case 9:
                showTripNameLayout();
                holder.tripNameView.setVisibility(View.GONE);
                holder.messageTypeView.setVisibility(View.GONE);
                holder.updateTrackLayout.setVisibility(View.VISIBLE);
                holder.updateMessageTypeView.setText(BeanFactory
                        .messageTypeText(activity, message));
                holder.updateTripNameView
                        .setText(message.nettrack.tripName);
                tagTrip(convertView, position);
                break;
            // System messages: content, if present, replaces the type label, and a cover that is
            // non-empty and not the string "null" shows as the photo. netSystemMessage.type picks
            // the click kind: 1 follow, 3 photo, 2 URL, 4 site (with its own small cover) and 0
            // none.
            case 20:
                hideAllLayouts();
                Logger.log("debug", "content = "
                        + message.netSystemMessage.content + "; cover = "
                        + message.netSystemMessage.cover);
                if (message.netSystemMessage.content != null
                        && !message.netSystemMessage.content.isEmpty()) {
                    holder.commentView.setVisibility(View.VISIBLE);
                    holder.commentView
                            .setText(message.netSystemMessage.content);
                    holder.messageTypeView.setVisibility(View.GONE);
                }
                if (message.netSystemMessage.cover != null
                        && !message.netSystemMessage.cover.isEmpty()
                        && !message.netSystemMessage.cover.equals("null")) {
                    showPhotoLayout();
                    loadPhoto(message.netSystemMessage.cover);
                }

                Logger.log("debug", "type = " + message.netSystemMessage.type);
                if (message.netSystemMessage.type == 1) {
                    tagFollowSystem(convertView, position);
                }
                if (message.netSystemMessage.type == 3) {
                    tagPhotoSystem(convertView, position);
                }
                if (message.netSystemMessage.type == 2) {
                    tagUrlSystem(convertView, position);
                }
                if (message.netSystemMessage.type == 4) {
                    if (message.netSystemMessage.netSite.coverSmall != null
                            && !message.netSystemMessage.netSite.coverSmall
                                    .isEmpty()) {
                        showPhotoLayout();
                        loadPhoto(message.netSystemMessage.netSite.coverSmall);
                    }
                    tagSite(convertView, position);
                }
                // tagNone stores -1, which matches no branch in itemClickListener, so a tap does
                // nothing.
                if (message.netSystemMessage.type == 0) {
                    tagNone(convertView, position);
                }

                break;
            case 13:
                showTextLayout();
                holder.messageView.setText(message.message);
                tagUser(convertView, position);
                break;
            // With a trip, this is a reply on a trip comment and is tagged replyType. Without one,
            // a URL that is non-empty and not "null" makes it a URL row that shows the parent
            // comment if there is one. Otherwise it shows the track photo or the track text, and
            // both are tagged as comments.
            case 11:
                showTextLayout();
                if (message.netTrip != null) {
                    holder.messageTypeView
                            .setText(R.string.messageRelpyTripComment);
                    holder.commentView.setVisibility(View.GONE);
                    holder.messageView.setText(message.netComment.comment);
                    tagReply(convertView, position);
                } else {
                    if (message.url != null && !message.url.isEmpty()
                            && !message.url.equals("null")) {
                        holder.messageTypeView.setVisibility(View.GONE);
                        if (message.netComment.parentNetComment != null) {
                            holder.messageView
                                    .setText(message.netComment.parentNetComment.comment);
                        } else {
                            holder.messageView.setVisibility(View.GONE);
                        }

                        holder.commentView.setText(getString(
                                R.string.text_delimiter,
                                message.netComment.comment));
                        tagUrl(convertView, position);
                    } else if (message.nettrack.photoSmall != null
                            && !message.nettrack.photoSmall.isEmpty()) {
                        showPhotoLayout();
                        loadPhoto(photoUrl);
                        holder.commentView
                                .setText(getString(R.string.text_delimiter,
                                        message.netComment.comment));
                        tagComment(convertView, position);
                    } else {
                        showTextLayout();
                        holder.messageView.setText(message.nettrack.text);
                        holder.commentView
                                .setText(getString(R.string.text_delimiter,
                                        message.netComment.comment));
                        tagComment(convertView, position);
                    }
                }

                break;
            // A title that is non-empty and not "null" replaces the type label set above. Taps
            // open message.url in WebViewActivity.
            case 25:
                holder.messageView.setText(message.netComment.comment);
                showTextLayout();

                if (message.title != null && !message.title.isEmpty()
                        && !message.title.equals("null")) {
                    holder.messageTypeView.setText(message.title);
                }
                holder.commentView.setVisibility(View.GONE);
                tagUrl(convertView, position);
                break;
            // Same as type 7: no content layout and no click action.
            case 6:
            case 12:
            case 16:
                hideAllLayouts();
                convertView.setTag(tagFirstKey, null);
                break;
            // Unknown types show the not-supported text and are tagged defaultType, whose tap
            // starts a version check.
            default:
                hideAllLayouts();
                holder.noSupportView.setVisibility(View.VISIBLE);
                tagDefault(convertView, position);
                break;
            }

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById; toString joins the main
         * texts for logging.
         */
        private class ViewHolder {
            public TextView userNameView;
            public TextView dateTimeView;
            public TextView messageTypeView;
            public TextView messageView;
            public TextView tripNameView;
            public SimpleDraweeView avatarView;
            public SimpleDraweeView photoView;
            public SimpleDraweeView iconView;
            public TextView commentView;
            public RelativeLayout photoLayout;
            public TextView noSupportView;
            public ImageView addRelationshipView;
            public LinearLayout updateTrackLayout;
            public TextView updateTripNameView;
            public TextView updateMessageTypeView;

            @Override
            public String toString() {
                return "username = " + userNameView.getText().toString()
                        + "; datetime = "
                        + dateTimeView.getText().toString() + "; type = "
                        + messageTypeView.getText().toString() + "; message = "
                        + messageView.getText().toString() + "; tripname = "
                        + tripNameView.getText().toString() + "; tvComment = "
                        + commentView.getText().toString();

            }
        }

        /**
         * Each tag helper writes the same pair: a click kind under tag_first and the position
         * under tag_second. itemClickListener acts only when both are non-null.
         */
        private void tagTrip(View convertView, int position) {
            convertView.setTag(R.id.tag_first, tripType);
            convertView.setTag(R.id.tag_second, position);
        }

        private void tagComment(View v, int position) {
            v.setTag(R.id.tag_first, commentType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagLike(View v, int position) {
            v.setTag(R.id.tag_first, likeType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagUser(View v, int position) {
            v.setTag(R.id.tag_first, userType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagReply(View v, int position) {
            v.setTag(R.id.tag_first, replyType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagFollowSystem(View v, int position) {
            v.setTag(R.id.tag_first, followSystemType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagPhotoSystem(View v, int position) {
            v.setTag(R.id.tag_first, photoSystemType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagUrlSystem(View v, int position) {
            v.setTag(R.id.tag_first, urlSystemType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagNone(View v, int position) {
            v.setTag(R.id.tag_first, noneTagValue);
            v.setTag(R.id.tag_second, position);
        }

        private void tagUrl(View v, int position) {
            v.setTag(R.id.tag_first, urlType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagDefault(View v, int position) {
            v.setTag(R.id.tag_first, defaultType);
            v.setTag(R.id.tag_second, position);
        }

        private void tagSite(View v, int position) {
            v.setTag(R.id.tag_first, siteType);
            v.setTag(R.id.tag_second, position);
        }

        /**
         * The layout helpers differ only in which of the photo layout, message text, trip name and
         * icon is visible. They leave commentView alone, except hideAllLayouts, which also hides
         * it.
         */
        private void showPhotoLayout() {
            holder.photoLayout.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.GONE);
            holder.tripNameView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
        }

        /**
         * A null or empty URL skips loading, so the photo view keeps whatever image it last
         * showed.
         */
        private void loadPhoto(String photoUrl) {
            if (photoUrl != null && !photoUrl.isEmpty()) {
                FrescoManager.load(photoUrl).into(holder.photoView);
            }
        }

        /**
         * ic_default_img is shown as a placeholder while the icon loads.
         */
        private void loadIcon(String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            FrescoManager.load(url).placeholder(R.drawable.ic_default_img).into(holder.iconView);

        }

        private void tagPassport(View convertView, int position) {
            convertView.setTag(R.id.tag_first, passportType);
            convertView.setTag(R.id.tag_second, position);
        }

        private void tagAchievements(View convertView, int position) {
            convertView.setTag(R.id.tag_first, achievementType);
            convertView.setTag(R.id.tag_second, position);
        }

        private void showTextLayout() {
            holder.photoLayout.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.tripNameView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
        }

        private void showIconLayout() {
            holder.photoLayout.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.tripNameView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);

        }

        private void showTripNameLayout() {
            holder.photoLayout.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.tripNameView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
        }

        private void hideAllLayouts() {
            holder.photoLayout.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.tripNameView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
        }

        /**
         * Values 1 and 2 are the states the relationship click acts on (follow and add friend).
         * Values 10 and 11 are what the handler writes after a successful follow or friend
         * request. Any other value leaves the button hidden, as getView set it.
         */
        private void updateRelationshipButton(int relationship) {
            if (relationship == 1) {
                holder.addRelationshipView.setVisibility(View.VISIBLE);
                holder.addRelationshipView
                        .setImageResource(R.drawable.btn_message_follow);
            } else if (relationship == 2) {
                holder.addRelationshipView.setVisibility(View.VISIBLE);
                holder.addRelationshipView
                        .setImageResource(R.drawable.btn_message_add_friend);
            } else if (relationship == followedRelationship) {
                holder.addRelationshipView.setVisibility(View.VISIBLE);
                holder.addRelationshipView
                        .setImageResource(R.drawable.btn_message_followed);
            } else if (relationship == friendRelationship) {
                holder.addRelationshipView.setVisibility(View.VISIBLE);
                holder.addRelationshipView
                        .setImageResource(R.drawable.btn_message_friend);
            }
        }
    }

    /**
     * Tag "avatar12" becomes "12" after the key is stripped, so this opens the profile of row 12's
     * sender. replaceAll treats the key as a regular expression, which matches literally here
     * because the key is only letters.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);

            String tempTag = v.getTag().toString();
            int position = Integer.valueOf(tempTag.replaceAll(adapter.avatarTagKey,
                    ""));
            NetUser netUser = adapter.messages.get(position).fromUser;
            UserInfoActivity.startForUser(activity, netUser.id);
        }
    };

    /**
     * Reads the click kind and position that getView wrote; rows whose tag_first was cleared do
     * nothing. Each kind is checked in its own if block, which opens one screen.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);

            if (v.getTag(adapter.tagFirstKey) != null
                    && v.getTag(adapter.tagSecondKey) != null) {

                int type = (Integer) v.getTag(adapter.tagFirstKey);
                int position = (Integer) v.getTag(adapter.tagSecondKey);

                NetMessage message = adapter.messages.get(position);

                // 评论
                if (type == commentType) {
                    // Comment taps add click_type 101 and the comment id; like taps below open the
                    // same screen without them.
                    Intent intent = createCommentsIntent(message);
                    intent.putExtra("click_type", 101);
                    intent.putExtra("comment_id", message.netComment.id);
                    startActivity(intent);
                }

                // URL
                if (type == urlType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("url", message.url);
                    intent.putExtra("isLoadJS", true);
                    startActivity(intent);
                }

                // Comments Activity
                if (type == likeType) {
                    Intent intent = createCommentsIntent(message);

                    startActivity(intent);
                }

                // 行程
                if (type == tripType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, BrowseTripActivity.class);
                    // When both a trip and a track exist, the track's tripId replaces the trip's
                    // id because it is put second.
                    if (message.netTrip != null)
                        intent.putExtra("tripId", message.netTrip.id);
                    if (message.nettrack != null)
                        intent.putExtra("tripId", message.nettrack.tripId);
                    if (message.nettrack != null)
                        intent.putExtra("trackId", message.nettrack.id);

                    startActivity(intent);
                    // The slide transition is applied only when this activity runs inside a
                    // parent.
                    if (activity.getParent() != null)
                        activity.getParent().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.nothing);
                    TCAgent.onEvent(activity, getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_notification));
                }

                // 用户信息Activity
                if (type == userType) {
                    UserInfoActivity.startForUser(activity, message.fromUser.id);
                }

                // Passport taps open SpotActivity with type "1" and the passport code as the id.
                if (type == passportType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SpotActivity.class);
                    intent.putExtra("name", message.netPassport.name);
                    intent.putExtra("type", "1");
                    intent.putExtra("id", message.netPassport.code);
                    startActivity(intent);
                    TCAgent.onEvent(activity, getString(R.string.talking_data_spot_refer), getString(R.string.talking_data_destination_from_notification));
                }

                // 成就
                if (type == achievementType) {
                    NetUser netUser = message.extUser;
                    Intent intent = new Intent();
                    intent.setClass(activity, TravelAchievementsActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("userId", netUser.id);
                    startActivity(intent);
                }

                if (type == replyType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TripCommentsActivity.class);
                    intent.putExtra("tripId", message.netTrip.id);
                    intent.putExtra("inrush", true);
                    startActivity(intent);
                }

                // Follow system messages open the trip attached to the system message, not one
                // from a track.
                if (type == followSystemType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, BrowseTripActivity.class);
                    intent.putExtra("tripId", message.netSystemMessage.netTrip.id);
                    startActivity(intent);
                    if (activity.getParent() != null)
                        activity.getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                }

                if (type == urlSystemType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("url", message.netSystemMessage.url);
                    intent.putExtra("isLoadJS", true);
                    startActivity(intent);
                }

                if (type == photoSystemType) {
                    UserInfoActivity.startForUser(activity, message.netSystemMessage.netUser.id);
                }

                if (type == siteType) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SpotActivity.class);
                    intent.putExtra("id", message.netSystemMessage.netSite.id);
                    intent.putExtra("type", message.netSystemMessage.netSite.type);
                    intent.putExtra("name", message.netSystemMessage.netSite.name);
                    startActivity(intent);
                    TCAgent.onEvent(activity, getString(R.string.talking_data_spot_refer), getString(R.string.talking_data_destination_from_notification));
                }

                // defaultType rows trigger a version check with request code 15, and the handler
                // may then start UpdateService.
                if (type == defaultType) {
                    showProgress();
                    new NetUtilityManager(getApplicationContext()).checkVersion(
                            Utility.getAppVersionName(activity),
                            versionRequestCode, requestListener);
                }

            }

        }
    };

    /**
     * Tag "relationship3" gives position 3. Relationship 1 sends a follow request with code 10000
     * + 3, and relationship 2 sends a friend request with code 100000 + 3; the handler decodes the
     * code to update that row. Other values open the user's profile instead.
     */
    private View.OnClickListener relationshipClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            String tempTag = v.getTag().toString();
            int position = Integer.valueOf(tempTag.replaceAll(adapter.relationshipTagKey,
                    ""));

            NetUser user = adapter.messages.get(position).fromUser;

            if (user.relationship == 1) {
                showProgress();
                userManager.getFollowings(user.id, requestListener,
                        followRequestOffset + position);
            } else if (user.relationship == 2) {
                showProgress();
                userManager.getFriends(user.id, requestListener,
                        friendRequestOffset + position);
            } else {
                UserInfoActivity.startForUser(activity, user.id);
            }

        }
    };

    /**
     * Requires message.nettrack to be non-null. Comment and like taps both use it; only comment
     * taps add the click_type and comment_id extras.
     */
    public Intent createCommentsIntent(NetMessage message) {
        Intent intent = new Intent();
        intent.setClass(activity, CommentsActivity.class);
        intent.putExtra("inrush", true);
        intent.putExtra("tripId", message.nettrack.tripId);
        intent.putExtra("trackId", message.nettrack.id);
        intent.putExtra("tripName", message.nettrack.tripName);
        intent.putExtra("note", message.nettrack.text);
        intent.putExtra("photo", message.nettrack.photo);
        return intent;
    }
}
