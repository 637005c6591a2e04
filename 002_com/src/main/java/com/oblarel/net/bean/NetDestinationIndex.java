/*
 * Gathers destination lists, search data and themes, with max_count defaulting to 4 and a long
 * lastModify.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetDestinationIndex {
    public List<NetDestinationV2> netDestinationV2s;
    public List<NetDestinationV3> netDestinationV3s;
    public List<NetDestinationSearchData> netDestinationSearchDatas;
    public int max_count = 4;//最多展示4条
    public List<NetThemes> mNetThemes;

    public long lastModify;
}
