/*
 * Collects many optional lists for a single screen payload: users, tracks, ads, trips, destination
 * overviews, themes, banners and sale prices. It also carries counters, a single overview, club
 * activities and an int type.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetHotTrips {
    public List<NetUserInfo> netUserInfos;
    public List<NetTrack> netTracks;
    /**
     * Only titles and urls start as empty lists; every other list here starts null until assigned.
     */
    public List<String> titles = new ArrayList<String>();
    public List<String> urls = new ArrayList<String>();
    public List<NetDestinationSearchData> netDestinationSearchDatas;
    public List<NetTripAd> netAds;
    public List<NetTrip> netTrips;
    public List<NetDestinationOverview> netDestinationOverviews;
    public int tripCount;
    /**
     * A list of lists: each inner list is one group of NetTodayTheme entries.
     */
    public List<List<NetTodayTheme>> netThemes;
    public List<NetAd> netBanners;
    public List<NetTodayTheme> netTodayThemes;
    public List<NetSalePrice> netSalePrices;
    public int netAdsIndex;
    public NetDestinationOverview netDestinationOverview;
    public List<NetClubActivity> netClubs;
    public int type;
}
