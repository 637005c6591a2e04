/*
 * Binds a NetGroupedFeeds page to an expandable list. Each group's first live is drawn as the
 * group row, and the group's remaining lives are drawn as child rows, all from the same item
 * layout. Rows are keyed by a flat index: a group's id is the number of lives in all earlier
 * groups, and a child adds its offset inside the group, so getLiveById can turn that index back
 * into a live. Both view builders fill a shared holder field, tag views with that index and with
 * item data for the fragment's click listeners, and take photos and avatars from the fragment's
 * image stores, starting a download tagged with the index when an image is neither cached nor
 * already loading. addData only appends once feeds has been assigned, and child rows animate only
 * while lastAnimStartTime and animatedChildPosition, which this class only reads, mark an
 * expansion in progress.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetGroupedFeeds;
import com.oblarel.net.bean.NetLive;
import com.oblarel.net.bean.NetTripComment;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.EllipsizingTextView;

import java.util.List;

class LiveTelecastFragment$LiveAdpter extends BaseExpandableListAdapter {
    /**
     * Holder of the group row being bound right now. Each getGroupView call replaces it, with a
     * new holder or with the recycled view's tag, so it only means something within that call.
     */
    private LiveTelecastFragment$ViewHolder groupHolder;
    /**
     * Same role as groupHolder, but for child rows; reassigned at the start of every getChildView
     * call.
     */
    private LiveTelecastFragment$ViewHolder childHolder;
    /**
     * Backing data. While it is null the list reports zero groups and addData does nothing, so the
     * first page must be assigned to this field from outside the class.
     */
    NetGroupedFeeds feeds;
    /**
     * Group position whose children should play the enter animation; getChildView compares it with
     * each child's groupPosition.
     */
    long animatedChildPosition;
    /**
     * Top padding taken from the first group row ever inflated. It stays 0 until then; afterwards
     * every group row gets this value, plus an extra dimension for group 0, instead of its own
     * current padding.
     */
    private int paddingTop;
    /**
     * Owning fragment, which supplies the activity, list view, click listeners and the photo and
     * avatar stores used by both view builders.
     */
    final LiveTelecastFragment fragment;
    /**
     * Several of these tag keys alias one resource id: five of them map to trackmiddle_tag and
     * three to live_value_tag. A value stored on a view under one alias overwrites a value stored
     * under another alias with the same id.
     */
    public final int positionTagKey;
    public final int valueTagKey;
    public final int idTagKey;
    public final int countTagKey;
    public final int flagTagKey;
    public final int rowTagKey;
    public final int extraTagKey;
    public final int kindTagKey;
    public final int slotTagKey;
    public final int likeTagKey;
    public final int commentTagKey;
    /**
     * Prefixes for string tags of the form prefix plus flat row id; for example "img" with id 5
     * gives "img5". getGroupView writes the same literals directly rather than reading these
     * fields.
     */
    public final String imageTagPrefix;
    public final String progressTagPrefix;
    public final String avatarTagPrefix;
    public final String commentAvatarTagPrefix;
    public final String followTagPrefix;
    /**
     * Placeholder bitmap, decoded once in the constructor and shared by every avatar image view
     * while its real avatar is missing.
     */
    private Bitmap defaultAvatar;
    /**
     * Loaded once and reused; its duration also bounds the window in which getChildView starts it.
     */
    private Animation enterAnimation;
    /**
     * Start time in epoch milliseconds of the current expansion animation, compared with
     * System.currentTimeMillis in getChildView. This class never assigns it.
     */
    long lastAnimStartTime;
    /**
     * Display width in pixels, captured once; cover photo heights are scaled from it minus the
     * cover layout's side padding.
     */
    private int screenWidth;

    /**
     * Child positions start at the group's second live, so child 0 is netLives index 1.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getLive(groupPosition, childPosition+1);
    }

    /**
     * Returns the group's full list, including the first live that the group row itself displays.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.getGroupLives(groupPosition);
    }

    /**
     * Resolves the resources and screen width once, so the bind methods do not repeat the work;
     * requires the fragment to be attached to its activity.
     */
    public LiveTelecastFragment$LiveAdpter(LiveTelecastFragment fragment) {
        super();
        this.positionTagKey = R.id.trackmiddle_tag;
        this.valueTagKey = R.id.live_value_tag;
        this.idTagKey = R.id.trackmiddle_tag;
        this.countTagKey = R.id.live_value_tag;
        this.flagTagKey = R.id.readyimg_tag;
        this.rowTagKey = R.id.trackmiddle_tag;
        this.extraTagKey = R.id.live_value_tag;
        this.kindTagKey = R.id.readyimg_tag;
        this.slotTagKey = R.id.remoteflag_tag;
        this.likeTagKey = R.id.trackmiddle_tag;
        this.commentTagKey = R.id.trackmiddle_tag;
        this.imageTagPrefix = "img";
        this.progressTagPrefix = "pb";
        this.avatarTagPrefix = "avatar";
        this.commentAvatarTagPrefix = "commentAvatar";
        this.followTagPrefix = "follow";
        this.fragment = fragment;
        // One decoded bitmap serves every row as the default avatar, avoiding a decode per bind.
        this.defaultAvatar = Utility.decodeBitmap(fragment.activity, R.drawable.live_default_avatar);
        this.enterAnimation = AnimationUtils.loadAnimation(fragment.activity, R.anim.live_child_enter);
        // Reads the default display's width in pixels; rotating the screen does not update it,
        // because it is only read here.
        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
    }

    /**
     * Appends a further page after the current one. Existing rows keep their flat ids, because a
     * group's id depends only on the groups before it.
     */
    public void addData(NetGroupedFeeds feeds) {
        // With no first page, the incoming page is dropped rather than adopted.
        if(this.feeds != null) {
            this.feeds.groupedFeeds.addAll(feeds.groupedFeeds);
            // The newest page's paging cursor and more-available flag replace the old ones.
            this.feeds.sinceId = feeds.sinceId;
            this.feeds.hasMore = feeds.hasMore;
            // Tells the list to rebuild its rows so the appended groups appear.
            this.notifyDataSetChanged();
            Logger.e("add data");
        }
    }

    /**
     * Maps a flat index back to its live by finding the first group whose next group's start lies
     * past the id. For example, with groups of 3 and 2 lives, id 4 skips group 0 (its next start
     * is 3) and stops at group 1 (next start 5), giving netLives index 4 - 3 = 1. Each step
     * recomputes group ids from the start, so the cost grows with the square of the group count.
     */
    public NetLive getLiveById(long id) {
        int groupPosition = 0;
        NetLive result = null;
        int groupCount = this.getGroupCount();
        Logger.d("debug", "id = " + id);
        while(groupPosition < groupCount) {
            // For the last group, this call sums every group, so nextGroupId equals the total
            // number of lives.
            long nextGroupId = this.getGroupId(groupPosition+1);
            long groupId = this.getGroupId(groupPosition);
            // The first group whose successor starts past id is the one that contains id.
            if(nextGroupId > id) {
                // The offset is an index into netLives, where 0 is the group row's live, not a
                // child position.
                result = this.getLive(groupPosition, (int)(id-groupId));
                break;
            }
    
            ++groupPosition;
        }
    
        // Stays null when id is at or past the total live count or when there are no groups.
        return result;
    }

    @Override
    public int getGroupCount() {
        return this.feeds != null?this.feeds.groupedFeeds.size():0;
    }

    // The first live of a group is shown as the group row itself.
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group holding one live has no children; the group's list must hold at least one live.
        return this.feeds.groupedFeeds.get(groupPosition).netLives.size()-1;
    }

    /**
     * Returns the group's own list; no copy is made here.
     */
    public List<NetLive> getGroupLives(int groupPosition) {
        return this.feeds.groupedFeeds.get(groupPosition).netLives;
    }

    /**
     * Indexes netLives directly: 0 is the group row's live and k is child k - 1. An index outside
     * the list throws from List.get.
     */
    public NetLive getLive(int groupPosition, int childPosition) {
        Logger.e("childPosition = " + childPosition);
        return this.feeds.groupedFeeds.get(groupPosition).netLives.get(childPosition);
    }

    // Flat index of the group's first live across all groups.
    @Override
    public long getGroupId(int groupPosition) {
        // Sums the sizes of earlier groups, so with groups of 3, 2 and 4 lives the ids are 0, 3
        // and 5. The cost is linear in groupPosition.
        int id = 0;
        int i = 0;
        while(i < groupPosition) {
            id += this.feeds.groupedFeeds.get(i).netLives.size();
            ++i;
        }

        return (long)id;
    }

    /**
     * Callers pass a netLives index rather than an adapter child position; getChildView passes
     * childPosition + 1, so child 0 of group 1 in the example above gets id 3 + 1 = 4.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return this.getGroupId(groupPosition) + (long)childPosition;
    }

    /**
     * Ids are flat positions, not identities of the lives, so they describe list slots only.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Binds the group row: the first live of the group, with author header, follow state, place
     * line, counters, cover photo, text and up to three comment previews.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. Listeners that never change
        // are wired once here; listeners that depend on the item type are set again on every bind
        // below.
        if(view == null) {
            // Inflates without a parent, so the layout's root layout parameters are not applied
            // from a parent here.
            View itemView = this.fragment.getLayoutInflater(this.fragment.getArguments()).inflate(R.layout.live_telecast_item, null);
            this.groupHolder = new LiveTelecastFragment$ViewHolder();
            this.groupHolder.timeText = ((TextView)itemView.findViewById(R.id.live_user_name));
            this.groupHolder.titleText = ((TextView)itemView.findViewById(R.id.trip_title));
            this.groupHolder.contentText = ((EllipsizingTextView)itemView.findViewById(R.id.live_text));
            this.groupHolder.leftPanel = ((LinearLayout)itemView.findViewById(R.id.live_text_layout));
            this.groupHolder.commentCountText = ((TextView)itemView.findViewById(R.id.trip_time));
            this.groupHolder.avatarImage = ((ImageView)itemView.findViewById(R.id.live_user_avatar));
            this.groupHolder.likeCountText = ((TextView)itemView.findViewById(R.id.live_like_count));
            this.groupHolder.coverLayout = ((RelativeLayout)itemView.findViewById(R.id.trip_photo_layout));
            this.groupHolder.coverImage = ((ImageView)itemView.findViewById(R.id.trip_photo));
            this.groupHolder.thumbImage = ((ImageView)itemView.findViewById(R.id.trip_avatar));
            this.groupHolder.shareButton = ((ImageView)itemView.findViewById(R.id.live_share));
            this.groupHolder.viewCountText = ((TextView)itemView.findViewById(R.id.live_recommend_count));
            this.groupHolder.durationText = ((TextView)itemView.findViewById(R.id.live_comment_count));
            this.groupHolder.progressBar = ((ProgressBar)itemView.findViewById(R.id.live_photo_progress));
            this.groupHolder.statusText = ((TextView)itemView.findViewById(R.id.live_expand));
            this.groupHolder.infoLayout = ((LinearLayout)itemView.findViewById(R.id.live_comments_layout));
            this.groupHolder.footerText = ((TextView)itemView.findViewById(R.id.live_more_comments));
            this.groupHolder.divider = itemView.findViewById(R.id.live_divider);
            this.groupHolder.followButton = ((ImageView)itemView.findViewById(R.id.live_follow));
            this.groupHolder.actionLayout = ((RelativeLayout)itemView.findViewById(R.id.live_user_layout));
            this.groupHolder.rightPanel = ((LinearLayout)itemView.findViewById(R.id.live_more_comments_layout));
            // Three fixed comment preview slots. The code below fills at most three and indexes
            // these arrays directly.
            this.groupHolder.imageLayouts = new RelativeLayout[3];
            this.groupHolder.imageLayouts[0] = ((RelativeLayout)itemView.findViewById(R.id.live_comment1_layout));
            this.groupHolder.imageLayouts[1] = ((RelativeLayout)itemView.findViewById(R.id.live_comment2_layout));
            this.groupHolder.imageLayouts[2] = ((RelativeLayout)itemView.findViewById(R.id.live_comment3_layout));
            // Default listeners for the comment slots; story items swap them during binding below.
            int slot = 0;
            while(slot < 3) {
                this.groupHolder.imageLayouts[slot].setOnClickListener(this.fragment.commentsClickListener);
                ++slot;
            }

            this.groupHolder.imageTexts = new TextView[3];
            this.groupHolder.imageTexts[0] = ((TextView)itemView.findViewById(R.id.live_comment1_text));
            this.groupHolder.imageTexts[1] = ((TextView)itemView.findViewById(R.id.live_comment2_text));
            this.groupHolder.imageTexts[2] = ((TextView)itemView.findViewById(R.id.live_comment3_text));
            this.groupHolder.imageViews = new ImageView[3];
            this.groupHolder.imageViews[0] = ((ImageView)itemView.findViewById(R.id.live_comment1_avatar));
            this.groupHolder.imageViews[1] = ((ImageView)itemView.findViewById(R.id.live_comment2_avatar));
            this.groupHolder.imageViews[2] = ((ImageView)itemView.findViewById(R.id.live_comment3_avatar));
            slot = 0;
            while(slot < 3) {
                this.groupHolder.imageViews[slot].setOnClickListener(this.fragment.commentWriterClickListener);
                ++slot;
            }

            this.groupHolder.viewCountText.setOnClickListener(this.fragment.recommendClickListener);
            this.groupHolder.durationText.setOnClickListener(this.fragment.commentsClickListener);
            this.groupHolder.infoLayout.setOnClickListener(this.fragment.commentsClickListener);
            this.groupHolder.titleText.setOnClickListener(this.fragment.poiClickListener);
            this.groupHolder.statusText.setOnClickListener(this.fragment.toggleClickListener);
            this.groupHolder.followButton.setOnClickListener(this.fragment.followClickListener);
            this.groupHolder.actionLayout.setOnClickListener(this.fragment.authorClickListener);
            itemView.setOnClickListener(this.fragment.rowClickListener);
            // The holder goes in the view's unkeyed tag. The keyed tags set later are stored
            // separately, so they do not replace it.
            itemView.setTag(this.groupHolder);
            // Captured only while still below 1, so it stays fixed after the first inflation even
            // though later binds change this view's padding.
            if(this.paddingTop < 1) {
                this.paddingTop = itemView.getPaddingTop();
            }

            view = itemView;
        } else {
            // Recycled row: reuse its holder instead of looking the children up again.
            this.groupHolder = (LiveTelecastFragment$ViewHolder) view.getTag();
        }

        // Group 0 gets extra top space on top of the base padding; every other row is reset to the
        // base, because a recycled view may carry group 0's padding.
        if(groupPosition == 0) {
            view.setPadding(view.getPaddingLeft(), (int)(((float)this.paddingTop) + this.fragment.getResources().getDimension(R.dimen.live_first_group_top)), view.getPaddingRight(), view.getPaddingBottom());
        }
        else {
            view.setPadding(view.getPaddingLeft(), this.paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }

        // Flat index of this group's first live. It is used for the row tags, the download request
        // tags and the comment avatar ids.
        int id = ((int)this.getGroupId(groupPosition));
        NetGroupedFeeds.NetGroupedFeedsItem groupItem = this.feeds.groupedFeeds.get(groupPosition);
        NetLive live = this.getLive(groupPosition, 0);
        Logger.d("debug", "groipPosition = " + groupPosition + ";id = " + id);
        // The row carries its flat id and its group item type for the row click listener.
        view.setTag(R.id.trackmiddle_tag, id);
        view.setTag(R.id.readyimg_tag, groupItem.type);
        // String tag "follow" plus the flat id, with the same id also stored under a key.
        this.groupHolder.followButton.setTag("follow" + id);
        this.groupHolder.followButton.setTag(R.id.trackmiddle_tag, id);
        this.groupHolder.coverImage.setTag("img" + id);
        this.groupHolder.thumbImage.setTag("avatar" + id);
        // The author's id and name go on both the avatar and the header layout, so either view's
        // click can read who the author is.
        this.groupHolder.thumbImage.setTag(R.id.trackmiddle_tag, live.user.id);
        this.groupHolder.thumbImage.setTag(R.id.live_value_tag, live.user.name);
        this.groupHolder.actionLayout.setTag(R.id.trackmiddle_tag, live.user.id);
        this.groupHolder.actionLayout.setTag(R.id.live_value_tag, live.user.name);
        // Progress is reset because a recycled row may still show a previous photo's progress.
        this.groupHolder.progressBar.setTag("pb" + id);
        this.groupHolder.progressBar.setProgress(0);
        // A zero count shows an empty label rather than "0"; the same rule applies to the comment
        // count.
        if(live.recommendations > 0) {
            this.groupHolder.viewCountText.setText("" + live.recommendations);
        }
        else {
            this.groupHolder.viewCountText.setText("");
        }

        if(live.comments > 0) {
            this.groupHolder.durationText.setText("" + live.comments);
        }
        else {
            this.groupHolder.durationText.setText("");
        }

        // The background reflects whether the current user has already recommended this live.
        if(live.recommended) {
            this.groupHolder.viewCountText.setBackgroundResource(R.drawable.live_recommended);
        }
        else {
            this.groupHolder.viewCountText.setBackgroundResource(R.drawable.live_recommend);
        }

        // Stores the recommend count, the live id, the recommended flag and the flat row id, so a
        // handler given this view alone can read all four.
        this.groupHolder.viewCountText.setTag(R.id.live_value_tag, live.recommendations);
        this.groupHolder.viewCountText.setTag(R.id.trackmiddle_tag, live.id);
        this.groupHolder.viewCountText.setTag(R.id.readyimg_tag, live.recommended);
        this.groupHolder.viewCountText.setTag(R.id.remoteflag_tag, id);
        // Plain tags with the flat id let comment clicks on the panel or on the counter find the
        // row.
        this.groupHolder.infoLayout.setTag(id);
        this.groupHolder.durationText.setTag(id);
        // The plain tag holds the group position; the keyed boolean set below tells expand (false
        // here) from collapse (true on a child row).
        this.groupHolder.statusText.setTag(groupPosition);
        int childrenCount = this.getChildrenCount(groupPosition);
        // The expand label appears only on a collapsed group that has children. When the group is
        // expanded, the last child row shows the collapse label instead.
        if(childrenCount >= 1 && !this.fragment.listView.isGroupExpanded(groupPosition)) {
            this.groupHolder.statusText.setVisibility(View.VISIBLE);
            this.groupHolder.statusText.setTag(R.id.trackmiddle_tag, false);
            this.groupHolder.statusText.setText(R.string.live_expand);
            this.groupHolder.divider.setVisibility(View.INVISIBLE);
        }
        else {
            // With no children the divider keeps its space (INVISIBLE); when expanded it is
            // removed (GONE) so the child rows follow directly.
            if(childrenCount == 0) {
                this.groupHolder.divider.setVisibility(View.INVISIBLE);
            }
            else {
                this.groupHolder.divider.setVisibility(View.GONE);
            }

            this.groupHolder.statusText.setVisibility(View.GONE);
        }

        Logger.d("debug", "----type = " + live.type);
        // Type 3 items hide recommending, show sharing, and send every comment click to the story
        // listener, with each target tagged with the flat id.
        if(groupItem.type == 3) {
            this.groupHolder.viewCountText.setVisibility(View.GONE);
            this.groupHolder.shareButton.setVisibility(View.VISIBLE);
            int size = this.groupHolder.imageLayouts.length;
            int i = 0;
            while(i < size) {
                this.groupHolder.imageLayouts[i].setTag(id);
                this.groupHolder.imageLayouts[i].setOnClickListener(this.fragment.storyCommentsClickListener);
                ++i;
            }

            this.groupHolder.infoLayout.setTag(id);
            this.groupHolder.infoLayout.setOnClickListener(this.fragment.storyCommentsClickListener);
            this.groupHolder.durationText.setTag(id);
            this.groupHolder.durationText.setOnClickListener(this.fragment.storyCommentsClickListener);
        }
        else {
            // Every other type restores the default comment listeners, because a recycled view may
            // still hold the story listeners from a type 3 item.
            this.groupHolder.shareButton.setVisibility(View.GONE);
            this.groupHolder.viewCountText.setVisibility(View.VISIBLE);
            int size = this.groupHolder.imageLayouts.length;
            int i = 0;
            while(i < size) {
                this.groupHolder.imageLayouts[i].setOnClickListener(this.fragment.commentsClickListener);
                ++i;
            }

            this.groupHolder.infoLayout.setOnClickListener(this.fragment.commentsClickListener);
            this.groupHolder.durationText.setOnClickListener(this.fragment.commentsClickListener);
        }

        // The cover is shown only for a non-empty photo URL; otherwise the whole cover layout is
        // removed.
        if(live.photo != null && !live.photo.isEmpty()) {
            // Height follows the photo's aspect ratio over the available width. For example, an
            // 800x600 photo on a 1080 px screen with 20 px side padding gives 0.75 * 1040 = 780
            // px.
            double liveSize = ((double)live.photoHeight) / ((double)live.photoWidth);
            int width = this.screenWidth-this.groupHolder.coverLayout.getPaddingLeft()-this.groupHolder.coverLayout.getPaddingRight();
            Logger.d("debug", "-----live.photo = " + live.photo);
            Logger.d("debug", "-----live width = " + liveSize);
            // A zero photo height falls back to a fixed default height instead of the computed
            // ratio.
            if(live.photoHeight == 0) {
                Logger.d("debug", "-----set live " + live.text);
                this.groupHolder.coverLayout.getLayoutParams().height = this.fragment.getResources().getDimensionPixelSize(R.dimen.live_photo_default_height);
            }
            else {
                this.groupHolder.coverLayout.getLayoutParams().height = (int)(liveSize*((double)width));
            }

            this.groupHolder.coverLayout.setVisibility(View.VISIBLE);
            // A cached photo is shown at once and the progress bar hidden; otherwise a placeholder
            // color and the progress bar are shown.
            if(this.fragment.photoStorage.hasImage(live.photo)) {
                this.groupHolder.progressBar.setVisibility(View.GONE);
                this.groupHolder.coverImage.setImageBitmap(this.fragment.photoStorage.getImage(live.photo));
            }
            else {
                // A download starts only if one is not already running for this URL, so rebinding
                // the same row does not queue duplicates. The flat id passed along matches the
                // "img" and "pb" tags set above.
                if(!this.fragment.photoStorage.isDownloading(live.photo)) {
                    this.fragment.photoStorage.loadImage(live.photo, this.fragment.photoCallback, id);
                }

                this.groupHolder.coverImage.setImageResource(R.color.live_photo_placeholder);
                this.groupHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        else {
            this.groupHolder.coverLayout.setVisibility(View.GONE);
        }

        // Same cache-or-download rule for the author avatar, with the default bitmap shown until
        // the image arrives.
        if(this.fragment.avatarStorage.hasImage(live.user.avatarNorm)) {
            this.groupHolder.thumbImage.setImageBitmap(this.fragment.avatarStorage.getImage(live.user.avatarNorm));
        }
        else {
            if(!this.fragment.avatarStorage.isDownloading(live.user.avatarNorm)) {
                this.fragment.avatarStorage.loadImage(live.user.avatarNorm, this.fragment.authorAvatarCallback, id);
            }

            this.groupHolder.thumbImage.setImageBitmap(this.defaultAvatar);
        }

        Logger.e("live text = " + live.text);
        // Empty or null text removes the text panel, so no blank space is left.
        if(live.text != null && !live.text.isEmpty()) {
            this.groupHolder.leftPanel.setVisibility(View.VISIBLE);
            this.groupHolder.contentText.setText(live.text);
        }
        else {
            this.groupHolder.leftPanel.setVisibility(View.GONE);
        }

        this.groupHolder.titleText.setTag(id);
        // This view shows the formatted post date, not a count.
        this.groupHolder.commentCountText.setText(Utility.formatDate(this.fragment.activity, live.date_added));
        // Place name fallback order: POI name, then city, then province, then country. A present
        // POI wins even if its name is empty, in which case the place line is hidden.
        String poi = null;
        if(live.netPoi != null) {
            poi = live.netPoi.name;
        }
        else if(live.city != null && !live.city.isEmpty()) {
            poi = live.city;
        }
        else if(live.province != null && !live.province.isEmpty()) {
            poi = live.province;
        }
        else if(live.country != null && !live.country.isEmpty()) {
            poi = live.country;
        }

        // The name is placed into a format string from resources and parsed as HTML. Items whose
        // type is not 1 also get a suffix string appended.
        if(poi != null && !poi.isEmpty()) {
            poi = String.format(this.fragment.getString(R.string.live_place_format), poi);
            if(groupItem.type != 1) {
                poi += this.fragment.getString(R.string.live_place_suffix);
            }

            this.groupHolder.titleText.setText(Html.fromHtml(poi));
            this.groupHolder.titleText.setVisibility(View.VISIBLE);
        }
        else {
            this.groupHolder.titleText.setVisibility(View.GONE);
        }

        // The header's name label shows the author's name.
        this.groupHolder.timeText.setText(live.user.name);
        NetUser user = live.user;
        Logger.d("debug", "user.relationship = " + user.relationship + "; id = "+ id);
        // For relationship 2 or 4, the follow button is shown only when showBtnFollow is set, and
        // then the date and avatarImage are hidden. Every other relationship always shows the
        // follow button in its not-followed style and hides them.
        if(user.relationship == 2 || user.relationship == 4) {
            if(user.showBtnFollow) {
                this.groupHolder.followButton.setVisibility(View.VISIBLE);
                this.groupHolder.commentCountText.setVisibility(View.GONE);
                this.groupHolder.avatarImage.setVisibility(View.GONE);
            }
            else {
                this.groupHolder.followButton.setVisibility(View.GONE);
                this.groupHolder.commentCountText.setVisibility(View.VISIBLE);
                this.groupHolder.avatarImage.setVisibility(View.VISIBLE);
            }
    
            this.groupHolder.followButton.setBackgroundResource(R.drawable.live_followed);
        }
        else {
            this.groupHolder.followButton.setVisibility(View.VISIBLE);
            this.groupHolder.commentCountText.setVisibility(View.GONE);
            this.groupHolder.avatarImage.setVisibility(View.GONE);
            this.groupHolder.followButton.setBackgroundResource(R.drawable.live_follow);
        }
    
        // Zero comments hides the preview panel. Otherwise the slots follow the total count in
        // live.comments, while the entries are read from netComment, which must hold at least
        // min(comments, 3) entries.
        if(live.comments == 0) {
            this.groupHolder.infoLayout.setVisibility(View.GONE);
        }
        else {
            int comments = live.comments;
            int size = live.netComment.size();
            Logger.d("debug", "comments = "+ comments+"; size = "+ live.netComment.size());
            int i = 0;
            // Tags at most three slots, and no more than netComment holds, with the flat row id
            // and the comment's own id.
            while(i < 3 && i < size) {
                this.groupHolder.imageLayouts[i].setTag(id);
                this.groupHolder.imageLayouts[i].setTag(R.id.trackmiddle_tag, live.netComment.get(i).id);
                ++i;
            }
    
            this.groupHolder.imageLayouts[0].setVisibility(View.VISIBLE);
            // The first comment is read unconditionally, so a positive count requires at least one
            // entry in netComment.
            NetTripComment holder = live.netComment.get(0);
            CharSequence commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
            this.groupHolder.imageTexts[0].setText(commentText);
            // Comment avatar ids: row id * 10000 plus the comment's slot index.
            int commentId = id*10000;
            // For row 7 the slots get ids 70000, 70001 and 70002. This int product stays positive
            // only for row ids up to 214748.
            this.groupHolder.imageViews[0].setTag("commentAvatar" + commentId);
            this.groupHolder.imageViews[0].setTag(R.id.trackmiddle_tag, holder.user);
            if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                this.groupHolder.imageViews[0].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
            }
            else {
                if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                    this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                }
    
                this.groupHolder.imageViews[0].setImageBitmap(this.defaultAvatar);
            }
    
            // Three or more comments fill all three slots, reading netComment entries 1 and 2.
            if(live.comments > 2) {
                this.groupHolder.imageLayouts[1].setVisibility(View.VISIBLE);
                this.groupHolder.imageLayouts[2].setVisibility(View.VISIBLE);
                holder = live.netComment.get(1);
                commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
                this.groupHolder.imageTexts[1].setText(commentText);
                commentId = id*10000+1;
                this.groupHolder.imageViews[1].setTag("commentAvatar" + commentId);
                this.groupHolder.imageViews[1].setTag(R.id.trackmiddle_tag, holder.user);
                if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                    this.groupHolder.imageViews[1].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
                }
                else {
                    if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                        this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                    }
    
                    this.groupHolder.imageViews[1].setImageBitmap(this.defaultAvatar);
                }
    
                holder = live.netComment.get(2);
                commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
                this.groupHolder.imageTexts[2].setText(commentText);
                commentId = id*10000+2;
                this.groupHolder.imageViews[2].setTag("commentAvatar" + commentId);
                this.groupHolder.imageViews[2].setTag(R.id.trackmiddle_tag, holder.user);
                if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                    this.groupHolder.imageViews[2].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
                }
                else {
                    if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                        this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                    }
    
                    this.groupHolder.imageViews[2].setImageBitmap(this.defaultAvatar);
                }
            }
            else if(live.comments == 2) {
                // Exactly two comments: the second slot is filled and the third removed.
                this.groupHolder.imageLayouts[1].setVisibility(View.VISIBLE);
                this.groupHolder.imageLayouts[2].setVisibility(View.GONE);
                holder = live.netComment.get(1);
                commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
                this.groupHolder.imageTexts[1].setText(commentText);
                commentId  = id*10000+1;
                this.groupHolder.imageViews[1].setTag("commentAvatar" + commentId);
                this.groupHolder.imageViews[1].setTag(R.id.trackmiddle_tag, holder.user);
                if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                    this.groupHolder.imageViews[1].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
                }
                else {
                    if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                        this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                    }
    
                    this.groupHolder.imageViews[1].setImageBitmap(this.defaultAvatar);
                }
            }
            else if(live.comments == 1) {
                // A single comment removes slots two and three, because a recycled row may have
                // shown them.
                this.groupHolder.imageLayouts[1].setVisibility(View.GONE);
                this.groupHolder.imageLayouts[2].setVisibility(View.GONE);
            }
    
            this.groupHolder.infoLayout.setVisibility(View.VISIBLE);
            // Above three comments, a footer shows the total count through a formatted resource
            // string, since only three fit in the slots.
            if(live.comments > 3) {
                this.groupHolder.footerText.setText(this.fragment.getString(R.string.live_more_comments, new Object[] {
                            Integer.valueOf(live.comments)
                        }));
                this.groupHolder.rightPanel.setVisibility(View.VISIBLE);
            }
            else {
                this.groupHolder.rightPanel.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Binds a child row: the live at netLives index childPosition + 1, without author header,
     * follow or place line, and with the collapse label on the last child.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if(view == null) {
            // Uses the same layout as group rows, inflated from the activity's inflater.
            view = LayoutInflater.from(this.fragment.activity).inflate(R.layout.live_telecast_item, null);
            this.childHolder = new LiveTelecastFragment$ViewHolder();
            this.childHolder.titleText = ((TextView)view.findViewById(R.id.trip_title));
            this.childHolder.thumbImage = ((ImageView)view.findViewById(R.id.trip_avatar));
            this.childHolder.contentText = ((EllipsizingTextView)view.findViewById(R.id.live_text));
            this.childHolder.leftPanel = ((LinearLayout)view.findViewById(R.id.live_text_layout));
            this.childHolder.commentCountText = ((TextView)view.findViewById(R.id.trip_time));
            this.childHolder.likeCountText = ((TextView)view.findViewById(R.id.live_like_count));
            this.childHolder.coverLayout = ((RelativeLayout)view.findViewById(R.id.trip_photo_layout));
            this.childHolder.coverImage = ((ImageView)view.findViewById(R.id.trip_photo));
            this.childHolder.viewCountText = ((TextView)view.findViewById(R.id.live_recommend_count));
            this.childHolder.durationText = ((TextView)view.findViewById(R.id.live_comment_count));
            this.childHolder.progressBar = ((ProgressBar)view.findViewById(R.id.live_photo_progress));
            this.childHolder.statusText = ((TextView)view.findViewById(R.id.live_expand));
            this.childHolder.actionLayout = ((RelativeLayout)view.findViewById(R.id.live_user_layout));
            this.childHolder.divider = view.findViewById(R.id.live_divider);
            this.childHolder.infoLayout = ((LinearLayout)view.findViewById(R.id.live_comments_layout));
            this.childHolder.footerText = ((TextView)view.findViewById(R.id.live_more_comments));
            this.childHolder.shareButton = ((ImageView)view.findViewById(R.id.live_share));
            this.childHolder.rightPanel = ((LinearLayout)view.findViewById(R.id.live_more_comments_layout));
            this.childHolder.imageLayouts = new RelativeLayout[3];
            this.childHolder.imageLayouts[0] = ((RelativeLayout)view.findViewById(R.id.live_comment1_layout));
            this.childHolder.imageLayouts[1] = ((RelativeLayout)view.findViewById(R.id.live_comment2_layout));
            this.childHolder.imageLayouts[2] = ((RelativeLayout)view.findViewById(R.id.live_comment3_layout));
            int i = 0;
            while(i < 3) {
                this.childHolder.imageLayouts[i].setOnClickListener(this.fragment.commentsClickListener);
                ++i;
            }

            this.childHolder.imageTexts = new TextView[3];
            this.childHolder.imageTexts[0] = ((TextView)view.findViewById(R.id.live_comment1_text));
            this.childHolder.imageTexts[1] = ((TextView)view.findViewById(R.id.live_comment2_text));
            this.childHolder.imageTexts[2] = ((TextView)view.findViewById(R.id.live_comment3_text));
            this.childHolder.imageViews = new ImageView[3];
            this.childHolder.imageViews[0] = ((ImageView)view.findViewById(R.id.live_comment1_avatar));
            this.childHolder.imageViews[1] = ((ImageView)view.findViewById(R.id.live_comment2_avatar));
            this.childHolder.imageViews[2] = ((ImageView)view.findViewById(R.id.live_comment3_avatar));
            i = 0;
            while(i < 3) {
                this.childHolder.imageViews[i].setOnClickListener(this.fragment.commentWriterClickListener);
                ++i;
            }

            this.childHolder.viewCountText.setOnClickListener(this.fragment.recommendClickListener);
            this.childHolder.durationText.setOnClickListener(this.fragment.commentsClickListener);
            this.childHolder.infoLayout.setOnClickListener(this.fragment.commentsClickListener);
            view.setOnClickListener(this.fragment.rowClickListener);
            this.childHolder.statusText.setOnClickListener(this.fragment.toggleClickListener);
            view.setTag(this.childHolder);
            // The author header, share button and comment panel are hidden once at inflation. The
            // avatar is made INVISIBLE, so it keeps its space and child content stays aligned with
            // the group row. The comment panel is shown again during binding when there are
            // comments.
            this.childHolder.actionLayout.setVisibility(View.GONE);
            this.childHolder.thumbImage.setVisibility(View.INVISIBLE);
            this.childHolder.infoLayout.setVisibility(View.GONE);
            this.childHolder.shareButton.setVisibility(View.GONE);
        }
        else {
            // Recycled child row: reuse its holder.
            this.childHolder = (LiveTelecastFragment$ViewHolder) view.getTag();
        }

        // Children start at the group's second live.
        int id = ((int)this.getChildId(groupPosition, childPosition+1));
        // For child 0 of group 1 with a first group of 3 lives, the id is 3 + 0 + 1 = 4, matching
        // the flat index getLiveById expects.
        view.setTag(R.id.trackmiddle_tag, id);
        // The group position goes under live_value_tag so the row click can find the group.
        view.setTag(R.id.live_value_tag, groupPosition);
        // Same offset as getChild: child c shows the group's live at index c + 1.
        NetLive live = this.getLive(groupPosition, childPosition+1);
        this.childHolder.coverImage.setTag("img" + id);
        this.childHolder.progressBar.setTag("pb" + id);
        this.childHolder.progressBar.setProgress(0);
        if(live.recommendations > 0) {
            this.childHolder.viewCountText.setText("" + live.recommendations);
        }
        else {
            this.childHolder.viewCountText.setText("");
        }

        if(live.comments > 0) {
            this.childHolder.durationText.setText("" + live.comments);
        }
        else {
            this.childHolder.durationText.setText("");
        }

        if(live.recommended) {
            this.childHolder.viewCountText.setBackgroundResource(R.drawable.live_recommended);
        }
        else {
            this.childHolder.viewCountText.setBackgroundResource(R.drawable.live_recommend);
        }

        this.childHolder.viewCountText.setTag(R.id.live_value_tag, live.recommendations);
        this.childHolder.viewCountText.setTag(R.id.trackmiddle_tag, live.id);
        this.childHolder.viewCountText.setTag(R.id.readyimg_tag, live.recommended);
        this.childHolder.viewCountText.setTag(R.id.remoteflag_tag, id);
        this.childHolder.durationText.setTag(id);
        this.childHolder.statusText.setTag(groupPosition);
        // Only the last child shows the label, marked true under trackmiddle_tag, so the toggle
        // listener collapses rather than expands.
        if(isLastChild) {
            this.childHolder.statusText.setVisibility(View.VISIBLE);
            this.childHolder.statusText.setTag(R.id.trackmiddle_tag, true);
            this.childHolder.statusText.setText(R.string.live_collapse);
            this.childHolder.divider.setVisibility(View.INVISIBLE);
        }
        else {
            this.childHolder.statusText.setVisibility(View.GONE);
            this.childHolder.divider.setVisibility(View.GONE);
        }

        // The cover photo follows the same sizing and cache-or-download rules as the group row,
        // tagged with this child's flat id.
        if(live.photo != null && !live.photo.isEmpty()) {

            double liveSize = ((double)live.photoHeight) / ((double)live.photoWidth);
            int width = this.screenWidth-this.childHolder.coverLayout.getPaddingLeft()-this.childHolder.coverLayout.getPaddingRight();
            // A zero photo height falls back to the default height.
            if(live.photoHeight == 0) {
                this.childHolder.coverLayout.getLayoutParams().height = this.fragment.getResources().getDimensionPixelSize(R.dimen.live_photo_default_height);
            }
            else {
                this.childHolder.coverLayout.getLayoutParams().height = (int)(liveSize*((double)width));
            }
            this.childHolder.coverLayout.setVisibility(View.VISIBLE);
            // A cached photo is shown directly; otherwise a download starts unless one is already
            // running.
            if(this.fragment.photoStorage.hasImage(live.photo)) {
                this.childHolder.progressBar.setVisibility(View.GONE);
                this.childHolder.coverImage.setImageBitmap(this.fragment.photoStorage.getImage(live.photo));
            }
            else {
                if(!this.fragment.photoStorage.isDownloading(live.photo)) {
                    this.fragment.photoStorage.loadImage(live.photo, this.fragment.photoCallback, id);
                }

                this.childHolder.coverImage.setImageResource(R.color.live_photo_placeholder);
                this.childHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        else {
            this.childHolder.coverLayout.setVisibility(View.GONE);
        }

        // Empty or null text removes the text panel.
        if(live.text != null && !live.text.isEmpty()) {
            this.childHolder.leftPanel.setVisibility(View.VISIBLE);
            this.childHolder.contentText.setText(live.text);
        }
        else {
            this.childHolder.leftPanel.setVisibility(View.GONE);
        }

        // Shows the post date in the same view that the group row uses for it.
        this.childHolder.commentCountText.setText(Utility.formatDate(this.fragment.activity, live.date_added));
        // Animate children of the group that was just expanded, while its animation is still running.
        if(System.currentTimeMillis() - this.lastAnimStartTime < this.enterAnimation.getDuration() && groupPosition == this.animatedChildPosition) {
            // For example, with a 300 ms duration and an expansion started 120 ms ago, children of
            // animatedChildPosition animate and every other row is drawn still.
            view.startAnimation(this.enterAnimation);
        }

        // Comment previews follow the same rules as the group row: slots are chosen from
        // live.comments and filled from netComment, and the listeners stay the defaults wired at
        // inflation.
        if(live.comments == 0) {
            this.childHolder.infoLayout.setVisibility(View.GONE);
        }
        else {
            int comments = live.comments;
            int size = live.netComment.size();
            Logger.d("debug", "comments = "+ comments+"; size = "+ live.netComment.size());
            int j = 0;
            // Tags at most three slots, limited by netComment's size.
            while(j < 3 && j < size) {
                this.childHolder.imageLayouts[j].setTag(id);
                this.childHolder.imageLayouts[j].setTag(R.id.trackmiddle_tag, live.netComment.get(j).id);
                ++j;
            }

            this.childHolder.imageLayouts[0].setVisibility(View.VISIBLE);
            // A positive comment count requires at least one entry in netComment.
            NetTripComment holder = live.netComment.get(0);
            CharSequence commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
            this.childHolder.imageTexts[0].setText(commentText);
            // The ids are this child's flat id times 10000 plus the slot index, the same scheme as
            // group rows.
            int commentId = id*10000;
            this.childHolder.imageViews[0].setTag("commentAvatar" + commentId);
            this.childHolder.imageViews[0].setTag(R.id.trackmiddle_tag, holder.user);
            if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                this.childHolder.imageViews[0].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
            }
            else {
                if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                    this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                }

                this.childHolder.imageViews[0].setImageBitmap(this.defaultAvatar);
            }

            // Three or more comments read entries 1 and 2 of netComment.
            if(live.comments > 2) {
                this.childHolder.imageLayouts[1].setVisibility(View.VISIBLE);
                this.childHolder.imageLayouts[2].setVisibility(View.VISIBLE);
                holder = live.netComment.get(1);
                commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
                this.childHolder.imageTexts[1].setText(commentText);
                commentId = id*10000+1;
                this.childHolder.imageViews[1].setTag("commentAvatar" + commentId);
                this.childHolder.imageViews[1].setTag(R.id.trackmiddle_tag, holder.user);
                if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                    this.childHolder.imageViews[1].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
                }
                else {
                    if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                        this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                    }

                    this.childHolder.imageViews[1].setImageBitmap(this.defaultAvatar);
                }

                holder = live.netComment.get(2);
                commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
                this.childHolder.imageTexts[2].setText(commentText);
                commentId = id*10000+2;
                this.childHolder.imageViews[2].setTag("commentAvatar" + commentId);
                this.childHolder.imageViews[2].setTag(R.id.trackmiddle_tag, holder.user);
                if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                    this.childHolder.imageViews[2].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
                }
                else {
                    if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                        this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                    }

                    this.childHolder.imageViews[2].setImageBitmap(this.defaultAvatar);
                }
            }
            else if(live.comments == 2) {
                // Exactly two comments: the third slot is removed.
                this.childHolder.imageLayouts[1].setVisibility(View.VISIBLE);
                this.childHolder.imageLayouts[2].setVisibility(View.GONE);
                holder = live.netComment.get(1);
                commentText = Utility.buildCommentText(this.fragment.activity, holder.user.name, holder.comment);
                this.childHolder.imageTexts[1].setText(commentText);
                commentId  = id*10000+1;
                this.childHolder.imageViews[1].setTag("commentAvatar" + commentId);
                this.childHolder.imageViews[1].setTag(R.id.trackmiddle_tag, holder.user);
                if(this.fragment.avatarStorage.hasImage(holder.user.avatarNorm)) {
                    this.childHolder.imageViews[1].setImageBitmap(this.fragment.avatarStorage.getImage(holder.user.avatarNorm));
                }
                else {
                    if(!this.fragment.avatarStorage.isDownloading(holder.user.avatarNorm)) {
                        this.fragment.avatarStorage.loadImage(holder.user.avatarNorm, this.fragment.commentAvatarCallback, commentId);
                    }

                    this.childHolder.imageViews[1].setImageBitmap(this.defaultAvatar);
                }
            }
            else if(live.comments == 1) {
                // One comment: the extra slots are removed, because a recycled row may have shown
                // them.
                this.childHolder.imageLayouts[1].setVisibility(View.GONE);
                this.childHolder.imageLayouts[2].setVisibility(View.GONE);
            }

            this.childHolder.infoLayout.setVisibility(View.VISIBLE);
            // The footer appears only when the total exceeds the three slots shown.
            if(live.comments > 3) {
                this.childHolder.footerText.setText(this.fragment.getString(R.string.live_more_comments, new Object[] {
                            Integer.valueOf(live.comments)
                        }));
                this.childHolder.rightPanel.setVisibility(View.VISIBLE);
            }
            else {
                this.childHolder.rightPanel.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Reports that some rows are disabled, consistent with children not being selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Children are never selectable through the list; taps reach the rowClickListener set on each
     * row view instead.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Always reports non-empty, even when feeds is null and there are zero groups.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
