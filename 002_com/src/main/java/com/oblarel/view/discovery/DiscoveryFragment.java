/*
 * Shows a paged discovery feed of product and spot posts, optionally headed by a horizontal video
 * gallery. A request built in onViewCreated carries the cached location and a video count.
 * DataParser turns each response into FeedType items, records the next start value that
 * parseNextStart returns to the base fragment, and on the first page stores the videos and puts a
 * header item in front. FeedAdapter picks a holder per item type and fills it. Tapping a card
 * records selectedPosition and opens a detail screen, and resultListener uses that screen's result
 * to update the feed's like data in place.
 */
package com.oblarel.view.discovery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetFeed;
import com.oblarel.net.bean.NetFeedsList;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetVideoLive;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.BaseRecyclerFragment;
import com.oblarel.view.HotActivityLiveActivity;
import com.oblarel.view.IParser;
import com.oblarel.view.RecyclerRequest;
import com.oblarel.view.SpotDisplaysDetailsActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.oblarel.view.customview.GalleryHorizontalScrollView;
import com.oblarel.view.customview.GalleryLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

public class DiscoveryFragment extends BaseRecyclerFragment {

    /**
     * Filled from string resources during ButterKnife.bind in onViewCreated, then shown as the
     * category label on each feed card.
     */
    @BindString(R.string.discovery_publish_product) public String publishProductStr;
    @BindString(R.string.discovery_share_product) public String shareProductStr;
    @BindString(R.string.discovery_publish_spot) public String publishSpotStr;

    /**
     * Parser handed to the feed request. Besides returning items, it writes nextStart, firstPage
     * and videos on the enclosing fragment, so parsing a page also changes fragment state.
     */
    class DataParser implements IParser {
        /**
         * Holds the list built from the latest parsed response; parseItems returns it.
         */
        List<BaseRecyclerAdapter.IItemDataType> items;
        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String response) {
            NetCityHunterBase<NetFeedsList> base = BeanFactory.parseFeedsListResponse(response);
            if (base != null && base.data != null) {
                // A missing next_start is stored as "-1", the same value nextStart starts with,
                // and parseNextStart hands it to the base fragment unchanged; e.g. next_start 20
                // becomes "20".
                nextStart = base.data.next_start == null ? "-1" : String.valueOf(base.data.next_start);
                // Without schedulers this chain runs synchronously, so items is assigned before
                // the header check below uses it. Each feed is wrapped in a FeedType, whose type
                // picks its card layout.
                Observable.from(base.data.feeds)
                        .map(feed -> (BaseRecyclerAdapter.IItemDataType) new DiscoveryViewModel.FeedType(feed))
                        .toList().subscribe((Action1<List<BaseRecyclerAdapter.IItemDataType>>) o -> {
                    items = o;
                });
                // 增加视频头
                if (firstPage && base.data.videos != null && base.data.videos.size() > 1) {
                    // A first page that carries videos replaces the whole list rather than
                    // appending to it.
                    videos.clear();
                    // The header binding reads indexes 0 and 1 of this list, which is why more
                    // than one video is required above.
                    videos.addAll(base.data.videos);
                    // The header item goes in at index 0 with type 6, so on a page with videos
                    // every feed's adapter position is one higher than its index among the feeds.
                    items.add(0, new VideoItemType());
                }
                // Reset after every parsed page, so later pages only append feeds even if they
                // carry videos.
                firstPage = false;
            }
            return items;
        }
    }
    /**
     * Receives results from the detail screens that cards open. Request code 0 comes from spot
     * cards and 1 from product cards. Both branches act only on an OK result and only when a card
     * position was recorded.
     */
    private OpenActivityForResultHelper.ResultListener resultListener = new OpenActivityForResultHelper.ResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 0) {
                if (resultCode != Activity.RESULT_OK || selectedPosition == -1) {
                    return;
                }
                // selectedPosition is the adapter position saved by the click, and the item there
                // is treated as a FeedType.
                NetFeed feed = DiscoveryViewModel.FeedType.cast(feedAdapter.getDatas().get(selectedPosition)).feed;
                // The extra is the net change in likes. For example, +1 puts the current user's
                // entry at the front of liked_users so the avatar row shows it first, -1 removes
                // the last entry whose id matches, and 0 leaves the list alone.
                int deltaLikedCount = data.getIntExtra("liked_changed_count", 0);
                if (deltaLikedCount > 0) {  // 喜欢的人数增加了
                    NetFeed.User user = new NetFeed.User();
                    NetUser netUser = UserCenter.getInstance(getActivity()).toNetUser();
                    user.id = netUser.id;
                    user.avatar_s = netUser.avatarNorm;
                    user.username = netUser.name;
                    feed.liked_users.add(0, user);
                } else if (deltaLikedCount < 0) {  // 喜欢的人数减少了
                    NetUser netUser = UserCenter.getInstance(getActivity()).toNetUser();
                    int foundIndex = -1;  // lastIndexOf
                    // Scans the whole list so foundIndex ends on the last match; if the user is
                    // not present, nothing is removed.
                    for (int i = 0; i < feed.liked_users.size(); ++i) {
                        if (feed.liked_users.get(i).id == netUser.id) {
                            foundIndex = i;
                        }
                    }
                    if (foundIndex != -1) {
                        feed.liked_users.remove(foundIndex);
                    }
                }
                // Both counts keep their current values when the screen sends no such extra.
                feed.liked_count = data.getIntExtra("liked_count", feed.liked_count);
                feed.comment_count = data.getIntExtra("comment_count", feed.comment_count);
                // Rebinds only this card, so its new counts and avatar row appear.
                feedAdapter.notifyItemChanged(selectedPosition);
            } else if (requestCode == 1) {
                if (resultCode != Activity.RESULT_OK || selectedPosition == -1) {
                    return;
                }
                NetFeed feed = DiscoveryViewModel.FeedType.cast(feedAdapter.getDatas().get(selectedPosition)).feed;
                int deltaLikedCount = data.getIntExtra("liked_changed_count", 0);
                if (deltaLikedCount > 0) {  // 喜欢的人数增加了
                    NetFeed.User user = new NetFeed.User();
                    NetUser netUser = UserCenter.getInstance(getActivity()).toNetUser();
                    user.id = netUser.id;
                    user.avatar_s = netUser.avatarSmall;
                    user.username = netUser.name;
                    feed.liked_users.add(0, user);
                } else if (deltaLikedCount < 0) {  // 喜欢的人数减少了
                    NetUser netUser = UserCenter.getInstance(getActivity()).toNetUser();
                    int foundIndex = -1;  // lastIndexOf
                    for (int i = 0; i < feed.liked_users.size(); ++i) {
                        if (feed.liked_users.get(i).id == netUser.id) {
                            foundIndex = i;
                        }
                    }
                    if (foundIndex != -1) {
                        feed.liked_users.remove(foundIndex);
                    }
                }
                // In this branch the count is adjusted by the delta rather than read from the
                // result; e.g. 5 likes with a delta of -1 become 4. The comment count is not
                // touched.
                feed.liked_count += deltaLikedCount;
                feedAdapter.notifyItemChanged(selectedPosition);
            }
        }
    };

    /**
     * Adapter for the horizontal image strip inside a multi-image spot card. It shows one feed at
     * a time, set by bindFeed before notifyDataSetChanged, and its item count is the number of
     * cover URLs.
     */
    public class SpotImgAdapter extends RecyclerView.Adapter {
        private NetFeed feed;
        /**
         * Adapter position of the owning card in the feed list. A tapped image copies it into
         * selectedPosition so the result listener updates that card.
         */
        private int position;

        public void bindFeed(NetFeed feed, int position) {
            this.feed = feed;
            this.position = position;
        }

        public class SpotImgHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivSpotImg) public SimpleDraweeView ivSpotImg;
            @Bind(R.id.viewDivider) public View viewDivider;

            public SpotImgHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // feed and position are read when the tap happens, so the image opens whichever
                // feed the strip was last bound to.
                itemView.setOnClickListener(v -> {
                    selectedPosition = position;
                    // Uses request code 0, like the spot cards, so the spot branch of the result
                    // listener handles the return.
                    SpotDisplaysDetailsActivity.launchForResult(getActivity(), DiscoveryFragment.this, resultListener, String.valueOf(feed.spot.id), 0);
                });
            }
        }

        public SpotImgHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_item_spot_img_item, parent, false);
            return new SpotImgHolder(view);
        }

        public void bindHolder(SpotImgHolder holder, int position) {
            // Loads the cover URL at this index; setRetainImageOnFailure keeps the image already
            // shown if the load fails.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(feed.spot.covers.get(position))).setRetainImageOnFailure(true).build();
            holder.ivSpotImg.setController(controller);
            // Only the last tile hides its divider; with three covers, tiles 0 and 1 show it and
            // tile 2 does not.
            holder.viewDivider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Depends on bindFeed having been called, since feed is only set there.
            return feed.spot.covers.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SpotImgHolder) holder, position);
        }
    }

    /**
     * Placeholder item for the video header. It carries no data of its own, and its type 6 routes
     * it to VideoHeaderHolder, which reads the fragment's videos list.
     */
    class VideoItemType implements BaseRecyclerAdapter.IItemDataType {
        @Override
        public int getType() {
            return 6;
        }
    }

    /**
     * Maps each item type to a card layout and fills it from the item's NetFeed. Types 0 and 1
     * share the product layout, 2 to 4 are spot cards with zero, one or several images, and 6 is
     * the video header.
     */
    class FeedAdapter extends BaseRecyclerAdapter {
        public FeedAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            // A view type not listed below leaves holder null, and null is returned.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:  // 推荐单品
                    holder = new ProductHolder(LayoutInflater.from(mContext).inflate(R.layout.discovery_item_product, parent, false));
                    break;
                case 1:  // HUNTER 发布的单品
                    holder = new ProductHolder(LayoutInflater.from(mContext).inflate(R.layout.discovery_item_product, parent, false));
                    break;
                case 2:  // 景点无图分享
                    holder = new SpotNoPicHolder(LayoutInflater.from(mContext).inflate(R.layout.discovery_item_spot_no_pic, parent, false));
                    break;
                case 3:  // 景点单图分享
                    holder = new SpotOnePicHolder(LayoutInflater.from(mContext).inflate(R.layout.discovery_item_spot_one_pic, parent, false));
                    break;
                case 4:  // 景点多图分享
                    holder = new SpotMorePicHolder(LayoutInflater.from(mContext).inflate(R.layout.discovery_item_spot_more_pic, parent, false));
                    break;
                case 6:
                    holder = new VideoHeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.discovery_item_video_header, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The header fills gallery slots 0 and 1 from the first two videos. Slot 2 becomes a
            // fixed "more" tile with an empty title, hidden count and play icon, and a local
            // drawable stretched with FIT_XY.
            if (getItemViewType(position) == 6) {
                VideoHeaderHolder headerHolder = (VideoHeaderHolder) holder;
                for (int i = 0; i < 2; i++) {
                    NetVideoLive netVideoLive = videos.get(i);
                    FrescoManager.load(netVideoLive.getCover()).into(headerHolder.covers.get(i));
                    headerHolder.titles.get(i).setText(netVideoLive.getPrdouctTitle());
                    // The view count is formatted through the tv_video_look_count string resource.
                    headerHolder.watchCounts.get(i).setText(getString(R.string.tv_video_look_count, netVideoLive.getViewCounts()));
                }

                headerHolder.titles.get(2).setText("");
                headerHolder.watchCounts.get(2).setVisibility(View.GONE);
                headerHolder.playIcon.setVisibility(View.GONE);
                headerHolder.covers.get(2).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                headerHolder.covers.get(2).setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.bg_more_video))
                        .build());

                // Scrolls back to the tile the user last tapped, or to the first tile when nothing
                // was tapped or a refresh reset selectedVideoPosition to -1.
                if (selectedVideoPosition >= 0)
                    headerHolder.galleryHorizontalScrollView.scrollToPosition(selectedVideoPosition);
                else
                    headerHolder.galleryHorizontalScrollView.scrollToPosition(0);
            } else {
                // Items of type 999 return here, before the holder is cast to a feed card, and are
                // left unbound.
                BaseRecyclerAdapter.IItemDataType data = datas.get(position);
                if (data.getType() == 999) {
                    return;
                }
                BaseFeedHolder baseFeedHolder = (BaseFeedHolder) holder;
                NetFeed feed = DiscoveryViewModel.FeedType.cast(data).feed;
                FrescoManager.load(feed.user.avatar_s).into(baseFeedHolder.ivAvatar);
                baseFeedHolder.tvUserName.setText(feed.user.username);
                baseFeedHolder.tvDateAdded.setText(feed.date_added);
                // Padding next to the comment count's compound drawable is 8dp when there are
                // comments and 0 when the text is empty.
                baseFeedHolder.tvCommentCount.setCompoundDrawablePadding(DisplayUtils.dpToPx(mContext, feed.comment_count > 0 ? 8.0f : 0.0f));
                baseFeedHolder.tvCommentCount.setText(feed.comment_count > 0 ? feed.comment_count + "" : "");
                // With 3 likes the number "3" and its label are shown; with 0 both views are
                // hidden.
                if (feed.liked_count > 0) {
                    baseFeedHolder.tvLikeCount.setVisibility(View.VISIBLE);
                    baseFeedHolder.tvLikeCountText.setVisibility(View.VISIBLE);
                    baseFeedHolder.tvLikeCount.setText(feed.liked_count + "");
                } else {
                    baseFeedHolder.tvLikeCount.setVisibility(View.GONE);
                    baseFeedHolder.tvLikeCountText.setVisibility(View.GONE);
                }
                // The avatar row is rebuilt on every bind, so views left from a recycled card are
                // removed first.
                baseFeedHolder.flGreatUser.removeAllViews();
                // The position is stored as a tag on the root so click handlers read the position
                // of the current bind, not the one from when the holder was built.
                baseFeedHolder.itemRoot.setTag(R.id.tag_position, position);
                // 顶的人的图片
                OverlapImageHelper.layOverlapImages(mContext, baseFeedHolder.flGreatUser, 8, 34, Math.min(feed.liked_users.size(), 6), (view, position1) -> {
                    if (position1 == 5) {
                        view.setImageResource(R.drawable.ic_great_user_more);
                    } else {
                        if (feed.liked_users.get(position1) != null) {
                            FrescoManager.load(feed.liked_users.get(position1).avatar_s).into(view);
                        } else {
                            FrescoManager.load("").into(view);
                        }
                    }
                });
                // feed 分类
                if (data.getType() == 1) {
                    // Type 1 gets the publish label and type 0 the share label; any other type,
                    // including every spot type, gets the spot label.
                    baseFeedHolder.tvFeedType.setText(publishProductStr);
                } else if (data.getType() == 0) {
                    baseFeedHolder.tvFeedType.setText(shareProductStr);
                } else {
                    baseFeedHolder.tvFeedType.setText(publishSpotStr);
                }

                switch (data.getType()) {
                    case 0:
                    case 1:  // 推荐单品
                        ProductHolder productHolder = (ProductHolder) holder;
                        AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(feed.product.cover)).setRetainImageOnFailure(true).build();
                        productHolder.ivProductImg.setController(controller1);
                        productHolder.tvProductTitle.setText(feed.product.title);
                        productHolder.tvProductPrice.setText(feed.product.price);
                        // Joins address and distance with " · ". For example, "A" and "2km" give
                        // "A · 2km", distance alone gives " · 2km", and address alone gives "A".
                        StringBuilder productInfo = new StringBuilder();
                        if (feed.product.address != null) {
                            productInfo.append(feed.product.address);
                        }
                        if (feed.product.distance != null) {
                            productInfo.append(" · ");
                            productInfo.append(feed.product.distance);
                        }
                        productHolder.tvProductInfo.setText(productInfo.toString());
                        // 用户文字描述
                        if (feed.product.text == null || feed.product.text.length() == 0) {
                            productHolder.tvShareDesc.setVisibility(View.GONE);
                        } else {
                            productHolder.tvShareDesc.setVisibility(View.VISIBLE);
                            productHolder.tvShareDesc.setText(feed.product.text);
                        }
                        break;
                    case 2:  // 景点无图分享
                        SpotNoPicHolder spotHolder = (SpotNoPicHolder) holder;
                        spotHolder.tvSpotDesc.setText(feed.spot.text);
                        break;
                    case 3:  // 景点单图分享
                        SpotOnePicHolder spotOnePicHolder = (SpotOnePicHolder) holder;
                        spotOnePicHolder.tvSpotDesc.setText(feed.spot.text);
                        // A single-image card shows only the first cover.
                        AbstractDraweeController coverController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(feed.spot.covers.get(0))).setRetainImageOnFailure(true).build();
                        spotOnePicHolder.ivSpotImg.setController(coverController);
                        break;
                    case 4:  // 景点多图分享
                        SpotMorePicHolder spotMorePicHolder = (SpotMorePicHolder) holder;
                        spotMorePicHolder.tvSpotDesc.setText(feed.spot.text);
                        // Hands the inner adapter this feed and the card's position before
                        // refreshing it. The strip is then scrolled back to its first image so a
                        // recycled card does not keep an old offset.
                        spotMorePicHolder.imgAdapter.bindFeed(feed, position);
                        spotMorePicHolder.imgAdapter.notifyDataSetChanged();
                        spotMorePicHolder.layoutManager.scrollToPositionWithOffset(0, 0);
                        break;
                }
            }
        }

        /**
         * Product card. A tap on the card opens the product page with request code 1 for a result,
         * and a tap on the comment count opens its comments page without one.
         */
        public class ProductHolder extends BaseFeedHolder {
            @Bind(R.id.ivProductImg) public SimpleDraweeView ivProductImg;
            @Bind(R.id.tvProductTitle) public TextView tvProductTitle;
            @Bind(R.id.tvProductInfo) public TextView tvProductInfo;
            @Bind(R.id.tvShareDesc) public TextView tvShareDesc;
            @Bind(R.id.tvProductPrice) public TextView tvProductPrice;

            public ProductHolder(View root) {
                super(root);
                ButterKnife.bind(this, root);
                itemView.setOnClickListener(v -> {
                    // The position comes from the tag set during the latest bind.
                    selectedPosition = (Integer) v.getTag(R.id.tag_position);
                    NetFeed feed = DiscoveryViewModel.FeedType.cast(datas.get((Integer) v.getTag(R.id.tag_position))).feed;
                    // For categories other than these two, nothing opens, but selectedPosition is
                    // still updated.
                    if (feed.category.equals("published_product")) {
                        WebViewActivity.startForResult(DiscoveryFragment.this, resultListener, feed.product.id, "app_discover_release", 1);
                    } else if (feed.category.equals("share_product")) {
                        WebViewActivity.startForResult(DiscoveryFragment.this, resultListener, feed.product.id, "app_discover_share", 1);
                    }
                });
                tvCommentCount.setOnClickListener(v -> {
                    BaseRecyclerAdapter.IItemDataType type = datas.get((Integer) root.getTag(R.id.tag_position));
                    // The product id is formatted into the comments page address.
                    WebViewActivity.startWithUrl(mContext, String.format("http://web.oblarel.com/hunter/product/%s/comments/", DiscoveryViewModel.FeedType.cast(type).feed.product.id));
                });
            }
        }

        /**
         * Header shared by the feed cards. The avatar and user name both open the poster's
         * profile, finding the feed through the position tag that onChildBindViewHolder sets on
         * itemRoot.
         */
        public class BaseFeedHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.ivAvatar) public SimpleDraweeView ivAvatar;
            @Bind(R.id.tvUserName) public TextView tvUserName;
            @Bind(R.id.tvDateAdded) public TextView tvDateAdded;
            @Bind(R.id.tvCommentCount) public TextView tvCommentCount;
            @Bind(R.id.tvLikeCount) public TextView tvLikeCount;
            @Bind(R.id.tvLikeCountText) public TextView tvLikeCountText;
            @Bind(R.id.flGreatUser) public FrameLayout flGreatUser;

            @Bind(R.id.tvFeedType) public TextView tvFeedType;
            /**
             * The card's root view, which carries the position tag for click handlers.
             */
            public View itemRoot;

            public BaseFeedHolder(View root) {
                super(root);
                ButterKnife.bind(this, root);
                this.itemRoot = root;

                ivAvatar.setOnClickListener(v -> {
                    BaseRecyclerAdapter.IItemDataType type = datas.get((Integer) root.getTag(R.id.tag_position));
                    UserInfoActivity.startForUser(mContext, DiscoveryViewModel.FeedType.cast(type).feed.user.id);
                });
                tvUserName.setOnClickListener(v -> {
                    BaseRecyclerAdapter.IItemDataType type = datas.get((Integer) root.getTag(R.id.tag_position));
                    UserInfoActivity.startForUser(mContext, DiscoveryViewModel.FeedType.cast(type).feed.user.id);
                });
            }
        }

        /**
         * Tapping a text-only spot card records its position and opens the spot details with
         * request code 0.
         */
        public class SpotNoPicHolder extends BaseFeedHolder {
            @Bind(R.id.tvSpotDesc) public TextView tvSpotDesc;

            public SpotNoPicHolder(View root) {
                super(root);
                ButterKnife.bind(this, root);
                itemView.setOnClickListener(v -> {
                    selectedPosition = (Integer) v.getTag(R.id.tag_position);
                    BaseRecyclerAdapter.IItemDataType type = datas.get(selectedPosition);
                    NetFeed item = DiscoveryViewModel.FeedType.cast(type).feed;
                    SpotDisplaysDetailsActivity.launchForResult(getActivity(), DiscoveryFragment.this, resultListener, String.valueOf(item.spot.id), 0);
                });
            }
        }

        /**
         * Tapping a single-image spot card records its position and opens the spot details with
         * request code 0.
         */
        public class SpotOnePicHolder extends BaseFeedHolder {
            @Bind(R.id.ivSpotImg) public SimpleDraweeView ivSpotImg;
            @Bind(R.id.tvSpotDesc) public TextView tvSpotDesc;

            public SpotOnePicHolder(View root) {
                super(root);
                ButterKnife.bind(this, root);
                itemView.setOnClickListener(v -> {
                    selectedPosition = (Integer) v.getTag(R.id.tag_position);
                    BaseRecyclerAdapter.IItemDataType type = datas.get(selectedPosition);
                    NetFeed spotFeed = DiscoveryViewModel.FeedType.cast(type).feed;
                    SpotDisplaysDetailsActivity.launchForResult(getActivity(), DiscoveryFragment.this, resultListener,  String.valueOf(spotFeed.spot.id), 0);
                });
            }
        }

        /**
         * Multi-image spot card. The card itself and each image in its strip open the spot details
         * with request code 0.
         */
        public class SpotMorePicHolder extends BaseFeedHolder {
            @Bind(R.id.rvSpotImgs) public RecyclerView rvSpotImgs;
            @Bind(R.id.tvSpotDesc) public TextView tvSpotDesc;
            public LinearLayoutManager layoutManager;
            public SpotImgAdapter imgAdapter;

            public SpotMorePicHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // Kept on the holder so bind can reset the strip's scroll position.
                layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvSpotImgs.setLayoutManager(layoutManager);
                // Each card owns its own image adapter, and bind swaps the feed it shows.
                imgAdapter = new SpotImgAdapter();
                rvSpotImgs.setAdapter(imgAdapter);
                itemView.setOnClickListener(v -> {
                    selectedPosition = (Integer) v.getTag(R.id.tag_position);
                    BaseRecyclerAdapter.IItemDataType type = datas.get(selectedPosition);
                    NetFeed spotFeed = DiscoveryViewModel.FeedType.cast(type).feed;
                    SpotDisplaysDetailsActivity.launchForResult(getActivity(), DiscoveryFragment.this, resultListener, String.valueOf(spotFeed.spot.id), 0);
                });
            }
        }

        /**
         * Header with a three-tile gallery built once in the constructor. The covers, titles and
         * watchCounts lists hold the tile views by index so bind can fill slots 0 and 1 and set up
         * slot 2.
         */
        public class VideoHeaderHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.gallery)
            public GalleryHorizontalScrollView galleryHorizontalScrollView;
            public GalleryLayout galleryContainer;
            public ArrayList<SimpleDraweeView> covers = new ArrayList<>();
            public ArrayList<TextView> titles = new ArrayList<>();
            public ArrayList<TextView> watchCounts = new ArrayList<>();
            public ImageView playIcon;

            public VideoHeaderHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                galleryContainer = galleryHorizontalScrollView.getContainer();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = DisplayUtils.getScreenWidth(itemView.getContext());
                // Header height follows screen width at a fixed ratio; e.g. a 1080 px wide screen
                // gives 1080 / 1.40625 = 768 px.
                int height = (int) (width / 1.40625f);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                itemView.setLayoutParams(lp);
                // Multiplying by 0 makes totalSpace 0, so each tile is the header's width and
                // height divided by 1.2; at 1080 by 768 that is 900 by 640.
                float totalSpace = displayMetrics.density * 0.0f * 2.0f;
                int itemWidth = (int) ((width - totalSpace) / 1.2f);
                int itemHeight = (int) ((height - totalSpace) / 1.2f);
                for (int i = 0; i < 3; i++) {
                    // Inflated without attaching, then added through the container's addItem with
                    // the computed tile size.
                    View innerView = LayoutInflater.from(mContext).inflate(R.layout.discovery_item_video_header_item, galleryContainer, false);
                    SimpleDraweeView image = (SimpleDraweeView) innerView.findViewById(R.id.ivVideoImg);
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(mContext.getResources().getDimensionPixelOffset(R.dimen.oblarel_card_radius));
                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
                    GenericDraweeHierarchy hierarchy = builder.build();
                    hierarchy.setRoundingParams(roundingParams);
                    hierarchy.setPlaceholderImage(R.drawable.ic_default_img);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    image.setHierarchy(hierarchy);
                    covers.add(image);
                    TextView title = (TextView) innerView.findViewById(R.id.tvProductName);
                    titles.add(title);
                    TextView watchCount = (TextView) innerView.findViewById(R.id.tvWatchCount);
                    watchCounts.add(watchCount);
                    SimpleDraweeView cover = (SimpleDraweeView) innerView.findViewById(R.id.ivVideoImgTrasparentCover);
                    // Only the third tile keeps a play icon reference and hides its transparent
                    // overlay; bind later hides that icon so the tile works as the "more" entry.
                    if (i == 2) {
                        playIcon = (ImageView) innerView.findViewById(R.id.ivPlayIcon);
                        cover.setVisibility(View.GONE);
                    }

                    ViewGroup.LayoutParams containerLp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                    galleryContainer.addItem(innerView, containerLp);
                }
                galleryHorizontalScrollView.scrollToPosition(0);
                galleryHorizontalScrollView.setOnGalleryItemClickListener(new GalleryHorizontalScrollView.OnGalleryItemClickListener() {
                    @Override
                    public void onGalleryItemClick(int position) {
                        // Taps are ignored until a first page has supplied videos.
                        if (videos == null || videos.size() <= 0) {
                            return;
                        }
                        // Saved so a later bind scrolls the gallery back to this tile.
                        selectedVideoPosition = position;

                        // The third tile opens the live activity screen instead of a video.
                        if (position == 2) {
                            HotActivityLiveActivity.startHotActivityLiveActivity(mContext);
                        } else {
                            NetVideoLive videoLive = videos.get(position);
                            // The view count is raised locally and row 0, where the header sits,
                            // is rebound. The network call's outcome is ignored either way.
                            videoLive.setViewCounts(videoLive.getViewCounts() + 1);
                            notifyItemChanged(0);

                            CityHunterApi api = ApiService.create(CityHunterApi.class);
                            api.getProductVideo(videoLive.getProductId()).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {

                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {

                                }
                            });

                            WebViewActivity.startWithShowUrl(mContext, videoLive.getShowUrl());
                        }
                    }
                });
            }
        }
    }

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    private LocationCenter locationCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Source of the location that reloadFromStart reads.
        locationCenter = LocationCenter.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("action_refresh_hunter_discover"));
        // Fills latitude and longitude before they are copied into the request parameters.
        reloadFromStart();
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        // Asks for two videos, matching the two header slots that bind fills.
        params.put("video_count", "2");
        RecyclerRequest request = RecyclerRequest.Builder.createWithParser("http://api.oblarel.com/hunter/feeds/", new DataParser())
                .addParams(params)
                .setNextStartKey2("start")
                .build();
        // Set before the first request so the parser may add the video header.
        firstPage = true;
        requestData(request);
        setEnable(true);
    }

    private FeedAdapter feedAdapter;

    @Override
    public BaseRecyclerAdapter createAdapter() {
        // Created once and reused, so a recreated view gets the same adapter and its data.
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(getActivity());
        }
        return feedAdapter;
    }

    /**
     * Both at 0 means no location yet. reloadFromStart queries LocationCenter only while both are
     * 0, so a found location is not looked up again.
     */
    private double latitude = 0;
    private double longitude = 0;
    String nextStart = "-1";
    /**
     * True while the next page to parse is the first one, the only page that may add the header.
     */
    boolean firstPage = true;

    @Override
    protected String parseNextStart(RecyclerRequest request, String response) {
        // Ignores the response and returns what DataParser stored, so the value is current only if
        // DataParser has already parsed the same response.
        return nextStart;
    }

    @Override
    public void onRefresh() {
        // Coordinates are refreshed into the existing request's parameters. Clearing the video
        // selection and setting firstPage lets the reloaded first page rebuild the header.
        reloadFromStart();
        RecyclerRequest request = getRequest();
        request.getParams().put("lat", String.valueOf(latitude));
        request.getParams().put("lng", String.valueOf(longitude));
        selectedVideoPosition = -1;
        firstPage = true;
        super.onRefresh();
    }

    boolean hasMore = true;

    private void reloadFromStart() {
        // Returns early once either coordinate is nonzero; with no location available, both stay
        // 0.
        if (!(latitude == 0 && longitude == 0)) {
            return;
        }
        Location location = locationCenter.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast when the fragment has no activity or its activity is
            // finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Scrolls to the top and shows the refresh spinner before reloading, as a pull to
            // refresh would.
            recyclerView.scrollToPosition(0);
            refreshLayout.setRefreshing(true);
            DiscoveryFragment.this.onRefresh();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * -1 means no card is selected, and the result listener ignores results while it stays -1.
     */
    int selectedPosition = -1;
    int selectedVideoPosition = -1;
    /**
     * Replaced by DataParser whenever a first page carries videos. It is read by the header binding and
     * by gallery clicks.
     */
    public ArrayList<NetVideoLive> videos = new ArrayList<>();
}
