/*
 * Holds the feed-loading status subjects and a model for the discovery feed. FeedType wraps each
 * NetFeed as a recycler item and picks its view type from the feed's category and cover count.
 */
package com.oblarel.view.discovery;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetFeed;
import com.oblarel.net.bean.NetFeedsList;
import com.oblarel.view.BaseRecyclerAdapter;

public class DiscoveryViewModel {
    LoadingStatusWrapper<NetCityHunterBase<NetFeedsList>> statusWrapper = LoadingStatusWrapper.create();
    private DiscoveryModel model;

    public DiscoveryViewModel() {
        model = new DiscoveryModel();
    }

    public static class FeedType implements BaseRecyclerAdapter.IItemDataType {
        public static final int FEED_TYPE_SPOT = 0;
        public static final int FEED_TYPE_PRODUCT = 1;
        public static final int FEED_TYPE_SPOT_WITHOUT_PHOTO = 2;
        public static final int FEED_TYPE_SPOT_WITH_ONE_PHOTO = 3;
        public static final int FEED_TYPE_SPOT_WITH_MULTI_PHOTO = 4;

        NetFeed feed;

        public FeedType(NetFeed feed) {
            this.feed = feed;
        }

        public static FeedType cast(BaseRecyclerAdapter.IItemDataType dataType) {
            return (FeedType) dataType;
        }

        @Override
        public int getType() {
            // category must be non-null. Spot feeds split by cover count: null or empty covers
            // give 2, one cover gives 3, and two or more give 4.
            if (feed.category.equals("spot")) {
                if ((feed.spot.covers==null)||(feed.spot.covers.size() == 0)) {
                    return FEED_TYPE_SPOT_WITHOUT_PHOTO;
                } else if (feed.spot.covers.size() == 1) {
                    return FEED_TYPE_SPOT_WITH_ONE_PHOTO;
                } else {
                    return FEED_TYPE_SPOT_WITH_MULTI_PHOTO;
                }
            } else if (feed.category.equals("published_product")) {
                return FEED_TYPE_PRODUCT;
            } else {
                // Any other category, including unknown ones, falls back to FEED_TYPE_SPOT (0), so
                // a "spot" category never yields 0.
                return FEED_TYPE_SPOT;
            }
        }
    }
}
