/*
 * Shows live posts grouped into feed items in an expandable list. Each group row renders the first
 * post of its item, and child rows render the remaining posts, so child positions are shifted by
 * one when reading the data. Every post gets a flat integer id equal to its index across all
 * groups. That id is written into view tags, appended to string tag prefixes and passed as the key
 * to the fragment's photo and avatar loaders, so a load or a click can be tied back to one post.
 * Binding reads the fragment's listeners, loaders, list view and resources, and the two holder
 * fields are overwritten on every bind. Later pages arrive through addFeeds, which only appends
 * once feeds has been assigned.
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

import com.oblarel.net.bean.NetGroupedFeeds;
import com.oblarel.net.bean.NetGroupedFeeds$NetGroupedFeedsItem;
import com.oblarel.net.bean.NetLive;
import com.oblarel.net.bean.NetTripComment;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.EllipsizingTextView;

import java.util.List;

class ExploreLiveFragment$LiveAdpter extends BaseExpandableListAdapter {
    /**
     * Backing data, null until assigned. While null, getGroupCount reports no groups and addFeeds
     * does nothing. Each item holds a lives list whose entry 0 is the post shown by the group row
     * itself.
     */
    NetGroupedFeeds feeds;
    /**
     * Scratch holders for the row currently being bound. Each getGroupView or getChildView call
     * replaces them, so they describe only the current row and only during that call.
     */
    private ExploreLiveFragment$ViewHolder childHolder;
    private ExploreLiveFragment$ViewHolder groupHolder;
    /**
     * Used with animatedGroupPosition to decide whether child rows fade in. getChildView animates
     * rows of that group while less than the animation's duration has passed since this time,
     * measured on the System.currentTimeMillis clock.
     */
    long animationStartTime;
    long animatedGroupPosition;
    /**
     * Top padding of the first inflated group layout, kept so recycled rows can be reset to it. A
     * value below 1 means it has not been captured yet.
     */
    private int groupTopPadding;
    final ExploreLiveFragment fragment;
    /**
     * Keys for setTag(int, Object). Several of them share one value, so they name the same tag
     * slot, and a view can hold only one object under all of those names at a time.
     */
    public final int tagIdKey;
    public final int tagPositionKey;
    public final int tagGroupIdKey;
    public final int tagSecondKey;
    public final int tagTypeKey;
    public final int tagLiveIdKey;
    public final int tagExtraKey;
    public final int tagFlagKey;
    public final int tagItemIdKey;
    public final int tagCommentKey;
    public final int tagAvatarKey;
    /**
     * Each prefix is joined with a flat post id, or with a comment avatar key, to form a per-row
     * string tag. For example, "img" with id 4 gives "img4".
     */
    public final String imageTagPrefix;
    public final String progressTagPrefix;
    public final String avatarTagPrefix;
    public final String commentAvatarTagPrefix;
    public final String followTagPrefix;
    private Bitmap defaultAvatar;
    private Animation fadeInAnimation;
    /**
     * Display width in pixels, read once in the constructor and used as the base width when sizing
     * photo frames.
     */
    private int screenWidth;

    public ExploreLiveFragment$LiveAdpter(ExploreLiveFragment exploreLiveFragment) {
        this.fragment = exploreLiveFragment;
        this.tagIdKey = 2131492864;
        this.tagPositionKey = 2131492865;
        this.tagGroupIdKey = 2131492864;
        this.tagSecondKey = 2131492865;
        this.tagTypeKey = 2131492866;
        this.tagLiveIdKey = 2131492864;
        this.tagExtraKey = 2131492865;
        this.tagFlagKey = 2131492866;
        this.tagItemIdKey = 2131492867;
        this.tagCommentKey = 2131492864;
        this.tagAvatarKey = 2131492864;
        this.imageTagPrefix = "img";
        this.progressTagPrefix = "pb";
        this.avatarTagPrefix = "avatar";
        this.commentAvatarTagPrefix = "commentAvatar";
        this.followTagPrefix = "follow";
        // Loaded once here so every row can show the same placeholder bitmap while an avatar is
        // being fetched.
        this.defaultAvatar = Utility.loadBitmap(exploreLiveFragment.context, 2130837545);
        this.fadeInAnimation = AnimationUtils.loadAnimation(exploreLiveFragment.context, 2130968593);
        // The width comes from the default display of the fragment's activity window. It is never
        // read again, so later size changes are not picked up.
        Display defaultDisplay = exploreLiveFragment.h().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Appends the items of a further page, copies its paging markers nextStart and nextState, then
     * refreshes the list. When feeds is null the call is ignored, so the first page has to be
     * assigned to feeds directly. New items go at the end, so the flat ids of existing groups stay
     * the same.
     */
    public void addFeeds(NetGroupedFeeds newFeeds) {
        if (this.feeds != null) {
            this.feeds.items.addAll(newFeeds.items);
            this.feeds.nextStart = newFeeds.nextStart;
            this.feeds.nextState = newFeeds.nextState;
            notifyDataSetChanged();
            Logger.debug("add data");
        }
    }

    /**
     * Maps a flat post id back to its post. It finds the first group whose following group id is
     * larger than id, then uses the distance from that group's own id as an index into its lives
     * list. With groups of 3, 1 and 2 lives the group ids are 0, 3 and 4. For id 5, index 0 fails
     * (3 > 5 is false), index 1 fails (4 > 5 is false), and index 2 matches (6 > 5), so it returns
     * lives[5 - 4] = lives[1]. It returns null when id is not below the total number of posts.
     */
    public NetLive findLiveById(long id) {
        int gCount = getGroupCount();
        Logger.debug("debug", "id = " + id);
        int index = 0;
        while (index < gCount) {
            // When index is the last group, getGroupId(index + 1) sums every group and gives the
            // total post count, so the last group is checked like the others.
            long gid1 = getGroupId(index + 1);
            long gid0 = getGroupId(index);
            if (gid1 > id) {
                // No +1 shift is needed here, unlike getChild, because the offset already counts
                // the group's own post at index 0.
                return getLive(index, (int) (id - gid0));
            }
            index++;
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        // Zero when no feeds have been set, which keeps the list from asking for any group.
        return this.feeds != null ? this.feeds.items.size() : 0;
    }

    // The first live of every group is shown by the group view itself.
    @Override
    public int getChildrenCount(int groupPosition) {
        return ((NetGroupedFeeds$NetGroupedFeedsItem) this.feeds.items.get(groupPosition)).lives.size() - 1;
    }

    /**
     * Returns the item's full lives list, including the first post that the group row displays.
     */
    public List getChildList(int groupPosition) {
        return ((NetGroupedFeeds$NetGroupedFeedsItem) this.feeds.items.get(groupPosition)).lives;
    }

    /**
     * Reads lives directly, so childPosition 0 is the group's own post. Callers that bind child
     * rows pass childPosition + 1.
     */
    public NetLive getLive(int groupPosition, int childPosition) {
        Logger.debug("childPosition = " + childPosition);
        return (NetLive) ((NetGroupedFeeds$NetGroupedFeedsItem) this.feeds.items.get(groupPosition)).lives.get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getChildList(groupPosition);
    }

    /**
     * childPosition is offset by 1 as in getChildView, since the group view shows the first live.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getLive(groupPosition, childPosition + 1);
    }

    // A group's id is the number of lives in all groups before it.
    @Override
    public long getGroupId(int groupPosition) {
        // The sizes are summed again on every call, so the id of group n costs n list reads. With
        // sizes 3, 1 and 2 the ids come out as 0, 3 and 4.
        int niid = 0;
        for (int i = 0; i < groupPosition; i++) {
            niid += ((NetGroupedFeeds$NetGroupedFeedsItem) this.feeds.items.get(i)).lives.size();
        }
        return (long) niid;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group id plus offset. With the +1 used in getChildView, group 0 with 3 lives gives its
        // children ids 1 and 2, right after the group's own id 0, so each post gets a distinct
        // flat id.
        return getGroupId(groupPosition) + ((long) childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are recomputed from positions on each call, and the adapter reports them as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View gv;
        // A new row is inflated and its listeners are attached once. A recycled row brings its
        // holder in the view tag and keeps those listeners, so only the per-post data below needs
        // rebinding.
        if (convertView == null) {
            gv = this.fragment.b(this.fragment.g()).inflate(2130903217, null);
            this.groupHolder = new ExploreLiveFragment$ViewHolder();
            this.groupHolder.userName = (TextView) gv.findViewById(2131493214);
            this.groupHolder.placeText = (TextView) gv.findViewById(2131493097);
            this.groupHolder.contentText = (EllipsizingTextView) gv.findViewById(2131493308);
            this.groupHolder.contentLayout = (LinearLayout) gv.findViewById(2131493618);
            this.groupHolder.timeText = (TextView) gv.findViewById(2131493065);
            this.groupHolder.timeIcon = (ImageView) gv.findViewById(2131493340);
            this.groupHolder.infoText = (TextView) gv.findViewById(2131493310);
            this.groupHolder.photoLayout = (RelativeLayout) gv.findViewById(2131493059);
            this.groupHolder.photoImage = (ImageView) gv.findViewById(2131493060);
            this.groupHolder.avatarImage = (ImageView) gv.findViewById(2131493096);
            this.groupHolder.typeIcon = (ImageView) gv.findViewById(2131493104);
            this.groupHolder.likeButton = (TextView) gv.findViewById(2131493337);
            this.groupHolder.commentButton = (TextView) gv.findViewById(2131493338);
            this.groupHolder.photoProgress = (ProgressBar) gv.findViewById(2131493320);
            this.groupHolder.expandButton = (TextView) gv.findViewById(2131493633);
            this.groupHolder.commentsLayout = (LinearLayout) gv.findViewById(2131493619);
            this.groupHolder.moreCommentsText = (TextView) gv.findViewById(2131493630);
            this.groupHolder.divider = gv.findViewById(2131493632);
            this.groupHolder.followButton = (ImageView) gv.findViewById(2131493198);
            this.groupHolder.userLayout = (RelativeLayout) gv.findViewById(2131493617);
            this.groupHolder.moreCommentsLayout = (LinearLayout) gv.findViewById(2131493629);
            // The three comment rows, texts and avatars are looked up by fixed view ids into
            // arrays of length 3. The comment binding below indexes these arrays at 0 to 2.
            this.groupHolder.commentRows = new RelativeLayout[3];
            this.groupHolder.commentRows[0] = (RelativeLayout) gv.findViewById(2131493620);
            this.groupHolder.commentRows[1] = (RelativeLayout) gv.findViewById(2131493623);
            this.groupHolder.commentRows[2] = (RelativeLayout) gv.findViewById(2131493626);
            for (int i = 0; i < 3; i++) {
                this.groupHolder.commentRows[i].setOnClickListener(this.fragment.commentClickListener);
            }
            this.groupHolder.commentTexts = new TextView[3];
            this.groupHolder.commentTexts[0] = (TextView) gv.findViewById(2131493622);
            this.groupHolder.commentTexts[1] = (TextView) gv.findViewById(2131493625);
            this.groupHolder.commentTexts[2] = (TextView) gv.findViewById(2131493628);
            this.groupHolder.commentAvatars = new ImageView[3];
            this.groupHolder.commentAvatars[0] = (ImageView) gv.findViewById(2131493621);
            this.groupHolder.commentAvatars[1] = (ImageView) gv.findViewById(2131493624);
            this.groupHolder.commentAvatars[2] = (ImageView) gv.findViewById(2131493627);
            for (int i0 = 0; i0 < 3; i0++) {
                this.groupHolder.commentAvatars[i0].setOnClickListener(this.fragment.commentAvatarClickListener);
            }
            this.groupHolder.likeButton.setOnClickListener(this.fragment.likeClickListener);
            this.groupHolder.commentButton.setOnClickListener(this.fragment.commentClickListener);
            this.groupHolder.commentsLayout.setOnClickListener(this.fragment.commentClickListener);
            this.groupHolder.placeText.setOnClickListener(this.fragment.placeClickListener);
            this.groupHolder.expandButton.setOnClickListener(this.fragment.expandClickListener);
            this.groupHolder.followButton.setOnClickListener(this.fragment.followClickListener);
            this.groupHolder.userLayout.setOnClickListener(this.fragment.userClickListener);
            gv.setOnClickListener(this.fragment.itemClickListener);
            gv.setTag(this.groupHolder);
            // Captured from the first inflated row only, before any extra inset is added, so every
            // later reset uses the layout's own value.
            if (this.groupTopPadding < 1) {
                this.groupTopPadding = gv.getPaddingTop();
            }
        } else {
            this.groupHolder = (ExploreLiveFragment$ViewHolder) convertView.getTag();
            gv = convertView;
        }
        // Padding is set on every bind. The first group gets an extra top inset, and a recycled
        // view that was once group 0 has to be returned to the base padding.
        if (groupPosition == 0) {
            gv.setPadding(gv.getPaddingLeft(), (int) (((float) this.groupTopPadding) + this.fragment.i().getDimension(2131361869)), gv.getPaddingRight(), gv.getPaddingBottom());
        } else {
            gv.setPadding(gv.getPaddingLeft(), this.groupTopPadding, gv.getPaddingRight(), gv.getPaddingBottom());
        }
        // The group's flat id is the id of its first post. It keys all tags and loader calls for
        // this row.
        int id = (int) getGroupId(groupPosition);
        NetGroupedFeeds$NetGroupedFeedsItem fivNet = (NetGroupedFeeds$NetGroupedFeedsItem) this.feeds.items.get(groupPosition);
        NetLive live = getLive(groupPosition, 0);
        Logger.debug("debug", "groipPosition = " + groupPosition + ";id = " + id);
        // The row and its sub-views carry the flat id, item type, user and like state as tags.
        // They are rewritten on each bind because a recycled view still holds the previous post's
        // values.
        gv.setTag(2131492864, Integer.valueOf(id));
        gv.setTag(2131492866, Integer.valueOf(fivNet.type));
        this.groupHolder.followButton.setTag("follow" + id);
        this.groupHolder.followButton.setTag(2131492864, Integer.valueOf(id));
        this.groupHolder.photoImage.setTag("img" + id);
        this.groupHolder.avatarImage.setTag("avatar" + id);
        this.groupHolder.avatarImage.setTag(2131492864, Long.valueOf(live.user.id));
        this.groupHolder.avatarImage.setTag(2131492865, live.user.name);
        this.groupHolder.userLayout.setTag(2131492864, Long.valueOf(live.user.id));
        this.groupHolder.userLayout.setTag(2131492865, live.user.name);
        this.groupHolder.photoProgress.setTag("pb" + id);
        // Progress restarts at zero for the post now bound to this row.
        this.groupHolder.photoProgress.setProgress(0);
        // A zero count shows an empty label rather than "0".
        if (live.likeCount > 0) {
            this.groupHolder.likeButton.setText(new StringBuilder(String.valueOf(live.likeCount)).toString());
        } else {
            this.groupHolder.likeButton.setText("");
        }
        if (live.commentCount > 0) {
            this.groupHolder.commentButton.setText(new StringBuilder(String.valueOf(live.commentCount)).toString());
        } else {
            this.groupHolder.commentButton.setText("");
        }
        if (live.isLiked) {
            this.groupHolder.likeButton.setBackgroundResource(2130837836);
        } else {
            this.groupHolder.likeButton.setBackgroundResource(2130837837);
        }
        // The like button carries the like count, post id, liked flag and flat id under four tag
        // keys, all refreshed here.
        this.groupHolder.likeButton.setTag(2131492865, Integer.valueOf(live.likeCount));
        this.groupHolder.likeButton.setTag(2131492864, Long.valueOf(live.id));
        this.groupHolder.likeButton.setTag(2131492866, Boolean.valueOf(live.isLiked));
        this.groupHolder.likeButton.setTag(2131492867, Integer.valueOf(id));
        this.groupHolder.commentsLayout.setTag(Integer.valueOf(id));
        this.groupHolder.commentButton.setTag(Integer.valueOf(id));
        this.groupHolder.expandButton.setTag(Integer.valueOf(groupPosition));
        // The expand control is hidden when the group has no extra posts or is already expanded.
        // In that case the divider stays INVISIBLE, keeping its space, only when there are no
        // children, and becomes GONE for an expanded group. Otherwise the control shows with a
        // false tag, while the last child row tags its own control true.
        int cCount = getChildrenCount(groupPosition);
        if (cCount < 1 || this.fragment.listView.isGroupExpanded(groupPosition)) {
            if (cCount == 0) {
                this.groupHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                this.groupHolder.divider.setVisibility(View.GONE);
            }
            this.groupHolder.expandButton.setVisibility(View.GONE);
        } else {
            this.groupHolder.expandButton.setVisibility(View.VISIBLE);
            this.groupHolder.expandButton.setTag(2131492864, Boolean.valueOf(false));
            this.groupHolder.expandButton.setText(2131296643);
            this.groupHolder.divider.setVisibility(View.INVISIBLE);
        }
        Logger.debug("debug", "----type = " + live.type);
        int i2;
        // Items of type 3 hide the like button, show the type icon, and send taps on comment rows,
        // the comments block and the comment button to a separate listener. The else branch puts
        // the default listeners back, since a recycled view may still hold the type-3 ones.
        if (fivNet.type == 3) {
            this.groupHolder.likeButton.setVisibility(View.GONE);
            this.groupHolder.typeIcon.setVisibility(View.VISIBLE);
            i2 = this.groupHolder.commentRows.length;
            for (int i = 0; i < i2; i++) {
                this.groupHolder.commentRows[i].setTag(Integer.valueOf(id));
                this.groupHolder.commentRows[i].setOnClickListener(this.fragment.typeThreeCommentClickListener);
            }
            this.groupHolder.commentsLayout.setTag(Integer.valueOf(id));
            this.groupHolder.commentsLayout.setOnClickListener(this.fragment.typeThreeCommentClickListener);
            this.groupHolder.commentButton.setTag(Integer.valueOf(id));
            this.groupHolder.commentButton.setOnClickListener(this.fragment.typeThreeCommentClickListener);
        } else {
            this.groupHolder.typeIcon.setVisibility(View.GONE);
            this.groupHolder.likeButton.setVisibility(View.VISIBLE);
            i2 = this.groupHolder.commentRows.length;
            for (int i = 0; i < i2; i++) {
                this.groupHolder.commentRows[i].setOnClickListener(this.fragment.commentClickListener);
            }
            this.groupHolder.commentsLayout.setOnClickListener(this.fragment.commentClickListener);
            this.groupHolder.commentButton.setOnClickListener(this.fragment.commentClickListener);
        }
        // The photo frame keeps the photo's aspect ratio across the available width: screen width
        // minus the frame's horizontal padding, multiplied by photoHeight / photoWidth. For a 1080
        // px screen, 20 px padding on each side and an 800 by 600 photo, the height is 1040 * 0.75
        // = 780 px. A zero photoHeight uses a fixed dimension instead.
        if (live.photo != null && !live.photo.isEmpty()) {
            double photoRadio = ((double) live.photoHeight) / ((double) live.photoWidth);
            int photoWidth = this.screenWidth - (this.groupHolder.photoLayout.getPaddingLeft() + this.groupHolder.photoLayout.getPaddingRight());
            Logger.debug("debug", "-----live.photo = " + live.photo);
            Logger.debug("debug", "-----live width = " + photoRadio);
            if (live.photoHeight == 0) {
                Logger.debug("debug", "-----set live " + live.text);
                this.groupHolder.photoLayout.getLayoutParams().height = this.fragment.i().getDimensionPixelSize(2131361885);
            } else {
                this.groupHolder.photoLayout.getLayoutParams().height = (int) (((double) photoWidth) * photoRadio);
            }
            this.groupHolder.photoLayout.setVisibility(View.VISIBLE);
            // A cached bitmap shows at once. Otherwise a load starts unless one is already running
            // for this URL, keyed by the flat id that also ends the "img" and "pb" tags, and a
            // placeholder plus a progress spinner show in the meantime.
            if (this.fragment.photoLoader.hasBitmap(live.photo)) {
                this.groupHolder.photoProgress.setVisibility(View.GONE);
                this.groupHolder.photoImage.setImageBitmap(this.fragment.photoLoader.getBitmap(live.photo));
            } else {
                if (!this.fragment.photoLoader.isLoading(live.photo)) {
                    this.fragment.photoLoader.load(live.photo, this.fragment.photoLoadListener, id);
                }
                this.groupHolder.photoImage.setImageResource(2131099727);
                this.groupHolder.photoProgress.setVisibility(View.VISIBLE);
            }
        } else {
            this.groupHolder.photoLayout.setVisibility(View.GONE);
        }
        // The author avatar follows the same cache-or-load pattern with its own listener and the
        // same flat id as key. The default avatar shows until the real one is available.
        if (this.fragment.avatarLoader.hasBitmap(live.user.avatarUrl)) {
            this.groupHolder.avatarImage.setImageBitmap(this.fragment.avatarLoader.getBitmap(live.user.avatarUrl));
        } else {
            if (!this.fragment.avatarLoader.isLoading(live.user.avatarUrl)) {
                this.fragment.avatarLoader.load(live.user.avatarUrl, this.fragment.avatarLoadListener, id);
            }
            this.groupHolder.avatarImage.setImageBitmap(this.defaultAvatar);
        }
        Logger.debug("live text = " + live.text);
        // Null or empty text hides the whole content block.
        if (live.text == null || live.text.isEmpty()) {
            this.groupHolder.contentLayout.setVisibility(View.GONE);
        } else {
            this.groupHolder.contentLayout.setVisibility(View.VISIBLE);
            this.groupHolder.contentText.setText(live.text);
        }
        this.groupHolder.placeText.setTag(Integer.valueOf(id));
        this.groupHolder.timeText.setText(Utility.formatTime(this.fragment.context, live.time));
        String comment;
        // The place label takes the first usable value: the place object's name, then firstPlace,
        // secondPlace and thirdPlace. When a place object is present, its name is used as is, so a
        // null or empty name hides the label even if the other fields have text.
        if (live.place != null) {
            comment = live.place.name;
        } else if (live.firstPlace != null && !live.firstPlace.isEmpty()) {
            comment = live.firstPlace;
        } else if (live.secondPlace != null && !live.secondPlace.isEmpty()) {
            comment = live.secondPlace;
        } else if (live.thirdPlace == null || live.thirdPlace.isEmpty()) {
            comment = null;
        } else {
            comment = live.thirdPlace;
        }
        if (comment == null || comment.isEmpty()) {
            this.groupHolder.placeText.setVisibility(View.GONE);
        } else {
            // The chosen place is inserted into a formatted resource string, and the result is
            // rendered as HTML.
            this.groupHolder.placeText.setText(Html.fromHtml(String.format(this.fragment.a(2131296877), new Object[]{comment})));
            this.groupHolder.placeText.setVisibility(View.VISIBLE);
        }
        this.groupHolder.userName.setText(live.user.name);
        // In this binding the follow button is hidden and the time with its icon is shown on every
        // bind.
        this.groupHolder.followButton.setVisibility(View.GONE);
        this.groupHolder.timeText.setVisibility(View.VISIBLE);
        this.groupHolder.timeIcon.setVisibility(View.VISIBLE);
        // Up to three comments are previewed. How many rows show depends on commentCount: 1 shows
        // row 0, 2 shows rows 0 and 1, and 3 or more shows all three. The comments list is read at
        // those same indices.
        if (live.commentCount == 0) {
            this.groupHolder.commentsLayout.setVisibility(View.GONE);
        } else {
            int size = live.comments.size();
            Logger.debug("debug", "comments = " + live.commentCount + "; size = " + live.comments.size());
            // This loop is bounded by both 3 and the list size, so it only tags rows for comments
            // that are present in the list.
            for (i2 = 0; i2 < 3 && i2 < size; i2++) {
                this.groupHolder.commentRows[i2].setTag(Integer.valueOf(id));
                this.groupHolder.commentRows[i2].setTag(2131492864, Long.valueOf(((NetTripComment) live.comments.get(i2)).id));
            }
            // Row 0 is shown whenever the post has comments. Rows 1 and 2 are set by the count
            // checks below.
            this.groupHolder.commentRows[0].setVisibility(View.VISIBLE);
            NetTripComment comment1 = (NetTripComment) live.comments.get(0);
            this.groupHolder.commentTexts[0].setText(Utility.buildCommentText(this.fragment.context, comment1.user.name, comment1.content));
            // Comment avatars are keyed by the item id times 10000 plus the comment row.
            int nCIId = id * 10000;
            this.groupHolder.commentAvatars[0].setTag(this.commentAvatarTagPrefix + nCIId);
            this.groupHolder.commentAvatars[0].setTag(2131492864, comment1.user);
            if (this.fragment.avatarLoader.hasBitmap(comment1.user.avatarUrl)) {
                this.groupHolder.commentAvatars[0].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment1.user.avatarUrl));
            } else {
                if (!this.fragment.avatarLoader.isLoading(comment1.user.avatarUrl)) {
                    this.fragment.avatarLoader.load(comment1.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                }
                this.groupHolder.commentAvatars[0].setImageBitmap(this.defaultAvatar);
            }
            if (live.commentCount > 2) {
                this.groupHolder.commentRows[1].setVisibility(View.VISIBLE);
                this.groupHolder.commentRows[2].setVisibility(View.VISIBLE);
                comment1 = (NetTripComment) live.comments.get(1);
                this.groupHolder.commentTexts[1].setText(Utility.buildCommentText(this.fragment.context, comment1.user.name, comment1.content));
                // Row 1 uses key id * 10000 + 1. For example, flat id 3 gives 30001, and row 2
                // below gives 30002.
                nCIId = (id * 10000) + 1;
                this.groupHolder.commentAvatars[1].setTag(this.commentAvatarTagPrefix + nCIId);
                this.groupHolder.commentAvatars[1].setTag(2131492864, comment1.user);
                if (this.fragment.avatarLoader.hasBitmap(comment1.user.avatarUrl)) {
                    this.groupHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment1.user.avatarUrl));
                } else {
                    if (!this.fragment.avatarLoader.isLoading(comment1.user.avatarUrl)) {
                        this.fragment.avatarLoader.load(comment1.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                    }
                    this.groupHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
                }
                comment1 = (NetTripComment) live.comments.get(2);
                this.groupHolder.commentTexts[2].setText(Utility.buildCommentText(this.fragment.context, comment1.user.name, comment1.content));
                nCIId = (id * 10000) + 2;
                this.groupHolder.commentAvatars[2].setTag(this.commentAvatarTagPrefix + nCIId);
                this.groupHolder.commentAvatars[2].setTag(2131492864, comment1.user);
                // Comment avatars reuse the author avatar cache but report through a separate
                // listener, with the row key rather than the flat id.
                if (this.fragment.avatarLoader.hasBitmap(comment1.user.avatarUrl)) {
                    this.groupHolder.commentAvatars[2].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment1.user.avatarUrl));
                } else {
                    if (!this.fragment.avatarLoader.isLoading(comment1.user.avatarUrl)) {
                        this.fragment.avatarLoader.load(comment1.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                    }
                    this.groupHolder.commentAvatars[2].setImageBitmap(this.defaultAvatar);
                }
            } else if (live.commentCount == 2) {
                this.groupHolder.commentRows[1].setVisibility(View.VISIBLE);
                this.groupHolder.commentRows[2].setVisibility(View.GONE);
                comment1 = (NetTripComment) live.comments.get(1);
                this.groupHolder.commentTexts[1].setText(Utility.buildCommentText(this.fragment.context, comment1.user.name, comment1.content));
                nCIId = (id * 10000) + 1;
                this.groupHolder.commentAvatars[1].setTag(this.commentAvatarTagPrefix + nCIId);
                this.groupHolder.commentAvatars[1].setTag(2131492864, comment1.user);
                if (this.fragment.avatarLoader.hasBitmap(comment1.user.avatarUrl)) {
                    this.groupHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment1.user.avatarUrl));
                } else {
                    if (!this.fragment.avatarLoader.isLoading(comment1.user.avatarUrl)) {
                        this.fragment.avatarLoader.load(comment1.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                    }
                    this.groupHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
                }
            } else if (live.commentCount == 1) {
                // With exactly one comment, rows 1 and 2 are hidden. Row 0 was already filled
                // above.
                this.groupHolder.commentRows[1].setVisibility(View.GONE);
                this.groupHolder.commentRows[2].setVisibility(View.GONE);
            }
            this.groupHolder.commentsLayout.setVisibility(View.VISIBLE);
            // With more than three comments, a summary line with the total count appears below the
            // previews.
            if (live.commentCount > 3) {
                this.groupHolder.moreCommentsText.setText(this.fragment.a(2131296713, new Object[]{Integer.valueOf(live.commentCount)}));
                this.groupHolder.moreCommentsLayout.setVisibility(View.VISIBLE);
            } else {
                this.groupHolder.moreCommentsLayout.setVisibility(View.GONE);
            }
        }
        return gv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Binds a post after the first one in its group, using the same layout as group rows. When
        // a row is first inflated, the user block, avatar, comments block and type icon are
        // hidden, and no place, follow or user listeners are attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.fragment.context).inflate(2130903217, null);
            this.childHolder = new ExploreLiveFragment$ViewHolder();
            this.childHolder.placeText = (TextView) convertView.findViewById(2131493097);
            this.childHolder.avatarImage = (ImageView) convertView.findViewById(2131493096);
            this.childHolder.contentText = (EllipsizingTextView) convertView.findViewById(2131493308);
            this.childHolder.contentLayout = (LinearLayout) convertView.findViewById(2131493618);
            this.childHolder.timeText = (TextView) convertView.findViewById(2131493065);
            this.childHolder.infoText = (TextView) convertView.findViewById(2131493310);
            this.childHolder.photoLayout = (RelativeLayout) convertView.findViewById(2131493059);
            this.childHolder.photoImage = (ImageView) convertView.findViewById(2131493060);
            this.childHolder.likeButton = (TextView) convertView.findViewById(2131493337);
            this.childHolder.commentButton = (TextView) convertView.findViewById(2131493338);
            this.childHolder.photoProgress = (ProgressBar) convertView.findViewById(2131493320);
            this.childHolder.expandButton = (TextView) convertView.findViewById(2131493633);
            this.childHolder.userLayout = (RelativeLayout) convertView.findViewById(2131493617);
            this.childHolder.divider = convertView.findViewById(2131493632);
            this.childHolder.commentsLayout = (LinearLayout) convertView.findViewById(2131493619);
            this.childHolder.moreCommentsText = (TextView) convertView.findViewById(2131493630);
            this.childHolder.typeIcon = (ImageView) convertView.findViewById(2131493104);
            this.childHolder.moreCommentsLayout = (LinearLayout) convertView.findViewById(2131493629);
            this.childHolder.commentRows = new RelativeLayout[3];
            this.childHolder.commentRows[0] = (RelativeLayout) convertView.findViewById(2131493620);
            this.childHolder.commentRows[1] = (RelativeLayout) convertView.findViewById(2131493623);
            this.childHolder.commentRows[2] = (RelativeLayout) convertView.findViewById(2131493626);
            for (int i = 0; i < 3; i++) {
                this.childHolder.commentRows[i].setOnClickListener(this.fragment.commentClickListener);
            }
            this.childHolder.commentTexts = new TextView[3];
            this.childHolder.commentTexts[0] = (TextView) convertView.findViewById(2131493622);
            this.childHolder.commentTexts[1] = (TextView) convertView.findViewById(2131493625);
            this.childHolder.commentTexts[2] = (TextView) convertView.findViewById(2131493628);
            this.childHolder.commentAvatars = new ImageView[3];
            this.childHolder.commentAvatars[0] = (ImageView) convertView.findViewById(2131493621);
            this.childHolder.commentAvatars[1] = (ImageView) convertView.findViewById(2131493624);
            this.childHolder.commentAvatars[2] = (ImageView) convertView.findViewById(2131493627);
            for (int i0 = 0; i0 < 3; i0++) {
                this.childHolder.commentAvatars[i0].setOnClickListener(this.fragment.commentAvatarClickListener);
            }
            this.childHolder.likeButton.setOnClickListener(this.fragment.likeClickListener);
            this.childHolder.commentButton.setOnClickListener(this.fragment.commentClickListener);
            this.childHolder.commentsLayout.setOnClickListener(this.fragment.commentClickListener);
            convertView.setOnClickListener(this.fragment.itemClickListener);
            this.childHolder.expandButton.setOnClickListener(this.fragment.expandClickListener);
            convertView.setTag(this.childHolder);
            // These hides run only at inflation. The comments block is turned back on further down
            // whenever the post has comments.
            this.childHolder.userLayout.setVisibility(View.GONE);
            this.childHolder.avatarImage.setVisibility(View.INVISIBLE);
            this.childHolder.commentsLayout.setVisibility(View.GONE);
            this.childHolder.typeIcon.setVisibility(View.GONE);
        } else {
            this.childHolder = (ExploreLiveFragment$ViewHolder) convertView.getTag();
        }
        // The +1 skips the group's own post. For a group starting at id 3, childPosition 0 gives
        // id 4, which is lives[1].
        int id = (int) getChildId(groupPosition, childPosition + 1);
        // Row tags carry the flat id and the group position.
        convertView.setTag(2131492864, Integer.valueOf(id));
        convertView.setTag(2131492865, Integer.valueOf(groupPosition));
        NetLive live = getLive(groupPosition, childPosition + 1);
        this.childHolder.photoImage.setTag(this.imageTagPrefix + id);
        this.childHolder.photoProgress.setTag(this.progressTagPrefix + id);
        this.childHolder.photoProgress.setProgress(0);
        if (live.likeCount > 0) {
            this.childHolder.likeButton.setText(new StringBuilder(String.valueOf(live.likeCount)).toString());
        } else {
            this.childHolder.likeButton.setText("");
        }
        if (live.commentCount > 0) {
            this.childHolder.commentButton.setText(new StringBuilder(String.valueOf(live.commentCount)).toString());
        } else {
            this.childHolder.commentButton.setText("");
        }
        if (live.isLiked) {
            this.childHolder.likeButton.setBackgroundResource(2130837836);
        } else {
            this.childHolder.likeButton.setBackgroundResource(2130837837);
        }
        this.childHolder.likeButton.setTag(2131492865, Integer.valueOf(live.likeCount));
        this.childHolder.likeButton.setTag(2131492864, Long.valueOf(live.id));
        this.childHolder.likeButton.setTag(2131492866, Boolean.valueOf(live.isLiked));
        this.childHolder.likeButton.setTag(2131492867, Integer.valueOf(id));
        this.childHolder.commentButton.setTag(Integer.valueOf(id));
        this.childHolder.expandButton.setTag(Integer.valueOf(groupPosition));
        // Only the last child shows the expand control, tagged true, where the group row tags it
        // false. The other children hide both the control and the divider.
        if (isLastChild) {
            this.childHolder.expandButton.setVisibility(View.VISIBLE);
            this.childHolder.expandButton.setTag(2131492864, Boolean.valueOf(true));
            this.childHolder.expandButton.setText(2131296644);
            this.childHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            this.childHolder.expandButton.setVisibility(View.GONE);
            this.childHolder.divider.setVisibility(View.GONE);
        }
        if (live.photo == null || live.photo.isEmpty()) {
            this.childHolder.photoLayout.setVisibility(View.GONE);
        } else {
            // Same aspect-ratio sizing as the group row, based on this adapter's screen width.
            double photoRadio = ((double) live.photoHeight) / ((double) live.photoWidth);
            int photoWidth = this.screenWidth - (this.childHolder.photoLayout.getPaddingLeft() + this.childHolder.photoLayout.getPaddingRight());
            // As in the group view, a zero photoHeight falls back to a fixed dimension.
            if (live.photoHeight == 0) {
                this.childHolder.photoLayout.getLayoutParams().height = this.fragment.i().getDimensionPixelSize(2131361885);
            } else {
                this.childHolder.photoLayout.getLayoutParams().height = (int) (((double) photoWidth) * photoRadio);
            }
            this.childHolder.photoLayout.setVisibility(View.VISIBLE);
            // Same cache-or-load pattern as the group photo, keyed by this child's own flat id.
            if (this.fragment.photoLoader.hasBitmap(live.photo)) {
                this.childHolder.photoProgress.setVisibility(View.GONE);
                this.childHolder.photoImage.setImageBitmap(this.fragment.photoLoader.getBitmap(live.photo));
            } else {
                if (!this.fragment.photoLoader.isLoading(live.photo)) {
                    this.fragment.photoLoader.load(live.photo, this.fragment.photoLoadListener, id);
                }
                this.childHolder.photoImage.setImageResource(2131099727);
                this.childHolder.photoProgress.setVisibility(View.VISIBLE);
            }
        }
        if (live.text == null || live.text.isEmpty()) {
            this.childHolder.contentLayout.setVisibility(View.GONE);
        } else {
            this.childHolder.contentLayout.setVisibility(View.VISIBLE);
            this.childHolder.contentText.setText(live.text);
        }
        this.childHolder.timeText.setText(Utility.formatTime(this.fragment.context, live.time));
        // The row fades in when it belongs to animatedGroupPosition and less than the animation's
        // duration has passed since animationStartTime. Rows bound soon after that moment animate,
        // and later rebinds of the same rows do not.
        if (System.currentTimeMillis() - this.animationStartTime < this.fadeInAnimation.getDuration() && groupPosition == this.animatedGroupPosition) {
            convertView.startAnimation(this.fadeInAnimation);
        }
        // The comment preview follows the same visibility rules and avatar keys as in
        // getGroupView, based on the child's flat id.
        if (live.commentCount == 0) {
            this.childHolder.commentsLayout.setVisibility(View.GONE);
        } else {
            int size = live.comments.size();
            Logger.debug("debug", "comments = " + live.commentCount + "; size = " + live.comments.size());
            for (int i = 0; i < 3 && i < size; i++) {
                this.childHolder.commentRows[i].setTag(Integer.valueOf(id));
                this.childHolder.commentRows[i].setTag(2131492864, Long.valueOf(((NetTripComment) live.comments.get(i)).id));
            }
            this.childHolder.commentRows[0].setVisibility(View.VISIBLE);
            NetTripComment comment = (NetTripComment) live.comments.get(0);
            this.childHolder.commentTexts[0].setText(Utility.buildCommentText(this.fragment.context, comment.user.name, comment.content));
            // For example, child flat id 4 keys its three comment avatars as 40000, 40001 and
            // 40002.
            int nCIId = id * 10000;
            this.childHolder.commentAvatars[0].setTag(this.commentAvatarTagPrefix + nCIId);
            this.childHolder.commentAvatars[0].setTag(2131492864, comment.user);
            if (this.fragment.avatarLoader.hasBitmap(comment.user.avatarUrl)) {
                this.childHolder.commentAvatars[0].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment.user.avatarUrl));
            } else {
                if (!this.fragment.avatarLoader.isLoading(comment.user.avatarUrl)) {
                    this.fragment.avatarLoader.load(comment.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                }
                this.childHolder.commentAvatars[0].setImageBitmap(this.defaultAvatar);
            }
            if (live.commentCount > 2) {
                this.childHolder.commentRows[1].setVisibility(View.VISIBLE);
                this.childHolder.commentRows[2].setVisibility(View.VISIBLE);
                comment = (NetTripComment) live.comments.get(1);
                this.childHolder.commentTexts[1].setText(Utility.buildCommentText(this.fragment.context, comment.user.name, comment.content));
                nCIId = (id * 10000) + 1;
                this.childHolder.commentAvatars[1].setTag(this.commentAvatarTagPrefix + nCIId);
                this.childHolder.commentAvatars[1].setTag(2131492864, comment.user);
                if (this.fragment.avatarLoader.hasBitmap(comment.user.avatarUrl)) {
                    this.childHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment.user.avatarUrl));
                } else {
                    if (!this.fragment.avatarLoader.isLoading(comment.user.avatarUrl)) {
                        this.fragment.avatarLoader.load(comment.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                    }
                    this.childHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
                }
                comment = (NetTripComment) live.comments.get(2);
                this.childHolder.commentTexts[2].setText(Utility.buildCommentText(this.fragment.context, comment.user.name, comment.content));
                nCIId = (id * 10000) + 2;
                this.childHolder.commentAvatars[2].setTag(this.commentAvatarTagPrefix + nCIId);
                this.childHolder.commentAvatars[2].setTag(2131492864, comment.user);
                if (this.fragment.avatarLoader.hasBitmap(comment.user.avatarUrl)) {
                    this.childHolder.commentAvatars[2].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment.user.avatarUrl));
                } else {
                    if (!this.fragment.avatarLoader.isLoading(comment.user.avatarUrl)) {
                        this.fragment.avatarLoader.load(comment.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                    }
                    this.childHolder.commentAvatars[2].setImageBitmap(this.defaultAvatar);
                }
            } else if (live.commentCount == 2) {
                this.childHolder.commentRows[1].setVisibility(View.VISIBLE);
                this.childHolder.commentRows[2].setVisibility(View.GONE);
                comment = (NetTripComment) live.comments.get(1);
                this.childHolder.commentTexts[1].setText(Utility.buildCommentText(this.fragment.context, comment.user.name, comment.content));
                nCIId = (id * 10000) + 1;
                this.childHolder.commentAvatars[1].setTag(this.commentAvatarTagPrefix + nCIId);
                this.childHolder.commentAvatars[1].setTag(2131492864, comment.user);
                if (this.fragment.avatarLoader.hasBitmap(comment.user.avatarUrl)) {
                    this.childHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment.user.avatarUrl));
                } else {
                    if (!this.fragment.avatarLoader.isLoading(comment.user.avatarUrl)) {
                        this.fragment.avatarLoader.load(comment.user.avatarUrl, this.fragment.commentAvatarLoadListener, nCIId);
                    }
                    this.childHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
                }
            } else if (live.commentCount == 1) {
                this.childHolder.commentRows[1].setVisibility(View.GONE);
                this.childHolder.commentRows[2].setVisibility(View.GONE);
            }
            this.childHolder.commentsLayout.setVisibility(View.VISIBLE);
            // The summary line again appears only when commentCount is above three.
            if (live.commentCount > 3) {
                this.childHolder.moreCommentsText.setText(this.fragment.a(2131296713, new Object[]{Integer.valueOf(live.commentCount)}));
                this.childHolder.moreCommentsLayout.setVisibility(View.VISIBLE);
            } else {
                this.childHolder.moreCommentsLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as not selectable. Taps are handled by the click listener
        // set on each row.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports that not every item is enabled, which matches isChildSelectable returning false.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no groups.
        return false;
    }
}
