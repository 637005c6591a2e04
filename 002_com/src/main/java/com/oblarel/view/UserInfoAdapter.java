/*
 * Turns a flat list of IUserInfoItem entries into RecyclerView rows for a user profile screen.
 * Each entry's getType() code picks the layout inflated in onCreateViewHolder and the binding
 * branch in onBindViewHolder, because getItemViewType passes that code straight through. The two
 * switches must therefore handle the same set of codes. setData replaces the backing list and
 * triggers a full refresh. Several branches look at the previous or next item's type to choose
 * margins, shadows, heights or the action of a "more" row, so how a row looks depends on list
 * order. Clicks go either to the IUserInfoUiController or start activities directly from the
 * stored Context.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.UserItemProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Type codes used by both switches: -1 blank spacer, 1 other-user header, 2 list menu header, 3
 * trip item, 4 description, 5 client comment, 6 "more" row, 7 hunter rates, 8 hunter product, 9
 * hunter auth info, 10 empty placeholder, 11 hunter comment.
 */
public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating, resources and starting activities. The trip click handler casts it to
     * Activity, so the adapter must be built with an Activity context for those clicks to work.
     */
    private Context context;
    /**
     * The adapter owns this list. setData copies entries into it instead of keeping the caller's
     * list, and getItems hands out this same instance.
     */
    private ArrayList<IUserInfoItem> items = new ArrayList<>();

    private LayoutInflater inflater;
    private IUserInfoUiController uiController;
    /**
     * Trip row size in pixels, computed once in the constructor and applied to the cover, shade
     * and background views of every type-3 row.
     */
    private float itemHeight;
    private float itemWidth;
    /**
     * Joined with the adapter position to tag trip row views; at position 3 the tags become
     * "shade3" and "img3".
     */
    final private String shadeTagPrefix = "shade";
    final private String imgTagPrefix = "img";
    /**
     * Read once from the controller and later sent as the "bts" parameter of product page URLs;
     * when it is empty a fixed fallback value is used.
     */
    private String trackingSource;

    public UserInfoAdapter(Context context, IUserInfoUiController uiController) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.uiController = uiController;
        // The controller is dereferenced here, so it must not be null.
        trackingSource = this.uiController.getSourceTag();
        // Row width is the screen width minus the pixel value of 20 from Utility.dipToPx. For
        // example, a 1080 px screen where that call gives 60 yields 1020 px.
        itemWidth = DisplayUtils.getScreenWidth(this.context.getApplicationContext()) - Utility.dipToPx(this.context.getApplicationContext(), 20);
        // Height keeps a 0.55 aspect ratio; for the 1020 px width above it is 561 px.
        itemHeight = itemWidth * 0.55F;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType without a case leaves holder null. Every type code the items can carry
        // therefore needs a case here.
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        switch (viewType) {
            // Blank spacer row; its height is set from the item when it is bound.
            case -1:
                itemView = inflater.inflate(R.layout.userinfo_blank, parent, false);
                holder = new ViewHolderBlank(itemView);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.user_info_other_header, parent, false);
                // The controller is passed in so the header's own controls can call back into it.
                holder = new ViewHolderOtherHeader(this.uiController, itemView);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.userinfo_other_desc, parent, false);
                holder = new ViewHolderOtherDesc(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.userinfo_list_menu, parent, false);
                // The menu header also receives the controller for its menu button.
                holder = new ViewHolderListHeader(this.uiController, itemView);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.item_trip_listview, parent, false);
                holder = new ViewHolderUserInfoListItem(itemView);
                break;
            case 5:
                // Types 5 and 11 share ViewHolderComment but inflate different layouts. Both
                // layouts must provide the views that holder looks up, and only type 11 writes
                // productTitleView.
                itemView = inflater.inflate(R.layout.userinfo_client_comment, parent, false);
                holder = new ViewHolderComment(itemView);
                break;
            case 6: {
                itemView = inflater.inflate(R.layout.user_info_more, parent, false);
                holder = new ViewHolderMore(itemView);
            }
            break;
            case 10: {
                itemView = inflater.inflate(R.layout.userinfo_null, parent, false);
                // Placeholder row; case 10 of onBindViewHolder binds nothing.
                holder = new ViewHolderNull(itemView);
            }
            break;
            case 7: {
                itemView = inflater.inflate(R.layout.userinfo_hunter_rates, parent, false);
                holder = new ViewHolderHunterRate(itemView);
            }
            break;
            case 8: {
                itemView = inflater.inflate(R.layout.cityhunter_product_item_listview, parent, false);
                holder = new ViewHolderHunterProduct(itemView);
            }
            break;
            case 9: {
                itemView = inflater.inflate(R.layout.userinfo_hunterauth_info, parent, false);
                holder = new ViewHolderHunterAuthInfo(itemView);
            }
            break;
            case 11: {
                itemView = inflater.inflate(R.layout.userinfo_hunter_comment, parent, false);
                holder = new ViewHolderComment(itemView);
            }
            break;
        }
        return holder;
    }

    /**
     * Clears first and then copies. A null argument makes addAll throw after the list is already
     * empty. Passing the list from getItems() would empty it before copying, which leaves no rows.
     */
    public void setData(ArrayList<IUserInfoItem> data) {
        this.items.clear();
        this.items.addAll(data);
        // Refreshes every row without per-item change animations.
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it are not shown until the caller
     * notifies the adapter.
     */
    public ArrayList<IUserInfoItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder was created from getItemViewType for this same position, so the casts in each
        // case match as long as both switches use the same codes.
        IUserInfoItem item = items.get(position);
        switch (item.getType()) {
            case -1:
                UserInfoBlank blankItem = (UserInfoBlank) item;
                ViewHolderBlank blankHolder = (ViewHolderBlank) holder;
                // The cast assumes the blank view's parent in userinfo_blank is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blankHolder.blankView.getLayoutParams();
                // The item height is treated as dp; a value of 10 becomes
                // DisplayUtils.dpToPx(context, 10) pixels.
                layoutParams.height = DisplayUtils.dpToPx(context, blankItem.getHeight());
                blankHolder.blankView.setLayoutParams(layoutParams);
                break;

            case 1: {
                final ViewHolderOtherHeader viewHolder = (ViewHolderOtherHeader) holder;
                final UserItemOtherHeader otherHeaderItem = (UserItemOtherHeader) item;
                // Concatenating with an empty string produces a String, so an int count is not
                // taken by setText as a string resource id.
                viewHolder.fansText.setText("" + otherHeaderItem.getFansCount());
                viewHolder.followsText.setText("" + otherHeaderItem.getFollowsCount());
                // The cover and its shadow are both forced to the same 290 dp height on every bind
                // so they stay aligned.
                viewHolder.coverView.getLayoutParams().height = Utility.dipToPx(context, 290);
                viewHolder.coverShadow.getLayoutParams().height = Utility.dipToPx(context, 290);

                // Images are requested only for non-empty URLs; the avatar is drawn as a circle
                // with a default avatar placeholder.
                if (!TextUtils.isEmpty(otherHeaderItem.getPhotoUrl())) {
                    FrescoManager.load(otherHeaderItem.getPhotoUrl()).placeholder(R.drawable.avatar).asCircle(true).into(viewHolder.avatarView);
                }

                if (!TextUtils.isEmpty(otherHeaderItem.getCoverUrl())) {
                    FrescoManager.load(otherHeaderItem.getCoverUrl()).placeholder(R.drawable.img_create_trip_default_cover).into(viewHolder.coverView);
                }
                viewHolder.nameText.setText(otherHeaderItem.getUserName());

                if (!TextUtils.isEmpty(otherHeaderItem.getUserDes())) {
                    viewHolder.desText.setText(otherHeaderItem.getUserDes());
                    viewHolder.desText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.desText.setVisibility(View.GONE);
                }
                viewHolder.levelText.setText(otherHeaderItem.getLevel());
                // The VIP icon and the avatar's V-user flag both follow isShowV, so the two always
                // agree.
                viewHolder.vipIcon.setVisibility(otherHeaderItem.isShowV() ? View.VISIBLE : View.GONE);

                if (otherHeaderItem.isShowV()) {
                    viewHolder.avatarView.setVUser(true);
                } else {
                    viewHolder.avatarView.setVUser(false);
                }
                // Relationship codes 0 and 1 share the follow background, 2 shows followed and 4
                // shows friend. Any other value, such as 3, leaves whatever background the button
                // already had.
                switch (otherHeaderItem.getRelationShip()) {
                    case 0:
                        viewHolder.followButton.setBackgroundResource(R.drawable.user_follow_selector);
                        break;
                    case 1:
                        viewHolder.followButton.setBackgroundResource(R.drawable.user_follow_selector);
                        break;
                    case 2:
                        viewHolder.followButton.setBackgroundResource(R.drawable.user_followed_selector);
                        break;
                    case 4:
                        viewHolder.followButton.setBackgroundResource(R.drawable.user_friend_selector);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 4: {
                ViewHolderOtherDesc viewHolder = (ViewHolderOtherDesc) holder;
                UserItemOtherDesc otherDescItem = (UserItemOtherDesc) item;
                viewHolder.descText.setText(otherDescItem.getSignature());

                // Only gender 1 picks the first drawable; every other value, including 0, gets the
                // second.
                if (otherDescItem.getGender() == 1) {
                    viewHolder.descImage.setImageResource(R.drawable.cityhunter_user_boy);
                } else {
                    viewHolder.descImage.setImageResource(R.drawable.cityhunter_user_girl);
                }
            }
            break;

            case 2: {
                ViewHolderListHeader viewHolder = (ViewHolderListHeader) holder;
                final UserItemMenuHeader menuHeaderItem = (UserItemMenuHeader) item;

                viewHolder.titleText.setText(menuHeaderItem.getTitleName());
                // A count of 0 hides the count view, but the text "0" is still written into it.
                viewHolder.tripCountText.setVisibility(menuHeaderItem.getCount() == 0 ? View.GONE : View.VISIBLE);
                viewHolder.tripCountText.setText("" + menuHeaderItem.getCount());
                viewHolder.menuButton.setVisibility(menuHeaderItem.hasMoreMenu() ? View.VISIBLE : View.GONE);
                break;
            }
            case 3: {
                ViewHolderUserInfoListItem viewHolder = (ViewHolderUserInfoListItem) holder;
                final UserItemList userItem = (UserItemList) item;

                // Size is applied on every bind because recycled holders may come from rows laid
                // out earlier. The left shade takes 30% of the width, so 1020 px gives 306 px.
                RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) viewHolder.coverImage.getLayoutParams();
                imageLayout.height = (int)itemHeight;
                imageLayout.width = (int)itemWidth;
                viewHolder.coverImage.setLayoutParams(imageLayout);
                viewHolder.leftShadeImage.getLayoutParams().height = (int)itemHeight;
                viewHolder.bgImage.getLayoutParams().height = (int)itemHeight;
                viewHolder.leftShadeImage.getLayoutParams().width = (int)(itemWidth * 0.3);

                // Tags are rewritten on each bind so a recycled view carries its current position.
                viewHolder.leftShadeImage.setTag(shadeTagPrefix + position);
                viewHolder.coverImage.setTag(imgTagPrefix + position);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                // A trip directly under a menu header (type 2) sits flush against it. Any other
                // trip, including one at position 0, gets a 10 dp top gap.
                if (position > 0 && getItems().get(position - 1).getType() == 2) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, DisplayUtils.dpToPx(context, 10), 0, 0);
                }

                viewHolder.contentLayout.setLayoutParams(params);
                // Only the right padding is changed, to 0; the other sides keep their current
                // values.
                if (userItem.getDateComplete() == -1) {
                    viewHolder.nameText.setPadding(viewHolder.nameText.getPaddingLeft(), viewHolder.nameText.getPaddingTop(), 0, viewHolder.nameText.getPaddingBottom());
                } else {
                    viewHolder.nameText.setPadding(viewHolder.nameText.getPaddingLeft(), viewHolder.nameText.getPaddingTop(), 0, viewHolder.nameText.getPaddingBottom());
                }
                if (position == 0) {
                    viewHolder.nameText.setPadding(viewHolder.nameText.getPaddingLeft(), viewHolder.nameText.getPaddingTop(), 0, viewHolder.nameText.getPaddingBottom());
                }

                // Offline items only prefetch the cover; online items load it into coverImage with
                // the default cover as placeholder.
                if (!TextUtils.isEmpty(userItem.getCoverUrl())) {
                    if (userItem.isOffline()) {
                        FrescoManager.prefetch(userItem.getCoverUrl());
                    } else {
                        FrescoManager.load(userItem.getCoverUrl()).placeholder(R.drawable.img_create_trip_default_cover).into(viewHolder.coverImage);
                    }
                }

                // This load runs for every trip after the one above. With an empty URL it requests
                // the default cover drawable by resource URI, sized to itemWidth by itemHeight.
                if (!TextUtils.isEmpty(userItem.getCoverUrl())) {
                    ImageManager.loadImage(viewHolder.coverImage, ImageManager.toUri(userItem.getCoverUrl()), (int)itemWidth, (int)itemHeight, false);
                } else {
                    ImageManager.loadImage(viewHolder.coverImage, ImageManager.toResourceUri(context.getPackageName(), R.drawable.img_create_trip_default_cover), (int)itemWidth, (int)itemHeight, false);
                }

                viewHolder.nameText.setText(userItem.getName());
                // An explicit date string wins when the item allows it and it is non-empty;
                // otherwise the raw date is formatted with Utility.formatDotDate.
                if (userItem.isShowDateStr() && !TextUtils.isEmpty(userItem.getDateStr())) {
                    viewHolder.dateText.setText(userItem.getDateStr());
                } else {
                    viewHolder.dateText.setText(Utility.formatDotDate(userItem.getDate()));
                }
                viewHolder.daysText.setText(userItem.getDayCount() + context.getString(R.string.day));
                String viewText;
                // An empty view count is shown through the same format string with 0.
                if (TextUtils.isEmpty(userItem.getViewCount())) {
                    viewText = context.getString(R.string.tv_view_count, 0);
                } else {
                    viewText = context.getString(R.string.tv_view_count, userItem.getViewCount());
                }
                viewHolder.viewCountText.setText(viewText);

                // Sum of the parsed like count and the recommendations. "12" plus 3 gives 15, and
                // an empty string counts as "0", giving 3. A non-numeric value such as "1k"
                // throws, so the count stays 0 and the recommendations are not added.
                int recommendCount = 0;
                try {
                    recommendCount = Integer.parseInt(TextUtils.isEmpty(userItem.getLikeCount()) ? "0" : userItem.getLikeCount()) + userItem.getRecommendations();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                viewHolder.likeText.setText(context.getString(R.string.tv_like_count, recommendCount));

                // Uses the same empty-string fallback to 0 as the view count.
                viewHolder.commentText.setText(TextUtils.isEmpty(userItem.getCommentCount()) ? context.getString(R.string.tv_comment_count, 0)
                        : context.getString(R.string.tv_comment_count, userItem.getCommentCount()));
                // Version 2 items hide the day count. A default story shows an empty waypoint text
                // and a fixed "default story" label in place of the date. Other version 2 items
                // reapply the date rule and show the spot count.
                if (2 == userItem.getVersion()) {
                    viewHolder.daysText.setVisibility(View.GONE);
                    if (userItem.isDefault()) {
                        viewHolder.waypointsText.setText("");
                        viewHolder.dateText.setText(context.getString(R.string.default_story));
                    } else {
                        if (userItem.isShowDateStr() && !TextUtils.isEmpty(userItem.getDateStr())) {
                            viewHolder.dateText.setText(userItem.getDateStr());
                        } else {
                            viewHolder.dateText.setText(Utility.formatDotDate(userItem.getDate()));
                        }
                        viewHolder.waypointsText.setText(context.getString(R.string.tv_trip_spot_count, userItem.getSpotCount()));
                    }
                    // Privacy setting 2 shows the lock, replaces the view count with fixed text,
                    // and hides the separators, likes and comments. Both branches set every one of
                    // these views because recycled holders may carry the other state.
                    if (userItem.getPrivacySettings() == 2) {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                        viewHolder.viewCountText.setText("仅自己可见");
                        viewHolder.line1Text.setVisibility(View.GONE);
                        viewHolder.line2Text.setVisibility(View.GONE);
                        viewHolder.likeText.setVisibility(View.GONE);
                        viewHolder.commentText.setVisibility(View.GONE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.GONE);
                        viewHolder.line1Text.setVisibility(View.VISIBLE);
                        viewHolder.line2Text.setVisibility(View.VISIBLE);
                        viewHolder.likeText.setVisibility(View.VISIBLE);
                        viewHolder.commentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Older-version trips show the track waypoint count and restore every view the
                    // version 2 branch may have hidden.
                    viewHolder.waypointsText.setText(context.getString(R.string.tv_trip_track_count, userItem.getWayPoint()));
                    viewHolder.line1Text.setVisibility(View.VISIBLE);
                    viewHolder.line2Text.setVisibility(View.VISIBLE);
                    viewHolder.lockImage.setVisibility(View.GONE);
                    viewHolder.likeText.setVisibility(View.VISIBLE);
                    viewHolder.commentText.setVisibility(View.VISIBLE);
                    viewHolder.daysText.setVisibility(View.VISIBLE);
                }

                // Featured outranks hot. When either badge shows, notSyncImage becomes INVISIBLE
                // and keeps its space; with no badge both views collapse.
                if (userItem.isFeatured()) {
                    viewHolder.hotImage.setImageResource(R.drawable.icon_trip_best);
                    viewHolder.hotImage.setVisibility(View.VISIBLE);
                    viewHolder.notSyncImage.setVisibility(View.INVISIBLE);
                } else if (userItem.isHot()) {
                    viewHolder.hotImage.setImageResource(R.drawable.im_trip_item_hot);
                    viewHolder.hotImage.setVisibility(View.VISIBLE);
                    viewHolder.notSyncImage.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.hotImage.setVisibility(View.GONE);
                    viewHolder.notSyncImage.setVisibility(View.GONE);
                }
                // For offline items the sync marker follows hasSync(); this reads the isOffline
                // field directly.
                if (userItem.isOffline) {
                    viewHolder.notSyncImage.setVisibility(userItem.hasSync() ? View.VISIBLE : View.GONE);
                }
                // This badge step runs after the offline step. A featured or hot item therefore
                // ends with notSyncImage INVISIBLE even when offline. Only an item with neither
                // badge keeps the visibility chosen from hasSync().
                if (userItem.isFeatured()) {
                    viewHolder.hotImage.setImageResource(R.drawable.icon_trip_best);
                    viewHolder.hotImage.setVisibility(View.VISIBLE);
                    viewHolder.notSyncImage.setVisibility(View.INVISIBLE);
                } else if (userItem.isHot()) {
                    viewHolder.hotImage.setImageResource(R.drawable.im_trip_item_hot);
                    viewHolder.hotImage.setVisibility(View.VISIBLE);
                    viewHolder.notSyncImage.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.hotImage.setVisibility(View.GONE);
                    if (!userItem.isOffline()) {
                        viewHolder.notSyncImage.setVisibility(View.GONE);
                    }
                }
                // Version 2 trips open SpotDisplaysFragmentActivity with the id as a string. Other
                // trips open BrowseTripActivity with "tripId", plus "privacy" set to false for
                // privacy setting 2 and "flag" set to true for offline items. A slide transition
                // and an analytics event follow in both cases.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // The analytics click hook runs before the navigation logic in every click
                        // handler of this adapter.
                        VdsAgent.onClick(this, v);
                        if (2 == userItem.getVersion()) {
                            SpotDisplaysFragmentActivity.launch(context, userItem.getId() + "");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, BrowseTripActivity.class);
                            intent.putExtra("tripId", userItem.getId());
                            if (userItem.getPrivacySettings() == 2) {
                                intent.putExtra("privacy", false);
                            }
                            if (userItem.isOffline()) {
                                intent.putExtra("flag", true);
                            }
                            context.startActivity(intent);
                        }
                        ((Activity) context).overridePendingTransition(R.anim.slide_left_in,
                                R.anim.nothing);
                        TCAgent.onEvent(context, context.getString(R.string.talking_data_browse_trip), context.getString(R.string.talking_data_from_userinfo_trip));
                    }
                });
                // The bottom section is shown only when this trip is the last row of the whole
                // list.
                viewHolder.itemView.findViewById(R.id.ll_bottom).setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
                break;
            }

            case 5: {
                ViewHolderComment commentHolder = (ViewHolderComment) holder;
                final CommentItem commentItem = (CommentItem) item;

                // A comment directly under a menu header has no top margin; any other comment gets
                // 21 dp.
                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) commentHolder.topContentView.getLayoutParams();
                if (position > 0 && getItems().get(position - 1).getType() == 2) {
                    topLayoutParams.setMargins(0, 0, 0, 0);
                } else {
                    topLayoutParams.setMargins(0, DisplayUtils.dpToPx(context, 21), 0, 0);
                }
                commentHolder.topContentView.setLayoutParams(topLayoutParams);
                commentHolder.commentView.setText(commentItem.getComment());
                commentHolder.ratingBar.setCurrentStarToMiddle(commentItem.getStar());
                if (!TextUtils.isEmpty(commentItem.getImageUrl())) {
                    FrescoManager.load(commentItem.getImageUrl()).placeholder(R.drawable.avatar).into(commentHolder.headerImage);
                }
                commentHolder.commentTimeView.setText(commentItem.getTime());
                // The divider shadow shows only when the next row is also a type 5 comment, so the
                // last comment of a run has none.
                if (position + 1 < getItemCount() && getItems().get(position + 1).getType() == 5) {
                    commentHolder.shadowView.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.shadowView.setVisibility(View.GONE);
                }
                // Tapping the avatar opens that commenter's profile by user id.
                commentHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        UserInfoActivity.startForUser(context, commentItem.getUserId());
                    }
                });
            }
            break;

            case 6: {
                ViewHolderMore viewHolder = (ViewHolderMore) holder;
                // The action follows the previous row: after trips it opens the common list, after
                // products it opens sold-out products, and after either kind of comment it opens
                // the order list. At position 0, or after any other type, the text and listener of
                // a recycled holder are left as they were.
                if (position > 0 && getItems().get(position - 1).getType() == 3) {
                    viewHolder.moreText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            uiController.openCommonList();
                        }
                    });
                    viewHolder.moreText.setText(R.string.user_info_see_all);
                } else if (position > 0 && getItems().get(position - 1).getType() == 8) {
                    // The item's data field must hold a String, otherwise this cast throws when
                    // the row is bound.
                    final String moreData = (String) ((UserInfoMore) item).data;
                    viewHolder.moreText.setText(R.string.user_info_more_product);
                    viewHolder.moreText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            uiController.showSoldoutProduct(moreData);
                        }
                    });
                } else if (position > 0 && (getItems().get(position - 1).getType() == 5
                        || getItems().get(position - 1).getType() == 11)) {
                    viewHolder.moreText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            uiController.openOrderList();
                        }
                    });
                    viewHolder.moreText.setText(R.string.user_info_see_all);
                }
                // Before a menu header the row is 88 dp, with the text bottom-aligned, centred
                // horizontally and 14 dp above the bottom edge. Otherwise the row is 104 dp with
                // the text centred. removeRule exists only from API 17, so on older devices the
                // opposite rule is not cleared.
                if (position < items.size() - 1 && getItems().get(position + 1).getType() == 2) {
                    viewHolder.itemView.getLayoutParams().height = Utility.dipToPx(context, 88);
                    RelativeLayout.LayoutParams alignParentLayoutParams = (RelativeLayout.LayoutParams) viewHolder.moreText.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        alignParentLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    alignParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    alignParentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    alignParentLayoutParams.bottomMargin = Utility.dipToPx(context, 14);
                } else {
                    viewHolder.itemView.getLayoutParams().height = Utility.dipToPx(context, 104);
                    RelativeLayout.LayoutParams alignParentLayoutParams = (RelativeLayout.LayoutParams) viewHolder.moreText.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        alignParentLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    alignParentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                }
            }
            break;

            // The placeholder row has no data to bind.
            case 10:
                break;

            case 7: {
                ViewHolderHunterRate viewHolder = (ViewHolderHunterRate) holder;
                UserInfoHunterRate rateItem = (UserInfoHunterRate) item;
                // Each rate view is refreshed with its own value from the item.
                viewHolder.goodCommentRateView.refreshRate(rateItem.getGoodCommentRate());
                viewHolder.receiveOrderRateView.refreshRate(rateItem.getReceiveOrderRate());
                viewHolder.replyRateView.refreshRate(rateItem.getReplyRate());
            }
            break;

            case 8: {
                ViewHolderHunterProduct viewHolder = (ViewHolderHunterProduct) holder;
                final UserItemProduct productItem = (UserItemProduct) item;
                RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) viewHolder.coverImage.getLayoutParams();
                viewHolder.coverImage.setLayoutParams(imageLayout);
                viewHolder.productNameView.setText(productItem.getProduct().getTitle());

                viewHolder.soldCountView.setVisibility(View.VISIBLE);
                // Sold count followed by a fixed text suffix; the date view is always hidden for
                // products.
                String soldDescription = productItem.getProduct().getSold_count() + "人已体验";
                viewHolder.soldCountView.setText(soldDescription);
                viewHolder.dateView.setVisibility(View.GONE);
                // hasPlace decides whether the like count gets a separator. With an address and 5
                // likes, the text becomes three spaces, a bullet, three spaces and then the
                // formatted like string.
                boolean hasPlace = false;
                String place = productItem.getProduct().getAddress();
                if (TextUtils.isEmpty(place)) {
                    viewHolder.addressView.setVisibility(View.GONE);
                    hasPlace = false;
                } else {
                    viewHolder.addressView.setText(place);
                    viewHolder.addressView.setVisibility(View.VISIBLE);
                    hasPlace = true;
                }
                // A like count of 0 or less hides the like view entirely.
                if (productItem.getProduct().getLike_count() > 0) {
                    String likeCount = context.getString(R.string.tv_trip_collect_people_count, productItem.getProduct().getLike_count());
                    if (hasPlace) {
                        likeCount = "   " + "•" + "   " + likeCount;
                    }
                    viewHolder.likeView.setVisibility(View.VISIBLE);
                    viewHolder.likeView.setText(likeCount);
                } else {
                    viewHolder.likeView.setVisibility(View.GONE);
                }
                viewHolder.priceView.setVisibility(View.VISIBLE);
                viewHolder.currencyView.setVisibility(View.VISIBLE);
                // With a discount price, the main price view shows the discount and the second
                // view shows the original price struck through across its full length. Otherwise
                // only the original price shows. getPrice() must be a non-null string here.
                if (!TextUtils.isEmpty(productItem.getProduct().getDiscount_price())) {
                    viewHolder.secondPriceView.setVisibility(View.VISIBLE);
                    viewHolder.secondCurrencyView.setVisibility(View.VISIBLE);
                    viewHolder.priceView.setText("" + productItem.getProduct().getDiscount_price());

                    SpannableString spannableString = new SpannableString("" + productItem.getProduct().getPrice());
                    spannableString.setSpan(new StrikethroughSpan(), 0,
                            productItem.getProduct().getPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.secondPriceView.setText(spannableString);
                } else {
                    viewHolder.priceView.setText("" + productItem.getProduct().getPrice());
                    viewHolder.secondCurrencyView.setVisibility(View.GONE);
                    viewHolder.secondPriceView.setVisibility(View.GONE);
                }
                // Old tag views are removed first because a recycled holder keeps the tags of its
                // previous product. A null tab list makes Arrays.asList throw.
                viewHolder.tagsLayout.removeAllViews();
                List<String> tags = Arrays.asList(productItem.getProduct().getTab_list());
                TextView tagView;
                for (String tag : tags) {
                    // Inflated without a parent, so the root layout_ attributes of the tag layout
                    // are not applied and the container's defaults are used.
                    tagView = (TextView)LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.cityhunter_product_tag_item, null);
                    tagView.setText(tag);
                    viewHolder.tagsLayout.addView(tagView);
                }
                // Opens WebViewActivity with JavaScript loading enabled, on a product page URL
                // built from the product id with the tracking source appended as "bts".
                viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("isLoadJS", true);
                        String url = String.format("http://web.journeyapp.example/hunter/product/%s/", productItem.getProduct().getProduct_id());
                        intent.putExtra("url", UrlUtils.appendParam(url, "bts", TextUtils.isEmpty(trackingSource) ? "app_hunterprofile" : trackingSource));
                        context.startActivity(intent);
                    }
                });
                // Unlike the other image loads, the cover is requested without an empty-URL check.
                FrescoManager.load(productItem.getProduct().getTitle_page()).placeholder(R.drawable.img_create_trip_default_cover).into(viewHolder.coverImage);

                // A product counts as sold out when its stock is 0 or its status equals
                // "sold_out"; getStatus() must not be null. Sold-out items show the overlay and
                // grey prices, and others get the price colour back.
                if (productItem.getProduct().getStock() == 0 || productItem.getProduct().getStatus().equals("sold_out")) {
                    viewHolder.soldOutView.setVisibility(View.VISIBLE);
                    viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.color_c9c9c9));
                    viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.color_c9c9c9));
                } else {
                    viewHolder.soldOutView.setVisibility(View.GONE);
                    viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.cl_city_hunter_price));
                    viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.cl_city_hunter_price));
                }
            }
            break;

            case 9: {
                ViewHolderHunterAuthInfo viewHolder = (ViewHolderHunterAuthInfo)holder;
                // Auth info gets 10 dp of top padding directly after a "more" row and 40 dp
                // otherwise, with 10 dp on both sides and none at the bottom.
                if (position > 0 && getItems().get(position - 1).getType() == 6) {
                    viewHolder.itemView.setPadding(Utility.dipToPx(context, 10), Utility.dipToPx(context, 10), Utility.dipToPx(context, 10), 0);
                } else {
                    viewHolder.itemView.setPadding(Utility.dipToPx(context, 10), Utility.dipToPx(context, 40), Utility.dipToPx(context, 10), 0);
                }
                break;
            }

            case 11: {
                ViewHolderComment commentHolder = (ViewHolderComment) holder;
                final CommentItemFromHunter commentItem = (CommentItemFromHunter) item;

                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) commentHolder.topContentView.getLayoutParams();
                // Same layout rules as type 5 comments, but with a 24 dp top gap.
                if (position > 0 && getItems().get(position - 1).getType() == 2) {
                    topLayoutParams.setMargins(0, 0, 0, 0);
                } else {
                    topLayoutParams.setMargins(0, DisplayUtils.dpToPx(context, 24), 0, 0);
                }
                commentHolder.topContentView.setLayoutParams(topLayoutParams);

                String productTitle = commentItem.getProductTitle();
                // The product title is written only when non-empty; an empty title leaves whatever
                // text the recycled view already had.
                if (!TextUtils.isEmpty(productTitle)) {
                    commentHolder.productTitleView.setText(productTitle);
                }
                commentHolder.commentView.setText(commentItem.getComment());
                commentHolder.ratingBar.setCurrentStarToMiddle(commentItem.getStar());
                if (!TextUtils.isEmpty(commentItem.getImageUrl())) {
                    FrescoManager.load(commentItem.getImageUrl()).placeholder(R.drawable.avatar).into(commentHolder.headerImage);
                }
                commentHolder.commentTimeView.setText(commentItem.getTime());
                // The shadow links consecutive hunter comments; only a following type 11 row shows
                // it.
                if (position + 1 < getItemCount() && getItems().get(position + 1).getType() == 11) {
                    commentHolder.shadowView.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.shadowView.setVisibility(View.GONE);
                }
                commentHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        UserInfoActivity.startForUser(context, commentItem.getUserId());
                    }
                });
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Empty and non-empty cases both return the list size; the null check covers a missing
        // list.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the base class type is returned; otherwise the item's own type code goes
        // straight to onCreateViewHolder.
        if (items == null || items.isEmpty()) {
            return super.getItemViewType(position);
        } else {
            IUserInfoItem item = items.get(position);
            return item.getType();
        }
    }
}
