/*
 * Turns a message record into an Android Intent that opens the matching screen. getIntent first
 * maps the numeric type to one of the private target constants, logging a TCAgent analytics event
 * for many types. It then builds the Intent from the payload fields that target needs: trip,
 * track, user, private message, spot, comment, URL or spot list. Targets with no usable payload,
 * and types the switch does not list, yield null, so callers must check the result. The spot list
 * is set through setSpotLists and is read only for the single-spot target.
 */
package com.oblarel.net.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblarel.R;
import com.oblarel.bean.SpotList;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.view.BrowseTripActivity;
import com.oblarel.view.CommentsActivity;
import com.oblarel.view.LifeStoriesCommentsActivity;
import com.oblarel.view.SpotCommentBean;
import com.oblarel.view.SpotDisplaysDetailsActivity;
import com.oblarel.view.SpotDisplaysFragmentActivity;
import com.oblarel.view.TripCommentsActivity;
import com.oblarel.view.UnreadMessageActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.WebViewActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class NetMessage {

    /**
     * Local routing targets chosen by getIntent. They are not the message type codes, and the same
     * number means different things in each: message type 6 leaves the target unset, while
     * TYPE_SPOT is also 6.
     */
    private static final int TYPE_TRIP = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_PRIVATE_MESSAGE = 3;
    private static final int TYPE_TRIP_COMMENT = 4;
    private static final int TYPE_COMMENT_BREAD_STORY = 5;
    private static final int TYPE_SPOT = 6;
    // 帖子评论
    private static final int TYPE_SPOT_COMMENT = 7;
    //生活故事评论
    private static final int TYPE_STORIES_COMMENT = 8;
    // 一次性旅行更新
    private static final int TYPE_ONE_SPOT = 9;
    private static final int TYPE_SPOTS = 10;

    /**
     * Message type code read by getIntent's switch; any code not listed there gives a null Intent.
     */
    public int type;
    public long id;
    public double dateAdded;
    public NetTrack nettrack;
    public NetTrip netTrip;
    public NetPassport netPassport;
    public String title;
    public String summary;
    public NetUser fromUser;
    public String message;
    public NetComment netComment;
    public NetPrivateMessage privateMessage;
    public NetSystemMessage netSystemMessage;
    public String url;

    public NetUser extUser;
    public NetSpot spot;
    // 帖子评论
    public SpotCommentBean comment;
    public NetMsgWaypointsData netMsgWaypointsData;
    public boolean waypoint_is_added;
    /**
     * Set through setSpotLists rather than as a public field; getIntent reads only its first
     * element, and only for message type 54.
     */
    private List<SpotList> mSpotLists;
    /**
     * Works in two stages. The switch picks intentTarget and logs analytics, then a chain of if
     * blocks, each testing intentTarget, fills the Intent. Blocks that find the payload unusable
     * set intentTarget to -1, and the last check turns -1 into a null return. No block moves
     * intentTarget to a different target, so at most one block builds the Intent; adding such a
     * move would also run any later block that matches it.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent();
        int intentTarget = -1;

        switch (type) {
            case 2:
                // Every logged event uses the same event id string and a per-type label string,
                // both read from resources through the given Context.
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_comment_message));
                intentTarget = TYPE_COMMENT;
                break;
            case 4:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_like_photo));
                intentTarget = TYPE_COMMENT;
                break;
            case 5:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_like_message));
                intentTarget = TYPE_COMMENT;
                break;
            // Types 13, 14, 15, 22, 23 and 24 all open the sender's profile; only 22, 23 and 24
            // log an event.
            case 15:
            case 14:
                intentTarget = TYPE_USER;
                break;
            case 16:
                intentTarget = TYPE_PRIVATE_MESSAGE;
                break;
            case 8: // start tracking trip
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_begin_new_trip));
                intentTarget = TYPE_TRIP;
                break;
            case 9: // update trip
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_update_trip));
                intentTarget = TYPE_TRIP;
                break;
            case 10: // end tracking trip
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_end_trip));
                intentTarget = TYPE_TRIP;
                break;
            case 3:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_collent_trip));
                intentTarget = TYPE_TRIP;
                break;

            case 11:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_reply_comment));
                intentTarget = TYPE_COMMENT;
                break;
            case 1:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_comment_photo));
                intentTarget = TYPE_COMMENT;
                break;
            case 13:
                intentTarget = TYPE_USER;
                break;
            // Logs an event but leaves intentTarget at -1, so this type returns null.
            case 6:
                //TYPE_SPOT 不进行任何处理
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_private_message));
                break;
            case 18:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_comment_trip));
                intentTarget = TYPE_TRIP_COMMENT;
                break;
            case 22:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_followed));
                intentTarget = TYPE_USER;
                break;
            case 23:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_add_friend));
                intentTarget = TYPE_USER;
                break;
            case 24:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_sns_friend_add));
                intentTarget = TYPE_USER;
                break;
            case 25:
                TCAgent.onEvent(context, context.getString(R.string.talking_data_push_message), context.getString(R.string.talking_data_push_message_bread_story));
                intentTarget = TYPE_COMMENT_BREAD_STORY;
                break;
            // 帖子评论
            case 47:
                intentTarget = TYPE_SPOT_COMMENT;
                break;
            // 评论生活故事
            case 48:
                intentTarget = TYPE_STORIES_COMMENT;
                break;
            // 一次性
            case 54:
                intentTarget = TYPE_ONE_SPOT;
                break;
            case 55:
                intentTarget = TYPE_SPOTS;
                break;
            // Types 45 and 46 open the unread-message screen on its message page.
            case 45:
            case 46:
                intentTarget = TYPE_SPOT;
                break;
        }
        // action
        if (intentTarget == TYPE_COMMENT) {
            // With a trip attached, the trip comment list opens. Otherwise the track fields feed
            // CommentsActivity, so nettrack must be non-null on that path.
            if (netTrip == null) {
                intent.setClass(context, CommentsActivity.class);
                intent.putExtra("tripId", nettrack.tripId);
                intent.putExtra("inrush", true);
                intent.putExtra("trackId", nettrack.id);
                intent.putExtra("tripName", nettrack.tripName);
                intent.putExtra("note", nettrack.text);
                intent.putExtra("photo", nettrack.photo);
            } else {
                intent.setClass(context, TripCommentsActivity.class);
                intent.putExtra("tripId", netTrip.id);
                intent.putExtra("inrush", true);
            }
        }

        if (intentTarget == TYPE_COMMENT_BREAD_STORY) {
            // Null, empty and the literal text "null" all count as no link; any of them sets the
            // target to -1, and the method returns null.
            if (TextUtils.isEmpty(url) || url.isEmpty() || url.equals("null")) {
                intentTarget = -1;
            } else {
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isLoadJS", true);
            }
        }

        // When both payloads are present, the track's tripId is written last and replaces the
        // trip's. For example, netTrip.id 5 and nettrack.tripId 7 give tripId 7 plus the trackId.
        // With neither payload, BrowseTripActivity opens with no tripId extra.
        if (intentTarget == TYPE_TRIP) {
            intent.setClass(context, BrowseTripActivity.class);
            if (netTrip != null) {
                intent.putExtra("tripId", netTrip.id);
            }
            if (nettrack != null) {
                intent.putExtra("tripId", nettrack.tripId);
                intent.putExtra("trackId", nettrack.id);
            }
        }

        // Discards the Intent built so far and uses the one from UserInfoActivity.buildIntent;
        // fromUser must be non-null.
        if (intentTarget == TYPE_USER) {
            intent = UserInfoActivity.buildIntent(context, fromUser.id);
        }

        // Type 18 needs a netTrip payload, because its id is read directly.
        if (intentTarget == TYPE_TRIP_COMMENT) {
            intent.setClass(context, TripCommentsActivity.class);
            intent.putExtra("tripId", netTrip.id);
            intent.putExtra("inrush", true);
        }

        // Only an unread private message opens the chat; a read one returns null. privateMessage
        // and fromUser must both be non-null. The chat gets an empty conversation id and the
        // NEW_TASK and CLEAR_TOP flags, so it can start from a non-activity context and clears
        // activities above an existing chat instance.
        if (intentTarget == TYPE_PRIVATE_MESSAGE) {
            if (!privateMessage.has_readed) {
                intent.setClass(context, OblaRelChatActivity.class);
                intent.putExtra("INTENT_PARAM_USER_ID", fromUser.id);
                intent.putExtra("from_user_name", fromUser.name);
                intent.putExtra("conv_id", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intentTarget = -1;
            }
        }

        if (intentTarget == TYPE_SPOT) {
            intent.setClass(context, UnreadMessageActivity.class);
            intent.putExtra("current_page", "current_page_message");
        }

        // 帖子评论
        if (intentTarget == TYPE_SPOT_COMMENT) {
            // Passes the spot id as param4 and the comment id under key_comment_id; spot and
            // comment must both be non-null.
            if (!TextUtils.isEmpty(String.valueOf(spot.getSpotId()))
                    && !TextUtils.isEmpty(comment.getId())) {
                intent.setClass(context, SpotDisplaysDetailsActivity.class);
                intent.putExtra("param4", String.valueOf(spot.getSpotId()));
                intent.putExtra("key_comment_id", comment.getId());
            }
        }

        // 评论生活故事
        if (intentTarget == TYPE_STORIES_COMMENT) {
            // netTrip and comment must be non-null. The trip id travels as a String here, unlike
            // the long tripId used on the comment paths.
            if (!TextUtils.isEmpty(String.valueOf(netTrip.id))
                    && !TextUtils.isEmpty(comment.getId())) {
                intent.putExtra("tripId", String.valueOf(netTrip.id));
                intent.putExtra("commentsId", comment.getId());
                intent.setClass(context, LifeStoriesCommentsActivity.class);
            }
        }
        // Starts at -1 and restores the target only when the first SpotList has a non-empty spot
        // id. A null or empty list, or a blank first id, returns null, and later entries are
        // ignored.
        if (intentTarget == TYPE_ONE_SPOT) {
            intentTarget = -1;
            if (mSpotLists != null && mSpotLists.size() > 0) {
                SpotList spotListsBean = mSpotLists.get(0);
                if (!TextUtils.isEmpty(spotListsBean.getSpotId())) {
                    intentTarget = TYPE_ONE_SPOT;
                    intent.setClass(context, SpotDisplaysDetailsActivity.class);
                    intent.putExtra("param4", spotListsBean.getSpotId());
                }
            }
        }
        if (intentTarget == TYPE_SPOTS) {
            // A missing netTrip returns null; otherwise the trip id is passed as a String under
            // key_new_Trip_id.
            if (netTrip != null && !TextUtils.isEmpty(String.valueOf(netTrip.id))) {
                intent.setClass(context, SpotDisplaysFragmentActivity.class);
                intent.putExtra("key_new_Trip_id", String.valueOf(netTrip.id));
            } else {
                intentTarget = -1;
            }
        }
        if (intentTarget == -1) {
            intent = null;
        }

        return intent;
    }

    public List<SpotList> getSpotLists() {
        return mSpotLists;
    }

    public void setSpotLists(List<SpotList> mSpotLists) {
        this.mSpotLists = mSpotLists;
    }
}
