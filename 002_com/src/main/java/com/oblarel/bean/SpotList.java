/*
 * Parses one spot of a trip from JSON: counts, text, name, share link, center point, region, an
 * optional point of interest and an ordered list of SpotDetail entries. The first detail is also
 * kept in spotDetail. The detail loop marks each entry's first and last position, and a spot with
 * no details and empty text is flagged invalid for isValid. The constructor taking a day and a
 * first flag adds day grouping on top of the plain parse. copy makes a shallow copy of most
 * fields, and parsePoi turns the poi JSON into the nested NetPoi type.
 */
package com.oblarel.bean;

import android.text.TextUtils;

import com.oblarel.utility.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotList implements Serializable {
    private String spot_id;
    private String date_tour;
    private String dayTime;
    private String text;
    private String spot_name;
    private String share_url;
    private double lat;
    private double lng;
    private boolean isFirst;
    private String primary;//地区
    private String secondary;
    private String location_alias;
    private boolean is_hiding_location;
    private TargetOblaRel target;
    private int commentsCount;
    private int favoriteCount;
    private boolean isLiked;
    private int viewCount;
    /**
     * Starts true and is cleared only by the empty check at the end of the JSON constructor or by
     * setValide.
     */
    private boolean isValide = true;

    /**
     * This nested NetPoi is a different type from com.oblarel.net.bean.NetPoi, which PhotoPoi
     * uses. lat and lng stay 0 unless a location is parsed.
     */
    public static class NetPoi implements Serializable,Cloneable{
        public long id;
        public long netId;
        public String name;
        public String description;
        public String tel;
        public int category;
        public double fee;
        public String currency;
        public String country;
        public String city;
        public String province;
        public String spot_region;
        public double lat = 0;
        public double lng = 0;
        public double distance;
        public String address;
        public String time_open;
        public String time_closed;
        public long date_added;
        public boolean verified;
        public String cover;
        public boolean is_hiding_location;
        public String location_alias;
        public int wishToGoCount;
        public int visitedCount;
        public String sId;
        public String sType;
        public int tripId;

        private boolean isChecked;
    }

    /**
     * Null for the no-arg constructor and when parsing fails before the detail array;
     * getDetailList then creates an empty list on demand.
     */
    private List<SpotDetail> detail_list;
    /**
     * Holds the first parsed detail, which is also at index 0 of detail_list; null when the array
     * is empty or missing.
     */
    private SpotDetail spotDetail;
    private NetPoi poi;
    private boolean isOnlyShowImage;
    private boolean isDetailFirst;
    private List<SpotDetail> detailThreeList;

    public SpotList(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Every failure inside this block is swallowed, so a bad field leaves the fields after
            // it unparsed. For example, a region object without "primary" throws from getString,
            // which leaves poi and detail_list unset and isValide still true.
            try {
                spot_id = jsonObject.optString("spot_id");
                commentsCount = jsonObject.optInt("comments_count");
                favoriteCount = jsonObject.optInt("recommendations_count");
                viewCount = jsonObject.optInt("view_count");
                // Missing count keys default to 0 and a missing is_liked to false.
                isLiked = jsonObject.optBoolean("is_liked");

                Logger.debug("dis","parse favoriteCount = "+favoriteCount + " , commentsCount = "+commentsCount);

                date_tour = jsonObject.optString("date_tour");
                text = jsonObject.optString("text");
                spot_name = jsonObject.optString("spot_name");
                // The host is always prefixed, so a missing share_url gives the host alone rather
                // than an empty string.
                share_url = "http://web.oblarel.com/" + jsonObject.optString("share_url");
                // A missing target hands an empty string to TargetOblaRel.
                target = new TargetOblaRel(jsonObject.optString("target"));
                JSONObject location = jsonObject.optJSONObject("center_point");
                // center_point must hold both lat and lng non-null; otherwise both stay 0.
                if (location != null && !location.isNull("lat") && !location.isNull("lng")) {
                    lat = location.optDouble("lat");
                    lng = location.optDouble("lng");
                }
                JSONObject region = jsonObject.optJSONObject("region");
                if (region != null) {
                    primary = region.getString("primary");
                    secondary = region.getString("secondary");
                }
                // 当约没有POI的信息时，poiInfo为空，poi为null。
                String poiInfo = jsonObject.isNull("poi") ? null : jsonObject.optString("poi");
                // isNull is true both for a JSON null and for an absent key, so either case gives
                // a null poi. A nested poi object is turned back into its JSON text by optString
                // and parsed again in parsePoi.
                poi = parsePoi(poiInfo);
                is_hiding_location = jsonObject.optBoolean("is_hiding_location");
                location_alias = jsonObject.optString("location_alias");
                detail_list = new ArrayList<SpotDetail>();
                JSONArray detail_array = jsonObject.optJSONArray("detail_list");
                if (detail_array != null) {
                    // i is advanced in the middle of the body so the last check sees how many
                    // entries have been handled. With three entries, indexes 0, 1 and 2 end with i
                    // at 1, 2 and 3, and only the third matches length 3. A single entry is marked
                    // both first and last.
                    int i = 0;
                    while (i < detail_array.length()) {
                        // A non-object element gives null here, and SpotDetail(null) yields an
                        // all-default entry that is still added.
                        JSONObject detail = detail_array.optJSONObject(i);

                        SpotDetail spotDetail = new SpotDetail(detail);

                        //判断对象是否是列表当中的第一个对象
                        if (i == 0) {
                            spotDetail.setFirst(true);
                            setSpotDetail(spotDetail);

                        } else {
                            spotDetail.setFirst(false);
                        }

                        //判断对象是否为列表中的最后一个元素
                        i = i + 1;
                        if (i == detail_array.length()) {
                            spotDetail.setLast(true);
                        } else {
                            spotDetail.setLast(false);
                        }

                        detail_list.add(spotDetail);
                    }
                }

                // A spot is invalid only when it has no details and its text is empty; either one
                // alone keeps it valid.
                if ((detail_list == null || detail_list.isEmpty()) && TextUtils.isEmpty(text)) {
                    isValide = false;
                }
            } catch (Exception e) {
            }
        }
    }

    public SpotList(JSONObject jsonObject, String day, boolean isFirst) {
        // dayTime is set only from a non-empty day, so a null or empty day leaves it null.
        this(jsonObject);
        this.isFirst = isFirst;
        if (!TextUtils.isEmpty(day)) {
            this.dayTime = day;
        }
    }

    public static SpotList copy(SpotList spotList) {
        // Shallow copy: the detail list is a new list holding the same SpotDetail objects, and poi
        // and target are shared. spotDetail, isOnlyShowImage, isDetailFirst and detailThreeList
        // are not copied, and isValide starts true whatever the source held.
        SpotList newSpotList = new SpotList();
        newSpotList.setFavoriteCount(spotList.getFavoriteCount());
        newSpotList.setCommentsCount(spotList.getCommentsCount());
        newSpotList.setViewCount(spotList.getViewCount());
        newSpotList.setLiked(spotList.isLiked());
        newSpotList.spot_id = spotList.getSpotId();
        newSpotList.date_tour = spotList.getDateTour();
        newSpotList.text = spotList.getText();
        newSpotList.spot_name = spotList.getSpotName();
        newSpotList.lat = spotList.getLat();
        newSpotList.lng = spotList.getLng();
        newSpotList.poi = spotList.getPoi();
        newSpotList.share_url = spotList.getShareUrl();
        newSpotList.isFirst = spotList.isFirst();
        newSpotList.dayTime = spotList.getDayTime();
        newSpotList.detail_list = new ArrayList<SpotDetail>();
        // getDetailList never returns null, so a source without details copies as an empty list.
        newSpotList.detail_list.addAll(spotList.getDetailList());
        newSpotList.primary = spotList.getPrimary();
        newSpotList.secondary = spotList.getSecondary();
        newSpotList.is_hiding_location = spotList.is_hiding_location;
        newSpotList.location_alias = spotList.getLocationAlias();
        newSpotList.setTarget(spotList.getTarget());

        return newSpotList;
    }

    public SpotList() {
        isValide = true;
    }

    public String getSpotId() {
        return spot_id;
    }

    public void setSpot_id(String spot_id) {
        this.spot_id = spot_id;
    }

    public String getDateTour() {
        return date_tour;
    }

    public void setDourDate(String dourDate) {
        this.date_tour = dourDate;
    }

    public String getText() {
        return text;
    }

    public String getSpotName() {
        return spot_name;
    }

    public String getShareUrl() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public TargetOblaRel getTarget() {
        return target;
    }

    public void setTarget(TargetOblaRel target) {
        this.target = target;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<SpotDetail> getDetailList() {
        // The field itself is returned, so callers that add to the list change this spot's
        // details.
        if (detail_list == null)
            detail_list = new ArrayList<SpotDetail>();
        return detail_list;
    }

    public NetPoi getPoi() {
        return poi;
    }


    public boolean isFirst() {
        return isFirst;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public SpotDetail getSpotDetail() {
        return spotDetail;
    }

    public void setSpotDetail(SpotDetail spotDetail) {
        this.spotDetail = spotDetail;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setOnlyShowImage(boolean isOnlyShowImage) {
        this.isOnlyShowImage = isOnlyShowImage;
    }

    public void setDetailFirst(boolean isDetailFirst) {
        this.isDetailFirst = isDetailFirst;
    }

    public void setDetailThreeList(List<SpotDetail> detailThreeList) {
        this.detailThreeList = detailThreeList;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public void setPoi(NetPoi poi) {
        this.poi = poi;
    }

    public boolean isHidingLocation() {
        return is_hiding_location;
    }

    public void setIs_hiding_location(boolean is_hiding_location) {
        this.is_hiding_location = is_hiding_location;
    }

    public String getLocationAlias() {
        return location_alias;
    }

    public void setLocation_alias(String location) {
        this.location_alias = location;
    }

    /**
     * Returns null for a null or empty string. Otherwise it always returns a NetPoi, even when the
     * text isn't valid JSON, in which case every field keeps its default.
     */
    public NetPoi parsePoi(String poiInfo) {
        if (TextUtils.isEmpty(poiInfo)) {
            return null;
        }

        NetPoi netPoi = new NetPoi();
        try {
            JSONObject poiObj = new JSONObject(poiInfo);

            // The same "id" key fills both netId as a number and sId as text; the id field itself
            // is not set here.
            netPoi.netId = poiObj.optLong("id");
            netPoi.province = poiObj.optString("province");
            netPoi.category = poiObj.optInt("category");
            // optDouble without a default gives NaN for a missing fee, while distance below falls
            // back to 0.
            netPoi.fee = poiObj.optDouble("fee");
            netPoi.tel = poiObj.optString("tel");
            netPoi.description = poiObj.optString("description");
            netPoi.city = poiObj.optString("city");
            netPoi.country = poiObj.optString("country");
            netPoi.spot_region = poiObj.optString("spot_region");

            netPoi.time_open = poiObj.optString("time_open");
            netPoi.time_closed = poiObj.optString("time_closed");
            netPoi.address = poiObj.optString("address");
            netPoi.name = poiObj.optString("name");
            netPoi.currency = poiObj.optString("currency");
            netPoi.verified = poiObj.optBoolean("verified");
            netPoi.cover = poiObj.optString("cover");
            netPoi.distance = poiObj.optDouble("distance", 0);
            netPoi.wishToGoCount = poiObj.optInt("wish_to_go_count");
            netPoi.visitedCount = poiObj.optInt("visited_count");
            netPoi.sId = poiObj.optString("id");
            netPoi.sType = poiObj.optString("type");

            JSONObject locationObj = poiObj.optJSONObject("location");
            // Unlike the center point above, lat and lng here are read whenever a location object
            // exists, so a missing coordinate becomes NaN.
            if (locationObj != null) {
                netPoi.lat = locationObj.optDouble("lat");
                netPoi.lng = locationObj.optDouble("lng");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netPoi;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Reads isValide, the flag set by the constructor's empty check.
     */
    public boolean isValid() {
        return isValide;
    }

    public void setValide(boolean isValide) {
        this.isValide = isValide;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
