/*
 * Groups feeds into typed items, each holding a list of NetLive. It also carries two sets of
 * paging fields: sinceId and hasMore, and nextStart and nextState.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetGroupedFeeds {
    public String sinceId;
    public boolean hasMore;
    public List<NetGroupedFeedsItem> groupedFeeds;

    public static class NetGroupedFeedsItem {
        /**
         * These int values 1 to 3 are the choices for the type field just below.
         */
        public static final int TYPE_WAYPOINT = 1;
        public static final int TYPE_RECOMMEND = 2;
        public static final int TYPE_STORY = 3;

        public int type;
        public List<NetLive> netLives;

    }
    /**
     * A second list of the same item type, kept apart from groupedFeeds.
     */
    public List<NetGroupedFeedsItem> items;
    public String nextStart;
    public int nextState;
}
