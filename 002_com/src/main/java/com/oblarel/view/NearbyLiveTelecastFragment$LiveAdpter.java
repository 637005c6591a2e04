/*
 * Binds a paged feed of grouped lives to an expandable list. Each group's first live fills the
 * group row, and its remaining lives become child rows that appear when the group is expanded.
 * Every row is identified by its live's flat index across all groups. That index goes into view
 * tags, the img/pb/avatar tag strings and the loader requests, so the fragment's shared listeners
 * and loaders see one number per row. Rows are recycled, so each bind resets the visibility, text,
 * listeners and tags that an earlier item may have left behind. The adapter reads data only from
 * feeds, and addData extends feeds only after it has been set.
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
import com.oblarel.net.bean.NetGroupedFeeds$NetGroupedFeedsItem;
import com.oblarel.net.bean.NetLive;
import com.oblarel.net.bean.NetTripComment;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.EllipsizingTextView;

import java.util.List;

/**
 * Group position g maps to feeds.groupedFeeds[g]. That group's head live (netLives index 0) is
 * drawn by getGroupView, and lives 1 to n-1 are drawn by getChildView. Because of this, every
 * child position is shifted by one before it reaches getLive. The adapter reads the fragment's
 * context, resources, loaders, list view and click listeners directly on each bind.
 */
class NearbyLiveTelecastFragment$LiveAdpter extends BaseExpandableListAdapter
{
  /**
   * animStartTime is a System.currentTimeMillis() timestamp and animGroupPosition is a group
   * position. Together they let getChildView replay itemAnimation on that one group's children
   * until the animation's duration has passed since the start time.
   */
  long animStartTime;
  long animGroupPosition;
  /**
   * Owning fragment. Each bind reads its context, resources, inflater, photo and avatar loaders,
   * list view, showFollowButton flag and click listeners.
   */
  final NearbyLiveTelecastFragment fragment;
  /**
   * Holder of the group row being bound. It is reassigned at the start of each getGroupView call,
   * either from a new inflation or from the recycled view's tag, so its value only means something
   * during that call.
   */
  private NearbyLiveTelecastFragment$ViewHolder groupHolder;
  /**
   * Same role as groupHolder, but set and used only in getChildView.
   */
  private NearbyLiveTelecastFragment$ViewHolder childHolder;
  /**
   * Decoded once in the constructor. It is shown on the poster's avatar and on comment avatars
   * whenever their bitmap is not yet cached.
   */
  private Bitmap defaultAvatar;
  /**
   * Loaded once and reused for every child row that starts animating.
   */
  private Animation itemAnimation;
  /**
   * Display width in pixels, read once at construction. Photo frame heights are scaled to this
   * width minus the photo layout's horizontal padding.
   */
  private int screenWidth;
  /**
   * Top padding of a freshly inflated group row. It is stored so the first-group offset is always
   * added to this base and never to padding that an earlier bind already enlarged. It stays 0, and
   * is read again on later inflations, while the layout's own top padding is 0.
   */
  private int basePaddingTop;
  /**
   * Keys for View.setTag(int, Object). Several names share one resource id, so they stay apart
   * only because each is set on a different view. For example, trackmiddle_tag holds the flat id
   * on a row, the live id on the recommend button and the user id on the avatar. The bind code
   * uses the R.id values directly.
   */
  public final int tagKeyItemId = R.id.trackmiddle_tag;
  public final int tagKeyPosition = R.id.live_value_tag;
  public final int tagKeyUserId = R.id.trackmiddle_tag;
  public final int tagKeyUserName = R.id.live_value_tag;
  public final int tagKeyType = R.id.readyimg_tag;
  public final int tagKeyLiveId = R.id.trackmiddle_tag;
  public final int tagKeyRecommendCount = R.id.live_value_tag;
  public final int tagKeyRecommendType = R.id.readyimg_tag;
  public final int tagKeyRecommendPosition = R.id.remoteflag_tag;
  public final int tagKeyCommentId = R.id.trackmiddle_tag;
  public final int tagKeyItemIdAlt = R.id.trackmiddle_tag;
  /**
   * Prefixes for the plain setTag(Object) strings. Each prefix is joined with a flat id, as in
   * img7 or pb7 for flat id 7, so views belonging to different rows get distinct tags.
   */
  public final String imageTagPrefix = "img";
  public final String progressTagPrefix = "pb";
  public final String avatarTagPrefix = "avatar";
  public final String commentAvatarTagPrefix = "commentAvatar";
  public final String followTagPrefix = "follow";
  /**
   * Current data. While it is null, getGroupCount reports 0 and addData does nothing.
   */
  NetGroupedFeeds feeds;

  /**
   * Needs the fragment attached to an activity, because it reads the default display through
   * getActivity(). The width is taken only once, so later display size changes do not reach photo
   * sizing.
   */
  public NearbyLiveTelecastFragment$LiveAdpter(NearbyLiveTelecastFragment fragment)
  {
    this.fragment = fragment;
    this.defaultAvatar = Utility.decodeBitmap(fragment.context, R.drawable.live_default_avatar);
    this.itemAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.live_child_enter);
    Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    this.screenWidth = metrics.widthPixels;
  }

  public void addData(NetGroupedFeeds newFeeds)
  {
    // Only extends existing data: when feeds is null the batch is dropped, so the first page has
    // to be stored in feeds directly. New groups are appended at the end, so the flat ids of rows
    // already shown keep their values.
    if (this.feeds != null)
    {
      this.feeds.groupedFeeds.addAll(newFeeds.groupedFeeds);
      // Paging state is replaced by the newest batch rather than merged.
      this.feeds.sinceId = newFeeds.sinceId;
      this.feeds.hasMore = newFeeds.hasMore;
      // Redraws the list so the appended groups appear.
      notifyDataSetChanged();
      Logger.e("add data");
    }
  }

  /**
   * Maps a flat id back to its live by finding the group whose id range contains it. With group
   * sizes 3 and 2, the ids are 0-2 and 3-4. For id 4, group 0 is skipped because the next group
   * starts at 3, which is not above 4. The search stops at group 1 and returns getLive(1, 4 - 3).
   * An id at or past the total count, 5 here, returns null.
   */
  public NetLive findLiveById(long id)
  {
    NetLive live = null;
    int groupCount = getGroupCount();
    Logger.debug("debug", "id = " + id);
    for (int group = 0; ; group++)
    {
      if (group >= groupCount)
        return live;
      // getGroupId(group + 1) is the start of the following group. For the last group it equals
      // the total live count, which ends the search for ids beyond the data.
      long nextGroupId = getGroupId(group + 1);
      long groupId = getGroupId(group);
      if (nextGroupId <= id)
          continue;
      // The offset from the group start is a raw netLives index, where 0 is the group's head live.
      live = getLive(group, (int)(id - groupId));
      return live;
    }
  }

  /**
   * Reports zero while feeds is null, so the list stays empty until data is assigned.
   */
  @Override
  public int getGroupCount()
  {
    return this.feeds != null ? this.feeds.groupedFeeds.size() : 0;
  }

  /**
   * One fewer than the group's lives, because the head live is drawn in the group row. A group of
   * 4 lives has 3 children, and a single-live group has 0, which hides the expand button.
   */
  @Override
  public int getChildrenCount(int groupPosition)
  {
    return -1 + this.feeds.groupedFeeds.get(groupPosition).netLives.size();
  }

  /**
   * Returns the list held inside feeds itself, with the head live included.
   */
  public List<NetLive> getLivesInGroup(int groupPosition)
  {
    return this.feeds.groupedFeeds.get(groupPosition).netLives;
  }

  /**
   * childPosition here is a raw netLives index where 0 is the head live, not an expandable-list
   * child position. Callers add 1 to child positions before calling.
   */
  public NetLive getLive(int groupPosition, int childPosition)
  {
    Logger.e("childPosition = " + childPosition);
    return this.feeds.groupedFeeds.get(groupPosition).netLives.get(childPosition);
  }

  // The id of a group is the flat index of its first live across all groups.
  @Override
  public long getGroupId(int groupPosition)
  {
    // Sums the sizes of all earlier groups: with sizes 3, 2 and 4, group 2 gets 3 + 2 = 5. No
    // group at or past groupPosition is read, so groupPosition may equal the group count, which
    // findLiveById relies on. The cost grows with groupPosition, and the method runs several times
    // per bind.
    int count = 0;
    for (int group = 0; ; group++)
    {
      if (group >= groupPosition)
        return count;
      count += this.feeds.groupedFeeds.get(group).netLives.size();
    }
  }

  @Override
  public Object getGroup(int groupPosition)
  {
    // Returns the whole live list of the group, head included.
    return getLivesInGroup(groupPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    // Shifted by one so child 0 is the group's second live, matching getChildrenCount.
    return getLive(groupPosition, 1 + childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    // Adds childPosition to the group's start. getChildView passes the netLives index (child
    // position + 1), so the sum becomes the live's flat index. With sizes 3 and 2, child 0 of
    // group 1 becomes 3 + 1 = 4.
    return childPosition + getGroupId(groupPosition);
  }

  @Override
  public boolean hasStableIds()
  {
    // Ids are computed from positions, not from the lives' own ids.
    return false;
  }

  /**
   * Binds the row for a group's head live, resetting every view that a recycled row may still show
   * from another item.
   */
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    // Holders are built only when a view is inflated. The holder is stored as the view's tag and
    // fetched back on reuse, so findViewById runs once per inflated row.
    if (convertView == null)
    {
      convertView = this.fragment.getLayoutInflater(this.fragment.getArguments()).inflate(R.layout.live_telecast_item, null);
      this.groupHolder = new NearbyLiveTelecastFragment$ViewHolder();
      this.groupHolder.userNameText = ((TextView)convertView.findViewById(R.id.live_user_name));
      this.groupHolder.locationText = ((TextView)convertView.findViewById(R.id.trip_title));
      this.groupHolder.contentText = ((EllipsizingTextView)convertView.findViewById(R.id.live_text));
      this.groupHolder.contentLayout = ((LinearLayout)convertView.findViewById(R.id.live_text_layout));
      this.groupHolder.dateText = ((TextView)convertView.findViewById(R.id.trip_time));
      this.groupHolder.dateIcon = ((ImageView)convertView.findViewById(R.id.live_user_avatar));
      this.groupHolder.infoText = ((TextView)convertView.findViewById(R.id.live_like_count));
      this.groupHolder.photoLayout = ((RelativeLayout)convertView.findViewById(R.id.trip_photo_layout));
      this.groupHolder.photoImage = ((ImageView)convertView.findViewById(R.id.trip_photo));
      this.groupHolder.avatarImage = ((ImageView)convertView.findViewById(R.id.trip_avatar));
      this.groupHolder.typeIcon = ((ImageView)convertView.findViewById(R.id.live_share));
      this.groupHolder.recommendButton = ((TextView)convertView.findViewById(R.id.live_recommend_count));
      this.groupHolder.commentButton = ((TextView)convertView.findViewById(R.id.live_comment_count));
      this.groupHolder.photoProgress = ((ProgressBar)convertView.findViewById(R.id.live_photo_progress));
      this.groupHolder.expandButton = ((TextView)convertView.findViewById(R.id.live_expand));
      this.groupHolder.commentsLayout = ((LinearLayout)convertView.findViewById(R.id.live_comments_layout));
      this.groupHolder.moreCommentsText = ((TextView)convertView.findViewById(R.id.live_more_comments));
      this.groupHolder.divider = convertView.findViewById(R.id.live_divider);
      this.groupHolder.followButton = ((ImageView)convertView.findViewById(R.id.live_follow));
      this.groupHolder.userLayout = ((RelativeLayout)convertView.findViewById(R.id.live_user_layout));
      this.groupHolder.moreCommentsLayout = ((LinearLayout)convertView.findViewById(R.id.live_more_comments_layout));
      this.groupHolder.commentItems = new RelativeLayout[3];
      this.groupHolder.commentItems[0] = ((RelativeLayout)convertView.findViewById(R.id.live_comment1_layout));
      this.groupHolder.commentItems[1] = ((RelativeLayout)convertView.findViewById(R.id.live_comment2_layout));
      this.groupHolder.commentItems[2] = ((RelativeLayout)convertView.findViewById(R.id.live_comment3_layout));
      // Fixed listeners are attached once per inflated view. The comment-related ones are rebound
      // on every bind below, depending on the item type.
      for (int index = 0; index < 3; index++)
      {
        this.groupHolder.commentItems[index].setOnClickListener(this.fragment.commentClickListener);
      }
      this.groupHolder.commentTexts = new TextView[3];
      this.groupHolder.commentTexts[0] = ((TextView)convertView.findViewById(R.id.live_comment1_text));
      this.groupHolder.commentTexts[1] = ((TextView)convertView.findViewById(R.id.live_comment2_text));
      this.groupHolder.commentTexts[2] = ((TextView)convertView.findViewById(R.id.live_comment3_text));
      this.groupHolder.commentAvatars = new ImageView[3];
      this.groupHolder.commentAvatars[0] = ((ImageView)convertView.findViewById(R.id.live_comment1_avatar));
      this.groupHolder.commentAvatars[1] = ((ImageView)convertView.findViewById(R.id.live_comment2_avatar));
      this.groupHolder.commentAvatars[2] = ((ImageView)convertView.findViewById(R.id.live_comment3_avatar));
      for (int index = 0; index < 3; index++)
      {
        this.groupHolder.commentAvatars[index].setOnClickListener(this.fragment.commentAvatarClickListener);
      }
      this.groupHolder.recommendButton.setOnClickListener(this.fragment.recommendClickListener);
      this.groupHolder.commentButton.setOnClickListener(this.fragment.commentClickListener);
      this.groupHolder.commentsLayout.setOnClickListener(this.fragment.commentClickListener);
      this.groupHolder.locationText.setOnClickListener(this.fragment.locationClickListener);
      this.groupHolder.expandButton.setOnClickListener(this.fragment.expandClickListener);
      this.groupHolder.followButton.setOnClickListener(this.fragment.followClickListener);
      this.groupHolder.userLayout.setOnClickListener(this.fragment.userClickListener);
      // Every listener is one fragment instance shared by all rows, so it can tell rows apart only
      // through the tags set during binding.
      convertView.setOnClickListener(this.fragment.itemClickListener);
      convertView.setTag(this.groupHolder);
      // Captures the layout's padding before any bind has changed it. The condition skips the read
      // once a positive value is stored.
      if (this.basePaddingTop < 1)
        this.basePaddingTop = convertView.getPaddingTop();
    }
    else
    {
      // A recycled row already carries its holder, so no lookups are repeated.
      this.groupHolder = ((NearbyLiveTelecastFragment$ViewHolder)convertView.getTag());
    }
    // The first group gets extra space above it.
    if (groupPosition == 0)
    {
      // Adding the dimension to basePaddingTop rather than to getPaddingTop() keeps a recycled row
      // that was group 0 from gaining the offset a second time.
      convertView.setPadding(convertView.getPaddingLeft(), (int)(this.basePaddingTop + this.fragment.getResources().getDimension(R.dimen.live_first_group_top)), convertView.getPaddingRight(),
          convertView.getPaddingBottom());
    }
    else
    {
      // Other positions restore the base, so a row that once showed group 0 loses the extra space.
      convertView.setPadding(convertView.getPaddingLeft(), this.basePaddingTop, convertView.getPaddingRight(), convertView.getPaddingBottom());
    }
    // Flat index of the head live, cast to int because it is combined into int tags and avatar
    // ids.
    int id = (int)getGroupId(groupPosition);
    NetGroupedFeeds$NetGroupedFeedsItem item = this.feeds.groupedFeeds.get(groupPosition);
    NetLive live = getLive(groupPosition, 0);
    Logger.debug("debug", "groipPosition = " + groupPosition + ";id = " + id);
    // Row tags: trackmiddle_tag gets the flat id and readyimg_tag gets the feed item type.
    convertView.setTag(R.id.trackmiddle_tag, Integer.valueOf(id));
    convertView.setTag(R.id.readyimg_tag, Integer.valueOf(item.type));
    // The follow button carries both a follow<id> string and the flat id. The avatar and user
    // layout carry the poster's user id and name instead.
    this.groupHolder.followButton.setTag("follow" + id);
    this.groupHolder.followButton.setTag(R.id.trackmiddle_tag, Integer.valueOf(id));
    this.groupHolder.photoImage.setTag("img" + id);
    this.groupHolder.avatarImage.setTag("avatar" + id);
    this.groupHolder.avatarImage.setTag(R.id.trackmiddle_tag, Long.valueOf(live.user.id));
    this.groupHolder.avatarImage.setTag(R.id.live_value_tag, live.user.name);
    this.groupHolder.userLayout.setTag(R.id.trackmiddle_tag, Long.valueOf(live.user.id));
    this.groupHolder.userLayout.setTag(R.id.live_value_tag, live.user.name);
    this.groupHolder.photoProgress.setTag("pb" + id);
    // Progress is reset so a reused row does not keep another photo's progress.
    this.groupHolder.photoProgress.setProgress(0);
    // A count of zero shows no number rather than 0.
    if (live.recommendations > 0)
      this.groupHolder.recommendButton.setText("" + live.recommendations);
    else
      this.groupHolder.recommendButton.setText("");
    if (live.comments > 0)
      this.groupHolder.commentButton.setText("" + live.comments);
    else
      this.groupHolder.commentButton.setText("");
    // The background reflects whether the live is already recommended.
    if (live.recommended)
      this.groupHolder.recommendButton.setBackgroundResource(R.drawable.live_recommended);
    else
      this.groupHolder.recommendButton.setBackgroundResource(R.drawable.live_recommend);
    // The recommend button carries the count, live id, recommended flag and flat id, which is
    // everything its shared listener gets about the row.
    this.groupHolder.recommendButton.setTag(R.id.live_value_tag, Integer.valueOf(live.recommendations));
    this.groupHolder.recommendButton.setTag(R.id.trackmiddle_tag, Long.valueOf(live.id));
    this.groupHolder.recommendButton.setTag(R.id.readyimg_tag, Boolean.valueOf(live.recommended));
    this.groupHolder.recommendButton.setTag(R.id.remoteflag_tag, Integer.valueOf(id));
    this.groupHolder.commentsLayout.setTag(Integer.valueOf(id));
    this.groupHolder.commentButton.setTag(Integer.valueOf(id));
    // The expand button carries the group position, not the flat id, because expanding acts on a
    // whole group.
    this.groupHolder.expandButton.setTag(Integer.valueOf(groupPosition));
    int childrenCount = getChildrenCount(groupPosition);
    // Expand shows only for a collapsed group with children, with false under trackmiddle_tag
    // meaning this press expands; the last child row sets the flag to true with the collapse text.
    // A childless group keeps the divider's space (INVISIBLE), while an expanded group drops it
    // (GONE) because its children follow.
    if ((childrenCount >= 1) && (!this.fragment.listView.isGroupExpanded(groupPosition)))
    {
      this.groupHolder.expandButton.setVisibility(View.VISIBLE);
      this.groupHolder.expandButton.setTag(R.id.trackmiddle_tag, Boolean.valueOf(false));
      this.groupHolder.expandButton.setText(R.string.live_expand);
      this.groupHolder.divider.setVisibility(View.INVISIBLE);
    }
    else
    {
      if (childrenCount == 0)
        this.groupHolder.divider.setVisibility(View.INVISIBLE);
      else
        this.groupHolder.divider.setVisibility(View.GONE);
      this.groupHolder.expandButton.setVisibility(View.GONE);
    }
    Logger.debug("debug", "----type = " + live.type);
    // Type 3 items hide the recommend button, show typeIcon, and send comment taps to
    // groupCommentClickListener, with the flat id as each view's tag.
    if (item.type == 3)
    {
      this.groupHolder.recommendButton.setVisibility(View.GONE);
      this.groupHolder.typeIcon.setVisibility(View.VISIBLE);
      int length = this.groupHolder.commentItems.length;
      for (int index = 0; index < length; index++)
      {
        this.groupHolder.commentItems[index].setTag(Integer.valueOf(id));
        this.groupHolder.commentItems[index].setOnClickListener(this.fragment.groupCommentClickListener);
      }
      this.groupHolder.commentsLayout.setTag(Integer.valueOf(id));
      this.groupHolder.commentsLayout.setOnClickListener(this.fragment.groupCommentClickListener);
      this.groupHolder.commentButton.setTag(Integer.valueOf(id));
      this.groupHolder.commentButton.setOnClickListener(this.fragment.groupCommentClickListener);
    }
    else
    {
      // Any other type restores the default comment listener and hides typeIcon. Without this, a
      // recycled row that last showed a type 3 item would keep the group listener.
      this.groupHolder.typeIcon.setVisibility(View.GONE);
      this.groupHolder.recommendButton.setVisibility(View.VISIBLE);
      int length = this.groupHolder.commentItems.length;
      for (int index = 0; index < length; index++)
      {
        this.groupHolder.commentItems[index].setOnClickListener(this.fragment.commentClickListener);
      }
      this.groupHolder.commentsLayout.setOnClickListener(this.fragment.commentClickListener);
      this.groupHolder.commentButton.setOnClickListener(this.fragment.commentClickListener);
    }
    // Only a non-empty photo URL shows the photo frame. Its height is set from the reported size
    // before any bitmap is shown.
    if ((live.photo != null) && (!live.photo.isEmpty()))
    {
      // Height-to-width ratio. For a photo 800 wide and 600 high it is 0.75; with screenWidth 1080
      // and 20 px padding on each side, the frame width is 1040 and the height is 780.
      double ratio = (double)live.photoHeight / live.photoWidth;
      int photoWidth = this.screenWidth - this.groupHolder.photoLayout.getPaddingLeft() - this.groupHolder.photoLayout.getPaddingRight();
      Logger.debug("debug", "-----live.photo = " + live.photo);
      Logger.debug("debug", "-----live width = " + ratio);
      // A reported height of 0 falls back to the default height dimension.
      if (live.photoHeight == 0)
      {
        Logger.debug("debug", "-----set live " + live.text);
        this.groupHolder.photoLayout.getLayoutParams().height = this.fragment.getResources().getDimensionPixelSize(R.dimen.live_photo_default_height);
      }
      else
      {
        this.groupHolder.photoLayout.getLayoutParams().height = ((int)(ratio * photoWidth));
      }
      this.groupHolder.photoLayout.setVisibility(View.VISIBLE);
      // A cached bitmap is shown at once and the progress bar is hidden.
      if (this.fragment.photoLoader.isCached(live.photo))
      {
        this.groupHolder.photoProgress.setVisibility(View.GONE);
        this.groupHolder.photoImage.setImageBitmap(this.fragment.photoLoader.getBitmap(live.photo));
      }
      else
      {
        // A load starts only when none is in flight for the same URL, so rebinding while scrolling
        // queues no duplicates. The flat id goes with the request, matching the img and pb tags.
        // The placeholder colour and progress bar show in the meantime.
        if (!this.fragment.photoLoader.isLoading(live.photo))
          this.fragment.photoLoader.load(live.photo, this.fragment.photoLoadHandler, id);
        this.groupHolder.photoImage.setImageResource(R.color.live_photo_placeholder);
        this.groupHolder.photoProgress.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      this.groupHolder.photoLayout.setVisibility(View.GONE);
    }
    // The poster's avatar goes through the same cache check, in-flight check and placeholder
    // steps, using defaultAvatar and the avatar handler.
    if (this.fragment.avatarLoader.isCached(live.user.avatarNorm))
    {
      this.groupHolder.avatarImage.setImageBitmap(this.fragment.avatarLoader.getBitmap(live.user.avatarNorm));
    }
    else
    {
      if (!this.fragment.avatarLoader.isLoading(live.user.avatarNorm))
        this.fragment.avatarLoader.load(live.user.avatarNorm, this.fragment.avatarLoadHandler, id);
      this.groupHolder.avatarImage.setImageBitmap(this.defaultAvatar);
    }
    Logger.e("live text = " + live.text);
    // Null or empty text hides the whole text block.
    if ((live.text != null) && (!live.text.isEmpty()))
    {
      this.groupHolder.contentLayout.setVisibility(View.VISIBLE);
      this.groupHolder.contentText.setText(live.text);
    }
    else
    {
      this.groupHolder.contentLayout.setVisibility(View.GONE);
    }
    // Tags the location text with the flat id for locationClickListener.
    this.groupHolder.locationText.setTag(Integer.valueOf(id));
    this.groupHolder.dateText.setText(Utility.formatDate(this.fragment.context, live.date_added));
    // The most specific place wins: POI name, then city, then province, then country. A present
    // POI with an empty or null name hides the label instead of falling back.
    String locationName = null;
    if (live.netPoi != null)
      locationName = live.netPoi.name;
    else if ((live.city != null) && (!live.city.isEmpty()))
      locationName = live.city;
    else if ((live.province != null) && (!live.province.isEmpty()))
      locationName = live.province;
    else if ((live.country != null) && (!live.country.isEmpty()))
      locationName = live.country;
    if ((locationName != null) && (!locationName.isEmpty()))
    {
      // The place is inserted into the resource format and the result is parsed as HTML, so markup
      // in the resource string takes effect.
      this.groupHolder.locationText.setText(Html.fromHtml(String.format(this.fragment.getString(R.string.live_place_format), locationName)));
      this.groupHolder.locationText.setVisibility(View.VISIBLE);
    }
    else
    {
      this.groupHolder.locationText.setVisibility(View.GONE);
    }
    this.groupHolder.userNameText.setText(live.user.name);
    NetUser user = live.user;
    Logger.debug("debug", "user.relationship = " + user.relationship + "; id = " + id);
    // The follow button and the date line share one slot: one is visible and the other is gone.
    // Relationship values other than 2 and 4 show the follow button whenever the fragment enables
    // it, with live_follow. Values 2 and 4 also need user.showBtnFollow and use live_followed.
    if ((user.relationship != 2) && (user.relationship != 4))
    {
      if (this.fragment.showFollowButton)
      {
        this.groupHolder.followButton.setVisibility(View.VISIBLE);
        this.groupHolder.dateText.setVisibility(View.GONE);
        this.groupHolder.dateIcon.setVisibility(View.GONE);
      }
      else
      {
        this.groupHolder.followButton.setVisibility(View.GONE);
        this.groupHolder.dateText.setVisibility(View.VISIBLE);
        this.groupHolder.dateIcon.setVisibility(View.VISIBLE);
      }
      this.groupHolder.followButton.setBackgroundResource(R.drawable.live_follow);
    }
    else
    {
      if ((user.showBtnFollow) && (this.fragment.showFollowButton))
      {
        this.groupHolder.followButton.setVisibility(View.VISIBLE);
        this.groupHolder.dateText.setVisibility(View.GONE);
        this.groupHolder.dateIcon.setVisibility(View.GONE);
      }
      else
      {
        this.groupHolder.followButton.setVisibility(View.GONE);
        this.groupHolder.dateText.setVisibility(View.VISIBLE);
        this.groupHolder.dateIcon.setVisibility(View.VISIBLE);
      }
      this.groupHolder.followButton.setBackgroundResource(R.drawable.live_followed);
    }
    // Zero comments hides the preview block entirely.
    if (live.comments == 0)
    {
      this.groupHolder.commentsLayout.setVisibility(View.GONE);
    }
    else
    {
      // Previews are read from netComment, while the rows shown depend on live.comments.
      // netComment must hold at least min(comments, 3) entries, because entries 0 to 2 are read
      // without a size check.
      int size = live.netComment.size();
      Logger.debug("debug", "comments = " + live.comments + "; size = " + live.netComment.size());
      // Each preview row gets the flat id, and under trackmiddle_tag the comment's own id.
      for (int index = 0; (index < 3) && (index < size); index++)
      {
        this.groupHolder.commentItems[index].setTag(Integer.valueOf(id));
        this.groupHolder.commentItems[index].setTag(R.id.trackmiddle_tag, Long.valueOf(live.netComment.get(index).id));
      }
      // Row 0 is always shown when there is at least one comment.
      this.groupHolder.commentItems[0].setVisibility(View.VISIBLE);
      NetTripComment comment = live.netComment.get(0);
      CharSequence commentText = Utility.buildCommentText(this.fragment.context, comment.user.name, comment.comment);
      this.groupHolder.commentTexts[0].setText(commentText);
      // Comment avatars are keyed by item id * 10000 + comment index.
      int avatarId = id * 10000;
      // For flat id 7 the three avatars are tagged commentAvatar70000, 70001 and 70002. The ids
      // stay distinct only while the flat id is at most 214748; beyond that, id * 10000 exceeds
      // the int range.
      this.groupHolder.commentAvatars[0].setTag("commentAvatar" + avatarId);
      // The comment author's user object goes under trackmiddle_tag for
      // commentAvatarClickListener.
      this.groupHolder.commentAvatars[0].setTag(R.id.trackmiddle_tag, comment.user);
      if (this.fragment.avatarLoader.isCached(comment.user.avatarNorm))
      {
        this.groupHolder.commentAvatars[0].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment.user.avatarNorm));
      }
      else
      {
        if (!this.fragment.avatarLoader.isLoading(comment.user.avatarNorm))
          this.fragment.avatarLoader.load(comment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, avatarId);
        this.groupHolder.commentAvatars[0].setImageBitmap(this.defaultAvatar);
      }
      // Three or more comments fill all three rows. More than three also shows the more-comments
      // line below.
      if (live.comments > 2)
      {
        this.groupHolder.commentItems[1].setVisibility(View.VISIBLE);
        this.groupHolder.commentItems[2].setVisibility(View.VISIBLE);
        NetTripComment secondComment = live.netComment.get(1);
        CharSequence secondText = Utility.buildCommentText(this.fragment.context, secondComment.user.name, secondComment.comment);
        this.groupHolder.commentTexts[1].setText(secondText);
        int secondAvatarId = id * 10000 + 1;
        this.groupHolder.commentAvatars[1].setTag("commentAvatar" + secondAvatarId);
        this.groupHolder.commentAvatars[1].setTag(R.id.trackmiddle_tag, secondComment.user);
        if (this.fragment.avatarLoader.isCached(secondComment.user.avatarNorm))
        {
          this.groupHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(secondComment.user.avatarNorm));
        }
        else
        {
          if (!this.fragment.avatarLoader.isLoading(secondComment.user.avatarNorm))
            this.fragment.avatarLoader.load(secondComment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, secondAvatarId);
          this.groupHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
        }
        NetTripComment thirdComment = live.netComment.get(2);
        CharSequence thirdText = Utility.buildCommentText(this.fragment.context, thirdComment.user.name, thirdComment.comment);
        this.groupHolder.commentTexts[2].setText(thirdText);
        int thirdAvatarId = id * 10000 + 2;
        this.groupHolder.commentAvatars[2].setTag("commentAvatar" + thirdAvatarId);
        this.groupHolder.commentAvatars[2].setTag(R.id.trackmiddle_tag, thirdComment.user);
        if (this.fragment.avatarLoader.isCached(thirdComment.user.avatarNorm))
        {
          this.groupHolder.commentAvatars[2].setImageBitmap(this.fragment.avatarLoader.getBitmap(thirdComment.user.avatarNorm));
        }
        else
        {
          if (!this.fragment.avatarLoader.isLoading(thirdComment.user.avatarNorm))
            this.fragment.avatarLoader.load(thirdComment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, thirdAvatarId);
          this.groupHolder.commentAvatars[2].setImageBitmap(this.defaultAvatar);
        }
      }
      else if (live.comments == 2)
      {
        // Exactly two comments shows row 1 and hides row 2.
        this.groupHolder.commentItems[1].setVisibility(View.VISIBLE);
        this.groupHolder.commentItems[2].setVisibility(View.GONE);
        NetTripComment secondComment = live.netComment.get(1);
        CharSequence secondText = Utility.buildCommentText(this.fragment.context, secondComment.user.name, secondComment.comment);
        this.groupHolder.commentTexts[1].setText(secondText);
        int secondAvatarId = id * 10000 + 1;
        this.groupHolder.commentAvatars[1].setTag("commentAvatar" + secondAvatarId);
        this.groupHolder.commentAvatars[1].setTag(R.id.trackmiddle_tag, secondComment.user);
        if (this.fragment.avatarLoader.isCached(secondComment.user.avatarNorm))
        {
          this.groupHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(secondComment.user.avatarNorm));
        }
        else
        {
          if (!this.fragment.avatarLoader.isLoading(secondComment.user.avatarNorm))
            this.fragment.avatarLoader.load(secondComment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, secondAvatarId);
          this.groupHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
        }
      }
      else if (live.comments == 1)
      {
        // One comment hides rows 1 and 2, which a recycled row may have left visible.
        this.groupHolder.commentItems[1].setVisibility(View.GONE);
        this.groupHolder.commentItems[2].setVisibility(View.GONE);
      }
      this.groupHolder.commentsLayout.setVisibility(View.VISIBLE);
      // The total count goes into the format string. Three or fewer comments shows no extra line.
      if (live.comments > 3)
      {
        this.groupHolder.moreCommentsText.setText(this.fragment.getString(R.string.live_more_comments, new Object[] { Integer.valueOf(live.comments) }));
        this.groupHolder.moreCommentsLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        this.groupHolder.moreCommentsLayout.setVisibility(View.GONE);
      }
    }
    return convertView;
  }

  /**
   * Binds a non-head live. Child rows show the photo, text, date and comments, but no user line.
   */
  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      // Uses the same layout as group rows, inflated from the fragment's context.
      convertView = LayoutInflater.from(this.fragment.context).inflate(R.layout.live_telecast_item, null);
      this.childHolder = new NearbyLiveTelecastFragment$ViewHolder();
      this.childHolder.locationText = ((TextView)convertView.findViewById(R.id.trip_title));
      this.childHolder.avatarImage = ((ImageView)convertView.findViewById(R.id.trip_avatar));
      this.childHolder.contentText = ((EllipsizingTextView)convertView.findViewById(R.id.live_text));
      this.childHolder.contentLayout = ((LinearLayout)convertView.findViewById(R.id.live_text_layout));
      this.childHolder.dateText = ((TextView)convertView.findViewById(R.id.trip_time));
      this.childHolder.infoText = ((TextView)convertView.findViewById(R.id.live_like_count));
      this.childHolder.photoLayout = ((RelativeLayout)convertView.findViewById(R.id.trip_photo_layout));
      this.childHolder.photoImage = ((ImageView)convertView.findViewById(R.id.trip_photo));
      this.childHolder.recommendButton = ((TextView)convertView.findViewById(R.id.live_recommend_count));
      this.childHolder.commentButton = ((TextView)convertView.findViewById(R.id.live_comment_count));
      this.childHolder.photoProgress = ((ProgressBar)convertView.findViewById(R.id.live_photo_progress));
      this.childHolder.expandButton = ((TextView)convertView.findViewById(R.id.live_expand));
      this.childHolder.userLayout = ((RelativeLayout)convertView.findViewById(R.id.live_user_layout));
      this.childHolder.divider = convertView.findViewById(R.id.live_divider);
      this.childHolder.commentsLayout = ((LinearLayout)convertView.findViewById(R.id.live_comments_layout));
      this.childHolder.moreCommentsText = ((TextView)convertView.findViewById(R.id.live_more_comments));
      this.childHolder.typeIcon = ((ImageView)convertView.findViewById(R.id.live_share));
      this.childHolder.moreCommentsLayout = ((LinearLayout)convertView.findViewById(R.id.live_more_comments_layout));
      this.childHolder.commentItems = new RelativeLayout[3];
      this.childHolder.commentItems[0] = ((RelativeLayout)convertView.findViewById(R.id.live_comment1_layout));
      this.childHolder.commentItems[1] = ((RelativeLayout)convertView.findViewById(R.id.live_comment2_layout));
      this.childHolder.commentItems[2] = ((RelativeLayout)convertView.findViewById(R.id.live_comment3_layout));
      for (int index = 0; index < 3; index++)
      {
        this.childHolder.commentItems[index].setOnClickListener(this.fragment.commentClickListener);
      }
      this.childHolder.commentTexts = new TextView[3];
      this.childHolder.commentTexts[0] = ((TextView)convertView.findViewById(R.id.live_comment1_text));
      this.childHolder.commentTexts[1] = ((TextView)convertView.findViewById(R.id.live_comment2_text));
      this.childHolder.commentTexts[2] = ((TextView)convertView.findViewById(R.id.live_comment3_text));
      this.childHolder.commentAvatars = new ImageView[3];
      this.childHolder.commentAvatars[0] = ((ImageView)convertView.findViewById(R.id.live_comment1_avatar));
      this.childHolder.commentAvatars[1] = ((ImageView)convertView.findViewById(R.id.live_comment2_avatar));
      this.childHolder.commentAvatars[2] = ((ImageView)convertView.findViewById(R.id.live_comment3_avatar));
      for (int index = 0; index < 3; index++)
      {
        this.childHolder.commentAvatars[index].setOnClickListener(this.fragment.commentAvatarClickListener);
      }
      this.childHolder.recommendButton.setOnClickListener(this.fragment.recommendClickListener);
      this.childHolder.commentButton.setOnClickListener(this.fragment.commentClickListener);
      this.childHolder.commentsLayout.setOnClickListener(this.fragment.commentClickListener);
      convertView.setOnClickListener(this.fragment.itemClickListener);
      this.childHolder.expandButton.setOnClickListener(this.fragment.expandClickListener);
      convertView.setTag(this.childHolder);
      // The user line, avatar, comments block and type icon are hidden once at inflation. No child
      // bind shows the user line, avatar or type icon again, and the avatar keeps its space as
      // INVISIBLE. The comments block's visibility is set again on every bind below.
      this.childHolder.userLayout.setVisibility(View.GONE);
      this.childHolder.avatarImage.setVisibility(View.INVISIBLE);
      this.childHolder.commentsLayout.setVisibility(View.GONE);
      this.childHolder.typeIcon.setVisibility(View.GONE);
    }
    else
    {
      // A recycled child row already carries its holder.
      this.childHolder = ((NearbyLiveTelecastFragment$ViewHolder)convertView.getTag());
    }
    // The group's first live is shown in the group row, so children start at index 1.
    int id = (int)getChildId(groupPosition, 1 + childPosition);
    // Row tags: the flat id goes under trackmiddle_tag and the group position under
    // live_value_tag.
    convertView.setTag(R.id.trackmiddle_tag, Integer.valueOf(id));
    convertView.setTag(R.id.live_value_tag, Integer.valueOf(groupPosition));
    NetLive live = getLive(groupPosition, 1 + childPosition);
    this.childHolder.photoImage.setTag("img" + id);
    this.childHolder.photoProgress.setTag("pb" + id);
    this.childHolder.photoProgress.setProgress(0);
    // Count text, recommend state and recommend tags follow the same rules as the group row.
    if (live.recommendations > 0)
      this.childHolder.recommendButton.setText("" + live.recommendations);
    else
      this.childHolder.recommendButton.setText("");
    if (live.comments > 0)
      this.childHolder.commentButton.setText("" + live.comments);
    else
      this.childHolder.commentButton.setText("");
    if (live.recommended)
      this.childHolder.recommendButton.setBackgroundResource(R.drawable.live_recommended);
    else
      this.childHolder.recommendButton.setBackgroundResource(R.drawable.live_recommend);
    this.childHolder.recommendButton.setTag(R.id.live_value_tag, Integer.valueOf(live.recommendations));
    this.childHolder.recommendButton.setTag(R.id.trackmiddle_tag, Long.valueOf(live.id));
    this.childHolder.recommendButton.setTag(R.id.readyimg_tag, Boolean.valueOf(live.recommended));
    this.childHolder.recommendButton.setTag(R.id.remoteflag_tag, Integer.valueOf(id));
    // Only the comment button gets the flat id here. The preview rows receive theirs in the
    // comment loop below.
    this.childHolder.commentButton.setTag(Integer.valueOf(id));
    this.childHolder.expandButton.setTag(Integer.valueOf(groupPosition));
    // The last child carries the collapse button, with true under trackmiddle_tag, so the collapse
    // control sits under the group's final row. Other children hide both the button and the
    // divider.
    if (isLastChild)
    {
      this.childHolder.expandButton.setVisibility(View.VISIBLE);
      this.childHolder.expandButton.setTag(R.id.trackmiddle_tag, Boolean.valueOf(true));
      this.childHolder.expandButton.setText(R.string.live_collapse);
      this.childHolder.divider.setVisibility(View.INVISIBLE);
    }
    else
    {
      this.childHolder.expandButton.setVisibility(View.GONE);
      this.childHolder.divider.setVisibility(View.GONE);
    }
    if ((live.photo != null) && (!live.photo.isEmpty()))
    {
      double ratio = (double)live.photoHeight / live.photoWidth;
      int photoWidth = this.screenWidth - this.childHolder.photoLayout.getPaddingLeft() - this.childHolder.photoLayout.getPaddingRight();
      // If either reported dimension is 0 the default height is used, so the ratio is applied only
      // when both sizes are known.
      if ((live.photoHeight == 0) || (live.photoWidth == 0))
        this.childHolder.photoLayout.getLayoutParams().height = this.fragment.getResources().getDimensionPixelSize(R.dimen.live_photo_default_height);
      else
        this.childHolder.photoLayout.getLayoutParams().height = ((int)(ratio * photoWidth));
      this.childHolder.photoLayout.setVisibility(View.VISIBLE);
      if (this.fragment.photoLoader.isCached(live.photo))
      {
        this.childHolder.photoProgress.setVisibility(View.GONE);
        this.childHolder.photoImage.setImageBitmap(this.fragment.photoLoader.getBitmap(live.photo));
      }
      else
      {
        if (!this.fragment.photoLoader.isLoading(live.photo))
          this.fragment.photoLoader.load(live.photo, this.fragment.photoLoadHandler, id);
        this.childHolder.photoImage.setImageResource(R.color.live_photo_placeholder);
        this.childHolder.photoProgress.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      this.childHolder.photoLayout.setVisibility(View.GONE);
    }
    if ((live.text != null) && (!live.text.isEmpty()))
    {
      this.childHolder.contentLayout.setVisibility(View.VISIBLE);
      this.childHolder.contentText.setText(live.text);
    }
    else
    {
      this.childHolder.contentLayout.setVisibility(View.GONE);
    }
    this.childHolder.dateText.setText(Utility.formatDate(this.fragment.context, live.date_added));
    // Children of animGroupPosition animate while the time since animStartTime is under the
    // animation's duration. With a 300 ms duration and a start at 1000, a bind at 1200 animates
    // and a bind at 1350 does not. Rows of other groups never animate.
    if ((System.currentTimeMillis() - this.animStartTime < this.itemAnimation.getDuration()) && (groupPosition == this.animGroupPosition))
      convertView.startAnimation(this.itemAnimation);
    // Comment previews follow the same rules as in getGroupView. netComment needs at least
    // min(comments, 3) entries, and avatars use id * 10000 + index.
    if (live.comments == 0)
    {
      this.childHolder.commentsLayout.setVisibility(View.GONE);
    }
    else
    {
      int size = live.netComment.size();
      Logger.debug("debug", "comments = " + live.comments + "; size = " + live.netComment.size());
      for (int index = 0; (index < 3) && (index < size); index++)
      {
        this.childHolder.commentItems[index].setTag(Integer.valueOf(id));
        this.childHolder.commentItems[index].setTag(R.id.trackmiddle_tag, Long.valueOf(live.netComment.get(index).id));
      }
      this.childHolder.commentItems[0].setVisibility(View.VISIBLE);
      NetTripComment comment = live.netComment.get(0);
      CharSequence commentText = Utility.buildCommentText(this.fragment.context, comment.user.name, comment.comment);
      this.childHolder.commentTexts[0].setText(commentText);
      int avatarId = id * 10000;
      this.childHolder.commentAvatars[0].setTag("commentAvatar" + avatarId);
      this.childHolder.commentAvatars[0].setTag(R.id.trackmiddle_tag, comment.user);
      if (this.fragment.avatarLoader.isCached(comment.user.avatarNorm))
      {
        this.childHolder.commentAvatars[0].setImageBitmap(this.fragment.avatarLoader.getBitmap(comment.user.avatarNorm));
      }
      else
      {
        if (!this.fragment.avatarLoader.isLoading(comment.user.avatarNorm))
          this.fragment.avatarLoader.load(comment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, avatarId);
        this.childHolder.commentAvatars[0].setImageBitmap(this.defaultAvatar);
      }
      if (live.comments > 2)
      {
        this.childHolder.commentItems[1].setVisibility(View.VISIBLE);
        this.childHolder.commentItems[2].setVisibility(View.VISIBLE);
        NetTripComment secondComment = live.netComment.get(1);
        CharSequence secondText = Utility.buildCommentText(this.fragment.context, secondComment.user.name, secondComment.comment);
        this.childHolder.commentTexts[1].setText(secondText);
        int secondAvatarId = id * 10000 + 1;
        this.childHolder.commentAvatars[1].setTag("commentAvatar" + secondAvatarId);
        this.childHolder.commentAvatars[1].setTag(R.id.trackmiddle_tag, secondComment.user);
        if (this.fragment.avatarLoader.isCached(secondComment.user.avatarNorm))
        {
          this.childHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(secondComment.user.avatarNorm));
        }
        else
        {
          if (!this.fragment.avatarLoader.isLoading(secondComment.user.avatarNorm))
            this.fragment.avatarLoader.load(secondComment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, secondAvatarId);
          this.childHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
        }
        NetTripComment thirdComment = live.netComment.get(2);
        CharSequence thirdText = Utility.buildCommentText(this.fragment.context, thirdComment.user.name, thirdComment.comment);
        this.childHolder.commentTexts[2].setText(thirdText);
        int thirdAvatarId = id * 10000 + 2;
        this.childHolder.commentAvatars[2].setTag("commentAvatar" + thirdAvatarId);
        this.childHolder.commentAvatars[2].setTag(R.id.trackmiddle_tag, thirdComment.user);
        if (this.fragment.avatarLoader.isCached(thirdComment.user.avatarNorm))
        {
          this.childHolder.commentAvatars[2].setImageBitmap(this.fragment.avatarLoader.getBitmap(thirdComment.user.avatarNorm));
        }
        else
        {
          if (!this.fragment.avatarLoader.isLoading(thirdComment.user.avatarNorm))
            this.fragment.avatarLoader.load(thirdComment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, thirdAvatarId);
          this.childHolder.commentAvatars[2].setImageBitmap(this.defaultAvatar);
        }
      }
      else if (live.comments == 2)
      {
        this.childHolder.commentItems[1].setVisibility(View.VISIBLE);
        this.childHolder.commentItems[2].setVisibility(View.GONE);
        NetTripComment secondComment = live.netComment.get(1);
        CharSequence secondText = Utility.buildCommentText(this.fragment.context, secondComment.user.name, secondComment.comment);
        this.childHolder.commentTexts[1].setText(secondText);
        int secondAvatarId = id * 10000 + 1;
        this.childHolder.commentAvatars[1].setTag("commentAvatar" + secondAvatarId);
        this.childHolder.commentAvatars[1].setTag(R.id.trackmiddle_tag, secondComment.user);
        if (this.fragment.avatarLoader.isCached(secondComment.user.avatarNorm))
        {
          this.childHolder.commentAvatars[1].setImageBitmap(this.fragment.avatarLoader.getBitmap(secondComment.user.avatarNorm));
        }
        else
        {
          if (!this.fragment.avatarLoader.isLoading(secondComment.user.avatarNorm))
            this.fragment.avatarLoader.load(secondComment.user.avatarNorm, this.fragment.commentAvatarLoadHandler, secondAvatarId);
          this.childHolder.commentAvatars[1].setImageBitmap(this.defaultAvatar);
        }
      }
      else if (live.comments == 1)
      {
        // One comment hides rows 1 and 2 left over from an earlier item.
        this.childHolder.commentItems[1].setVisibility(View.GONE);
        this.childHolder.commentItems[2].setVisibility(View.GONE);
      }
      this.childHolder.commentsLayout.setVisibility(View.VISIBLE);
      if (live.comments > 3)
      {
        this.childHolder.moreCommentsText.setText(this.fragment.getString(R.string.live_more_comments, new Object[] { Integer.valueOf(live.comments) }));
        this.childHolder.moreCommentsLayout.setVisibility(View.VISIBLE);
      }
      else
      {
        this.childHolder.moreCommentsLayout.setVisibility(View.GONE);
      }
    }
    return convertView;
  }

  /**
   * Returns false for every child. Row taps are handled by itemClickListener, which is set on each
   * row view.
   */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return false;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  /**
   * Returns false even when there are no groups, since it does not consult getGroupCount.
   */
  @Override
  public boolean isEmpty()
  {
    return false;
  }
}
