/*
 * Pairs search-data groups with a NetFeatured list and a long start value.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetFeaturedAll {
    public List<NetDestinationSearchData> netDestinationSearchDatas;
    public List<NetFeatured> netFeatured;
    public long start;
}
