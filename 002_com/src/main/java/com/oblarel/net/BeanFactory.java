/*
 * Turns the server's JSON answers into the app's bean objects through static parse methods, each
 * taking answer text (or an already parsed JSONObject) and returning a filled bean. Many read with
 * org.json's opt* getters, so a missing key leaves a default such as 0, empty text or false, and
 * they catch JSONException themselves, so a malformed answer usually yields a partly filled bean,
 * an empty list or null rather than an exception. Nested parts often travel as text: an outer
 * parser reads a child with optString, which gives a nested object's JSON text, and hands it to
 * another parser here, as parseSite does with parseSkipObj, parsePlace and parseTip. The
 * city-hunter answers go through fastjson with a TypeReference into NetCityHunterBase wrappers
 * instead, and a few helpers pick the tracks that bound a route.
 */
package com.oblarel.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.OneSpot;
import com.oblarel.bean.SpotComment;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.Track;
import com.oblarel.bean.TripNew;
import com.oblarel.net.bean.HomeSplashBean;
import com.oblarel.net.bean.NetAccessToken;
import com.oblarel.net.bean.NetAchievement;
import com.oblarel.net.bean.NetAd;
import com.oblarel.net.bean.NetAppDocument;
import com.oblarel.net.bean.NetChannelMessage;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCancelReason;
import com.oblarel.net.bean.NetCityHunterCheckInOrder;
import com.oblarel.net.bean.NetCityHunterHunterProduct;
import com.oblarel.net.bean.NetCityHunterListBase;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;
import com.oblarel.net.bean.NetCityHunterPhoto;
import com.oblarel.net.bean.NetCityHunterPreHandlingOrderCount;
import com.oblarel.net.bean.NetCityhunterOrderCalendar;
import com.oblarel.net.bean.NetClub;
import com.oblarel.net.bean.NetClubActivity;
import com.oblarel.net.bean.NetClubs;
import com.oblarel.net.bean.NetComment;
import com.oblarel.net.bean.NetCommentAndLike;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetDestination;
import com.oblarel.net.bean.NetDestinationOverview;
import com.oblarel.net.bean.NetDestinationSearchData;
import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.net.bean.NetExperiencedEvent;
import com.oblarel.net.bean.NetFeatured;
import com.oblarel.net.bean.NetFeaturedAll;
import com.oblarel.net.bean.NetFeedReturn;
import com.oblarel.net.bean.NetFeedsList;
import com.oblarel.net.bean.NetHunterExamState;
import com.oblarel.net.bean.NetJourneyLine;
import com.oblarel.net.bean.NetLastModified;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.net.bean.NetListBase;
import com.oblarel.net.bean.NetMessage;
import com.oblarel.net.bean.NetMessages;
import com.oblarel.net.bean.NetMsgWaypointsData;
import com.oblarel.net.bean.NetOfflineMapPoi;
import com.oblarel.net.bean.NetPassport;
import com.oblarel.net.bean.NetPlace;
import com.oblarel.net.bean.NetPlaces;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetPoint;
import com.oblarel.net.bean.NetPois;
import com.oblarel.net.bean.NetPostReturn;
import com.oblarel.net.bean.NetPrivateMessage;
import com.oblarel.net.bean.NetPrivateMessages;
import com.oblarel.net.bean.NetPushNotificationSetting;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.net.bean.NetResumableTrip;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.net.bean.NetRouteMapLastModified;
import com.oblarel.net.bean.NetRouteMapPoi;
import com.oblarel.net.bean.NetRouteMaps;
import com.oblarel.net.bean.NetSNSSync;
import com.oblarel.net.bean.NetSNSUserInfo;
import com.oblarel.net.bean.NetSNSUserInfos;
import com.oblarel.net.bean.NetSalePrice;
import com.oblarel.net.bean.NetSearchSpotAndTrips;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSites;
import com.oblarel.net.bean.NetSpot;
import com.oblarel.net.bean.NetSpotTools;
import com.oblarel.net.bean.NetSystemMessage;
import com.oblarel.net.bean.NetTag;
import com.oblarel.net.bean.NetTip;
import com.oblarel.net.bean.NetTips;
import com.oblarel.net.bean.NetTitle;
import com.oblarel.net.bean.NetTodayTheme;
import com.oblarel.net.bean.NetToken;
import com.oblarel.net.bean.NetHotTrips;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetTripComment;
import com.oblarel.net.bean.NetTripComments;
import com.oblarel.net.bean.NetTrips;
import com.oblarel.net.bean.NetUnreadStatusAndMessage;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.net.bean.NetUsers;
import com.oblarel.net.bean.NetVersion;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.net.bean.NetWebListObject;
import com.oblarel.net.bean.NetWxPayInfo;
import com.oblarel.net.bean.UserInfoComment;
import com.oblarel.net.bean.UserInfoComments;
import com.oblarel.net.bean.UserInfoHunterProduct;
import com.oblarel.net.bean.UserInfoHunterProducts;
import com.oblarel.tempt.spot.SpotCenterBean;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.SpotCommentBean;
import com.oblarel.view.SpotCommentList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so no instance or setup is needed before calling a
 * parser.
 */
public class BeanFactory {

    /**
     * Reads the featured home page answer {status, data: {elements, next_start, search_data}},
     * where status 0 means success and each element becomes a NetFeatured whose type, 1 to 12,
     * picks the bean class stored in data. Types 1 and 3 hold a list built from the first inner
     * array of data; the other known types build one bean per entry, and since each pass replaces
     * featured.data, the element ends holding the bean of the last entry. A non-zero status leaves
     * netFeatured empty.
     */
    public static final NetFeaturedAll parseFeaturedAll(String data) {
        NetFeaturedAll featuredAll = new NetFeaturedAll();
        // Created before parsing, so callers get a non-null list even when status is not 0 or the
        // text fails to parse.
        featuredAll.netFeatured = new ArrayList<NetFeatured>();
        try {
            JSONObject object = new JSONObject(data);
            int status = object.optInt("status");
            if (status == 0) { // 请求成功
                JSONObject dataObj = object.optJSONObject("data");
                if (dataObj != null) {
                    JSONArray elements = dataObj.optJSONArray("elements");
                    // parseSearchDataList parses the whole answer text a second time and reads
                    // data.search_data from it.
                    featuredAll.netDestinationSearchDatas = parseSearchDataList(data);
                    // next_start is the offset kept for the following page; optLong gives 0 when
                    // the key is missing.
                    featuredAll.start = dataObj.optLong("next_start");
                    if (elements != null) {
                        int elementslength = elements.length();
                        for (int i = 0; i < elementslength; i++) {
                            NetFeatured featured = new NetFeatured();
                            JSONObject featuredObj = elements.optJSONObject(i);
                            // Callers must cast data by this number: List<NetAd> for 1,
                            // NetDestinationOverview for 2, List<NetDestinationOverview> for 3,
                            // NetTrip for 4 and 12, NetTodayTheme for 5 and 8, NetClubActivity for
                            // 6, NetSalePrice for 7, NetTitle for 9 and 11, and NetSpot for 10.
                            featured.type = featuredObj.optInt("type");
                            switch (featured.type) {
                                case 1: {
                                    JSONArray banner = featuredObj.optJSONArray("data");
                                    if (banner != null) {
                                        featured.data = new ArrayList<NetAd>();
                                        // The banner data is an array of arrays and only its first
                                        // inner array is read; getJSONArray throws when data is
                                        // empty or its first entry is not an array, which ends the
                                        // whole parse and returns the elements added so far.
                                        JSONArray bannerArray = banner.getJSONArray(0);
                                        for (int j = 0; j < bannerArray.length(); j++) {
                                            JSONObject adObj = bannerArray.optJSONObject(j);
                                            NetAd netAd = new NetAd();
                                            netAd.htmlUrl = adObj.optString("html_url");
                                            netAd.imageUrl = adObj.optString("image_url");
                                            ((List<NetAd>) featured.data).add(netAd);
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    JSONArray desNation = featuredObj.optJSONArray("data");
                                    if (desNation != null) {
                                        // This blank overview is only a placeholder: with an empty
                                        // data array it stays as the element's value, otherwise
                                        // the loop replaces it with the bean of each entry in
                                        // turn.
                                        featured.data = new NetDestinationOverview();
                                        int destLength = desNation.length();
                                        for (int j = 0; j < destLength; j++) {
                                            JSONObject des = desNation.optJSONObject(j);
                                            NetDestinationOverview overView = new NetDestinationOverview();
                                            overView.url = des.optString("url");
                                            overView.name = des.optString("name");
                                            overView.nameZH = des.optString("name_zh");
                                            overView.nameEN = des.optString("name_en");
                                            overView.id = des.optString("id");
                                            overView.type = des.optString("type");
                                            overView.cover = des.optString("cover");
                                            featured.data = overView;
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    JSONArray desNationArray = featuredObj.optJSONArray("data");
                                    if (desNationArray != null) {
                                        featured.data = new ArrayList<NetDestinationOverview>();
                                        // As in the banner case, only data[0] is read, and its
                                        // entries become a list in server order.
                                        JSONArray desArray = desNationArray.getJSONArray(0);
                                        for (int k = 0; k < desArray.length(); k++) {
                                            JSONObject des = desArray.optJSONObject(k);
                                            NetDestinationOverview overView = new NetDestinationOverview();
                                            overView.cover = des.optString("cover");
                                            overView.url = des.optString("url");
                                            overView.name = des.optString("name");
                                            overView.nameZH = des.optString("name_zh");
                                            overView.nameEN = des.optString("name_en");
                                            overView.id = des.optString("id");
                                            overView.type = des.optString("type");
                                            ((List<NetDestinationOverview>) featured.data).add(overView);
                                        }

                                    }
                                    break;
                                }
                                case 4: {
                                    JSONArray featuredTrip = featuredObj.optJSONArray("data");
                                    if (featuredTrip != null) {
                                        featured.data = new NetTrip();
                                        int tripsLength = featuredTrip.length();
                                        for (int l = 0; l < tripsLength; l++) {
                                            JSONObject tripObj = featuredTrip.optJSONObject(l);
                                            // parseTripObject fills the trip, with -1 for a
                                            // missing completion or modification time and 2000 for
                                            // a missing start coordinate.
                                            NetTrip trip = parseTripObject(tripObj);
                                            featured.data = trip;
                                        }
                                    }
                                    break;
                                }
                                case 5: {
                                    JSONArray article = featuredObj.optJSONArray("data");
                                    if (article != null) {
                                        featured.data = new NetTodayTheme();
                                        for (int a = 0; a < article.length(); a++) {
                                            JSONObject articleDetail = article.optJSONObject(a);
                                            NetTodayTheme netRecommendArticle = new NetTodayTheme();
                                            netRecommendArticle.url = articleDetail.optString("url");
                                            netRecommendArticle.text = articleDetail.optString("text");
                                            netRecommendArticle.coverUrl = articleDetail.optString("cover");
                                            netRecommendArticle.commentCount = articleDetail.optInt("comment_count");
                                            netRecommendArticle.likedCount = articleDetail.optInt("liked_count");
                                            netRecommendArticle.id = articleDetail.optInt("id");
                                            netRecommendArticle.coverMask = articleDetail.optInt("cover_mask");
                                            netRecommendArticle.coverTitle = articleDetail.optString("cover_title");
                                            netRecommendArticle.coverSubTitle = articleDetail.optString("cover_sub_title");
                                            // Only the first entry carries the section title, so
                                            // beans built from later entries keep NetTodayTheme's
                                            // default title.
                                            if (a == 0) {
                                                netRecommendArticle.title = articleDetail.optString("title");
                                            }
                                            featured.data = netRecommendArticle;
                                        }

                                    }
                                    break;
                                }
                                case 6: {
                                    JSONArray activity = featuredObj.optJSONArray("data");
                                    if (activity != null) {
                                        featured.data = new NetClubActivity();
                                        for (int a = 0; a < activity.length(); a++) {
                                            JSONObject activityDatil = activity.optJSONObject(a);
                                            NetClubActivity netClubActivity = new NetClubActivity();
                                            netClubActivity.htmlUrl = activityDatil.optString("url");
                                            netClubActivity.text = activityDatil.optString("text");
                                            netClubActivity.coverUrl = activityDatil.optString("cover");
                                            netClubActivity.title = activityDatil.optString("title");
                                            netClubActivity.place = activityDatil.optString("place");
                                            netClubActivity.attendanceCount = activityDatil.optInt("attendance_count");
                                            // The first entry's title doubles as the section's
                                            // category title; title itself is read from every
                                            // entry.
                                            if (a == 0) {
                                                netClubActivity.categoryTitle = activityDatil.optString("title");
                                            }
                                            netClubActivity.subTitle = activityDatil.optString("sub_title");
                                            netClubActivity.coverMask = activityDatil.optInt("cover_mask");
                                            featured.data = netClubActivity;
                                        }
                                    }
                                    break;
                                }
                                case 7: {
                                    JSONArray hotelData = featuredObj.optJSONArray("data");
                                    if (hotelData != null) {
                                        featured.data = new NetSalePrice();
                                        for (int a = 0; a < hotelData.length(); a++) {
                                            JSONObject sales = hotelData.optJSONObject(a);
                                            NetSalePrice netSalePrice = new NetSalePrice();
                                            netSalePrice.url = sales.optString("url");
                                            netSalePrice.marketPrice = sales.optInt("market_price");
                                            netSalePrice.minPrice = sales.optInt("min_price");
                                            netSalePrice.coverUrl = sales.optString("cover");
                                            netSalePrice.departPlace = sales.optString("depart_place");
                                            netSalePrice.iconType = sales.optString("icon_type");
                                            netSalePrice.title = sales.optString("title");
                                            netSalePrice.coverMask = sales.optInt("cover_mask");
                                            // As with activities, the first entry also supplies
                                            // the section's category title and its subtitle.
                                            if (a == 0) {
                                                netSalePrice.categoryTitle = sales.optString("title");
                                                netSalePrice.subTitle = sales.optString("sub_title");
                                            }
                                            featured.data = netSalePrice;
                                        }
                                    }
                                    break;
                                }
                                case 8: {
                                    JSONArray washCarData = featuredObj.optJSONArray("data");
                                    if (washCarData != null) {
                                        featured.data = new NetTodayTheme();
                                        for (int a = 0; a < washCarData.length(); a++) {
                                            JSONObject washCarSales = washCarData.optJSONObject(a);
                                            NetTodayTheme netWashCarSales = new NetTodayTheme();
                                            netWashCarSales.url = washCarSales.optString("url");
                                            netWashCarSales.coverUrl = washCarSales.optString("cover");
                                            // Only url and cover are read for this type, with
                                            // NetTodayTheme reused as the holder.
                                            featured.data = netWashCarSales;
                                        }
                                    }
                                    break;
                                }
                                case 9: {
                                    JSONArray joinTitle = featuredObj.optJSONArray("data");
                                    if (joinTitle != null) {
                                        featured.data = new NetTitle();
                                        for (int a = 0; a < joinTitle.length(); a++) {
                                            JSONObject joinTitleDetail = joinTitle.optJSONObject(a);
                                            NetTitle netJoinTitle = new NetTitle();
                                            // Title sections carry just a title string, stored
                                            // through NetTitle's setter; types 9 and 11 are read
                                            // the same way.
                                            netJoinTitle.setTitle(joinTitleDetail.optString("title"));
                                            featured.data = netJoinTitle;
                                        }
                                    }
                                    break;
                                }
                                case 10: {
                                    JSONArray joinSpot = featuredObj.optJSONArray("data");
                                    if (joinSpot != null) {
                                        featured.data = new NetSpot();
                                        for (int a = 0; a < joinSpot.length(); a++) {
                                            JSONObject joinSpotDetail = joinSpot.optJSONObject(a);
                                            NetSpot netJoinSpot = new NetSpot();
                                            netJoinSpot.setCoverImage(joinSpotDetail.optString("cover_image"));
                                            netJoinSpot.setShareUrl(joinSpotDetail.optString("share_url"));
                                            netJoinSpot.setSpotId(joinSpotDetail.optLong("spot_id"));
                                            netJoinSpot.setText(joinSpotDetail.optString("text"));
                                            netJoinSpot.setIndexTitle(joinSpotDetail.optString("index_title"));
                                            netJoinSpot.setIndexCover(joinSpotDetail.optString("index_cover"));
                                            netJoinSpot.setLocationAlias(joinSpotDetail.optString("location_alias"));
                                            // region is optional; when present, its primary and
                                            // secondary names go into a SpotCenterBean attached to
                                            // the spot.
                                            JSONObject region = joinSpotDetail.optJSONObject("region");
                                            if (region != null) {
                                                SpotCenterBean bean = new SpotCenterBean();
                                                bean.setCenterArea(region.optString("primary"));
                                                bean.setSecondary(region.optString("secondary"));
                                                netJoinSpot.setSpotCenterBean(bean);
                                            }
                                            // The user is passed as an object to parseUserObject,
                                            // while the poi goes to parsePoiSimple as the JSON
                                            // text optString gives for a nested object; a missing
                                            // poi gives empty text and so a blank NetPoi.
                                            netJoinSpot.setNetUser(BeanFactory.parseUserObject(joinSpotDetail
                                                    .optJSONObject("user")));
                                            netJoinSpot.setSpotPoiBean(BeanFactory.parsePoiSimple(joinSpotDetail
                                                    .optString("poi")));
                                            featured.data = netJoinSpot;
                                        }
                                    }
                                    break;
                                }
                                case 11: {
                                    JSONArray hotTitle = featuredObj.optJSONArray("data");
                                    if (hotTitle != null) {
                                        featured.data = new NetTitle();
                                        for (int a = 0; a < hotTitle.length(); a++) {
                                            JSONObject hotTitleDetail = hotTitle.optJSONObject(a);
                                            NetTitle netHotTitle = new NetTitle();
                                            netHotTitle.setTitle(hotTitleDetail.optString("title"));
                                            featured.data = netHotTitle;
                                        }
                                    }
                                    break;
                                }
                                case 12: {
                                    JSONArray hotTrip = featuredObj.optJSONArray("data");
                                    if (hotTrip != null) {
                                        featured.data = new NetTrip();
                                        int tripsLength = hotTrip.length();
                                        for (int l = 0; l < tripsLength; l++) {
                                            JSONObject tripObj = hotTrip.optJSONObject(l);
                                            // Hot trips are read exactly as featured trips are in
                                            // case 4.
                                            NetTrip trip = parseTripObject(tripObj);
                                            featured.data = trip;
                                        }
                                    }
                                    break;
                                }
                                // Unknown types leave data null, yet the element is still added
                                // below with its type.
                                default:
                                    break;
                            }
                            // Every element is added, so the list keeps the server's order and
                            // length even for entries whose data stayed null.
                            featuredAll.netFeatured.add(featured);
                        }
                    }
                }
            } else { // 请求失败
                object.optString("message");
            }
        } catch (JSONException e) {
            // On a JSON error the method still returns featuredAll holding whatever was filled
            // before the failing step.
            e.printStackTrace();
        }
        return featuredAll;
    }

    /**
     * 解析行程Object
     */
    private static NetTrip parseTripObject(JSONObject tripObj) {
        // Reads one trip object the caller already parsed; parseFeaturedAll and parseHotTrips use
        // it. Keys absent from the object leave opt* defaults: 0, empty text or false.
        NetTrip trip = new NetTrip();
        trip.id = tripObj.optLong("id");
        trip.name = tripObj.optString("name");
        trip.coverImage = tripObj.optString("cover_image");
        trip.description = tripObj.optString("description");
        trip.dateAdded = Utility.toMillis(tripObj.optDouble("date_added"));
        trip.dayCount = tripObj.optInt("day_count");
        trip.viewCount = tripObj.optString("view_count");
        // The -1 fallback marks a missing completion time: -1 is stored unconverted so callers can
        // test for it, while a real value goes through Utility.toMillis. last_modified below
        // follows the same rule.
        double dateComplete = tripObj.optDouble("date_complete", -1);
        trip.dateComplete = (dateComplete == -1) ? -1 : Utility
                .toMillis(dateComplete);
        double lastModified = tripObj.optDouble("last_modified", -1);
        trip.lastModified = (lastModified == -1) ? -1 : Utility
                .toMillis(lastModified);
        trip.recommendations = tripObj.optInt("recommendations");
        trip.comments = tripObj.optInt("comments");
        trip.mileage = tripObj.optDouble("mileage");
        trip.device = tripObj.optInt("device");
        trip.country = tripObj.optString("country");
        trip.province = tripObj.optString("province");
        trip.city = tripObj.optString("city");
        trip.wifiSync = tripObj.optBoolean("wifi_sync");
        trip.popularPlaceStr = tripObj.optString("popular_place_str");
        trip.isFeaturedTrip = tripObj.optBoolean("is_featured_trip");
        trip.indexTitle = tripObj.optString("index_title");
        trip.spot_count = tripObj.optString("spot_count");

        JSONObject startPoint = tripObj.optJSONObject("start_point");
        if (startPoint != null) {
            // 2000 is the fallback for a missing coordinate, the same value getBoundaryTracks
            // treats as an unknown position; without start_point the two fields keep NetTrip's
            // defaults.
            trip.startLatitude = startPoint.optDouble("latitude", 2000d);
            trip.startLongitude = startPoint.optDouble("longitude", 2000d);
        }
        // The user is only attached when the trip has a user object, so netUser stays at NetTrip's
        // default otherwise; only id, name and two avatar sizes are read.
        NetUser netUser = new NetUser();
        JSONObject user = tripObj.optJSONObject("user");
        if (user != null) {
            netUser.id = user.optLong("id");
            netUser.name = user.optString("name");
            netUser.avatarSmall = user.optString("avatar_s");
            netUser.avatarNorm = user.optString("avatar_m");
            trip.netUser = netUser;
        }
        return trip;
    }

    /**
     * The spot of a spot answer and its trip, as {SpotList, TripNew}; null when the answer holds
     * no spot.
     */
    public static Object[] parseSpotListAndTrip(String data) {
        OneSpot oneSpot = parseOneSpot(data);
        // parseOneSpot gives null for empty text or JSON it cannot parse, and a OneSpot without a
        // spot list when status is not 0 or data.spot is missing; all of these end here as null.
        if (oneSpot == null || oneSpot.getSpotList() == null) {
            return null;
        }
        // The trip is whatever TripNew built from data.trip's text, which is empty text when the
        // answer has no trip.
        return new Object[]{oneSpot.getSpotList(), oneSpot.getTripNew()};
    }

    /**
     * Reads a single spot answer {status, message, data: {spot, trip}} into a OneSpot that also
     * carries the status and message. Empty text gives null; otherwise a OneSpot is built even for
     * a non-zero status, so callers can read its error code and message, with spot, comments and
     * trip left null.
     */
    public static final OneSpot parseOneSpot(String oneSpotString) {
        OneSpot oneSpot = null;
        try {
            if (!TextUtils.isEmpty(oneSpotString)) {
                JSONObject obj = new JSONObject(oneSpotString);
                // status 0 is success; any other value leaves data unread and takes message
                // instead.
                int errorCode = obj.optInt("status");
                String errorMsg = "";
                SpotList spot = null;
                SpotCommentList commentListLatest = null;
                TripNew trip = null;
                if (errorCode == 0) {
                    JSONObject dataObj = obj.optJSONObject("data");
                    if (dataObj != null) {
                        JSONObject spotTee = dataObj.optJSONObject("spot");
                        if (spotTee != null) {
                            // SpotList reads its own fields from the spot object; this method only
                            // adds the comment list and the trip around it.
                            spot = new SpotList(spotTee);
                            // The spot names its counts comments_count and recommendations_count,
                            // but parseSpotCommentList reads comment_count and
                            // recommendation_count, so a new object is built under those names and
                            // handed over as text.
                            JSONObject o = new JSONObject();
                            o.put("comment_count",
                                    spotTee.optInt("comments_count"));
                            o.put("recommendation_count",
                                    spotTee.optInt("recommendations_count"));
                            // org.json's put with a null value removes the key, so a spot without
                            // comments or recommendations arrays leaves them out and
                            // parseSpotCommentList skips those lists.
                            o.put("comments", spotTee.optJSONArray("comments"));
                            o.put("recommendations",
                                    spotTee.optJSONArray("recommendations"));
                            commentListLatest = BeanFactory
                                    .parseSpotCommentList(o.toString());
                        }

                        // optString gives empty text when trip is missing and the object's JSON
                        // text when present; TripNew is built from either.
                        String tripJson = dataObj.optString("trip");
                        trip = new TripNew(tripJson);
                    }
                } else {
                    errorMsg = obj.optString("message");
                }
                oneSpot = new OneSpot();
                oneSpot.setTripNew(trip);
                oneSpot.setSpotList(spot);
                oneSpot.setErrorCode(errorCode);
                oneSpot.setErrorMessage(errorMsg);
                oneSpot.setSpotCommentList(commentListLatest);
            }
        } catch (JSONException e) {
            // A JSON error here, before the OneSpot is built, makes the method return null.
            e.printStackTrace();
        }
        return oneSpot;
    }

    /**
     * Reads {comment_count, recommendation_count, comments: [{comment, user, id, date_added}],
     * recommendations: [{name, id, avatar_m}]} into a SpotCommentList. Each list is only set when
     * its array exists, so a missing array leaves the bean's own default; empty or malformed text
     * returns the bean with nothing set.
     */
    public static final SpotCommentList parseSpotCommentList(String data) {
        SpotCommentList commentListLatest = new SpotCommentList();
        List<SpotCommentBean> latestList = new ArrayList<SpotCommentBean>();
        List<SpotComment> spotLikes = new ArrayList<SpotComment>();
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                commentListLatest.setCommentCount(object
                        .optInt("comment_count"));
                commentListLatest.setLikeCount(object
                        .optInt("recommendation_count"));
                JSONArray array = object.optJSONArray("comments");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        SpotCommentBean commentBean = new SpotCommentBean();
                        JSONObject commentBeanObj = array.optJSONObject(i);
                        commentBean.setContent(commentBeanObj
                                .optString("comment"));
                        // A nested user object comes back from optString as JSON text, which
                        // parseUser reads; a missing user gives empty text and the comment is left
                        // without a user.
                        String commentUser = commentBeanObj.optString("user");
                        if (!TextUtils.isEmpty(commentUser)) {
                            commentBean.setNetUser(BeanFactory
                                    .parseUser(commentUser));
                        }
                        commentBean.setId(commentBeanObj.optString("id"));
                        // The time is stored as the decimal text of Utility.toMillis's result
                        // rather than as a number.
                        commentBean
                                .setTime(String.valueOf(Utility
                                        .toMillis(commentBeanObj.optDouble("date_added"))));
                        latestList.add(commentBean);
                    }
                    commentListLatest.setComments(latestList);
                }

                JSONArray likeArray = object.optJSONArray("recommendations");
                if (likeArray != null) {
                    for (int i = 0; i < likeArray.length(); i++) {
                        SpotComment spotLike = new SpotComment();
                        JSONObject likeObj = likeArray.optJSONObject(i);
                        spotLike.setName(likeObj.optString("name"));
                        spotLike.setId(likeObj.optLong("id"));
                        spotLike.setAvatarUrl(likeObj.optString("avatar_m"));
                        spotLikes.add(spotLike);
                    }
                    commentListLatest.setSpotLikes(spotLikes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentListLatest;
    }

    /**
     * 解析 Spot Comment Bean
     */
    public static final SpotCommentBean parseSpotCommentBean(String data) {
        // Created first, so empty or malformed text yields a bean with no content or id rather
        // than null.
        SpotCommentBean commBean = new SpotCommentBean();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                // This shape names the text content, unlike the comment key read for list entries
                // in parseSpotCommentList.
                commBean.setContent(object.optString("content"));
                commBean.setId(object.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return commBean;
    }

    /**
     * 解析Spot
     */
    public static final NetSpot parseSpot(String data) {
        // Never returns null: empty or malformed text yields a NetSpot with nothing set.
        // parseMessage uses it for a notification's spot.
        NetSpot netSpot = new NetSpot();
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                netSpot.setCoverImage(object.optString("cover_image"));
                netSpot.setShareUrl(object.optString("share_url"));
                netSpot.setSpotId(object.optLong("spot_id"));
                netSpot.setText(object.optString("text"));
                netSpot.setIndexTitle(object.optString("index_title"));
                netSpot.setIndexCover(object.optString("index_cover"));
                netSpot.setLocationAlias(object.optString("location_alias"));
                // region is optional; its primary and secondary names become a SpotCenterBean, as
                // in case 10 of parseFeaturedAll.
                JSONObject region = object.optJSONObject("region");
                if (region != null) {
                    SpotCenterBean bean = new SpotCenterBean();
                    bean.setCenterArea(region.optString("primary"));
                    bean.setSecondary(region.optString("secondary"));
                    netSpot.setSpotCenterBean(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netSpot;
    }

    /**
     * Reads a user's trip list from {trips: {data: [...]}}, filling more fields than
     * parseTripObject: three cover sizes, privacy, version, the default flag, last-modified text
     * and display counts. It returns null when the answer has no trips object, an empty list when
     * the text is not JSON, and the trips read so far if a later step fails.
     */
    public static final List<NetTrip> parseTripList(String data) {
        List<NetTrip> NetTrips = new ArrayList<NetTrip>();

        try {
            JSONObject object = new JSONObject(data);
            JSONObject tripsObj = object.optJSONObject("trips");

            // null here, rather than an empty list, tells the caller the answer had no trips
            // section at all.
            if (null == tripsObj) {
                return null;
            }

            JSONArray array = tripsObj.optJSONArray("data");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    if (obj != null) {
                        NetTrip trip = new NetTrip();
                        trip.id = obj.optLong("id");
                        trip.name = obj.optString("name");
                        // The three cover keys map to three fields: cover_image_default to
                        // coverImage, cover_image_w640 to coverImage640 and cover_image to
                        // recommendCover.
                        trip.coverImage = obj.optString("cover_image_default");
                        trip.coverImage640 = obj
                                .optString("cover_image_w640");
                        trip.recommendCover = obj.optString("cover_image");
                        trip.description = obj.optString("description");
                        trip.dateAdded = Utility.toMillis(obj.optDouble("date_added"));
                        trip.dayCount = obj.optInt("day_count");
                        trip.viewCount = obj.optString("view_count");
                        // -1 marks a missing completion or modification time and is stored
                        // unconverted; real values go through Utility.toMillis.
                        double optDouble = obj.optDouble("date_complete", -1);
                        trip.dateComplete = (optDouble == -1) ? -1
                                : Utility.toMillis(optDouble);
                        optDouble = obj.optDouble("last_modified", -1);
                        trip.lastModified = (optDouble == -1) ? -1 : Utility
                                .toMillis(optDouble);
                        trip.recommendations = obj.optInt("recommendations");
                        trip.comments = obj.optInt("comments");
                        trip.mileage = obj.optDouble("mileage");
                        trip.device = obj.optInt("device");
                        trip.country = obj.optString("country");
                        trip.province = obj.optString("province");
                        trip.privacySettings = obj.optInt("privacy");
                        trip.city = obj.optString("city");
                        trip.wifiSync = obj.optBoolean("wifi_sync");
                        trip.popularPlaceStr = obj
                                .optString("popular_place_str");
                        trip.isFeaturedTrip = obj
                                .optBoolean("is_featured_trip");
                        trip.version = obj.optInt("version");
                        trip.isDefault = obj.optBoolean("default");
                        trip.last_modified_format = obj
                                .optBoolean("last_modified_format");
                        trip.last_modified_text = obj
                                .optString("last_modified_text");
                        JSONObject position = obj.optJSONObject("start_point");
                        // A missing latitude or longitude inside start_point becomes 2000; without
                        // start_point the fields keep NetTrip's defaults.
                        if (null != position) {
                            trip.startLatitude = position.optDouble("latitude",
                                    2000D);
                            trip.startLongitude = position.optDouble(
                                    "longitude", 2000D);
                        }

                        NetUser user = new NetUser();
                        JSONObject userObj = obj.optJSONObject("user");
                        if (userObj != null) {
                            user.id = userObj.optLong("id");
                            user.name = userObj.optString("name");
                            user.avatarSmall = userObj.optString("avatar_s");
                            user.avatarNorm = userObj.optString("avatar_m");
                            trip.netUser = user;
                        }
                        // These display counts are kept as text; recommendations is read twice, as
                        // a number into recommendations above and as text into collection here.
                        trip.isHotTrip = obj.optBoolean("is_hot_trip");
                        trip.likeCount = obj.optString("liked_count");
                        trip.commentCount = obj.optString("total_comments_count");
                        trip.collection = obj.optString("recommendations");
                        trip.viewCount = obj.optString("view_count");
                        trip.wayPoint = obj.optInt("waypoints");
                        trip.spot_count = obj.optString("spot_count");
                        NetTrips.add(trip);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetTrips;
    }

    /**
     * Reads a trip's full way point answer: trip fields, covered countries, cities, per-day way
     * points, the author, point-of-interest counts and an optional top ad. Each day keeps only way
     * points with text or a photo, and trackCount sums those kept over all days. A JSON error ends
     * the parse silently and returns what was filled before it.
     */
    public static final NetWayPoints parseWayPoints(String data) {

        NetWayPoints netWayPoints = new NetWayPoints();

        try {
            JSONObject object = new JSONObject(data);
            netWayPoints.waypoints = object.optInt("waypoints");
            netWayPoints.wifiSync = object.optBoolean("wifi_sync");
            netWayPoints.id = object.optLong("id");
            netWayPoints.city = object.optString("city");
            netWayPoints.privacy = object.optInt("privacy");
            netWayPoints.dayCount = object.optInt("day_count");
            netWayPoints.comments = object.optLong("comment_count", 0);
            netWayPoints.cover = object.optString("cover_image");
            netWayPoints.recommendations = object.optInt("recommendations");

            JSONArray coveredCountries = object
                    .optJSONArray("covered_countries");
            netWayPoints.netPassport = new ArrayList<NetPassport>();
            // Each covered country arrives as an object, read back as its JSON text and given to
            // parsePassport.
            for (int i = 0; i < coveredCountries.length(); i++) {
                String passportString = coveredCountries.optString(i);
                netWayPoints.netPassport.add(parsePassport(passportString));
            }

            netWayPoints.recommended = object.optBoolean("recommended");
            netWayPoints.province = object.optString("province");
            netWayPoints.mileage = object.optDouble("mileage");
            netWayPoints.description = object.optString("description");
            // last_modified and date_added are converted inline by multiplying by 1000 and
            // truncating, e.g. 1400000000.25 becomes 1400000000250; a missing value is NaN, which
            // casts to 0.
            netWayPoints.lastModified = (long) (object
                    .optDouble("last_modified") * 1000);
            // Unlike last_modified, date_complete keeps -1 for a missing value and otherwise goes
            // through Utility.toMillis.
            double optDouble = object.optDouble("date_complete", -1);
            netWayPoints.dateComplete = (optDouble == -1) ? -1 : Utility
                    .toMillis(optDouble);
            netWayPoints.dateAdded = (long) (object.optDouble("date_added") * 1000);
            netWayPoints.tripName = object.optString("name");
            netWayPoints.device = object.optInt("device");
            netWayPoints.country = object.optString("country");
            netWayPoints.trackpointsImage = object.optString("trackpoints_thumbnail_image");

            // cities becomes a plain String array in server order.
            JSONArray citys = object.optJSONArray("cities");
            int cityCount = citys.length();
            netWayPoints.cities = new String[cityCount];
            for (int i = 0; i < cityCount; i++) {
                netWayPoints.cities[i] = citys.optString(i);
            }

            netWayPoints.days = new ArrayList<NetDay>();
            JSONArray days = object.optJSONArray("days");
            // trackCount starts at 0 and grows by each day's kept way points below, so it counts
            // only way points that have text or a photo.
            netWayPoints.trackCount = 0;
            int dayCount = days.length();
            for (int i = 0; i < dayCount; i++) {
                JSONObject day = days.optJSONObject(i);

                NetDay netDay = new NetDay();
                netDay.date = day.optString("date");
                netDay.day = day.optInt("day");

                JSONArray wayPointsArray = day.optJSONArray("waypoints");
                int wapCount = wayPointsArray.length();
                netDay.tracks = new ArrayList<NetTrack>();

                for (int j = 0; j < wapCount; j++) {
                    JSONObject wayPointsObject = wayPointsArray.optJSONObject(j);

                    NetTrack netTrack = new NetTrack();
                    netTrack.province = wayPointsObject.optString("province");
                    netTrack.city = wayPointsObject.optString("city");
                    netTrack.photoSmall = wayPointsObject.optString("photo_s");
                    netTrack.privacy = wayPointsObject.optInt("privacy");
                    netTrack.track = wayPointsObject.optBoolean("track");
                    netTrack.photo = wayPointsObject.optString("photo");
                    netTrack.comments = wayPointsObject.optInt("comments");
                    netTrack.recommended = wayPointsObject
                            .optBoolean("recommended");
                    netTrack.text = wayPointsObject.optString("text");
                    netTrack.localTime = wayPointsObject
                            .optString("local_time");
                    netTrack.recommendations = wayPointsObject
                            .optInt("recommendations");
                    netTrack.device = wayPointsObject.optInt("device");
                    netTrack.dateAdded = (long) (wayPointsObject
                            .optDouble("date_added") * 1000);
                    netTrack.country = wayPointsObject.optString("country");
                    netTrack.tripId = wayPointsObject.optLong("trip_id");
                    netTrack.id = wayPointsObject.optLong("id");
                    netTrack.shared = wayPointsObject.optInt("shared");
                    netTrack.model = wayPointsObject.optString("model");
                    netTrack.timeZone = wayPointsObject.optString("timezone");

                    String poiStr = wayPointsObject.optString("poi");
                    // A hotel booking takes precedence over the poi: the booking's inner hotel
                    // object is read by parsePoiSimple, and the booking's own currency and fee are
                    // copied onto that poi.
                    JSONObject hotelObject = wayPointsObject.optJSONObject("hotel");
                    if (hotelObject != null) {
                       String hotelStr = hotelObject.optString("hotel");
                       NetPoi netPoi = parsePoiSimple(hotelStr);
                       netPoi.currency = hotelObject.optString("currency");
                       netPoi.fee = hotelObject.optString("fee");
                       netTrack.netpoi = netPoi;
                    } else if (poiStr != null && !poiStr.equals("null")) {
                        netTrack.netpoi = parsePoiSimple(poiStr);
                    } else {
                        netTrack.netpoi = null;
                    }
                    // When photo_info is absent, optJSONObject returns null and the call on it
                    // throws; the catch logs it and the way point keeps its default width and
                    // height instead of being lost.
                    try {
                        JSONObject photoInfo = wayPointsObject
                                .optJSONObject("photo_info");
                        netTrack.photoHeight = photoInfo.optInt("h");
                        netTrack.photoWidth = photoInfo.optInt("w");
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    try {
                        JSONObject location = wayPointsObject
                                .optJSONObject("location");
                        // Two coordinate pairs are read: latitude and longitude into the mars
                        // fields, lat and lng into the plain ones, each guarded like photo_info
                        // above.
                        netTrack.marsLatitude = location.optDouble("latitude");
                        netTrack.marsLongitude = location.optDouble("longitude");
                        netTrack.latitude = location.optDouble("lat");
                        netTrack.longitude = location.optDouble("lng");
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                    // Way points with neither text nor photo are not added; e.g. a day with five
                    // way points of which two lack both keeps three, and trackCount grows by
                    // three.
                    if (!TextUtils.isEmpty(netTrack.text)
                            || !TextUtils.isEmpty(netTrack.photo)) {
                        netDay.tracks.add(netTrack);
                    }
                }
                netWayPoints.trackCount += netDay.tracks.size();
                netWayPoints.days.add(netDay);
            }

            // The author arrives as JSON text from optString and is read by parseUser.
            netWayPoints.user = parseUser(object.optString("user"));
            
            // poi_infos_count is optional; without it the call on null throws, the catch logs it,
            // and the five counts keep their defaults.
            try {
                JSONObject picksInfo = object.optJSONObject("poi_infos_count");
                netWayPoints.flightCount = picksInfo.optInt("flight");
                netWayPoints.mallCount = picksInfo.optInt("mall");
                netWayPoints.hotelCount = picksInfo.optInt("hotel");
                netWayPoints.sightsCount = picksInfo.optInt("sights");
                netWayPoints.restaurantCount = picksInfo.optInt("restaurant");
            } catch (Exception e) {
                Logger.e(e);
            }

            // The top ad is optional, and netAd stays unset without it.
            JSONObject adObj = object.optJSONObject("top_ad");
            if (adObj != null) {
                netWayPoints.netAd = new NetAd();
                netWayPoints.netAd.htmlUrl = adObj.optString("html_url");
                netWayPoints.netAd.imageUrl = adObj.optString("image_url");
            }

        } catch (JSONException e) {
        }

        return netWayPoints;
    }

    /**
     * Reads only the countries and cities lists into a NetWayPoints, countries through
     * parsePassport as in parseWayPoints; a JSON error returns the lists read so far.
     */
    public static final NetWayPoints parseCountriesAndCities(String data) {
        NetWayPoints netWayPoints = new NetWayPoints();
        try {
            JSONObject object = new JSONObject(data);

            JSONArray coveredCountries = object.optJSONArray("countries");
            netWayPoints.netPassport = new ArrayList<NetPassport>();
            for (int i = 0; i < coveredCountries.length(); i++) {
                String passportString = coveredCountries.optString(i);
                netWayPoints.netPassport.add(parsePassport(passportString));
            }

            JSONArray citys = object.optJSONArray("cities");
            int cityCount = citys.length();
            netWayPoints.cities = new String[cityCount];
            for (int i = 0; i < cityCount; i++) {
                netWayPoints.cities[i] = citys.optString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netWayPoints;
    }

    /**
     * Reads a user from JSON text, adding the large avatar, cover, level and title to the fields
     * parseUserObject reads. It returns null only when the text is not a JSON object, which
     * callers such as parseUsersPage check for.
     */
    public static final NetUser parseUser(String data) {
        NetUser netUser = null;
        try {
            JSONObject object = new JSONObject(data);
            netUser = new NetUser();
            netUser.id = object.optLong("id");
            netUser.name = object.optString("name");
            netUser.bio = object.optString("bio");

            // has keeps userDesc at NetUser's default when the key is missing, rather than the
            // empty text optString would give.
            if (object.has("user_desc")) {
                netUser.userDesc = object.optString("user_desc");
            }
            netUser.avatarSmall = object.optString("avatar_s");
            netUser.avatarNorm = object.optString("avatar_m");
            netUser.avatarLarger = object.optString("avatar_l");
            netUser.relationship = object.optInt("relationship");
            netUser.cover = object.optString("cover");
            
            // The level value sits two levels down, in experience.level_info.value; either object
            // missing leaves lv unset.
            JSONObject experienceObj = object.optJSONObject("experience");
            if (experienceObj != null) {
                JSONObject lvInfo = experienceObj.optJSONObject("level_info");
                if (lvInfo != null) {
                    netUser.lv = lvInfo.optString("value");
                }
            }
            
            JSONObject title = object.optJSONObject("title");
            if (title != null) {
                // verified is compared as text, so both the JSON boolean true and the string
                // "true" set isV, and any other value clears it.
                netUser.isV = "true".equals(title.optString("verified"));
                netUser.lvName = title.optString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netUser;
    }

    /**
     * Reads compact track point rows {trackpoints: [[id, mars longitude, mars latitude, longitude,
     * latitude, text, photo, date_added], ...]} into NetPoints. The first seven columns are read
     * strictly, so a short or malformed row ends the parse and the points before it are returned.
     */
    public static final List<NetPoint> parseTrackPoints(String data) {
        List<NetPoint> netPoints = new ArrayList<NetPoint>();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("trackpoints");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONArray childArray = array.getJSONArray(i);
                NetPoint point = new NetPoint();
                point.id = childArray.getLong(0);
                point.marsLongtitude = childArray.getDouble(1);
                point.marsLatitude = childArray.getDouble(2);
                point.longtitude = childArray.getDouble(3);
                point.latitude = childArray.getDouble(4);
                point.text = childArray.getString(5);
                point.photo = childArray.getString(6);
                // The time column is optional: it is multiplied by 1000 and truncated, and a
                // missing value is NaN, which casts to 0.
                point.dateAdded = (long) (childArray.optDouble(7) * 1000);
                netPoints.add(point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPoints;
    }

    /**
     * Reads the same row layout as parseTrackPoints into Track objects, taking column 7 as a long
     * time as it stands and column 8 as the point's poi category. When extremes is non-null, it
     * appends four tracks by mars coordinates: largest latitude, smallest latitude, smallest
     * longitude and largest longitude. It returns null when the text is not JSON or has no
     * trackpoints array.
     */
    public static final List<Track> parseTrackPointsWithExtremes(String data,
            List<Track> extremes) {
        List<Track> tracks = null;
        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("trackpoints");

            // Sized to the row count, since every row becomes exactly one track.
            tracks = new ArrayList<Track>(array.length()); // 分配空间

            int length = array.length();
            Logger.e("haha count = " + length);
            Track min_lng = null;
            Track max_lng = null;
            Track min_lat = null;
            Track max_lat = null;

            for (int i = 0; i < length; i++) {
                JSONArray childArray = array.getJSONArray(i);
                Track point = new Track();
                // tag records the row index so each track can be matched back to its position in
                // the answer.
                point.tag = i;
                point.netTrackId = childArray.getLong(0);
                point.marsLongitude = childArray.getDouble(1);
                point.marsLatitude = childArray.getDouble(2);
                point.earthLongitude = childArray.getDouble(3);
                point.earthLatitude = childArray.getDouble(4);
                point.notes = childArray.getString(5);
                point.photo = childArray.getString(6);
                // Points with a text or a photo are the way points (type 1), the rest the route.
                point.type = point.notes.isEmpty() && point.photo.isEmpty() ? 0 : 1;
                // Unlike parseTrackPoints, the time column is taken as a long without scaling.
                point.time = childArray.getLong(7);
                NetPoi poi = new NetPoi();
                poi.category = childArray.getInt(8);
                point.netPoi = poi;
                tracks.add(point);
                // The extremes are only tracked when the caller passed a list to receive them.
                if (extremes != null && extremes != null) {
                    // The first row seeds all four extremes, and the strict comparisons below keep
                    // the earliest row on ties. E.g. rows at (lat 30, lng 120), (31, 119) and (29,
                    // 121) give max latitude row 2, min latitude row 3, min longitude row 2 and
                    // max longitude row 3, so one track can fill two slots.
                    if (i == 0) {
                        min_lat = point;
                        max_lat = point;
                        min_lng = point;
                        max_lng = point;
                    } else {
                        if (point.marsLongitude > max_lng.marsLongitude) {
                            max_lng = point; // 东
                        }
                        if (point.marsLongitude < min_lng.marsLongitude) {
                            min_lng = point; // 西
                        }
                        if (point.marsLatitude > max_lat.marsLatitude) {
                            max_lat = point; // 北
                        }
                        if (point.marsLatitude < min_lat.marsLatitude) {
                            min_lat = point; // 南
                        }
                    }
                }
            }

            // These are appended only after every row parsed: a failing row skips this step,
            // leaving the caller's list untouched while tracks holds the rows before it.
            if (extremes != null && extremes != null && length > 0) {
                extremes.add(max_lat);
                extremes.add(min_lat);
                extremes.add(min_lng);
                extremes.add(max_lng);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tracks;
    }

    /**
     * Finds the same four extremes as parseTrackPointsWithExtremes for tracks already in memory,
     * in the order largest latitude, smallest latitude, smallest longitude, largest longitude,
     * compared on mars coordinates. It writes each input track's index into its tag, and the
     * returned tracks are new copies holding only the four coordinates, not the caller's objects.
     * Empty input gives an empty list.
     */
    public static final List<Track> findTrackExtremes(List<Track> tracks) {
        List<Track> extremes = new ArrayList<Track>();
        final int length = tracks.size();

        Track min_lng = null;
        Track max_lng = null;
        Track min_lat = null;
        Track max_lat = null;

        for (int i = 0; i < length; i++) {
            tracks.get(i).tag = i;
            // A copy is made per track, so the extremes share no state with the list passed in and
            // carry no id, text or time.
            Track point = new Track();
            point.marsLongitude = tracks.get(i).marsLongitude;
            point.marsLatitude = tracks.get(i).marsLatitude;
            point.earthLongitude = tracks.get(i).earthLongitude;
            point.earthLatitude = tracks.get(i).earthLatitude;

            if (i == 0) {
                min_lat = point;
                max_lat = point;
                min_lng = point;
                max_lng = point;
            } else {
                if (point.marsLongitude > max_lng.marsLongitude) {
                    max_lng = point; // 东
                }
                if (point.marsLongitude < min_lng.marsLongitude) {
                    min_lng = point; // 西
                }
                if (point.marsLatitude > max_lat.marsLatitude) {
                    max_lat = point; // 北
                }
                if (point.marsLatitude < min_lat.marsLatitude) {
                    min_lat = point; // 南
                }

            }

        }

        // With no tracks the four slots stay null, so nothing is added.
        if (length > 0) {
            extremes.add(max_lat);
            extremes.add(min_lat);
            extremes.add(min_lng);
            extremes.add(max_lng);
        }

        return extremes;
    }

    /**
     * Reads a user from an object the caller already holds: id, name, two avatar sizes, bio,
     * description and relationship, without the level, title and cover parseUser adds. A non-null
     * object always gives a NetUser, with a missing key leaving its default.
     */
    public static final NetUser parseUserObject(JSONObject object)
            throws JSONException {
        NetUser netUser = new NetUser();
        netUser.id = object.optLong("id");
        netUser.name = object.optString("name");
        netUser.avatarSmall = object.optString("avatar_s");
        netUser.avatarNorm = object.optString("avatar_m");
        netUser.bio = object.optString("bio");
        // has keeps userDesc at its default when the key is missing, as in parseUser.
        if (object.has("user_desc")) {
            netUser.userDesc = object.optString("user_desc");
        }
        netUser.relationship = object.optInt("relationship");
        return netUser;
    }

    /**
     * Reads a trip's comments and likers {comment_count, recommender_count, recommended, owner,
     * comments, recommenders} into one NetCommentAndLike; comment authors and likers are read by
     * parseUserObject, and each list is stored only after its loop finishes.
     */
    public static final NetCommentAndLike parseCommentAndLike(String data) {
        NetCommentAndLike commentAndLike = new NetCommentAndLike();
        try {
            ArrayList<NetComment> commentList = new ArrayList<NetComment>();
            JSONObject object = new JSONObject(data);
            commentAndLike.commentCount = object.optInt("comment_count");
            commentAndLike.likeCount = object.optInt("recommender_count");
            commentAndLike.liked = object.optBoolean("recommended");
            JSONObject owner = object.optJSONObject("owner");
            if (owner != null) {
                commentAndLike.ownerId = owner.optLong("id");
            }
            JSONArray comments = object.optJSONArray("comments");
            if (comments != null) {
                int length = comments.length();
                for (int i = 0; i < length; i++) {
                    JSONObject commentObject = comments.optJSONObject(i);
                    NetComment comment = new NetComment();
                    comment.comment = commentObject.optString("comment");
                    // getDouble throws when a comment lacks date_added; the catch then returns
                    // with comments and likeUsers unset, because both lists are stored only after
                    // their loops.
                    comment.dateAdded = Utility.toMillis(commentObject
                            .getDouble("date_added"));
                    comment.device = commentObject.optInt("device");
                    comment.id = commentObject.optLong("id");
                    comment.user = parseUserObject(commentObject
                            .optJSONObject("user"));
                    commentList.add(comment);
                }
            }
            commentAndLike.comments = commentList;

            JSONArray recommenders = object.optJSONArray("recommenders");
            List<NetUser> userList = new ArrayList<NetUser>();
            if (recommenders != null) {
                int length = recommenders.length();
                for (int i = 0; i < length; i++) {
                    NetUser user = parseUserObject(recommenders
                            .optJSONObject(i));
                    userList.add(user);
                }
            }
            commentAndLike.likeUsers = userList;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return commentAndLike;
    }

    /**
     * Reads which social networks a user syncs to; the key qq sets qzone. Empty text gives null,
     * while malformed text gives a bean with every flag false.
     */
    public static final NetSNSSync parseSnsSync(String data) {
        NetSNSSync snsSync = new NetSNSSync();
        if (TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject object = new JSONObject(data);
            snsSync.renren = object.optBoolean("renren");
            snsSync.douban = object.optBoolean("douban");
            snsSync.sina = object.optBoolean("sina");
            snsSync.qzone = object.optBoolean("qq");
            snsSync.wechat = object.optBoolean("wechat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return snsSync;
    }

    /**
     * Reads one trip from JSON text with the fields used across trip lists, messages and search:
     * counts, places, cities, start point and display counts. Empty text gives null; malformed
     * text gives an empty NetTrip, and a later failure returns what was filled.
     */
    public static final NetTrip parseTrip(String data) {
        NetTrip netTrip = new NetTrip();
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject object = new JSONObject(data);
            netTrip.id = object.optLong("id");
            netTrip.name = object.optString("name");
            netTrip.coverImage = object.optString("cover_image");
            netTrip.coverImage640 = object.optString("cover_image_w640");
            netTrip.description = object.optString("description");
            netTrip.dateAdded = Utility.toMillis(object.optDouble("date_added"));
            netTrip.dayCount = object.optInt("day_count");

            double dateComplete = object.optDouble("date_complete", -1);
            netTrip.dateComplete = (dateComplete == -1) ? -1 : Utility
                    .toMillis(dateComplete);

            netTrip.lastDay = object.optString("last_day");
            // Unlike date_complete, last_modified has no -1 fallback here, so a missing value
            // reaches Utility.toMillis as NaN.
            netTrip.lastModified = Utility
                    .toMillis(object.optDouble("last_modified"));
            netTrip.recommendations = object.optInt("recommendations");
            netTrip.comments = object.optInt("comments");
            netTrip.mileage = object.optDouble("mileage");
            netTrip.wayPoint = object.optInt("waypoints");
            
            netTrip.device = object.optInt("device");
            netTrip.country = object.optString("country");
            netTrip.province = object.optString("province");
            netTrip.city = object.optString("city");
            netTrip.version = object.optInt("version");
            // cities stays at NetTrip's default when the array is missing.
            JSONArray cities = object.optJSONArray("cities");
            if (cities != null) {
                int length = cities.length();
                netTrip.cities = new String[length];
                for (int i = 0; i < length; i++) {
                    netTrip.cities[i] = cities.optString(i);
                }
            }
            netTrip.wifiSync = object.optBoolean("wifi_sync");

            JSONObject startPoint = object.optJSONObject("start_point");
            if (startPoint != null) {
                netTrip.startLatitude = startPoint.optDouble("latitude", 2000d);
                netTrip.startLongitude = startPoint.optDouble("longitude",
                        2000d);
            } else {
                // Without start_point both coordinates get 2000, the same value used when one of
                // them is missing inside it.
                netTrip.startLatitude = 2000d;
                netTrip.startLongitude = 2000d;
            }

            netTrip.isFeaturedTrip = object.optBoolean("is_featured_trip");
            netTrip.isHotTrip = object.optBoolean("is_hot_trip");

            netTrip.commentCount = object.optString("total_comments_count");
            netTrip.viewCount = object.optString("view_count");
            netTrip.spot_count = object.optString("spot_count");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTrip;
    }

    /**
     * Reads just the id, name, cover and creation time of a trip, the parts a notification
     * carries; malformed text gives an empty NetTrip.
     */
    public static final NetTrip parseTripSummary(String data) {
        NetTrip netTrip = new NetTrip();
        try {
            JSONObject object = new JSONObject(data);
            netTrip.id = object.optLong("id");
            netTrip.name = object.optString("name");
            netTrip.coverImage = object.optString("cover_image");
            netTrip.dateAdded = Utility.toMillis(object.optDouble("date_added"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTrip;
    }

    /**
     * The new cover's URL in a cover upload's answer, {"url": ...}; null when there is none.
     */
    public static final String parseCover(String data) {
        try {
            // optString with a null fallback returns null when url is missing, instead of the
            // empty text plain optString gives.
            return new JSONObject(data).optString("url", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads a user's profile from either {user_info: {...}, trips: {...}} or the bare user object,
     * with counts, SNS sync, passports, level, title, token and ongoing trip. Empty text gives an
     * empty NetUserInfo, and the trips come from parseTripList run on the whole text.
     */
    public static final NetUserInfo parseUserInfo(String data) {
        NetUserInfo netUserInfo = new NetUserInfo();
        if (TextUtils.isEmpty(data)) {
            return netUserInfo;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject info = object.optJSONObject("user_info");
            // Falling back to the top-level object lets the same method read both answer shapes.
            if (info == null) {
                info = object;
            }
            if (info != null) {
                netUserInfo.id = info.optLong("id");
                netUserInfo.name = info.optString("name");
                netUserInfo.cover = info.optString("cover");
                netUserInfo.userName = info.optString("user_name");
                netUserInfo.userImage = info.optString("user_image");
                netUserInfo.openId = info.optString("openid");
                netUserInfo.snsType = info.optInt("type");
                netUserInfo.avatarNorm = info.optString("avatar_m");
                netUserInfo.avatarSmall = info.optString("avatar_s");
                netUserInfo.avatarLarge = info.optString("avatar_l");
                netUserInfo.phontNumber = info.optString("mobile");
                netUserInfo.email = info.optString("email");
                netUserInfo.sex = info.optString("gender");
                netUserInfo.birthday = info.optString("birthday");
                netUserInfo.sign = info.optString("user_desc");
                netUserInfo.countryCode = info.optString("country_code");
                netUserInfo.countryNumber = info.optString("country_num");
                netUserInfo.emailVerified = info.optBoolean("email_verified");
                // Underscores in location_name become spaces, e.g. China_Beijing becomes China
                // Beijing; parseUserInfoData uses a bullet instead.
                netUserInfo.regionName = info.optString("location_name")
                        .replace("_", " ");
                netUserInfo.regionCode = info.optString("resident_city_id");
                netUserInfo.mileage = info.optDouble("mileage");
                netUserInfo.friendshipStatus = info.optInt("friendship_status");
                netUserInfo.isFriend = info.optBoolean("is_friend");
                netUserInfo.isSelf = info.optBoolean("is_self");
                netUserInfo.friends = info.optInt("friends");
                netUserInfo.trips = info.optInt("trips");
                netUserInfo.recommendations = info.optInt("recommendations");
                netUserInfo.wishes = info.optInt("wish_to_go_count");
                netUserInfo.followers_count = info.optInt("followers_count");
                netUserInfo.followings_count = info.optInt("followings_count");
                netUserInfo.relationship = info.optInt("relationship");
                netUserInfo.likes = info.optInt("likes");
                netUserInfo.isHunter = info.optBoolean("is_hunter");
                // parseTokenObject returns null when access_token is missing.
                netUserInfo.netToken = parseTokenObject(info.optJSONObject("access_token"));
                netUserInfo.userCertificate = info.optInt("user_certificate_status");
                // A missing ongoing_trip gives empty text, which parseTrip turns into null.
                netUserInfo.ongoingTrip = parseTrip(info
                        .optString("ongoing_trip"));
                String snsSyncString = info.optString("sns_sync");
                if (!TextUtils.isEmpty(snsSyncString)) {
                    netUserInfo.snsSync = parseSnsSync(snsSyncString);
                }

                // The list is assigned even when passports is absent or fails part way, so
                // netPassports is never null and holds the passports read before any failure.
                List<NetPassport> passports = new ArrayList<NetPassport>();
                try {
                    JSONArray array = info.getJSONArray("passports");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        String s = array.getString(i);
                        NetPassport netPassport = parsePassport(s);
                        passports.add(netPassport);
                    }
                } catch (Exception e) {
                    // no passports. do nothing
                }
                netUserInfo.netPassports = passports;
                
                JSONObject experienceObj = info.optJSONObject("experience");
                if (experienceObj != null) {
                    JSONObject lvInfo = experienceObj.optJSONObject("level_info");
                    if (lvInfo != null) {
                        netUserInfo.lv = lvInfo.optString("value");
                    }
                }

                JSONObject title = info.optJSONObject("title");
                if (title != null) {
                    netUserInfo.isV = "true".equals(title.optString("verified"));
                    netUserInfo.lvName = title.optString("name");
                }
                netUserInfo.setCoupons(info.optString("coupon_prompt_url"));
            }
            // parseTripList reads the top-level trips object of the whole answer, so netTrips is
            // null for the bare user shape.
            netUserInfo.netTrips = parseTripList(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netUserInfo;
    }

    /**
     * Reads the full profile answer {data: {user_info, urls, trips, hunter_comments,
     * client_comments, products}}, adding hunter rates, points, links, trip paging, comments,
     * products and settlement to what parseUserInfo reads. A missing data object or malformed text
     * gives an empty NetUserInfo.
     */
    public static final NetUserInfo parseUserInfoData(String data) {
        NetUserInfo netUserInfo = new NetUserInfo();

        try {
            JSONObject object = new JSONObject(data);
            JSONObject obj = object.optJSONObject("data");
            if (obj != null) {
                JSONObject info = obj.optJSONObject("user_info");
                if (info != null) {
                    netUserInfo.id = info.optLong("id");
                    netUserInfo.name = info.optString("name");
                    netUserInfo.profession = info.optString("profession");
                    netUserInfo.cover = info.optString("cover");
                    netUserInfo.userName = info.optString("user_name");
                    netUserInfo.userImage = info.optString("user_image");
                    netUserInfo.openId = info.optString("openid");
                    netUserInfo.snsType = info.optInt("type");
                    netUserInfo.avatarNorm = info.optString("avatar_m");
                    netUserInfo.avatarSmall = info.optString("avatar_s");
                    netUserInfo.avatarLarge = info.optString("avatar_l");
                    netUserInfo.phontNumber = info.optString("mobile");
                    netUserInfo.email = info.optString("email");
                    netUserInfo.sex = info.optString("gender");
                    netUserInfo.birthday = info.optString("birthday");
                    netUserInfo.sign = info.optString("user_desc");
                    netUserInfo.countryCode = info.optString("country_code");
                    netUserInfo.countryNumber = info.optString("country_num");
                    netUserInfo.emailVerified = info
                            .optBoolean("email_verified");
                    // Underscores become a spaced bullet, e.g. China_Beijing becomes China •
                    // Beijing.
                    netUserInfo.regionName = info.optString("location_name")
                            .replace("_", " \u2022 ");
                    netUserInfo.regionCode = info.optString("resident_city_id");
                    netUserInfo.mileage = info.optDouble("mileage");
                    netUserInfo.friendshipStatus = info
                            .optInt("friendship_status");
                    netUserInfo.isFriend = info.optBoolean("is_friend");
                    netUserInfo.isSelf = info.optBoolean("is_self");
                    netUserInfo.friends = info.optInt("friends");
                    netUserInfo.trips = info.optInt("trips");
                    netUserInfo.recommendations = info
                            .optInt("recommendations");
                    netUserInfo.wishes = info.optInt("wish_to_go_count");
                    netUserInfo.followers_count = info
                            .optInt("followers_count");
                    netUserInfo.followings_count = info
                            .optInt("followings_count");
                    netUserInfo.relationship = info.optInt("relationship");
                    netUserInfo.likes = info.optInt("likes");
                    netUserInfo.isHunter = info.optBoolean("is_hunter");
                    netUserInfo.netToken = parseTokenObject(info.optJSONObject("access_token"));
                    netUserInfo.userCertificate = info.optInt("user_certificate_status");
                    netUserInfo.setPoints(info.optString("points"));
                    netUserInfo.setGoodcommentRata(info.optInt("goodcomment_rate"));
                    netUserInfo.setReceiveRate(info.optInt("receive_rate"));
                    netUserInfo.setReplyRate(info.optInt("reply_rate"));
                    // parseTrip gives null for the empty text of a missing ongoing_trip.
                    netUserInfo.ongoingTrip = parseTrip(info.optString("ongoing_trip"));

                    String snsSyncString = info.optString("sns_sync");
                    if (!TextUtils.isEmpty(snsSyncString)) {
                        netUserInfo.snsSync = parseSnsSync(snsSyncString);
                    }

                    List<NetPassport> passports = new ArrayList<NetPassport>();
                    try {
                        JSONArray array = info.getJSONArray("passports");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            String s = array.getString(i);
                            NetPassport netPassport = parsePassport(s);
                            passports.add(netPassport);
                        }
                    } catch (Exception e) {
                        // no passports. do nothing
                    }
                    netUserInfo.netPassports = passports;

                    JSONObject experienceObj = info.optJSONObject("experience");
                    if (experienceObj != null) {
                        JSONObject lvInfo = experienceObj
                                .optJSONObject("level_info");
                        if (lvInfo != null) {
                            netUserInfo.lv = lvInfo.optString("value");
                        }
                    }

                    JSONObject title = info.optJSONObject("title");
                    if (title != null) {
                        netUserInfo.isV = "true".equals(title
                                .optString("verified"));
                        netUserInfo.lvName = title.optString("name");
                    }
                }
                // The urls object carries links for the order center, wallet, hunter sign-up,
                // experience and points pages; without it they stay unset.
                JSONObject urlObj = obj.optJSONObject("urls");
                if (urlObj != null) {
                    netUserInfo.orderCenterUrl = urlObj.optString("order_center");
                    netUserInfo.myWalletUrl = urlObj.optString("my_wallet");
                    netUserInfo.becameHunterUrl = urlObj.optString("became_hunter");
                    netUserInfo.setExpUrl(urlObj.optString("exp_url"));
                    netUserInfo.setPointsUrl(urlObj.optString("points_url"));
                }
                // total_count and more drive trip paging; the trips themselves come from
                // parseTripList below.
                JSONObject tripsObj = obj.optJSONObject("trips");
                if (tripsObj != null) {
                    netUserInfo.setTotal_count(tripsObj.optInt("total_count"));
                    netUserInfo.setHasMoreTrip(tripsObj.optBoolean("more"));
                }
                // Passing the data object's own text lets parseTripList find data.trips as its
                // top-level trips object.
                netUserInfo.netTrips = parseTripList(obj.toString());
                // The key's prefix picks the id and avatar keys: hunter_comments reads hunter_id
                // and hunter_avatar, while client_comments reads client_id and client_avatar.
                netUserInfo.hunterComments = parseUserInfoComments(obj,
                        "hunter_comments");
                netUserInfo.clientComments = parseUserInfoComments(obj,
                        "client_comments");
                netUserInfo.setUserInfoHunterProducts(parseHunterProducts(obj));
                
                // info is null when user_info is missing, so settlement is only read from a
                // present profile.
                JSONObject settlementObj = info != null ? info.optJSONObject("settlement") : null;
                if (settlementObj != null) {
                    netUserInfo.setSettlement(new NetUserInfo.Settlement(
                            settlementObj.optString("url"),
                            settlementObj.optBoolean("complete")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUserInfo;
    }

    /**
     * parse the basic info of the user, from the app's own account, SNS, or else
     */
    public static final NetUserInfo parseUserInfoBasic(String data) {

        // Created first, so malformed text returns a blank NetUserInfo; the keys here are the flat
        // ones of an account or SNS user object, e.g. username rather than user_name.
        NetUserInfo netUserInfo = new NetUserInfo();
        try {
            JSONObject object = new JSONObject(data);
            netUserInfo.id = object.optLong("id");
            netUserInfo.name = object.optString("user_name");
            netUserInfo.name = object.optString("name");
            netUserInfo.cover = object.optString("cover");
            netUserInfo.userName = object.optString("username");
            netUserInfo.userImage = object.optString("user_image");
            netUserInfo.snsType = object.optInt("type");
            netUserInfo.avatarNorm = object.optString("avatar_m");
            netUserInfo.avatarSmall = object.optString("avatar_s");
            netUserInfo.avatarLarge = object.optString("avatar_l");
            netUserInfo.sex = object.optString("gender");
            netUserInfo.phontNumber = object.optString("mobile");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netUserInfo;
    }

    /**
     * Reads one country passport; the bean is created before parsing, so malformed text still
     * gives a non-null, empty passport. date_added is kept as the raw number, unconverted.
     */
    public static final NetPassport parsePassport(String data) {
        NetPassport netPassport = null;
        try {
            netPassport = new NetPassport();
            JSONObject object = new JSONObject(data);
            netPassport.id = object.optLong("id");
            netPassport.name = object.optString("name");
            netPassport.icon = object.optString("icon");
            netPassport.dateAdded = object.optDouble("date_added");
            netPassport.code = object.optString("code");
            netPassport.sluUrl = object.optString("slug_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netPassport;
    }

    /**
     * Returns the url value, or null when the text is not JSON or has no url, since getString
     * throws on a missing key.
     */
    public static final String parseUrlField(String data) {
        String url = null;
        try {
            JSONObject object = new JSONObject(data);
            url = object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Reads the push notification switches; three keys differ from their fields: friend sets
     * addFriend, message sets privateMessage and system_ad sets hotContent. A missing key reads as
     * false.
     */
    public static final NetPushNotificationSetting parsePushSetting(String data) {
        NetPushNotificationSetting netPushNotificationSetting = new NetPushNotificationSetting();
        try {
            JSONObject object = new JSONObject(data);
            netPushNotificationSetting.comment = object.optBoolean("comment");
            netPushNotificationSetting.like = object.optBoolean("like");
            netPushNotificationSetting.startTrip = object
                    .optBoolean("start_trip");
            netPushNotificationSetting.addFriend = object.optBoolean("friend");
            netPushNotificationSetting.privateMessage = object
                    .optBoolean("message");
            netPushNotificationSetting.hotContent = object
                    .optBoolean("system_ad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPushNotificationSetting;
    }

    /**
     * Reads a user's trip page {trip_count, user, trips}, the user through parseUser and each
     * trip, handed over as JSON text, through parseTrip. A JSON error inside the loop leaves
     * netTrips unset, since the list is stored after it.
     */
    public static final NetTrips parseTripsWithUser(String data) {
        NetTrips netTrips = new NetTrips();
        try {
            JSONObject object = new JSONObject(data);
            netTrips.tripCount = object.optInt("trip_count");
            netTrips.netUser = parseUser(object.optString("user"));
            JSONArray trips = object.optJSONArray("trips");
            List<NetTrip> trip = new ArrayList<NetTrip>();
            int length = trips.length();
            for (int i = 0; i < length; i++) {
                String tripString = trips.optString(i);
                trip.add(parseTrip(tripString));
            }
            netTrips.netTrips = trip;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netTrips;
    }

    /**
     * Reads {recommendation_count, recommendations} into trips through parseTrip. The loop runs to
     * the count, not the array's length, so with a count of 5 and 3 entries getString throws at
     * the fourth and the three read before are returned.
     */
    public static final List<NetTrip> parseRecommendedTrips(String data) {
        List<NetTrip> trips = new ArrayList<NetTrip>();
        try {
            JSONObject object = new JSONObject(data);
            int count = object.getInt("recommendation_count");
            JSONArray array = object.getJSONArray("recommendations");
            for (int i = 0; i < count; i++) {
                trips.add(parseTrip(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trips;
    }

    /**
     * Reads a trip page {next_start, items}, each item through parseTrip; netTrips is set only
     * after every item was read, so a failure leaves it unset while nextStart is kept.
     */
    public static final NetTrips parseTripsPage(String data) {
        final NetTrips netTrips = new NetTrips();
        List<NetTrip> trips = new ArrayList<NetTrip>();
        try {
            JSONObject object = new JSONObject(data);
            netTrips.nextStart = object.optInt("next_start");
            JSONArray array = object.optJSONArray("items");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                trips.add(parseTrip(array.getString(i)));
            }
            netTrips.netTrips = trips;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netTrips;
    }

    /**
     * Reads a user page {more, items} through parseUser; null only when the text is not a JSON
     * object. Empty entries and those parseUser returns null for are skipped, so the list may be
     * shorter than items.
     */
    public static final NetUsers parseUsersPage(String data) {
        NetUsers ret = null;
        try {
            JSONObject object = new JSONObject(data);
            ret = new NetUsers();
            ret.hasMore = object.optBoolean("more");

            final JSONArray array = object.optJSONArray("items");
            
            ret.netUsers = new ArrayList<NetUser>();
            if (array != null) {
                final int length = array.length();
                for (int i = 0; i < length; i++) {
                    String userStr = array.optString(i);
                    if (!userStr.isEmpty()) {
                        NetUser user = parseUser(userStr);
                        if (user != null) {
                            ret.netUsers.add(user);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads {user_count, users} through parseUserObject, looping to user_count as
     * parseRecommendedTrips does; both keys are required, and a missing one gives an empty list.
     */
    public static final List<NetUser> parseUserList(String data) {
        List<NetUser> users = new ArrayList<NetUser>();
        try {
            JSONObject object = new JSONObject(data);
            int count = object.getInt("user_count");
            JSONArray array = object.getJSONArray("users");
            for (int i = 0; i < count; i++) {
                users.add(parseUserObject(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return users;
    }

    /**
     * @param hasCounts
     *            如果hasCounts == 1，则查询counts节点；
     *            否则不查询counts节点
     */
    public static final NetMessages parseMessages(String data, int hasCounts) {
        // Each notification becomes a NetMessage whose type decides which optional parts are
        // present: way point photos, comment, system message, private message, way point,
        // passport, trip and extra user. The message list is assigned after the try, so it is
        // never null and holds the notifications read before a JSON error.
        NetMessages netMessages = new NetMessages();
        List<NetMessage> messages = new ArrayList<NetMessage>();
        try {
            JSONObject object = new JSONObject(data);

            netMessages.isMore = object.optBoolean("more");
            JSONArray notificationArray = object.optJSONArray("notifications");
            if (hasCounts == 1) { // 如果hasCounts 为1 则必须查询counts节点
                // With hasCounts 1 and no counts object, getJSONObject throws before any
                // notification is read, so the result has isMore and an empty list.
                JSONObject countObject = object.getJSONObject("counts");
                netMessages.messageCount = countObject.optInt("all");
                netMessages.friendsCount = countObject.optInt("friends_count");
                netMessages.privateMessageCount = countObject
                        .optInt("messages_count");
                netMessages.commentsCount = countObject
                        .optInt("comments_count");
            }
            if (null != notificationArray) {
                int length = notificationArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject tempObject = notificationArray.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (null == tempObject) {
                        continue;
                    }

                    int tempType = tempObject.optInt("type");
                    NetMessage netMessage = new NetMessage();
                    netMessage.id = tempObject.optLong("id");
                    // Types 8 and 9, which messageTypeText shows with messageBeginNewTrip and
                    // messageAddTrack or messageUpdateTrack, carry a waypoints object whose count
                    // and small photo URLs are kept.
                    if (tempType == 9 || tempType == 8) {
                        JSONObject waypoints = tempObject.optJSONObject("waypoints");
                        if (waypoints != null) {
                            netMessage.netMsgWaypointsData = new NetMsgWaypointsData();
                            netMessage.netMsgWaypointsData.count = waypoints.optInt("count");
                            JSONArray jsonWaypointArray = waypoints.optJSONArray("items");
                            Logger.d("debug", "jsonWaypointArray = "+jsonWaypointArray);
                            netMessage.netMsgWaypointsData.photos = new ArrayList<String>();
                            if (jsonWaypointArray != null) {
                                int photoLength = jsonWaypointArray.length();
                                Logger.d("debug", "jsonWapArray.length = "+jsonWaypointArray.length());
                                for (int j = 0; j < photoLength; j++) {
                                    JSONObject photoObject = jsonWaypointArray.optJSONObject(j);
                                    String smallPhoto = photoObject.optString("photo_s");
                                    netMessage.netMsgWaypointsData.photos.add(smallPhoto);
                                }
                            }
                        }
                    }

                    String commentStr = tempObject.optString("comment");
                    // optString gives empty text for a missing comment and the text null for a
                    // JSON null, so both are checked before parseComment runs.
                    if (commentStr != null && !commentStr.isEmpty()
                            && !commentStr.equals("null")) {
                        netMessage.netComment = parseComment(commentStr);
                    } else {
                        netMessage.netComment = null;
                    }
                    JSONObject systemMessageTemp = tempObject.optJSONObject("system_message");
                    if (systemMessageTemp != null) {
                        netMessage.netSystemMessage = new NetSystemMessage();
                        netMessage.netSystemMessage.type = systemMessageTemp.optInt("type");
                        netMessage.netSystemMessage.content = systemMessageTemp.optString("content");
                        netMessage.netSystemMessage.cover = systemMessageTemp.optString("cover");
                        netMessage.netSystemMessage.url = systemMessageTemp.optString("url");
                        // Each part of a system message is parsed only when its text is non-empty:
                        // the trip by parseTrip, the user by parseUser and the destination by
                        // parseSite.
                        String tripStr = systemMessageTemp.optString("trip");
                        if (tripStr != null && !tripStr.isEmpty()) {
                            netMessage.netSystemMessage.netTrip = parseTrip(tripStr);
                        }
                        String userStr = systemMessageTemp.optString("user");
                        if (userStr != null && !userStr.isEmpty()) {
                            netMessage.netSystemMessage.netUser = parseUser(userStr);
                        }
                        String destStr = systemMessageTemp.optString("dest");
                        if (destStr != null && !destStr.isEmpty()) {
                            netMessage.netSystemMessage.netSite = parseSite(destStr);
                        }
                    }

                    netMessage.message = tempObject.optString("message");

                    String privateMessageStr = tempObject
                            .optString("private_message");
                    if (privateMessageStr != null
                            && !privateMessageStr.isEmpty()
                            && !privateMessageStr.equals("null")) {
                        // The check above uses the text form, but the parse reads the object
                        // itself through parsePrivateMessage.
                        netMessage.privateMessage = parsePrivateMessage(tempObject
                                .optJSONObject("private_message"));
                    } else {
                        netMessage.privateMessage = null;
                    }

                    netMessage.type = tempType;

                    // dateAdded is kept as the raw number from the server, unconverted.
                    netMessage.dateAdded = tempObject.optDouble("date_added");

                    netMessage.url = tempObject.optString("url");

                    netMessage.title = tempObject.optString("title");

                    String waypointStr = tempObject.optString("waypoint");

                    if (waypointStr != null && !waypointStr.isEmpty()
                            && !waypointStr.equals("null")) {
                        netMessage.nettrack = parseWaypointTrack(waypointStr);
                    } else {
                        netMessage.nettrack = null;
                    }

                    String passportStr = tempObject.optString("passport");
                    if (passportStr != null && !passportStr.isEmpty()
                            && !passportStr.equals("null")) {
                        netMessage.netPassport = parsePassport(passportStr);
                    }

                    // from_user is required: getJSONObject throws when it is missing or null,
                    // which ends the whole loop and keeps only the notifications added before.
                    netMessage.fromUser = parseUserObject(tempObject
                            .getJSONObject("from_user"));
                    // trip must be present as a key: getString throws when it is missing, while a
                    // JSON null gives the text null and sets netTrip to null.
                    String tripStr = tempObject.getString("trip");
                    if (tripStr != null && !tripStr.isEmpty()
                            && !tripStr.equals("null")) {
                        netMessage.netTrip = parseTripSummary(tripStr);
                    } else {
                        netMessage.netTrip = null;
                    }

                    String extUserStr = tempObject.optString("ext_user");
                    if (extUserStr != null && !extUserStr.isEmpty()
                            && !extUserStr.equals("null")) {
                        netMessage.extUser = parseUserObject(tempObject
                                .getJSONObject("ext_user"));
                    }
                    // waypoint_is_added lets messageTypeText tell an added way point from an
                    // updated one for type 9.
                    netMessage.waypoint_is_added = tempObject.optBoolean("waypoint_is_added");
                    messages.add(netMessage);
                }
            } // end of if (null != notificationArray)
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netMessages.messages = messages;

        return netMessages;
    }

    /**
     * Reads a single notification much as parseMessages does per entry, and also reads comment a
     * second time as a SpotCommentBean, a spot through parseSpot and a spots array into SpotLists.
     * A JSON error returns the message filled so far.
     */
    public static final NetMessage parseMessage(String data) {
        NetMessage netMessage = new NetMessage();
        try {
            JSONObject object = new JSONObject(data);
            netMessage.id = object.optLong("id");
            int type = object.optInt("type");
            String commentStr = object.optString("comment");
            if (commentStr != null && !commentStr.isEmpty()
                    && !commentStr.equals("null")) {
                netMessage.netComment = parseComment(commentStr);
            } else {
                netMessage.netComment = null;
            }
            netMessage.message = object.optString("message");
            // parsePrivateMessage returns null when there is no private_message object.
            netMessage.privateMessage = parsePrivateMessage(object
                    .optJSONObject("private_message"));
            netMessage.type = type;
            netMessage.dateAdded = object.optDouble("date_added");
            netMessage.url = object.optString("url");
            String waypointStr = object.optString("waypoint");
            if (waypointStr != null && !waypointStr.isEmpty()
                    && !waypointStr.equals("null")) {
                netMessage.nettrack = parseWaypointTrack(waypointStr);
            } else {
                netMessage.nettrack = null;
            }
            String passportStr = object.optString("passport");
            if (passportStr != null && !passportStr.isEmpty()
                    && !passportStr.equals("null")) {
                netMessage.netPassport = parsePassport(passportStr);
            }
            netMessage.fromUser = parseUserObject(object
                    .optJSONObject("from_user"));
            String tripStr = object.optString("trip");
            if (tripStr != null && !tripStr.isEmpty()
                    && !tripStr.equals("null")) {
                netMessage.netTrip = parseTripSummary(tripStr);
            } else {
                netMessage.netTrip = null;
            }
            // The same comment text is read again as a spot comment, whose content and id keys
            // parseSpotCommentBean reads.
            String springCommentStr = object.optString("comment");
            if (!TextUtils.isEmpty(springCommentStr)) {
                netMessage.comment = parseSpotCommentBean(springCommentStr);
            }
            String spotStr = object.optString("spot");
            if (!TextUtils.isEmpty(spotStr)) {
                netMessage.spot = parseSpot(spotStr);
            }
            // Entries that are not objects are skipped; the list is only set when the spots array
            // exists.
            JSONArray spotArray = object.optJSONArray("spots");
            if (null != spotArray) {
                List<SpotList> spotLists = new ArrayList<SpotList>();
                for (int i = 0; i < spotArray.length(); i++) {
                    JSONObject spotObj = spotArray.optJSONObject(i);
                    if (null != spotObj) {
                        SpotList list = new SpotList(spotObj);
                        spotLists.add(list);
                    }
                }
                netMessage.setSpotLists(spotLists);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netMessage;
    }

    /**
     * Reads a push payload into a NetChannelMessage: message text, ids, link, push and order
     * state, an optional destination and an optional hunter review. Any exception is swallowed, so
     * a bad payload returns the fields read before it, or an empty message.
     */
    public static final NetChannelMessage parseChannelMessage(String data) {
        NetChannelMessage message = new NetChannelMessage();
        try {
            JSONObject json = new JSONObject(data);
            message.msg = json.optString("msg");
            message.msgId = json.optLong("id");
            message.tripId = json.optLong("trip_id");
            message.userId = json.optLong("user_id");
            message.htmlUrl = json.optString("html_url");
            message.pushType = json.optInt("push_type");
            message.orderId = json.optLong("order_id");
            message.productId = json.optLong("product_id");
            message.orderStatus = json.optInt("order_status");
            message.hunter = json.optBoolean("hunter");
            JSONObject destination = json.optJSONObject("destination");
            JSONObject hunterReview = json.optJSONObject("hunter_review");
            if (destination != null) {
                message.destination = new NetChannelMessage.Destination();
                // The destination uses one-letter keys: i is its id and t its type.
                message.destination.id = destination.optString("i");
                message.destination.type = destination.optString("t");
            }
            if (hunterReview != null) {
                message.hunterReview = new NetChannelMessage.HunterReview();
                message.hunterReview.orderId = hunterReview.optLong("order_id");
            }
        } catch (Exception e) {
            // do nothing
        }
        return message;
    }

    /**
     * Reads one photo way point with the way point fields parseWayPoints reads plus shared, model
     * and trip name. photo_info is null-checked here, while a missing location is caught and
     * skipped silently; malformed text gives an empty NetTrack, never null.
     */
    public static final NetTrack parseTrackPhoto(String data) {
        NetTrack netTrack = new NetTrack();
        try {
            JSONObject object = new JSONObject(data);
            netTrack.province = object.optString("province");
            netTrack.city = object.optString("city");
            netTrack.photoSmall = object.optString("photo_s");
            netTrack.privacy = object.optInt("privacy");
            netTrack.track = object.optBoolean("track");
            netTrack.photo = object.optString("photo");
            netTrack.comments = object.optInt("comments");
            netTrack.recommended = object.optBoolean("recommended");
            netTrack.shared = object.optInt("shared");
            netTrack.model = object.optString("model");
            netTrack.text = object.optString("text");
            netTrack.localTime = object.optString("local_time");
            netTrack.recommendations = object.optInt("recommendations");
            netTrack.device = object.optInt("device");
            netTrack.dateAdded = (long) (object.optDouble("date_added") * 1000);
            netTrack.country = object.optString("country");
            netTrack.tripId = object.optLong("trip_id");
            netTrack.id = object.optLong("id");
            netTrack.tripName = object.optString("trip_name");
            try {
                JSONObject photoInfoObject = object.optJSONObject("photo_info");
                if (photoInfoObject != null) {
                    netTrack.photoWidth = photoInfoObject.optInt("w");
                    netTrack.photoHeight = photoInfoObject.optInt("h");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject location = object.optJSONObject("location");
                netTrack.marsLatitude = location.optDouble("latitude");
                netTrack.marsLongitude = location.optDouble("longitude");
                netTrack.latitude = location.optDouble("lat");
                netTrack.longitude = location.optDouble("lng");
            } catch (Exception e) {
            }
            String poiStr = object.optString("poi");
            // A JSON null poi reads as the text null and leaves netpoi null; a missing one gives
            // empty text, which parsePoiSimple makes a blank NetPoi.
            if (poiStr != null && !poiStr.equals("null")) {
                netTrack.netpoi = parsePoiSimple(poiStr);
            } else {
                netTrack.netpoi = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netTrack;
    }

    /**
     * Reads a notification's way point strictly: every key but trip_name is required, and the
     * first missing one stops the reads, returning the track with the fields set before it.
     * trip_name falls back to empty text in its own try.
     */
    public static final NetTrack parseWaypointTrack(String data) {
        NetTrack netTrack = new NetTrack();
        try {
            JSONObject object = new JSONObject(data);
            try {
                netTrack.tripName = object.getString("trip_name");
            } catch (Exception e) {
                netTrack.tripName = "";
            }
            netTrack.photoSmall = object.getString("photo_s");
            netTrack.privacy = object.getInt("privacy");
            netTrack.track = object.getBoolean("track");
            netTrack.photo = object.getString("photo");
            netTrack.text = object.getString("text");
            netTrack.device = object.getInt("device");
            netTrack.dateAdded = (long) (object.getDouble("date_added") * 1000);
            netTrack.tripId = object.getLong("trip_id");
            netTrack.id = object.getLong("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netTrack;
    }

    /**
     * Reads a comment's id and content, both required, and one level of parent comment whose id
     * and content are also required; a missing key stops the parse and returns what was set.
     */
    public static final NetComment parseComment(String data) {
        NetComment netComment = new NetComment();
        try {
            JSONObject object = new JSONObject(data);
            netComment.id = object.getLong("id");
            netComment.comment = object.getString("content");

            String parentNetCommentStr = object.optString("parent");
            // A missing parent gives empty text and a JSON null gives the text null; only a real
            // object is parsed.
            if (parentNetCommentStr != null
                    && !parentNetCommentStr.isEmpty()
                    && !parentNetCommentStr.equals("null")) {
                NetComment parentNetComment = new NetComment();
                JSONObject parentNetCommentObject = new JSONObject(
                        parentNetCommentStr);
                parentNetComment.id = parentNetCommentObject.getLong("id");
                parentNetComment.comment = parentNetCommentObject
                        .getString("content");
                netComment.parentNetComment = parentNetComment;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netComment;
    }

    /**
     * Chooses the localized heading for a notification by its type. Types 9, 11, 18 and 19 also
     * look at the message: 9 picks added or updated by waypoint_is_added, 11 picks the trip reply
     * when netTrip is set, 18 formats netTrip's name and 19 formats extUser's name, so those two
     * need the matching part parsed. Types 7 and 22 share one string, and a type without a case,
     * e.g. 0, 20 or 21, gives empty text.
     */
    public static final String messageTypeText(Context context, NetMessage message) {
        String typeName = "";
        switch (message.type) {
        case 1:
            typeName = context.getString(R.string.messageCommentPhoto);
            break;
        case 2:
            typeName = context.getString(R.string.messageCommentMessage);
            break;
        case 3:
            typeName = context.getString(R.string.messageCollectTrip);
            break;
        case 4:
            typeName = context.getString(R.string.messageLikePhoto);
            break;
        case 5:
            typeName = context.getString(R.string.messageLikeMessage);
            break;
        case 6:
            typeName = context.getString(R.string.messageNewPrivateMessage);
            break;
        case 7:
            typeName = context.getString(R.string.messageFollow);
            break;
        case 8:
            typeName = context.getString(R.string.messageBeginNewTrip);
            break;
        case 9:
            if (message.waypoint_is_added) {
                typeName = context.getString(R.string.messageAddTrack);
            } else {
                typeName = context.getString(R.string.messageUpdateTrack);
            }
            break;
        case 10:
            typeName = context.getString(R.string.messageEndTrip);
            break;
        case 11:
            if (message.netTrip != null) {
                typeName = context.getString(R.string.messageRelpyTripComment);
            } else {
                typeName = context.getString(R.string.messageReplyComment);
            }
            break;
        case 12:
            typeName = context.getString(R.string.messageSystemMessage);
            break;
        case 13:
            typeName = context.getString(R.string.messageAddFriend);
            break;
        case 14:
            typeName = context.getString(R.string.messageConfirmFriend);
            break;
        case 15:
            typeName = context.getString(R.string.messageRejectFriend);
            break;
        case 16:
            typeName = context.getString(R.string.messageSendMessage);
            break;
        case 17:
            typeName = context.getString(R.string.messageNewPassport);
            break;
        case 18:
            typeName = context.getString(R.string.messageCommentTrip, message.netTrip.name);
            break;
        case 19:
            typeName = context.getString(R.string.messageFriendNewPassport, message.extUser.name);
            break;
        case 22:
            typeName = context.getString(R.string.messageFollow);
            break;
        case 23:
            typeName = context.getString(R.string.messageFriendAdd);
            break;
        case 24:
            typeName = context.getString(R.string.messageSNSFriendAdd);
            break;
        case 25:
            typeName = context.getString(R.string.messageCommentBreadStory);
            break;
        }
        Logger.e("typeName = " + typeName);
        return typeName;
    }

    /**
     * Reads the unread counters for comments, friends, messages and hunter orders; a missing key
     * counts as 0, and malformed text returns all zeros.
     */
    public static final NetUnreadStatusAndMessage parseUnreadStatus(String data) {
        NetUnreadStatusAndMessage netUnreadStatus = new NetUnreadStatusAndMessage();
        try {
            JSONObject object = new JSONObject(data);
            netUnreadStatus.allCount = object.optInt("all");
            netUnreadStatus.commentsCount = object.optInt("comments_count");
            netUnreadStatus.friendsCount = object.optInt("friends_count");
            netUnreadStatus.messagesCount = object.optInt("messages_count");
            netUnreadStatus.friendsNoiCount = object.optInt("friends_noi_count");
            netUnreadStatus.newMessagesCount = object.optInt("new_messages_count");
            netUnreadStatus.hunterOrdersToAcceptCount = object.optInt("hunter_orders_to_accept");
            netUnreadStatus.hunterOrdersToFinishCount = object.optInt("hunter_orders_to_finish");
            netUnreadStatus.hunterOrdersToCommentCount = object.optInt("hunter_orders_to_comment");
            netUnreadStatus.hunterMessagesCount = object.optInt("hunter_messages_count");
            netUnreadStatus.hunterRescheduleCount = object.optInt("hunter_reschedule_count_dev");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netUnreadStatus;
    }

    /**
     * Reads an ongoing trip to resume: flights, hotels, way points and track points, each handed
     * as JSON text to its own parser. A missing key gives empty text, which those parsers treat as
     * malformed and answer with an empty list or bean, so one absent part does not stop the
     * others.
     */
    public static final NetResumableTrip parseResumableTrip(String data) {
        NetResumableTrip resumableTrip = new NetResumableTrip();
        try {
            JSONObject object = new JSONObject(data);
            String flightsString = object.optString("flights");
            resumableTrip.flights = BeanFactory.parseFlightList(flightsString);
            String hotelsString = object.optString("hotels");
            resumableTrip.hotels = BeanFactory.parseHotelList(hotelsString);
            String wayPointsString = object.optString("waypoints");
            resumableTrip.netWayPoints = parseWayPoints(wayPointsString);
            String trackPointString = object.optString("trackpoints");
            resumableTrip.netPoints = parseTrackPoints(trackPointString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resumableTrip;
    }

    /**
     * Reads an update check: the new version, duration, download URL and prompt, all as text;
     * missing keys give empty text.
     */
    public static final NetVersion parseVersion(String data) {
        NetVersion netVersion = new NetVersion();
        try {
            JSONObject object = new JSONObject(data);
            netVersion.new_version = object.optString("new_version");
            netVersion.duration = object.optString("duration");
            netVersion.download_url = object.optString("download_url");
            netVersion.prompt = object.optString("prompt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netVersion;
    }
    
    /**
     * Counts the entries of a JSON array text; text that is not an array gives 0, the same as an
     * empty array.
     */
    public static final int countJsonArray(String data) {
        int ret = 0;
        try {
            JSONArray array = new JSONArray(data);
            ret = array.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads a token answer {access_token, refresh_token, expires_in} at the top level;
     * parseAccessTokenData reads the same keys under data.
     */
    public static final NetAccessToken parseAccessToken(String data) {
        NetAccessToken netAccessToken = new NetAccessToken();
        try {
            JSONObject object = new JSONObject(data);
            netAccessToken.accessToken = object.optString("access_token");
            netAccessToken.refreshToken = object.optString("refresh_token");
            netAccessToken.expiresIn = object.optLong("expires_in");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netAccessToken;
    }

    /**
     * A hunter's agreement answer {"agree_status"}: 1 once the agreement is accepted, 0 before,
     * -1 when the text isn't JSON.
     */
    public static int parseAgreeStatus(String data) {
        try {
            // optInt gives 0 when agree_status is missing, so a missing status reads the same as
            // not yet accepted.
            return new JSONObject(data).optInt("agree_status");
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Reads the token keys from the data object; malformed text returns an empty token.
     */
    public static final NetAccessToken parseAccessTokenData(String data) {
        NetAccessToken netAccessToken = new NetAccessToken();
        try {
            JSONObject object = new JSONObject(data);
            JSONObject obj = object.optJSONObject("data");
            netAccessToken.accessToken = obj.optString("access_token");
            netAccessToken.refreshToken = obj.optString("refresh_token");
            netAccessToken.expiresIn = obj.optLong("expires_in");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netAccessToken;
    }

    /**
     * Reads one trip comment: the author through parseUser and the way point it refers to through
     * parseCommentWayPoint, both handed over as JSON text.
     */
    public static final NetTripComment parseTripComment(String data) {
        NetTripComment netTripComment = new NetTripComment();
        try {
            JSONObject object = new JSONObject(data);
            netTripComment.id = object.optLong("id");
            netTripComment.comment = object.optString("comment");
            netTripComment.addDataTime = Utility.toMillis(object.optDouble("date_added"));
            netTripComment.devices = object.optInt("device");

            netTripComment.user = parseUser(object.optString("user"));
            netTripComment.netWayPoint = parseCommentWayPoint(object.optString("waypoint"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTripComment;
    }

    /**
     * Reads the way point a comment refers to: its id, small photo and text. Empty or malformed
     * text gives null.
     */
    public static final NetTripComment.NetWayPoint parseCommentWayPoint(String str) {
        NetTripComment.NetWayPoint netWayPoint = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                netWayPoint = new NetTripComment.NetWayPoint();
                netWayPoint.waypointId = obj.optLong("id");
                netWayPoint.smallPhoto = obj.optString("photo_s");
                netWayPoint.text = obj.optString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return netWayPoint;
    }

    /**
     * Reads a comment page {more, owner, comments}; more defaults to false, and each comment is
     * handed as text to parseTripComment. The list is created before reading, so it is empty
     * rather than null when the array is missing.
     */
    public static final NetTripComments parseTripComments(String data) {
        NetTripComments NetTripComments = new NetTripComments();
        try {
            JSONObject object = new JSONObject(data);
            NetTripComments.hasMore = object.optBoolean("more", false);
            JSONObject owner = object.optJSONObject("owner");
            if (null != owner) {
                NetTripComments.ownerId = owner.optLong("id");
            }
            JSONArray array = object.optJSONArray("comments");
            NetTripComments.comments = new ArrayList<NetTripComment>();
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    String tempStr = array.optString(i);
                    NetTripComments.comments.add(parseTripComment(tempStr));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NetTripComments;
    }

    /**
     * Returns the id from an answer, or 0 when it is missing or the text is not JSON.
     */
    public static final long parseIdField(String data) {
        long ret = 0;
        try {
            JSONObject object = new JSONObject(data);
            ret = object.optLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads a private message thread {items, sender, oldest_id}; all three keys are required and
     * read in that order before the loop. The list is assigned after the try, so a JSON error
     * leaves it holding the messages read before it, with sender or oldest_id possibly unset.
     */
    public static final NetPrivateMessages parsePrivateMessages(String data) {
        NetPrivateMessages netPrivateMessages = new NetPrivateMessages();
        List<NetPrivateMessage> netPrivateMessageList = new ArrayList<NetPrivateMessage>();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("items");
            int length = array.length();

            JSONObject userObject = object.getJSONObject("sender");
            netPrivateMessages.sender = parseUserObject(userObject);
            netPrivateMessages.oldest_id = object.getLong("oldest_id");
            for (int i = 0; i < length; i++) {
                JSONObject messageObject = array.getJSONObject(i);
                NetPrivateMessage netPrivateMessage = parsePrivateMessage(messageObject);
                netPrivateMessageList.add(netPrivateMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        netPrivateMessages.privateLetters = netPrivateMessageList;
        return netPrivateMessages;
    }

    /**
     * Reads one private message; a null object gives null, which lets callers pass optJSONObject's
     * result straight in. dateAdded is kept as the raw number.
     */
    public static final NetPrivateMessage parsePrivateMessage(
            JSONObject messageObject) throws JSONException {
        NetPrivateMessage privateMessage = null;

        if (messageObject != null) {
            privateMessage = new NetPrivateMessage();
            privateMessage.content = messageObject.optString("content");
            privateMessage.dateAdded = messageObject.optDouble("date_added");
            privateMessage.sneder_id = messageObject.optLong("sender_id");
            privateMessage.id = messageObject.optLong("id");
            privateMessage.has_readed = messageObject.optBoolean("has_readed");
        }

        return privateMessage;
    }

    /**
     * Reads a place link {id, icon, name, type, url, waypoints, slug_url, country} and follows
     * country recursively into nextObj, so a city with its country nested gives a two-step chain.
     * Empty text, or text that is not a JSON object, gives null, and a missing country gives empty
     * text and ends the chain.
     */
    public static final NetDestination.SkipObj parseSkipObj(String data) {
        NetDestination.SkipObj netSkipObj = null;
        try {
            if (data != null && !data.isEmpty()) {
                JSONObject object = new JSONObject(data);
                netSkipObj = new NetDestination.SkipObj();
                netSkipObj.id = object.optString("id");
                netSkipObj.icon = object.optString("icon");
                netSkipObj.name = object.optString("name");
                netSkipObj.type = object.optString("type");
                netSkipObj.url = object.optString("url");
                netSkipObj.waypoints = object.optLong("waypoints");
                netSkipObj.slug_url = object.optString("slug_url");

                String nextObjString = object.optString("country");
                if (nextObjString != null && !nextObjString.isEmpty()) {
                    netSkipObj.nextObj = parseSkipObj(nextObjString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netSkipObj;
    }

    /**
     * Reads a destination or site with counts, rating, creator, address, fee, location, its
     * province, city and country links, hottest places and tips. name is the only required key:
     * when it is missing getString throws and the site returns with only id, comment count,
     * been-to count and icon set. null comes back only for text that is not a JSON object.
     */
    public static final NetSite parseSite(String data) {
        NetSite netSite = null;
        try {
            JSONObject object = new JSONObject(data);
            netSite = new NetSite();
            netSite.id = object.optString("id");
            netSite.commentsCount = object.optLong("comments_count");
            netSite.hasBeenTo = object.optInt("have_been_to");
            netSite.icon = object.optString("icon");
            netSite.name = object.getString("name");
            netSite.ratingUsersCount = object.optLong("rating_users");
            netSite.slugUrl = object.optString("slug_url");
            netSite.type = object.optString("type");
            netSite.category = object.optInt("category");
            netSite.url = object.optString("url");
            netSite.coverSmall = object.optString("cover_s");
            netSite.visitedCount = object.optLong("visited_count");
            netSite.wishedToGo = object.optBoolean("wished_to_go");
            netSite.wishToGoCount = object.optLong("wish_to_go_count");

            netSite.tel = object.optString("tel");
            netSite.description = object.optString("description");

            netSite.distance = object.optDouble("distance");

            netSite.tipsCount = object.optInt("tips_count");
            netSite.rating = object.optDouble("rating");
            netSite.recommended_reason = object
                    .optString("recommended_reason");

            netSite.recommended = object.optBoolean("recommended");

            JSONObject creatorObject = object.optJSONObject("user");
            if (creatorObject != null) {
                netSite.createUser = parseUserObject(creatorObject);
            }
            netSite.address = object.optString("address");

            netSite.currency = object.optString("currency");
            netSite.fee = object.optString("fee");

            JSONObject locationObject = object.optJSONObject("location");
            if (locationObject != null) {
                netSite.lat = locationObject.optDouble("lat");
                netSite.lng = locationObject.optDouble("lng");
            }

            String provinceString = object.optString("province");
            // optString gives empty text for a missing link and the text null for a JSON null;
            // only a real object is passed to parseSkipObj.
            if (provinceString != null && !provinceString.isEmpty()
                    && !provinceString.equals("null")) {
                netSite.province = parseSkipObj(provinceString);
            }
            String cityString = object.optString("city");
            if (cityString != null && !cityString.isEmpty()
                    && !cityString.equals("null")) {
                netSite.city = parseSkipObj(cityString);
            }
            String countryString = object.optString("country");
            if (countryString != null && !countryString.isEmpty()
                    && !countryString.equals("null")) {
                netSite.country = parseSkipObj(countryString);
            }

            netSite.netPlaces = new ArrayList<NetPlace>();
            JSONArray hotestPlacesArray = object.optJSONArray("hottest_places");
            if (hotestPlacesArray != null) {
                // Each place is handed as JSON text to parsePlace, and a null result is skipped.
                for (int j = 0; j < hotestPlacesArray.length(); j++) {
                    NetPlace tempNetPlace = parsePlace(hotestPlacesArray
                            .optString(j));
                    if (tempNetPlace != null) {
                        netSite.netPlaces.add(tempNetPlace);
                    }
                }
            }

            netSite.netTips = new ArrayList<NetTip>();
            JSONArray tipsArray = object.optJSONArray("tips");
            if (tipsArray != null) {
                for (int j = 0; j < tipsArray.length(); j++) {
                    NetTip tempTip = parseTip(tipsArray.optString(j));
                    if (tempTip != null) {
                        netSite.netTips.add(tempTip);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netSite;
    }

    /**
     * Reads a site page {more, next_start, items}, each item through parseSite; null only for text
     * that is not a JSON object.
     */
    public static final NetSites parseNetSites(String data) {
        NetSites netSites = null;
        try {
            JSONObject object = new JSONObject(data);
            netSites = new NetSites();
            netSites.netSites = new ArrayList<NetSite>();
            netSites.hasMore = object.optBoolean("more");
            netSites.next_start = object.optLong("next_start");

            JSONArray items = object.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    String siteStr = items.optString(i);
                    NetSite tempNetSite = parseSite(siteStr);
                    if (tempNetSite != null) {
                        netSites.netSites.add(tempNetSite);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netSites;
    }

    /**
     * Reads a place. id is read twice, as text into id and as a number into trackId, which is 0
     * when the id is not numeric; date_added is read as a whole number, dropping any fraction,
     * before Utility.toMillis. Null only for text that is not a JSON object.
     */
    public static final NetPlace parsePlace(String data) {
        NetPlace netPlace = null;
        try {
            JSONObject object = new JSONObject(data);
            netPlace = new NetPlace();

            netPlace.contentType = object.optString("content_type");
            netPlace.id = object.optString("id");
            netPlace.trackId = object.optLong("id", 0);
            netPlace.cover = object.optString("cover");
            netPlace.icon = object.optString("icon");
            netPlace.name = object.optString("name");
            netPlace.slugUrl = object.optString("slug_url");
            netPlace.type = object.optString("type");
            netPlace.url = object.optString("url");
            netPlace.photo = object.optString("photo");
            netPlace.tripId = object.optLong("trip_id");
            netPlace.dateAdded = Utility.toMillis((double) object
                    .optLong("date_added"));

            JSONObject locationObject = object.optJSONObject("location");
            if (locationObject != null) {
                netPlace.lat = locationObject.optDouble("lat");
                netPlace.lng = locationObject.optDouble("lng");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netPlace;
    }

    // 解析地点的经纬度和目的地信息
    public static final NetPlaceLocation parsePlaceLocation(String data) {
        // Reads a place's point, its country link and its viewport's northeast and southwest
        // corners; each part is optional and leaves its fields unset when missing.
        NetPlaceLocation netPlaceLocation = new NetPlaceLocation();

        try {
            JSONObject object = new JSONObject(data);
            JSONObject locationObject = object.optJSONObject("location");

            if (locationObject != null) {
                netPlaceLocation.latitude = locationObject.optDouble("lat");
                netPlaceLocation.longitude = locationObject.optDouble("lng");
            }

            String skipObjString = object.optString("country");
            if (skipObjString != null && !skipObjString.isEmpty()) {
                netPlaceLocation.skipObj = parseSkipObj(skipObjString);
            }

            JSONObject viewportObject = object.optJSONObject("viewport");
            if (viewportObject != null) {
                JSONObject northeastObject = viewportObject
                        .optJSONObject("northeast");
                if (northeastObject != null) {
                    netPlaceLocation.northeastLatitude = northeastObject
                            .optDouble("lat");
                    netPlaceLocation.northeastLongitude = northeastObject
                            .optDouble("lng");
                }
                JSONObject southwestObject = viewportObject
                        .optJSONObject("southwest");
                if (southwestObject != null) {
                    netPlaceLocation.southwestLatitude = southwestObject
                            .optDouble("lat");
                    netPlaceLocation.southwestLongitude = southwestObject
                            .optDouble("lng");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netPlaceLocation;
    }

    /**
     * Reads a page of liked photos {next_start, items}, each through parseTrackPhoto; null only
     * for text that is not a JSON object.
     */
    public static final NetLikesPhotos parseLikedPhotos(String data) {
        NetLikesPhotos photos = null;

        try {
            JSONObject object = new JSONObject(data);
            photos = new NetLikesPhotos();
            photos.netTracks = new ArrayList<NetTrack>();
            photos.nextStart = object.optInt("next_start");
            JSONArray items = object.optJSONArray("items");

            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    String jsonStr = items.optString(i);
                    NetTrack netTrack = parseTrackPhoto(jsonStr);
                    if (netTrack != null) {
                        photos.netTracks.add(netTrack);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return photos;
    }

    /**
     * Reads a search answer {status, data: {trips_more, users_more, trips, places, users}}: trips
     * through parseTrip, places through parseSite and users through parseUser, skipping entries
     * they return null for. The result is null unless status is 0 and data is present.
     */
    public static final NetSearchSpotAndTrips parseSearchSpotAndTrips(String data) {
        NetSearchSpotAndTrips netSearchSpotAndTrips = null;

        try {
            JSONObject object = new JSONObject(data);
            int status = object.optInt("status");
            if (status == 0) {
                JSONObject dataObject = object.optJSONObject("data");
                if (dataObject != null) {
                    netSearchSpotAndTrips = new NetSearchSpotAndTrips();
                    netSearchSpotAndTrips.setHasMoreTrips(dataObject.optBoolean("trips_more"));
                    netSearchSpotAndTrips.setHasMoreUsers(dataObject.optBoolean("users_more"));
                    JSONArray tripArray = dataObject.optJSONArray("trips");
                    if (tripArray != null) {
                        for (int i = 0; i < tripArray.length(); i++) {
                            String tripString = tripArray.optString(i);
                            NetTrip netTrip = parseTrip(tripString);
                            if (netTrip != null) {
                                netSearchSpotAndTrips.getTrips().add(netTrip);
                            }
                        }
                    }
                    JSONArray placeArray = dataObject.optJSONArray("places");
                    if (placeArray != null) {
                        for (int i = 0; i < placeArray.length(); i++) {
                            String placeString = placeArray.optString(i);
                            NetSite netSite = parseSite(placeString);
                            if (netSite != null) {
                                netSearchSpotAndTrips.getNetSites().add(netSite);
                            }
                        }
                    }
                    
                    JSONArray userArray = dataObject.optJSONArray("users");
                    if (userArray != null) {
                        for (int i = 0; i < userArray.length(); i++) {
                            String userStr = userArray.optString(i);
                            NetUser netUser = parseUser(userStr);
                            if (netUser != null) {
                                netSearchSpotAndTrips.getNetUser().add(netUser);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netSearchSpotAndTrips;
    }

    /**
     * Reads a poi page {items, more} through parsePoi; more defaults to false. pois is set after
     * the loop, so a JSON error inside it leaves pois unset.
     */
    public static final NetPois parsePoiList(String data) {
        NetPois netPois = new NetPois();
        List<NetPoi> poiList = new ArrayList<NetPoi>();

        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.optJSONArray("items");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String s = array.optString(i);
                    NetPoi netPoi = parsePoi(s);
                    poiList.add(netPoi);
                }
            }
            netPois.pois = poiList;
            netPois.hasMore = object.optBoolean("more", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netPois;
    }

    /**
     * Like parsePoiList, but drops each poi whose netId matches one in excludeList: items with ids
     * 1, 2 and 3 and an exclude list holding 2 give 1 and 3. items is required here, so its
     * absence leaves pois unset and hasMore false.
     */
    public static final NetPois parsePoiListExcluding(String data,
            List<NetPoi> excludeList) {
        NetPois netPois = new NetPois();
        List<NetPoi> poiList = new ArrayList<NetPoi>();

        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("items");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String s = array.optString(i);
                    NetPoi netPoi = parsePoi(s);
                    poiList.add(netPoi);
                    if (excludeList != null && excludeList.size() > 0) {
                        for (NetPoi tempNetPoi : excludeList) {
                            if (netPoi.netId == tempNetPoi.netId) {
                                // The poi was added just above and is removed again by identity
                                // when it matches.
                                poiList.remove(netPoi);
                            }
                        }
                    }
                }
            }
            netPois.pois = poiList;
            netPois.hasMore = object.optBoolean("more", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netPois;
    }

    /**
     * Turns a nested place field into its name: the text null, in any case, gives null, an object
     * gives its name, and other text that is not JSON gives null. parsePoi uses it for province,
     * city and country.
     */
    public static final String parsePoiNameField(String data) {
        if (data.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(data);
            String name = object.optString("name");
            return name;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a poi with its province, city and country reduced to names through parsePoiNameField,
     * rebuilding the address from those names when address is JSON null.
     */
    public static final NetPoi parsePoi(String data) {
        NetPoi netPoi = new NetPoi();
        try {
            JSONObject object = new JSONObject(data);
            netPoi.netId = object.optLong("id");
            netPoi.province = parsePoiNameField(object.optString("province"));
            netPoi.category = object.optInt("category");
            netPoi.fee = object.optString("fee");
            netPoi.tel = object.optString("tel");
            netPoi.description = object.optString("description");
            netPoi.city = parsePoiNameField(object.optString("city"));
            netPoi.country = parsePoiNameField(object.optString("country"));
            netPoi.spot_region = object.optString("spot_region");
            netPoi.time_open = object.optString("time_open");
            netPoi.time_closed = object.optString("time_closed");
            netPoi.address = object.optString("address");
            // The rebuild joins country and city with a comma: China and Beijing give China,
            // Beijing; China alone gives China followed by a comma, which is cut at the comma to
            // China; neither gives empty text. A missing address is empty text and is not rebuilt.
            if (netPoi.address != null && netPoi.address.equals("null")) {
                StringBuffer addressBuffer = new StringBuffer();
                addressBuffer.append("");
                if (netPoi.country != null) {
                    addressBuffer.append(netPoi.country);
                    addressBuffer.append(", ");
                }
                if (netPoi.city != null) {
                    addressBuffer.append(netPoi.city);
                }
                if (addressBuffer.toString().trim().endsWith(",")) {
                    netPoi.address = addressBuffer.toString().substring(0, addressBuffer.toString().indexOf(","));
                } else {
                    netPoi.address = addressBuffer.toString();
                }
            }
            netPoi.name = object.optString("name");
            netPoi.currency = object.optString("currency");
            netPoi.verified = object.optBoolean("verified");
            netPoi.sType = object.optString("type");
            JSONObject locationObject = object.optJSONObject("location");
            if (locationObject != null) {
                netPoi.lat = locationObject.optDouble("lat");
                netPoi.lng = locationObject.optDouble("lng");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPoi;
    }

    /**
     * Reads a poi without reducing province, city and country: each keeps the field's raw text,
     * which is JSON text when the field is an object. id is kept both as a number in netId and as
     * text in sId, and distance defaults to 0. Empty or malformed text gives a blank NetPoi, never
     * null.
     */
    public static final NetPoi parsePoiSimple(String data) {
        NetPoi netPoi = new NetPoi();

        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                if (object != null) {
                    netPoi.netId = object.optLong("id");
                    netPoi.province = object.optString("province");
                    netPoi.category = object.optInt("category");
                    netPoi.fee = object.optString("fee");
                    netPoi.tel = object.optString("tel");
                    netPoi.description = object.optString("description");
                    netPoi.city = object.optString("city");
                    netPoi.country = object.optString("country");
                    netPoi.spot_region = object.optString("spot_region");
                    netPoi.time_open = object.optString("time_open");
                    netPoi.time_closed = object.optString("time_closed");
                    netPoi.address = object.optString("address");
                    netPoi.name = object.optString("name");
                    netPoi.currency = object.optString("currency");
                    netPoi.verified = object.optBoolean("verified");
                    netPoi.cover = object.optString("cover");
                    netPoi.distance = object.optDouble("distance", 0.0);
                    netPoi.wishToGoCount = object.optInt("wish_to_go_count");
                    netPoi.visitedCount = object.optInt("visited_count");
                    netPoi.sId = object.optString("id");
                    netPoi.sType = object.optString("type");
                    JSONObject locationObject = object
                            .optJSONObject("location");
                    if (locationObject != null) {
                        netPoi.lat = locationObject.optDouble("lat");
                        netPoi.lng = locationObject.optDouble("lng");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netPoi;
    }

    /**
     * Reads a flight with its status. statusType is 0 when flight_statuses is a non-empty object,
     * 1 when its stopovers still need setting, and 2 when flight_statuses is missing or empty; the
     * user's own departure and arrival cities come from flight_statuses_user.
     */
    public static final Flight parseFlight(String data) {
        Flight flight = new Flight();

        try {
            JSONObject object = new JSONObject(data);
            flight.flightNumber = object.optString("flight");
            flight.netId = object.optLong("id");
            flight.departureDateString = object.optString("departure_date");
            flight.departureDate = flight.departureDateString;
            JSONObject flightStatusObject = object
                    .optJSONObject("flight_statuses");
            JSONObject flightStatusPlaceObject = object
                    .optJSONObject("flight_statuses_user");
            if (flightStatusObject != null && flightStatusObject.length() > 0) {
                flight.statusType = 0;
                JSONObject arrivalAirportObject = flightStatusObject
                        .optJSONObject("arrival_airport");
                if (arrivalAirportObject != null) {
                    flight.arrivalCity = arrivalAirportObject.optString("city_name");
                    flight.arrivalIata = arrivalAirportObject.optString("iata");
                }
                JSONObject arrivalDateObject = flightStatusObject
                        .optJSONObject("arrival_date");
                if (arrivalDateObject != null) {
                    flight.arrivalTimeLocal = arrivalDateObject.optString("date_local");
                }
                JSONObject departureDate = flightStatusObject
                        .optJSONObject("departure_date");
                if (departureDate != null) {
                    flight.departureTimeLocal = departureDate.optString("date_local");
                }
                JSONObject departureAirport = flightStatusObject
                        .optJSONObject("departure_airport");
                if (departureAirport != null) {
                    flight.departureCity = departureAirport.optString("city_name");
                    flight.departureIata = departureAirport.optString("iata");
                }
                JSONObject stopoverObject = flightStatusObject
                        .optJSONObject("stopovers");
                if (stopoverObject != null) {
                    flight.needSetStopovers = stopoverObject.optBoolean("need_set");
                    if (flight.needSetStopovers) {
                        flight.statusType = 1;
                    }
                    // airports is required once stopovers exists; when it is missing getJSONArray
                    // throws, and the flight keeps the statusType already set but no user cities.
                    JSONArray airports = stopoverObject
                            .getJSONArray("airports");
                    if (airports != null && airports.length() > 0) {
                        // Stopover airports are kept as their JSON text, not parsed into objects.
                        flight.stopoverAirports = airports.toString();
                    }
                }
            } else {
                flight.statusType = 2;
            }
            if (flightStatusPlaceObject != null) {
                flight.userDepartureCity = flightStatusPlaceObject.optString("departure_city");
                flight.userArrivalCity = flightStatusPlaceObject.optString("arrival_city");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flight;
    }

    /**
     * Reads a hotel booking: fee as a number when it is non-empty and not the text null, check-in
     * and check-out dates in yyyy-MM-dd form through Utility.parseTime, and the hotel's id, name,
     * verified flag and address into a NetPoi whose id, name and flag are also copied onto the
     * Hotel.
     */
    public static final Hotel parseHotel(String data) {
        Hotel hotel = new Hotel();

        try {
            JSONObject object = new JSONObject(data);
            String feeStr = object.optString("fee");
            if (!TextUtils.isEmpty(feeStr) && !feeStr.equals("null")) {
                hotel.fee = Double.parseDouble(feeStr);
            }
            hotel.checkInDate = Utility.parseTime(object.optString("check_in_date"), "yyyy-MM-dd");
            hotel.checkOutDate = Utility
                    .parseTime(object.optString("check_out_date"), "yyyy-MM-dd");
            hotel.netId = object.optLong("id");
            hotel.currency = object.optString("currency");
            JSONObject hotelObject = object.optJSONObject("hotel");
            NetPoi netPoi = new NetPoi();
            netPoi.category = hotelObject.optInt("category");
            netPoi.name = hotelObject.optString("name");
            netPoi.netId = hotelObject.optLong("id");
            netPoi.verified = hotelObject.optBoolean("verified");
            netPoi.address = hotelObject.optString("address");
            hotel.hotelId = netPoi.netId;
            hotel.name = netPoi.name;
            hotel.hotelVerified = netPoi.verified;
            hotel.poi = netPoi;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hotel;
    }

    /**
     * Reads {items} through parseFlight and marks each flight fromNet; items is required, and a
     * missing one gives an empty list.
     */
    public static final List<Flight> parseFlightList(String data) {
        List<Flight> flights = new ArrayList<Flight>();

        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("items");
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String s = array.optString(i);
                    Flight flight = parseFlight(s);
                    flight.fromNet = true;
                    flights.add(flight);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flights;
    }

    /**
     * Reads a bare array of airports into flights, filling only the id and the arrival city and
     * IATA code; any exception returns the flights read before it.
     */
    public static final List<Flight> parseFlightListSimple(String data) {
        List<Flight> flightBeans = new ArrayList<Flight>();

        try {
            JSONArray array = new JSONArray(data);
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    Flight f = new Flight();
                    JSONObject obj = array.getJSONObject(i);
                    f.netId = obj.optLong("id");
                    f.arrivalCity = obj.optString("city_name");
                    f.arrivalIata = obj.optString("iata");
                    flightBeans.add(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flightBeans;
    }

    /**
     * Reads {items} through parseHotel; items is required, and a missing one gives an empty list.
     */
    public static final List<Hotel> parseHotelList(String data) {
        List<Hotel> hotels = new ArrayList<Hotel>();

        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("items");
            if (array != null && array.length() > 0) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    String s = array.optString(i);
                    Hotel hotel = parseHotel(s);
                    hotels.add(hotel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hotels;
    }

    /**
     * Reads a bare array of days into journey lines: each day's date and number, its flights, its
     * unplaced pois and hotels merged into noloc_pois, and its places, each with its pois and
     * hotels merged into one list. places, and each place's place, pois and hotels, are required;
     * a missing one ends the parse with the days added before it. null comes back only when the
     * text is not a JSON array.
     */
    public static final List<NetJourneyLine> parseJourneyLines(String data) {

        List<NetJourneyLine> lines = null;

        try {
            JSONArray arrays = new JSONArray(data);
            lines = new ArrayList<NetJourneyLine>();
            int length = arrays.length();
            for (int i = 0; i < length; i++) {
                NetJourneyLine line = new NetJourneyLine();
                NetDay day = new NetDay();
                List<Flight> flights = new ArrayList<Flight>();
                List<NetPlaces> netPlaces = new ArrayList<NetPlaces>();
                JSONObject obj = arrays.optJSONObject(i);
                day.date = obj.optString("date");
                // The day number is read from the key days.
                day.day = obj.optInt("days");
                JSONArray flightsArray = obj.optJSONArray("flights");
                if (flightsArray != null && flightsArray.length() > 0) {
                    int flightLengh = flightsArray.length();
                    for (int j = 0; j < flightLengh; j++) {
                        String s = flightsArray.optString(j);
                        Flight flight = parseFlight(s);
                        flights.add(flight);
                    }
                }
                line.flight = flights;

                // 处理未定位的点
                List<NetPoi> nolocPoiList = new ArrayList<NetPoi>();
                JSONArray nolocPoisArray = obj.optJSONArray("noloc_pois");
                if (nolocPoisArray != null && nolocPoisArray.length() > 0) {
                    for (int j = 0; j < nolocPoisArray.length(); j++) {
                        NetPoi netPoi = parsePoiSimple(nolocPoisArray
                                .optString(j));
                        nolocPoiList.add(netPoi);
                    }
                }

                JSONArray nolocHotelsArray = obj.optJSONArray("noloc_hotels");
                if (nolocHotelsArray != null && nolocHotelsArray.length() > 0) {
                    for (int j = 0; j < nolocHotelsArray.length(); j++) {
                        JSONObject tempJsonObject = nolocHotelsArray
                                .optJSONObject(j);
                        // A hotel entry wraps the hotel object; its fee and currency come from the
                        // wrapper and are set on the poi parsed from the inner object.
                        NetPoi netPoi = parsePoiSimple(tempJsonObject
                                .optString("hotel"));
                        netPoi.fee = tempJsonObject.optString("fee");
                        netPoi.currency = tempJsonObject.optString("currency");
                        nolocPoiList.add(netPoi);
                    }
                }
                line.noloc_pois = nolocPoiList;
                // 处理一天中多于一个 place 的情况
                JSONArray placesArray = obj.getJSONArray("places");
                if (placesArray != null) {
                    int placesLength = placesArray.length();
                    for (int j = 0; j < placesLength; j++) {
                        JSONObject placeObject = placesArray.optJSONObject(j);
                        NetPlaces tempPlaces = new NetPlaces();
                        // The place is handed to parsePlace as the JSON text getString gives for a
                        // nested object.
                        tempPlaces.netPlace = parsePlace(placeObject
                                .getString("place"));
                        JSONArray poisArray = placeObject.getJSONArray("pois");
                        NetPois tempPois = new NetPois();
                        List<NetPoi> tempPoiList = new ArrayList<NetPoi>();
                        if (poisArray != null) {
                            int poisLength = poisArray.length();
                            for (int k = 0; k < poisLength; k++) {
                                NetPoi netPoi = parsePoiSimple(poisArray
                                        .optString(k));
                                tempPoiList.add(netPoi);
                            }
                        }

                        JSONArray hotelsArray = placeObject
                                .getJSONArray("hotels");
                        if (hotelsArray != null) {
                            int hotelsLength = hotelsArray.length();
                            for (int k = 0; k < hotelsLength; k++) {
                                JSONObject tempJsonObject = hotelsArray
                                        .optJSONObject(k);
                                NetPoi netPoi = parsePoiSimple(tempJsonObject
                                        .optString("hotel"));
                                netPoi.fee = tempJsonObject.optString("fee");
                                netPoi.currency = tempJsonObject
                                        .optString("currency");
                                tempPoiList.add(netPoi);
                            }
                        }

                        tempPois.pois = tempPoiList;
                        tempPlaces.netPois = tempPois;
                        netPlaces.add(tempPlaces);
                    }

                }
                line.netPlaces = netPlaces;
                line.netDay = day;
                lines.add(line);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * The live feed's page: {since_id, has_more, grouped_feeds: [{type, lives: [live]}]}, a live
     * being a way point with its author, place, recommendations and first comments. Null when the
     * answer is no such object.
     */
    public static final com.oblarel.net.bean.NetGroupedFeeds parseGroupedFeeds(String data) {
        try {
            JSONObject object = new JSONObject(data);
            com.oblarel.net.bean.NetGroupedFeeds feeds = new com.oblarel.net.bean.NetGroupedFeeds();
            feeds.sinceId = object.optString("since_id");
            feeds.hasMore = object.optBoolean("has_more");
            feeds.groupedFeeds = new ArrayList<com.oblarel.net.bean.NetGroupedFeeds.NetGroupedFeedsItem>();
            JSONArray groups = object.optJSONArray("grouped_feeds");
            // A missing grouped_feeds gives an empty group list rather than null.
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject groupObject = groups.getJSONObject(i);
                com.oblarel.net.bean.NetGroupedFeeds.NetGroupedFeedsItem group = new com.oblarel.net.bean.NetGroupedFeeds.NetGroupedFeedsItem();
                group.type = groupObject.optInt("type");
                group.netLives = new ArrayList<com.oblarel.net.bean.NetLive>();
                // lives is required: a group without it throws and the whole result becomes null,
                // and so does a live without user or a comment without user.
                JSONArray lives = groupObject.getJSONArray("lives");
                for (int k = 0; k < lives.length(); k++) {
                    JSONObject liveObject = lives.getJSONObject(k);
                    com.oblarel.net.bean.NetLive live = new com.oblarel.net.bean.NetLive();
                    live.id = liveObject.optLong("id");
                    live.tripId = liveObject.optLong("trip_id");
                    live.type = liveObject.optInt("type");
                    live.text = liveObject.optString("text");
                    live.photo = liveObject.optString("photo");
                    live.photoWidth = liveObject.optInt("photo_width");
                    live.photoHeight = liveObject.optInt("photo_height");
                    live.date_added = Utility.toMillis(liveObject.optDouble("date_added"));
                    live.recommended = liveObject.optBoolean("recommended");
                    live.recommendations = liveObject.optInt("recommendations");
                    live.comments = liveObject.optInt("comments");
                    live.city = liveObject.optString("city");
                    live.province = liveObject.optString("province");
                    live.country = liveObject.optString("country");
                    JSONObject userObject = liveObject.getJSONObject("user");
                    live.user = parseUserObject(userObject);
                    // The follow button flag sits on the user object but parseUserObject does not
                    // read it, so it is set here.
                    live.user.showBtnFollow = userObject.optBoolean("show_btn_follow");
                    JSONObject poiObject = liveObject.optJSONObject("poi");
                    if (poiObject != null) {
                        live.netPoi = new NetPoi();
                        // Only the poi's id, category and name are kept.
                        live.netPoi.id = poiObject.optLong("id");
                        live.netPoi.category = poiObject.optInt("category");
                        live.netPoi.name = poiObject.optString("name");
                    }
                    live.netComment = new ArrayList<NetTripComment>();
                    JSONArray comments = liveObject.optJSONArray("comment_list");
                    for (int c = 0; comments != null && c < comments.length(); c++) {
                        JSONObject commentObject = comments.getJSONObject(c);
                        NetTripComment comment = new NetTripComment();
                        comment.id = commentObject.optLong("id");
                        comment.comment = commentObject.optString("comment");
                        comment.user = parseUserObject(commentObject.getJSONObject("user"));
                        live.netComment.add(comment);
                    }
                    group.netLives.add(live);
                }
                feeds.groupedFeeds.add(group);
            }
            return feeds;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads an item's id and its two modification times, both through Utility.toMillis with no -1
     * fallback; null only when the text is not a JSON object.
     */
    public static final NetLastModified parseLastModified(String data) {
        NetLastModified modified = null;

        try {
            JSONObject object = new JSONObject(data);

            modified = new NetLastModified();
            modified.id = object.optLong("id");
            modified.lastMofified = Utility.toMillis(object
                    .optDouble("last_modified"));
            modified.trivial_last_modified = Utility.toMillis(object
                    .optDouble("trivial_last_modified"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return modified;
    }

    /**
     * A JSON array of last-modified items, each as parseLastModified reads it; on bad JSON, those read before it.
     */
    public static final List<NetLastModified> parseLastModifiedList(String data) {
        List<NetLastModified> list = new ArrayList<NetLastModified>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Each item is turned back into JSON text for parseLastModified.
                list.add(parseLastModified(array.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A JSON array of route maps' last-modified times (seconds, -1 when missing, as in
     * parseRouteMap); on bad JSON, those read before it.
     */
    public static final List<NetRouteMapLastModified> parseRouteMapLastModifiedList(String data) {
        List<NetRouteMapLastModified> list = new ArrayList<NetRouteMapLastModified>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Each route map is fully parsed, then only its id and four modification times are
                // copied out.
                NetRouteMap map = parseRouteMap(array.getJSONObject(i).toString());
                NetRouteMapLastModified modified = new NetRouteMapLastModified();
                modified.id = map.netId;
                modified.last_modified_basic_info = map.last_modified_basic_info;
                modified.last_modified_map_file = map.last_modified_map_file;
                modified.last_modified_points = map.last_modified_points;
                modified.last_modified_summary = map.last_modified_summary;
                list.add(modified);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a social login answer {new_user, need_change_name, user, sns_info, access_token}. user
     * is read twice, as a full NetUserInfo by parseUserInfo and as basic fields by
     * parseUserInfoBasic, and sns_info is read by parseUserInfo into netSSOInfo. The result is
     * never null: a failure returns what was set, or an empty NetSNSUserInfo.
     */
    public static final NetSNSUserInfo parseSnsUserInfo(String data) {
        NetSNSUserInfo snsUserInfo = null;
        Logger.d("debug", "snsUserInfo = "+data);
        try {
            JSONObject object = new JSONObject(data);
            snsUserInfo = new NetSNSUserInfo();
            snsUserInfo.newUser = object.optBoolean("new_user");
            snsUserInfo.needChangeUser = object.optBoolean("need_change_name");

            String userString = object.optString("user");
            snsUserInfo.netUserInfo = parseUserInfo(userString);

            String innfoString = object.optString("sns_info");
            snsUserInfo.netSSOInfo = parseUserInfo(innfoString);

            snsUserInfo.netUser = parseUserInfoBasic(object.optString("user"));
            snsUserInfo.netToken = parseTokenObject(object.optJSONObject("access_token"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (snsUserInfo == null) {
            snsUserInfo = new NetSNSUserInfo();
        }

        return snsUserInfo;
    }

    /**
     * Reads a user's travel achievements: counts, mileage, first trip time, visited and wished
     * places, passports and map pins. Display texts and links sit in other_info, while names and
     * values sit at the top level; a level's name and value are read only when other_info has a
     * level, and points only when it has points. Any exception is swallowed, so the result holds
     * what was set, and it is null only when the text is not a JSON object.
     */
    public static final NetAchievement parseAchievement(String data) {
        NetAchievement achievement = null;
        try {
            JSONObject object = new JSONObject(data);
            achievement = new NetAchievement();
            achievement.beenLikeCount = object.optInt("been_liked_count");
            achievement.beenDownloadedCount = object.optInt("been_downloaded_count");
            achievement.beenRecommendedCount = object.optInt("been_recommended_count");
            achievement.beenShareCount = object.optInt("been_shared_count");
            achievement.citiesCount = object.optInt("cities_count");
            achievement.countriesCount = object.optInt("countries_count");
            achievement.mileage = object.optDouble("mileage");
            // first_trip is read as a whole number, dropping any fraction, before
            // Utility.toMillis.
            achievement.firstTripTime = Utility.toMillis((double) object.optLong("first_trip"));
            achievement.wishCount = object.optInt("wish_count");
            JSONObject otherInfo = object.optJSONObject("other_info");
            if (otherInfo != null) {
                JSONObject title = otherInfo.optJSONObject("title");
                if (title != null) {
                    achievement.renZhengDes = title.optString("display_text");
                    achievement.renZhengUrl = title.optString("url");
                }
                // The title's name comes from the top-level title object, not from other_info.
                JSONObject titleObj = object.optJSONObject("title");
                if (titleObj != null) {
                    achievement.renZhengName = titleObj.optString("name");
                }
                JSONObject level = otherInfo.optJSONObject("level");
                if (level != null) {
                    achievement.levelDes = level.optString("display_text");
                    achievement.levelUrl = level.optString("url");
                    
                    JSONObject levelObj = object.optJSONObject("level");
                    if (levelObj != null) {
                        achievement.levelName = levelObj.optString("name");
                        achievement.levelValue = levelObj.optString("value");
                    }
                }
                
                JSONObject points = otherInfo.optJSONObject("points");
                if (points != null) {
                    achievement.pointDes = points.optString("display_text");
                    achievement.pointUrl = points.optString("url");
                    achievement.pointValue = object.optDouble("points");
                }
            }
            
            achievement.countys = new ArrayList<String>();
            JSONArray countrys = object.optJSONArray("country_names");
            if (countrys != null) {
                for (int i=0; i<countrys.length();i++) {
                    achievement.countys.add(countrys.optString(i));
                }
            }
            
            achievement.citys = new ArrayList<String>();
            JSONArray citys = object.optJSONArray("city_names");
            if (citys != null) {
                for (int i=0; i<citys.length();i++) {
                    achievement.citys.add(citys.optString(i));
                }
            }
            
            achievement.wishCounty = new ArrayList<String>();
            JSONArray wishCountrys = object.optJSONArray("wish_names");
            if (wishCountrys != null) {
                for (int i=0; i<wishCountrys.length();i++) {
                    achievement.wishCounty.add(wishCountrys.optString(i));
                }
            }
            
            JSONArray passports = object.optJSONArray("passports");
            achievement.passports = new ArrayList<NetPassport>();
            if (passports != null && passports.length() > 0) {
                for (int i=0; i<passports.length();i++) {
                    String s = passports.optString(i);
                    NetPassport netPassport = parsePassport(s);
                    achievement.passports.add(netPassport);
                }
            }
            
            achievement.wishPoint = new ArrayList<NetAchievement.Point>();
            achievement.beenPoint = new ArrayList<NetAchievement.Point>();
            JSONObject pinPoints = object.optJSONObject("map_pin_points");
            if (pinPoints != null) {
                JSONArray wishs = pinPoints.optJSONArray("wish");
                JSONArray beens = pinPoints.optJSONArray("been");
                if (wishs != null) {
                    for (int i = 0; i<wishs.length();i++) {
                        NetAchievement.Point point = new NetAchievement.Point();
                        JSONArray xy = wishs.optJSONArray(i);
                        // Each pin is a two-number array, latitude then longitude, e.g. [31.2,
                        // 121.5]; arrays of another length are skipped.
                        if (xy.length() == 2) {
                            point.lat = xy.optDouble(0);
                            point.lon = xy.optDouble(1);
                            achievement.wishPoint.add(point);
                        }
                    }
                }
                if (beens != null) {
                    for (int i = 0; i<beens.length();i++) {
                        NetAchievement.Point point = new NetAchievement.Point();
                        JSONArray xy = beens.optJSONArray(i);
                        if (xy.length() == 2) {
                            point.lat = xy.optDouble(0);
                            point.lon = xy.optDouble(1);
                            achievement.beenPoint.add(point);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return achievement;
    }
    
    /**
     * Reads a photo page like parseLikedPhotos but keeps last_modified as text instead of a
     * next_start offset.
     */
    public static final NetLikesPhotos parseLastModifiedPhotos(String data) {
        NetLikesPhotos photos = null;
        
        try {
            JSONObject object = new JSONObject(data);
            photos = new NetLikesPhotos();
            photos.netTracks = new ArrayList<NetTrack>();
            photos.last_modified = object.optString("last_modified");
            
            JSONArray items = object.optJSONArray("items");
            if (items != null) {
                int length = items.length();
                for (int i=0; i<length; i++) {
                    String s = items.optString(i);
                    NetTrack netTrack = parseTrackPhoto(s);
                    if (netTrack != null) {
                        photos.netTracks.add(netTrack);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return photos;
    }

    /**
     * Reads a contact page {next_start_openid, items}. content_type 0 marks a registered user,
     * read from item.user, with relationship and SNS name and type from the item; any other value
     * is an SNS-only contact with just its username, avatar, uid and SNS type.
     */
    public static final NetUsers parseNetUsers(String data) {
        NetUsers netUsers = new NetUsers();
        List<NetUser> users = new ArrayList<NetUser>();
        try {
            JSONObject object = new JSONObject(data);
            String next_start_openid = object.optString("next_start_openid");
            JSONArray items = object.optJSONArray("items");
            if (items != null) {
                int itemsLength = items.length();
                for (int i = 0; i < itemsLength; i++) {
                    // getJSONObject throws for a non-object entry and ends the loop;
                    // next_start_openid and the users are only stored after it, so both stay unset
                    // then.
                    JSONObject item = items.getJSONObject(i);
                    NetUser netUser = null;
                    int contentType = item.optInt("content_type");
                    if (contentType == 0) {
                        JSONObject object_netuser = item
                                .getJSONObject("user");
                        netUser = parseUserObject(object_netuser);
                        netUser.content_type = contentType;
                        netUser.relationship = item.optInt("relationship");
                        netUser.snsUserName = item.optString("sns_username");
                        netUser.sns_type = item.optInt("sns_type");
                    } else {
                        netUser = new NetUser();
                        netUser.content_type = contentType;
                        netUser.snsUserName = item.optString("username");
                        netUser.avatarNorm = item.optString("avatar");
                        netUser.uid = item.optString("uid");
                        netUser.sns_type = item.optInt("sns_type");
                    }
                    users.add(netUser);
                }
            }
            netUsers.next_start_openid = next_start_openid;
            netUsers.netUsers = users;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUsers;
    }

    /**
     * Reads an SNS friend page: for each item a NetUserInfo from item.user, its latest trip as the
     * ongoing trip, and the SNS type, name and content type. Any exception ends the parse with the
     * list and next-page key unset, since both are stored only after the loop.
     */
    public static final NetSNSUserInfos parseSnsUserInfos(String data, int snsType) {
        NetSNSUserInfos snsUserInfos = new NetSNSUserInfos();
        List<NetSNSUserInfo> snsUserInfoList = new ArrayList<NetSNSUserInfo>();
        try {
            JSONObject object = new JSONObject(data);

            String next_start_openid = object.optString("next_start_openid");
            if (snsType == 10) { 
                // snsType 为 10 时，下一页的起点取 next_start_user_id
                next_start_openid = object.optString("next_start_user_id");
            }
            
            JSONArray items = object.optJSONArray("items");
            
            if (items != null) {
                int itemsLength = items.length();
                for (int i = 0; i < itemsLength; i++) {
                    JSONObject item = items.getJSONObject(i);
                    NetSNSUserInfo snsUserInfo = new NetSNSUserInfo();

                    NetUserInfo netUser = new NetUserInfo();
                    JSONObject object_netuser = item.getJSONObject("user");
                    netUser.id = object_netuser.optLong("id");
                    netUser.name = object_netuser.optString("name");
                    netUser.cover = object_netuser.optString("cover");
                    netUser.avatarNorm = object_netuser.optString("avatar_m");
                    netUser.avatarSmall = object_netuser.optString("avatar_s");
                    netUser.avatarLarge = object_netuser.optString("avatar_l");
                    netUser.friendshipStatus = object_netuser.optInt("friendship_status");

                    NetTrip ongoingTrip = null;
                    String strongoingTrip = item.optString("latest_trip");
                    // The text null marks no latest trip; a present one is read inline with id,
                    // name, the 640 cover, creation time and completion time, -1 when missing.
                    if (strongoingTrip != null
                            && !strongoingTrip.equals("null")) {
                        JSONObject ongoingTripObject = new JSONObject(
                                strongoingTrip);
                        ongoingTrip = new NetTrip();
                        ongoingTrip.id = ongoingTripObject.optLong("id");
                        ongoingTrip.name = ongoingTripObject.optString("name");
                        ongoingTrip.coverImage = ongoingTripObject
                                .optString("cover_image_w640");
                        ongoingTrip.dateAdded = Utility
                                .toMillis(ongoingTripObject.optDouble("date_added"));
                        double dateComplete = ongoingTripObject.optDouble(
                                "date_complete", -1);
                        ongoingTrip.dateComplete = (dateComplete == -1) ? -1
                                : Utility.toMillis(dateComplete);
                    }
                    netUser.ongoingTrip = ongoingTrip;
                    snsUserInfo.netUserInfo = netUser;
                    snsUserInfo.snsType = item.optInt("sns_type");
                    snsUserInfo.snsUserName = item.optString("sns_username");
                    snsUserInfo.contentType = item.optInt("content_type");

                    snsUserInfoList.add(snsUserInfo);
                }
            }
            snsUserInfos.next_start_openid = next_start_openid;
            snsUserInfos.netSNSUserInfos = snsUserInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snsUserInfos;
    }

    /**
     * Reads a destination recommendation {title, info, summary}; info supplies only a name, and
     * each summary item is text or, when its model is image, text with images through
     * parseImageList. Null only when the text is not a JSON object.
     */
    public static NetRecommendDestination parseRecommendDestination(String data) {
        NetRecommendDestination recommendDestination = null;
        try {
            JSONObject object = new JSONObject(data);
            recommendDestination = new NetRecommendDestination();
            recommendDestination.items = new ArrayList<NetRecommendDestination.Item>();
            recommendDestination.title = object.optString("title");
            JSONObject info = object.optJSONObject("info");
            if (info != null) {
                recommendDestination.skipObj = new NetDestination.SkipObj();
                recommendDestination.skipObj.name = info.optString("name");
            }
            JSONArray summaries = object.optJSONArray("summary");
            if (summaries != null) {
                for (int i = 0; i < summaries.length(); i++) {
                    JSONObject summary = summaries.optJSONObject(i);
                    if (summary != null) {
                        NetRecommendDestination.Item item = new NetRecommendDestination.Item();
                        // The key model fills the field mode; an item without it has empty text
                        // and never reads images.
                        item.mode = summary.optString("model");
                        item.text = summary.optString("text");
                        if (item.mode.equals("image")) {
                            item.image = parseImageList(summary
                                    .optString("images"));
                        }
                        recommendDestination.items.add(item);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommendDestination;
    }

    /**
     * {"destinations": [{id, type, name, description, images}]}; images as parseImageList reads
     * them. Empty when the text holds none.
     */
    public static List<NetDestinationV2> parseDestinations(String data) {
        List<NetDestinationV2> destinations = new ArrayList<NetDestinationV2>();
        try {
            JSONArray array = new JSONObject(data).optJSONArray("destinations");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NetDestinationV2 destination = new NetDestinationV2();
                destination.id = object.optString("id");
                destination.type = object.optString("type");
                destination.name = object.optString("name");
                destination.description = object.optString("description");
                // The [] fallback gives an empty image list for a destination without images, with
                // no parse error.
                destination.images = parseImageList(object.optString("images", "[]"));
                destinations.add(destination);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return destinations;
    }

    /**
     * Reads a JSON array of images, each as text through parseImage, skipping nulls; text that is
     * not an array gives an empty list.
     */
    public static List<NetDestinationV2.Image> parseImageList(String data) {
        List<NetDestinationV2.Image> images = new ArrayList<NetDestinationV2.Image>();
        try {
            JSONArray imageArray = new JSONArray(data);
            int length = imageArray.length();
            for (int i = 0; i < length; i++) {
                String imageStr = imageArray.optString(i);
                NetDestinationV2.Image image = parseImage(imageStr);
                if (image != null) {
                    images.add(image);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Reads one image with its content type, url, name, way point and trip ids, and an optional
     * place through parsePlace; null only when the text is not a JSON object.
     */
    public static NetDestinationV2.Image parseImage(String data) {
        NetDestinationV2.Image image = null;
        try {
            JSONObject object = new JSONObject(data);
            image = new NetDestinationV2.Image();
            image.contentType = object.optInt("content_type");
            image.url = object.optString("url");
            image.name = object.optString("name");
            // waypoint_id fills trackId.
            image.trackId = object.optLong("waypoint_id");
            image.tripId = object.optLong("trip_id");
            String journeyString = object.optString("place");
            if (journeyString != null && !journeyString.isEmpty()) {
                Logger.d("debug", "String json = "+journeyString);
                image.netPlace = parsePlace(journeyString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Reads a destination's overview: counts and flags, its city, province and country links,
     * hottest places and sites, abstracts, tools and per-channel share texts. Each nested part is
     * parsed only when its text is non-empty; a JSON null reaches parseSkipObj or the list parsers
     * as the text null, which fails to parse there and leaves a null link or an empty list.
     */
    public static final NetDestinationOverview parseDestinationOverview(
            String data) {
        NetDestinationOverview destinationOverview = null;
        try {
            JSONObject object = new JSONObject(data);
            destinationOverview = new NetDestinationOverview();
            destinationOverview.name = object.optString("name");
            destinationOverview.commentsCount = object.optInt("comment_count");
            destinationOverview.description = object.optString("description");
            destinationOverview.haveBeenTo = object.optInt("have_been_to");
            destinationOverview.icon = object.optString("icon");
            destinationOverview.id = object.optString("id");
            destinationOverview.rating = object.optInt("rating");
            destinationOverview.slugUrl = object.optString("slug_url");
            destinationOverview.type = object.optString("type");
            destinationOverview.url = object.optString("url");
            destinationOverview.visitedCount = object.optInt("visited_count");
            destinationOverview.wishedToGo = object.optBoolean("wished_to_go");
            destinationOverview.wishToGoCount = object
                    .optInt("wish_to_go_count");
            destinationOverview.hasIntroduction = object
                    .optBoolean("has_introduction");
            // has_route_maps fills hasOfflineMap.
            destinationOverview.hasOfflineMap = object
                    .optBoolean("has_route_maps");
            destinationOverview.hasExperience = object
                    .optBoolean("has_experience");
            destinationOverview.photo_count = object.optLong("photo_count");
            destinationOverview.handlingtype = object.optString("handlingtype");
            String cityString = object.optString("city");
            if (cityString != null && !cityString.isEmpty()) {
                destinationOverview.city = parseSkipObj(cityString);
            }
            String provinceString = object.optString("province");
            if (provinceString != null && !provinceString.isEmpty()) {
                destinationOverview.province = parseSkipObj(provinceString);
            }
            String countryString = object.optString("country");
            if (countryString != null && !countryString.isEmpty()) {
                destinationOverview.country = parseSkipObj(countryString);
            }
            String hottestPlacesString = object.optString("hottest_places");
            if (hottestPlacesString != null && !hottestPlacesString.isEmpty()) {
                destinationOverview.hottestPlaces = parsePlaceList(hottestPlacesString);
            }

            String hottestSitesString = object.optString("hottest_sites");
            if (hottestSitesString != null && !hottestSitesString.isEmpty()) {
                destinationOverview.hottestNetSites = parseSiteList(hottestSitesString);
            }

            String abstractString = object.optString("abstract");
            if (abstractString != null && !abstractString.isEmpty()) {
                destinationOverview.abstracts = parseAbstracts(abstractString);
            }
            
            String toolString = object.optString("tools");
            if (toolString != null && !toolString.isEmpty()) {
                destinationOverview.tools = parseTools(toolString);
            }
            
            // Share settings come per channel, wechat_friend, wechat_circle, default and qq, each
            // with the same shr_url, shr_text, shr_image and shr_title keys; a missing channel
            // leaves its four fields unset.
            JSONObject shareArgs = object.optJSONObject("share_args");
            if (shareArgs != null) {
                JSONObject wechatFriend = shareArgs.optJSONObject("wechat_friend");
                if (wechatFriend != null) {
                    destinationOverview.wechatFriendShareUrl = wechatFriend.optString("shr_url");
                    destinationOverview.wechatFriendShareText = wechatFriend.optString("shr_text");
                    destinationOverview.wechatFriendShareImage = wechatFriend.optString("shr_image");
                    destinationOverview.wechatFriendShareTitle = wechatFriend.optString("shr_title");
                }
                JSONObject wechatCircle = shareArgs.optJSONObject("wechat_circle");
                if (wechatCircle != null) {
                    destinationOverview.wechatCircleShareUrl = wechatCircle.optString("shr_url");
                    destinationOverview.wechatCircleShareText = wechatCircle.optString("shr_text");
                    destinationOverview.wechatCircleShareImage = wechatCircle.optString("shr_image");
                    destinationOverview.wechatCircleShareTitle = wechatCircle.optString("shr_title");
                }
                JSONObject defaultShare = shareArgs.optJSONObject("default");
                if (defaultShare != null) {
                    destinationOverview.defaultShareUrl = defaultShare.optString("shr_url");
                    destinationOverview.defaultShareText = defaultShare.optString("shr_text");
                    destinationOverview.defaultShareImage = defaultShare.optString("shr_image");
                    destinationOverview.defaultShareTitle = defaultShare.optString("shr_title");
                }
                JSONObject qq = shareArgs.optJSONObject("qq");
                if (qq != null) {
                    destinationOverview.qqShareUrl = qq.optString("shr_url");
                    destinationOverview.qqShareText = qq.optString("shr_text");
                    destinationOverview.qqShareImage = qq.optString("shr_image");
                    destinationOverview.qqShareTitle = qq.optString("shr_title");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return destinationOverview;
    }

    /**
     * Reads a JSON array of abstract lines, each with count, text and type; non-object entries are
     * skipped, and text that is not an array gives an empty list.
     */
    public static final List<NetDestinationOverview.Abstract> parseAbstracts(String abstractString) {
        List<NetDestinationOverview.Abstract> abstracts = new ArrayList<NetDestinationOverview.Abstract>();
        try {
            JSONArray array = new JSONArray(abstractString);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject arrayJsonObject = array.optJSONObject(i);
                if (arrayJsonObject != null) {
                    NetDestinationOverview.Abstract aAbstract = new NetDestinationOverview.Abstract();
                    aAbstract.count = arrayJsonObject.optInt("count");
                    aAbstract.text = arrayJsonObject.optString("text");
                    aAbstract.type = arrayJsonObject.optString("type");
                    abstracts.add(aAbstract);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return abstracts;
    }
    
    /**
     * Reads a JSON array of tools, each with url and type, in the same way parseAbstracts reads
     * its lines.
     */
    public static final List<NetSpotTools> parseTools(String toolString) {
        List<NetSpotTools> tools = new ArrayList<NetSpotTools>();
        try {
            JSONArray array = new JSONArray(toolString);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject arrayJsonObject = array.optJSONObject(i);
                if (arrayJsonObject != null) {
                    NetSpotTools infotool = new NetSpotTools();
                    infotool.url = arrayJsonObject.optString("url");
                    infotool.type = arrayJsonObject.optString("type");
                    tools.add(infotool);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tools;
    }

    /**
     * Reads a JSON array of places through parsePlace, skipping empty entries and null results;
     * text that is not an array gives an empty list.
     */
    public static final List<NetPlace> parsePlaceList(String data) {
        List<NetPlace> netPlaces = new ArrayList<NetPlace>();
        try {
            JSONArray array = new JSONArray(data);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String placeString = array.optString(i);
                if (placeString != null && !placeString.isEmpty()) {
                    NetPlace tempNetPlace = parsePlace(placeString);
                    if (tempNetPlace != null) {
                        netPlaces.add(tempNetPlace);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPlaces;
    }

    /**
     * Reads a JSON array of sites through parseSite, skipping empty entries and null results, as
     * parsePlaceList does for places.
     */
    public static final List<NetSite> parseSiteList(String data) {
        List<NetSite> netSites = new ArrayList<NetSite>();
        try {
            JSONArray array = new JSONArray(data);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String siteString = array.optString(i);
                if (siteString != null && !siteString.isEmpty()) {
                    NetSite tempNetSite = parseSite(siteString);
                    if (tempNetSite != null) {
                        netSites.add(tempNetSite);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netSites;
    }

    /**
     * Returns followed, or false when it is missing or the text is not JSON.
     */
    public static final boolean parseFollowedFlag(String data) {
        boolean ret = false;
        try {
            JSONObject object = new JSONObject(data);
            ret = object.optBoolean("followed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads one tip: content, like state and count, verification, the raw datetime text, trip id,
     * the author through parseUser and its tags through parseTag. Malformed text gives an empty
     * NetTip, never null; tags is only assigned when every tag was read.
     */
    public static final NetTip parseTip(String data) {
        NetTip tip = new NetTip();
        try {
            JSONObject object = new JSONObject(data);
            tip.id = object.optLong("id");
            tip.content = object.optString("content");
            tip.liked = object.optBoolean("liked");
            tip.likedCount = object.optInt("liked_count");
            tip.isVerified = object.optBoolean("is_verified");
            String userString = object.optString("user");
            tip.dataTime = object.optString("datetime");
            if (userString != null && !userString.isEmpty()) {
                NetUser netUser = parseUser(userString);
                tip.mNetUser = netUser;
            }
            tip.trip_id = object.optLong("trip_id");
            JSONArray array = object.optJSONArray("tags");
            List<NetTag> netTags = new ArrayList<NetTag>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    NetTag netTag = parseTag(array.getString(i));
                    netTags.add(netTag);
                }
            }
            tip.tags = netTags;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tip;
    }

    /**
     * A page of tips with the tags of all of them: {tips, tags, next_start (0 at the end),
     * position}. Null when the text is no JSON object.
     */
    public static final NetTips parseNetTips(String data) {
        NetTips tips = null;
        try {
            JSONObject object = new JSONObject(data);
            tips = new NetTips();
            tips.netTips = new ArrayList<NetTip>();
            tips.netTags = new ArrayList<NetTag>();
            JSONArray tipArray = object.optJSONArray("tips");
            for (int i = 0; tipArray != null && i < tipArray.length(); i++) {
                // getString returns each tip object as its JSON text for parseTip.
                tips.netTips.add(parseTip(tipArray.getString(i)));
            }
            JSONArray tagArray = object.optJSONArray("tags");
            for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
                tips.netTags.add(parseTag(tagArray.getString(i)));
            }
            // next_start reads as 0 both at the end of the list and when the key is missing.
            tips.next_start = object.optInt("next_start");
            tips.position = object.optInt("position");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tips;
    }

    /**
     * Reads a tag's numeric id and name; malformed text gives an empty NetTag.
     */
    public static final NetTag parseTag(String data) {
        NetTag netTag = new NetTag();
        try {
            JSONObject object = new JSONObject(data);
            netTag.tagId = object.optInt("id");
            netTag.name = object.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netTag;
    }

    /**
     * Reads club activities {current, history}: the current activity with link, label, title and
     * place, and per history entry its activities with link, label and title. The club list is
     * assigned after the try, so it is never null and holds the entries read before a JSON error.
     */
    public static NetClubs parseClubs(String data) {
        NetClubs netClubs = new NetClubs();
        List<NetClub> clubs = new ArrayList<NetClub>();
        try {
            JSONObject object = new JSONObject(data);
            JSONObject currentObject = object.optJSONObject("current");
            NetClubActivity currentActivity = new NetClubActivity();
            currentActivity.htmlUrl = currentObject.optString("link");
            currentActivity.name = currentObject.optString("label");
            currentActivity.title = currentObject.optString("title");
            currentActivity.place = currentObject.optString("place");
            netClubs.currnetNetClubActivity = currentActivity;
            JSONArray historyArray = object.getJSONArray("history");
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject clubsObject = historyArray.getJSONObject(i);
                NetClub addNetClub = new NetClub();
                // A history entry's label fills the club's city.
                addNetClub.city = clubsObject.optString("label");
                JSONArray activities = clubsObject.getJSONArray("activities");
                List<NetClubActivity> activityList = new ArrayList<NetClubActivity>();
                for (int j = 0; j < activities.length(); j++) {
                    JSONObject activitieObj = activities.getJSONObject(j);
                    NetClubActivity netClubActivity = new NetClubActivity();
                    netClubActivity.htmlUrl = activitieObj.optString("link");
                    netClubActivity.name = activitieObj.optString("label");
                    netClubActivity.title = activitieObj.optString("title");
                    activityList.add(netClubActivity);
                }
                addNetClub.clubActivity = activityList;
                clubs.add(addNetClub);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netClubs.mNetClubs = clubs;
        return netClubs;
    }
    
    /**
     * Reads a token object; null input gives null, so callers pass optJSONObject's result
     * directly.
     */
    public static NetToken parseTokenObject(JSONObject tokenJsonObject) {
        NetToken token = null;
        if (tokenJsonObject != null) {
            token = new NetToken();
            token.token = tokenJsonObject.optString("access_token");
            token.type = tokenJsonObject.optString("token_type");
            token.expiresIn = tokenJsonObject.optLong("expires_in");
        }
        return token;
    }

    /**
     * Reads a JSON array of choices {title, return_value, is_current}; an empty array, or text
     * that is not an array, gives null rather than an empty list.
     */
    public static List<NetWebListObject> parseWebList(String data) {
        List<NetWebListObject> netWebListObjectList = null;
        try {
            JSONArray array = new JSONArray(data);
            int length = array.length();
            if (length > 0) {
                netWebListObjectList = new ArrayList<NetWebListObject>();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    NetWebListObject webObj = new NetWebListObject();
                    webObj.title = object.optString("title");
                    webObj.returnValue = object.optString("return_value");
                    webObj.isCurrent = object.optBoolean("is_current");
                    netWebListObjectList.add(webObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netWebListObjectList;
    }

    /**
     * Reads one route map: summary, counts, checksum, map URL, size, names, places, dates and four
     * parts each with a size and a modification time. Each modification time is -1 when missing
     * and otherwise goes through Utility.toMillis; null only when the text is not a JSON object.
     */
    public static final NetRouteMap parseRouteMap(String data) {
        NetRouteMap netRouteMap = null;

        try {
            JSONObject object = new JSONObject(data);
            netRouteMap = new NetRouteMap();
            netRouteMap.summary = object.optString("summary");
            double optDouble = object.optDouble("last_modified_summary", -1);
            netRouteMap.last_modified_summary = (optDouble == -1) ? -1
                    : Utility.toMillis(optDouble);
            netRouteMap.size_summary = object.optLong("size_summary");
            optDouble = object.optDouble("last_modified_map_file", -1);
            netRouteMap.last_modified_map_file = (optDouble == -1) ? -1
                    : Utility.toMillis(optDouble);
            netRouteMap.size_map_file = object.optLong("size_map_file");
            optDouble = object.optDouble("last_modified_points", -1);
            netRouteMap.last_modified_points = (optDouble == -1) ? -1
                    : Utility.toMillis(optDouble);
            netRouteMap.size_points = object.optLong("size_points");
            optDouble = object.optDouble("last_modified_basic_info", -1);
            netRouteMap.last_modified_basic_info = (optDouble == -1) ? -1
                    : Utility.toMillis(optDouble);
            netRouteMap.size_basic_info = object.optLong("size_basic_info");
            netRouteMap.downloads_count = object.optInt("downloads_count");
            netRouteMap.checkSum = object.optString("checksum");
            netRouteMap.map_url = object.optString("map_url");
            netRouteMap.size = object.optLong("size");
            netRouteMap.netId = object.optLong("id");
            netRouteMap.cover = object.optString("cover");
            netRouteMap.name = object.optString("name");
            netRouteMap.subTitle = object.optString("subtitle");
            netRouteMap.covered_places = object.optString("covered_places");
            netRouteMap.dateFrom = object.optString("date_from");
            netRouteMap.dateTo = object.optString("date_to");
            netRouteMap.trackCount = object.optInt("track_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netRouteMap;
    }

    /**
     * The places of a route map: "line" (the route, in order) and "isolated" (places off it). A row
     * is laid out as the track points are: id, mars longitude, mars latitude, longitude, latitude,
     * name, and at index 6 the place's details as JSON text (type, category, description,
     * have_been_to, wish_to_go_count, and the cover, which the download keeps as md5(cover) in
     * the map's folder). Both lists are empty when the text holds none.
     */
    public static final NetRouteMapPoi parseRouteMapPoi(String str) {
        NetRouteMapPoi routeMapPoi = new NetRouteMapPoi();
        routeMapPoi.line = new ArrayList<NetOfflineMapPoi>();
        routeMapPoi.isolated = new ArrayList<NetOfflineMapPoi>();
        try {
            JSONObject object = new JSONObject(str);
            // line is read before isolated; a failing row in line leaves isolated empty, while the
            // rows read before the failure stay in line's list.
            parseOfflineMapPois(object.optJSONArray("line"), routeMapPoi.line);
            parseOfflineMapPois(object.optJSONArray("isolated"), routeMapPoi.isolated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routeMapPoi;
    }

    /**
     * Appends one NetOfflineMapPoi per row to the given list. The id and the first coordinate pair
     * are required, so a short or malformed row throws to the caller with the rows before it
     * already added; the name and details columns are optional.
     */
    private static void parseOfflineMapPois(JSONArray rows, List<NetOfflineMapPoi> pois) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            NetOfflineMapPoi poi = new NetOfflineMapPoi();
            poi.id = row.getLong(0);
            poi.longitude = row.getDouble(1);
            poi.latitude = row.getDouble(2);
            poi.name = row.optString(5);
            // A missing details column falls back to an empty object, leaving type, counts and
            // description at their defaults.
            JSONObject details = new JSONObject(row.optString(6, "{}"));
            poi.type = details.optString("type");
            poi.category = details.optInt("category");
            poi.description = details.optString("description");
            poi.beenCount = details.optInt("have_been_to");
            poi.wishToGoCount = details.optInt("wish_to_go_count");
            String cover = details.optString("cover");
            // The image path is the md5 of the cover URL, and no cover gives empty text.
            poi.imagePath = cover.isEmpty() ? "" : Utility.md5(cover);
            pois.add(poi);
        }
    }

    /**
     * A page of route maps: {"route_maps": [...], "more": true when a further page exists}. Null
     * when the text is no JSON object.
     */
    public static final NetRouteMaps parseRouteMaps(String data) {
        NetRouteMaps routeMaps = null;
        try {
            JSONObject object = new JSONObject(data);
            routeMaps = new NetRouteMaps();
            routeMaps.hasMore = object.optBoolean("more");
            routeMaps.mNetRouteMaps = new ArrayList<NetRouteMap>();
            JSONArray array = object.optJSONArray("route_maps");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each map is handed to parseRouteMap as the JSON text optString gives for an
                // object.
                routeMaps.mNetRouteMaps.add(parseRouteMap(array.optString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routeMaps;
    }

    /**
     * Collects the cover URLs found in column 6 of each line and isolated row, line rows first:
     * the same URLs whose md5 parseOfflineMapPois keeps as the image path. A row shorter than
     * seven columns throws and ends the scan with the URLs found so far; empty text, the text null
     * and details without a cover are skipped.
     */
    public static final List<String> parseCoverList(String str) {
        List<String> covers = null;

        try {
            covers = new ArrayList<String>();
            JSONObject object = new JSONObject(str);

            JSONArray lineArray = object.optJSONArray("line");
            if (lineArray != null) {
                for (int i = 0; i < lineArray.length(); i++) {
                    JSONArray childrenLineArray = lineArray.optJSONArray(i);
                    String cover = childrenLineArray.getString(6);
                    if (cover != null && !cover.isEmpty()
                            && !cover.equals("null")) {
                        JSONObject coverObject = new JSONObject(cover);
                        String coverUrl = coverObject.optString("cover");
                        if (coverUrl != null && !coverUrl.isEmpty()) {
                            covers.add(coverUrl);
                        }
                    }
                }
            }

            JSONArray isolatedArray = object.optJSONArray("isolated");
            if (isolatedArray != null) {
                for (int i = 0; i < isolatedArray.length(); i++) {
                    JSONArray childrenIsolatedArray = isolatedArray
                            .optJSONArray(i);
                    String cover = childrenIsolatedArray.getString(6);
                    if (cover != null && !cover.isEmpty()
                            && !cover.equals("null")) {
                        JSONObject coverObject = new JSONObject(cover);
                        String coverUrl = coverObject.optString("cover");
                        if (coverUrl != null && !coverUrl.isEmpty()) {
                            covers.add(coverUrl);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return covers;
    }
    
    /**
     * Reads data.search_data from a whole answer into search sections through parseSearchData;
     * null when the text is not JSON, empty when the array is missing.
     */
    public static List<NetDestinationSearchData> parseSearchDataList(String data) {
        List<NetDestinationSearchData> list = null;
        try {
            JSONObject object = new JSONObject(data);
            JSONObject objectData = object.optJSONObject("data");
            list = new ArrayList<NetDestinationSearchData>();
            JSONArray array = objectData.optJSONArray("search_data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(parseSearchData(array.optString(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Reads one search section: a title and its elements, each with id, type, name and url; null
     * only when the text is not a JSON object.
     */
    public static NetDestinationSearchData parseSearchData(String data) {
        NetDestinationSearchData searchData = null;
        try {
            JSONObject object = new JSONObject(data);
            searchData = new NetDestinationSearchData();
            searchData.title = object.optString("title");
            searchData.searchDataItems = new ArrayList<NetDestinationSearchData.SearchDataItem>();
            JSONArray array = object.optJSONArray("elements");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    NetDestinationSearchData.SearchDataItem item = new NetDestinationSearchData.SearchDataItem();
                    JSONObject itemObj = array.optJSONObject(i);
                    item.id = itemObj.optString("id");
                    item.type = itemObj.optString("type");
                    item.name = itemObj.optString("name");
                    item.url = itemObj.optString("url");
                    searchData.searchDataItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchData;
    }
    
    /**
     * Reads payment parameters whose keys are camel case; package fills packageValue, since
     * package is a Java keyword and can't name a field. Null only when the text is not a JSON
     * object.
     */
    public static NetWxPayInfo parseWxPayInfo(String data) {
        NetWxPayInfo netWxpayInfo = null;
        
        try {
            JSONObject object = new JSONObject(data);
            
            netWxpayInfo = new NetWxPayInfo();
            netWxpayInfo.packageValue = object.optString("package");
            netWxpayInfo.nonceStr = object.optString("nonceStr");
            netWxpayInfo.partnerId = object.optString("partnerId");
            netWxpayInfo.prepayId = object.optString("prepayId");
            netWxpayInfo.sign = object.optString("sign");
            netWxpayInfo.timeStamp = object.optString("timeStamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        Logger.d("debug", "netWxpayInfo = "+netWxpayInfo);
        
        return netWxpayInfo;
    }
    
    /**
     * Returns has_experience, or false when it is missing or the text is not JSON.
     */
    public static boolean parseHasExperience(String data) {
        boolean result = false;
        try {
            JSONObject object = new JSONObject(data);
            result = object.optBoolean("has_experience");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a bare array of country calling codes: Chinese and English names, code, number, first
     * letter, and is_show_title into the first flag. A JSON error is logged and the codes read
     * before it are returned.
     */
    public static List<CountryCode> parseCountryCodes(String countryCodesResult) {
        List<CountryCode> countryCodeList = new ArrayList<CountryCode>();
        try {
            JSONArray countryCodeArray = new JSONArray(countryCodesResult);
            for (int i = 0; i < countryCodeArray.length(); i++) {
                JSONObject obj = countryCodeArray.getJSONObject(i);
                CountryCode countryCode = new CountryCode();
                countryCode.setChName(obj.optString("name_zh"));
                countryCode.setEnName(obj.optString("name_en"));
                countryCode.setCountryCode(obj.optString("country_code"));
                countryCode.setCountryNum(obj.optString("country_num"));
                countryCode.setFirstLetter(obj.optString("first_letter"));
                countryCode.setFirst(obj.optBoolean("is_show_title"));
                countryCodeList.add(countryCode);
            }
        } catch (JSONException e) {
            Log.e(BeanFactory.class.getSimpleName(), e.toString());
        }
        return countryCodeList;
    }

    /**
     * fastjson fills the NetCityHunterBase wrapper and its payload by matching keys to fields; the
     * anonymous TypeReference subclass keeps the generic payload type at runtime, so the payload
     * is built as NetCityHunterOrderInfo rather than a plain JSONObject. Unlike the org.json
     * parsers, errors are not caught, so malformed text throws to the caller.
     */
    public static NetCityHunterBase<NetCityHunterOrderInfo> parseOrderInfoResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterOrderInfo>>(){});
    }

    /**
     * The same fastjson pattern with a list of documents as the payload, spelled out fully in the
     * TypeReference.
     */
    public static NetCityHunterBase<List<NetAppDocument>> parseDocumentsResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<List<NetAppDocument>>>(){});
    }

    /**
     * Create and update answers share the NetPostReturn payload, so both are read the same way.
     */
    public static NetCityHunterBase<NetPostReturn> parseCreatePostResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetPostReturn>>(){});
    }

    /**
     * Identical to parseCreatePostResponse, kept as its own entry point for the update answer.
     */
    public static NetCityHunterBase<NetPostReturn> parseUpdatePostResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetPostReturn>>() {});
    }

    /**
     * The same fastjson pattern for the list of order cancel reasons.
     */
    public static NetCityHunterBase<NetCityHunterCancelReason> parseCityHunterCancelReason(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterCancelReason>>(){});
    }

    public static NetCityHunterBase<NetCityhunterOrderCalendar> parseOrderCalendarResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityhunterOrderCalendar>>(){});
    }

    /**
     * The payload is itself a generic list wrapper, so the TypeReference names both levels down to
     * the product type.
     */
    public static NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>> parseHunterProductListResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>>>(){});
    }

    /**
     * This answer is a bare JSON array of photos with no NetCityHunterBase wrapper around it.
     */
    public static List<NetCityHunterPhoto> parsePhotoListResponse(String response) {
        return JSON.parseObject(response, new TypeReference<List<NetCityHunterPhoto>>(){});
    }

    /**
     * The same fastjson pattern for the count of orders awaiting handling.
     */
    public static NetCityHunterBase<NetCityHunterPreHandlingOrderCount> parsePreHandlingCountResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterPreHandlingOrderCount>>(){});
    }

    /**
     * Reads only a user's id, name and medium avatar; empty or malformed text gives null.
     */
    public static final NetUser parseUserBrief(String response) {
        NetUser user = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                final JSONObject object = new JSONObject(response);
                user = new NetUser();
                user.id = object.optLong("id");
                user.name = object.optString("name");
                user.avatarNorm = object.optString("avatar_m");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Unlike the other fastjson parsers here, any failure is caught and gives null instead of
     * throwing.
     */
    public static NetCityHunterBase<HomeSplashBean> parseSplashResponse(String response) {
        try {
            return JSON.parseObject(response, new TypeReference<NetCityHunterBase<HomeSplashBean>>(){});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The same fastjson pattern for the pending order list.
     */
    public static NetCityHunterBase<NetCityHunterPendingOrderList> parsePendingOrderListResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterPendingOrderList>>(){});
    }

    /**
     * 解析单个猎人商品信息
     */
    public static UserInfoHunterProduct parseHunterProduct(JSONObject obj) {
        UserInfoHunterProduct product = new UserInfoHunterProduct();
        try {
            // tab_list becomes a String array only when it has entries, otherwise the product
            // keeps its default; any exception below is logged and the product returns with the
            // fields set before it, never null.
            JSONArray tab_list = obj.optJSONArray("tab_list");
            if (tab_list != null && tab_list.length() > 0) {
                String[] arr = new String[tab_list.length()];
                for (int i = 0; i < tab_list.length(); i++) {
                    arr[i] = tab_list.getString(i);
                }
                product.setTab_list(arr);
            }

            product.setStatus(obj.optString("status"));
            product.setTitle_page(obj.optString("title_page"));
            product.setLike_count(obj.optInt("like_count"));

            JSONObject userObj = obj.optJSONObject("user");
            if (userObj != null) {
                // The user object's id fills the product's id, while product_id is read separately
                // as text.
                product.setId(userObj.optLong("id"));
                product.setAvatar_l(userObj.optString("avatar_l"));
                product.setName(userObj.optString("name"));
            }

            product.setAddress(obj.optString("address"));
            product.setProduct_id(obj.optString("product_id"));
            product.setTitle(obj.optString("title"));
            product.setSold_count(obj.optInt("sold_count"));
            product.setDate_str(obj.optString("date_str"));
            product.setPrice(obj.optString("price"));
            product.setDiscount_price(obj.optString("discount_price"));

            product.setStock(obj.optLong("stock"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * 解析猎人商品列表
     */
    public static UserInfoHunterProducts parseHunterProducts(JSONObject obj) {
        try {
            UserInfoHunterProducts userInfoHunterProducts = new UserInfoHunterProducts();
            JSONObject productsObj = obj.optJSONObject("products");
            if (productsObj != null) {
                userInfoHunterProducts.setTotalCount(productsObj.optInt("total_count"));
                JSONArray productsArr = productsObj.optJSONArray("data");
                // The product list is set only when data has entries, otherwise it keeps the
                // bean's default; parseHunterProduct never returns null, so every entry is kept.
                if (productsArr != null && productsArr.length() > 0) {
                    ArrayList<UserInfoHunterProduct> list = new ArrayList<UserInfoHunterProduct>();
                    for (int i = 0; i < productsArr.length(); i++) {
                        UserInfoHunterProduct product = parseHunterProduct(productsArr.getJSONObject(i));
                        if (product != null) {
                            list.add(product);
                        }
                    }
                    userInfoHunterProducts.setProductList(list);
                }
                userInfoHunterProducts.setHasMore(productsObj.optBoolean("more"));
            }
            // Any exception returns null instead of a partly filled result.
            return userInfoHunterProducts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析评论列表
     *
     * @param commentsKeyName 评论列表的key，其前缀用于拼出用户id和头像的key
     */
    public static UserInfoComments parseUserInfoComments(final JSONObject obj, final String commentsKeyName) {
        try {
            UserInfoComments userInfoComments = new UserInfoComments();
            JSONObject commentObj = obj.optJSONObject(commentsKeyName);
            if (commentObj != null) {
                userInfoComments.setTotalCount(commentObj.optInt("total_count"));
                JSONArray arr = commentObj.optJSONArray("data");
                // The comment list is set only when data has entries, otherwise it keeps the
                // bean's default.
                if (arr != null && arr.length() > 0) {
                    ArrayList<UserInfoComment> list = new ArrayList<UserInfoComment>();
                    for (int i = 0; i < arr.length(); i++) {
                        // Splitting at underscores and taking the first part gives the prefix:
                        // hunter_comments yields hunter_id and hunter_avatar, and a key without an
                        // underscore is used whole, e.g. comments gives comments_id.
                        final String idKey = commentsKeyName.split("_")[0] + "_id";
                        final String avatarKey = commentsKeyName.split("_")[0] + "_avatar";
                        UserInfoComment userInfoComment = parseUserInfoComment(arr.getJSONObject(i), idKey, avatarKey);
                        if (userInfoComment != null) {
                            list.add(userInfoComment);
                        }
                    }
                    userInfoComments.setCommentList(list);
                }
                userInfoComments.setHasMore(commentObj.optBoolean("more"));
            }
            return userInfoComments;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数据解析，解析User和Hunter的Comment对象
     */
    public static UserInfoComment parseUserInfoComment(JSONObject obj, String idKeyName, String avatarKeyName) {
        UserInfoComment userInfoComment = new UserInfoComment();
        try {
            // star, comment_public, datetime_formatted and the id and avatar keys are required,
            // read in that order; the first missing one ends the parse, and the comment returns
            // with the fields set before it, never null.
            userInfoComment.setStar((float) obj.getDouble("star"));
            userInfoComment.setComment(obj.getString("comment_public"));
            userInfoComment.setFormatedTime(obj.getString("datetime_formatted"));
            userInfoComment.setUserId(obj.getLong(idKeyName));
            userInfoComment.setUserImage(obj.getString(avatarKeyName));
            // The optional keys are reached only when all required ones were present.
            if (obj.has("product_title")) {
                userInfoComment.setProductTitle(obj.getString("product_title"));
            }
            if (obj.has("product_id")) {
                userInfoComment.setProductId(obj.getLong("product_id"));
            }
            if (obj.has("order_id")) {
                userInfoComment.setOrderId(obj.getLong("order_id"));
            }
            if (obj.has("comment_private")) {
                userInfoComment.setPrivateComment(obj.getString("comment_private"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoComment;
    }

    /**
     * 用户评论页面列表解析
     * 
     * @param commentUserIdKey
     *            获取评论用户id的key值
     * @param hunterImageKey
     *            猎人头像key
     * @return 页码和评论列表的组合
     */
    public static final Pair<List<UserInfoComment>, Integer> parseCommentPage(String str, String commentUserIdKey, String hunterImageKey) {
        List<UserInfoComment> commentList = new ArrayList<UserInfoComment>();
        JSONObject object;
        int currentPage = 0;
        try {
            object = (new JSONObject(str)).optJSONObject("data");

            if (null == object) {
                return null;
            }

            // The next offset is next_start when present, otherwise start plus count, e.g. start
            // 20 and count 10 give 30, and otherwise 0.
            if (object.has("next_start")) {
                currentPage = object.optInt("next_start");
            } else if (object.has("start") && object.has("count")) {
                int start = object.optInt("start");
                int count = object.optInt("count");
                currentPage = start + count;
            }

            JSONArray array = object.optJSONArray("items");

            if (null != array) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject tempObj = array.optJSONObject(i);
                    if (null != tempObj) {
                        UserInfoComment comment = new UserInfoComment();
                        // Each item's star, both comment texts, time and the two caller-named keys
                        // are required; a missing one throws, ends the loop, and the page returns
                        // with the comments added before it.
                        comment.setStar((float) tempObj.getDouble("star"));
                        comment.setComment(tempObj.getString("comment_public"));
                        comment.setPrivateComment(tempObj.getString("comment_private"));
                        comment.setFormatedTime(tempObj.getString("datetime_formatted"));
                        comment.setUserId(tempObj.getLong(commentUserIdKey));
                        comment.setUserImage(tempObj.getString(hunterImageKey));
                        if (tempObj.has("product_title")) {
                            comment.setProductTitle(tempObj.getString("product_title"));
                        }

                        if (tempObj.has("product_id")) {
                            comment.setProductId(tempObj.getLong("product_id"));
                        }

                        if (tempObj.has("order_id")) {
                            comment.setOrderId(tempObj.getLong("order_id"));
                        }

                        if (tempObj.has("comment_private")) {
                            comment.setPrivateComment(tempObj.getString("comment_private"));
                        }
                        commentList.add(comment);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // null comes only from a missing data object; malformed text gives an empty list with
        // offset 0.
        return new Pair<List<UserInfoComment>, Integer>(commentList, currentPage);
    }

    /**
     * Reads a comment page whose offset is start plus count and whose items nest hunter, product,
     * poi and order objects. Each nested object is read only when present and not JSON null; when
     * both product and poi exist, the poi's name, read later, replaces the product title. null
     * comes only from a missing data object.
     */
    public static final Pair<List<UserInfoComment>, Integer> parseCommentPageByStart(String str) {
        List<UserInfoComment> commentList = new ArrayList<UserInfoComment>();
        JSONObject object;
        int currentPage = 0;
        try {
            object = (new JSONObject(str)).optJSONObject("data");
            if (null == object) {
                return null;
            }
            if (object.has("start") && object.has("count")) {
                int start = object.optInt("start");
                int count = object.optInt("count");
                currentPage = start + count;
            }
            JSONArray array = object.optJSONArray("items");

            if (null != array) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject tempObj = array.optJSONObject(i);
                    if (null != tempObj) {
                        UserInfoComment comment = new UserInfoComment();
                        comment.setStar((float) tempObj.getDouble("star"));
                        comment.setComment(tempObj.getString("comment_public"));
                        comment.setFormatedTime(tempObj.getString("datetime_comment"));
                        // get returns JSONObject.NULL for a JSON null, whose text is null, so the
                        // third test is the one that excludes it.
                        if (tempObj.has("hunter") && tempObj.get("hunter") != null && !"null".equals(tempObj.getString("hunter"))) {
                            JSONObject hunterObj = tempObj.getJSONObject("hunter");
                            comment.setUserImage(hunterObj.getString("avatar"));
                            comment.setUserId(hunterObj.getLong("id"));
                        }

                        if (tempObj.has("product") && tempObj.get("product") != null && !"null".equals(tempObj.getString("product"))) {
                            JSONObject productObj = tempObj.getJSONObject("product");
                            comment.setProductTitle(productObj.getString("title"));
                            comment.setProductId(productObj.getLong("id"));
                        }

                        if (tempObj.has("poi") && tempObj.get("poi") != null && !"null".equals(tempObj.getString("poi"))) {
                            JSONObject poiObj = tempObj.getJSONObject("poi");
                            comment.setProductTitle(poiObj.getString("name"));
                            comment.setCategoryId(poiObj.getInt("category_id"));
                            comment.setPoiId(poiObj.getLong("id"));
                        }
                        if (tempObj.has("order") && tempObj.get("order") != null && !"null".equals(tempObj.getString("order"))) {
                            JSONObject orderObj = tempObj.getJSONObject("order");
                            comment.setOrderId(orderObj.getLong("id"));
                        }

                        if (tempObj.has("comment_private")) {
                            comment.setPrivateComment(tempObj.getString("comment_private"));
                        }
                        if (tempObj.has("id") && tempObj.get("id") != null && !"null".equals(tempObj.getString("id"))) {
                            comment.setId(tempObj.getLong("id"));
                        }
                        commentList.add(comment);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<List<UserInfoComment>, Integer>(commentList, currentPage);
    }

    /**
     * 获取用户trip列表
     */
    public static final Pair<ArrayList<NetTrip>, Integer> parseTripPage(String str) {
        ArrayList<NetTrip> trips = new ArrayList<NetTrip>();
        // Empty text gives an empty list with offset -1, and malformed text does too, since
        // nextStart starts at -1; a missing data object gives null, and a missing next_start gives
        // 0.
        if (TextUtils.isEmpty(str)) {
            return new Pair<ArrayList<NetTrip>, Integer>(trips, -1);
        }
        JSONObject object = null;
        int nextStart = -1;
        try {
            object = (new JSONObject(str)).optJSONObject("data");
            if (null == object) {
                return null;
            }
            nextStart = object.optInt("next_start");
            JSONArray array = object.optJSONArray("trips");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        // Each trip is read as in parseTripList, without the last-modified format
                        // and text fields.
                        NetTrip trip = new NetTrip();
                        trip.id = obj.optLong("id");
                        trip.name = obj.optString("name");
                        trip.coverImage = obj.optString("cover_image_default");
                        trip.coverImage640 = obj.optString("cover_image_w640");
                        trip.recommendCover = obj.optString("cover_image");
                        trip.description = obj.optString("description");
                        trip.dateAdded = Utility.toMillis(obj.optDouble("date_added"));
                        trip.dayCount = obj.optInt("day_count");
                        trip.viewCount = obj.optString("view_count");
                        double optDouble = obj.optDouble("date_complete", -1);
                        trip.dateComplete = (optDouble == -1) ? -1 : Utility.toMillis(optDouble);
                        optDouble = obj.optDouble("last_modified", -1);
                        trip.lastModified = (optDouble == -1) ? -1 : Utility.toMillis(optDouble);
                        trip.recommendations = obj.optInt("recommendations");
                        trip.comments = obj.optInt("comments");
                        trip.mileage = obj.optDouble("mileage");
                        trip.device = obj.optInt("device");
                        trip.country = obj.optString("country");
                        trip.province = obj.optString("province");
                        trip.privacySettings = obj.optInt("privacy");
                        trip.city = obj.optString("city");
                        trip.wifiSync = obj.optBoolean("wifi_sync");
                        trip.popularPlaceStr = obj.optString("popular_place_str");
                        trip.isFeaturedTrip = obj.optBoolean("is_featured_trip");
                        trip.version = obj.optInt("version");
                        trip.isDefault = obj.optBoolean("default");
                        JSONObject position = obj.optJSONObject("start_point");
                        if (null != position) {
                            trip.startLatitude = position.optDouble("latitude", 2000D);
                            trip.startLongitude = position.optDouble("longitude", 2000D);
                        }

                        NetUser user = new NetUser();
                        JSONObject userObj = obj.optJSONObject("user");
                        if (userObj != null) {
                            user.id = userObj.optLong("id");
                            user.name = userObj.optString("name");
                            user.avatarSmall = userObj.optString("avatar_s");
                            user.avatarNorm = userObj.optString("avatar_m");
                            trip.netUser = user;
                        }
                        trip.isHotTrip = obj.optBoolean("is_hot_trip");
                        trip.likeCount = obj.optString("liked_count");
                        trip.commentCount = obj.optString("total_comments_count");
                        trip.collection = obj.optString("recommendations");
                        trip.viewCount = obj.optString("view_count");
                        trip.wayPoint = obj.optInt("waypoints");
                        trip.spot_count = obj.optString("spot_count");
                        trips.add(trip);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<ArrayList<NetTrip>, Integer>(trips, nextStart);
    }

    /**
     * The same fastjson pattern for the check-in order answer.
     */
    public static NetCityHunterBase<NetCityHunterCheckInOrder> parseCheckInOrderResponse (String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterCheckInOrder>>(){});
    }

    /**
     * The same fastjson pattern for a posted feed's answer.
     */
    public static NetCityHunterBase<NetFeedReturn> parseFeedReturnResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetFeedReturn>>(){});
    }

    /**
     * The payload is a generic NetListBase of events, so the TypeReference names both levels.
     */
    public static NetCityHunterBase<NetListBase<NetExperiencedEvent>> parseExperiencedEventsResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetListBase<NetExperiencedEvent>>>(){});
    }

    /**
     * The same fastjson pattern for the feed list.
     */
    public static NetCityHunterBase<NetFeedsList> parseFeedsListResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetFeedsList>>(){});
    }

    /**
     * The same fastjson pattern for the hunter exam state.
     */
    public static NetCityHunterBase<NetHunterExamState> parseExamStateResponse(String response) {
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetHunterExamState>>(){});
    }

    /**
     * The located tracks (2000 marks an unknown coordinate) that bound the list: the one with the
     * largest latitude, the smallest latitude, the smallest longitude and the largest longitude,
     * in that order. Empty when no track is located.
     */
    public static List<Track> getBoundaryTracks(List<Track> tracks) {
        List<Track> bounds = new ArrayList<Track>();
        Track maxLat = null, minLat = null, minLng = null, maxLng = null;
        for (Track track : tracks) {
            // Coordinates are compared on the earth fields here, unlike findTrackExtremes, which
            // uses the mars fields and does not skip unlocated tracks.
            if (track.earthLatitude == 2000 || track.earthLongitude == 2000) {
                continue;
            }
            // The caller's own track objects are returned, not copies, and the strict comparisons
            // keep the earliest track on ties.
            if (maxLat == null || track.earthLatitude > maxLat.earthLatitude) maxLat = track;
            if (minLat == null || track.earthLatitude < minLat.earthLatitude) minLat = track;
            if (minLng == null || track.earthLongitude < minLng.earthLongitude) minLng = track;
            if (maxLng == null || track.earthLongitude > maxLng.earthLongitude) maxLng = track;
        }
        // All four are set together by the first located track, so checking one is enough.
        if (maxLat != null) {
            bounds.add(maxLat);
            bounds.add(minLat);
            bounds.add(minLng);
            bounds.add(maxLng);
        }
        return bounds;
    }

    /** {"trips": [...]}: the trips of a hot trips page; null when the text is no JSON object. */
    public static final NetHotTrips parseHotTrips(String data) {
        try {
            JSONArray array = new JSONObject(data).optJSONArray("trips");
            NetHotTrips hotTrips = new NetHotTrips();
            hotTrips.netTrips = new ArrayList<NetTrip>();
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each trip is read by parseTripObject; a non-object entry makes getJSONObject
                // throw, and the whole result becomes null.
                hotTrips.netTrips.add(parseTripObject(array.getJSONObject(i)));
            }
            // tripCount is the number of trips read here, not a count sent by the server.
            hotTrips.tripCount = hotTrips.netTrips.size();
            return hotTrips;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** {"items": [...]}: photo waypoints as parseTrackPhoto reads each; empty when the text is no JSON object. */
    public static final List<NetTrack> parseNetTracks(String data) {
        List<NetTrack> tracks = new ArrayList<NetTrack>();
        try {
            JSONArray array = new JSONObject(data).optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                // getString returns each item object as its JSON text for parseTrackPhoto; a
                // missing items array gives an empty list.
                tracks.add(parseTrackPhoto(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tracks;
    }
}
