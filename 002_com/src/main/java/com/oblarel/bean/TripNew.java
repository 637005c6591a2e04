/*
 * Models a trip as returned in a JSON response: name, cover image variants, sync and privacy
 * settings, coordinates, share URL, day and spot counts, the owning user, and a list of days, each
 * holding its spots. The String constructor parses the text, builds the user through parseUser and
 * each day through DayList, which in turn builds SpotList entries. It derives the spot and story
 * comment counts along the way. toNetTrip copies a subset of the values into a NetTrip, NetUser
 * converts to and from the network user class, and deleteSpot edits the day list and both counts
 * in place.
 */
package com.oblarel.bean;

import android.support.annotation.NonNull;

import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.ISODateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripNew implements Serializable {

    /**
     * Stays -1 with the no-argument constructor or when the text is not a JSON object; a parsed
     * object without a status key gives 0.
     */
    private int status = -1;
    private String message;

    private String name;
    private String coverImage;
    private boolean wifi_sync;
    private int privacy;
    private double lng;
    private double lat;
    private String timezone;
    private String share_url;
    private String day_count;
    private String spot_count;
    private String date_added;
    private NetUser user;
    private List<DayList> day_list;
    private String id;
    private String description;
    private String coverImage640;
    private String coverImage1600;
    private String coverImageS;
    private boolean isLiked;
    private boolean isDefault;
    private int recommendationsCount;
    private int commentsCount;
    private int spotCommentCount;
    /**
     * Equals commentsCount minus spotCommentCount, set only when the response has a day_list
     * array; otherwise it stays 0.
     */
    private int storyCommentCount;

    /**
     * Never read from JSON; only setLocalCoverImage changes it.
     */
    private boolean isLocalCoverImage;

    public TripNew() {

    }

    public String getName() {
        return name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String url) {
        coverImage = url;
    }

    public void setCoverImage640(String url) {
        coverImage640 = url;
    }

    public void setCoverImage1600(String url) {
        coverImage1600 = url;
    }

    public void setCoverImageS(String url) {
        coverImageS = url;
    }

    public boolean isWifiSync() {
        return wifi_sync;
    }

    public int getPrivacy() {
        return privacy;
    }

    public String getId() {
        return id;
    }

    public String getShareUrl() {
        return share_url;
    }

    public String getDayCount() {
        return day_count;
    }

    public void setDay_count(String day_count) {
        this.day_count = day_count;
    }

    public String getSpotCount() {
        return spot_count;
    }

    public void setSpot_count(String spot_count) {
        this.spot_count = spot_count;
    }

    public String getDateAdded() {
        return date_added;
    }

    public NetUser getUser() {
        return user;
    }

    public List<DayList> getDayList() {
        return day_list;
    }

    public void setDay_list(List<DayList> day_list) {
        this.day_list = day_list;
    }

    public String getDisplayName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTripId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWifi_sync(boolean wifi_sync) {
        this.wifi_sync = wifi_sync;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setDateCreate(String dateCreate) {
        this.date_added = dateCreate;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setUser(NetUser user) {
        this.user = user;
    }

    public void setCover_image(String cover_image) {
        this.coverImage = cover_image;
    }

    /**
     * 是否被点赞了
     *
     * @return
     */
    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * 获取点赞数量
     *
     * @return
     */
    public int getRecommendationsCount() {
        return recommendationsCount;
    }

    public void setRecommendationsCount(int recommendationsCount) {
        this.recommendationsCount = recommendationsCount;
    }

    /**
     * 获取总的评论数
     *
     * @return
     */
    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getSpotCommentCount() {
        return spotCommentCount;
    }

    public void setSpotCommentCount(int spotCommentCount) {
        this.spotCommentCount = spotCommentCount;
    }

    public int getStoryCommentCount() {
        return storyCommentCount;
    }

    public void setStoryCommentCount(int storyCommentCount) {
        this.storyCommentCount = storyCommentCount;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Text that is not a JSON object throws at new JSONObject; the error is printed, and all
     * fields keep their declared defaults, including a null day_list. Missing string keys give
     * empty strings, missing numbers give 0 and missing booleans give false.
     */
    public TripNew(String _content) {
        try {
            JSONObject mcJson = new JSONObject(_content);
            status = mcJson.optInt("status");
            this.message = mcJson.optString("message");
            name = mcJson.optString("name");
            isLiked = mcJson.optBoolean("is_liked");
            coverImage = mcJson.optString("cover_image");
            coverImage640 = mcJson.optString("cover_image_w640");
            coverImage1600 = mcJson.optString("cover_image_1600");
            coverImageS = mcJson.optString("cover_image_s");
            wifi_sync = mcJson.optBoolean("wifi_sync");
            privacy = mcJson.optInt("privacy");
            lng = mcJson.optDouble("lng");
            lat = mcJson.optDouble("lat");
            timezone = mcJson.optString("timezone");
            // The value is appended to a fixed web prefix even when share_url is absent, so the
            // result is never empty; a missing key gives the bare prefix.
            share_url = "http://web.journeys.example/" + mcJson.optString("share_url");
            day_count = mcJson.optString("day_count");
            spot_count = mcJson.optString("spot_count");
            date_added = mcJson.optString("date_added");
            id = mcJson.optString("id");
            recommendationsCount = mcJson.optInt("recommendations_count");
            commentsCount = mcJson.optInt("comments_count");
            description = mcJson.optString("description");
            isDefault = mcJson.optBoolean("default");
            // optString returns the user object's JSON text. When the key is absent it returns an
            // empty string, which parseUser cannot parse, so user becomes null.
            user = this.parseUser(mcJson.optString("user"));
            JSONArray dataList = mcJson.optJSONArray("day_list");
            // The list is created even when day_list is missing, so after a successful parse
            // getDayList is never null.
            day_list = new ArrayList<TripNew.DayList>();
            if (dataList != null) {
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject data = dataList.optJSONObject(i);
                    // optJSONObject gives null for an entry that is not an object. DayList(null)
                    // stays valid with a null spot list and no comments, so such an entry is still
                    // added.
                    DayList dayList = new DayList(data);
                    // A day with no accepted spots is dropped. Its comment count is 0 anyway,
                    // since only accepted spots add to it.
                    if(dayList.isValid()){
                        spotCommentCount += dayList.getCommentsCount();            
                        day_list.add(dayList);
                    }
                }
                // For example, comments_count 10 with kept days counting 3 and 4 gives
                // spotCommentCount 7 and storyCommentCount 3. The result is negative if the day
                // totals exceed comments_count.
                storyCommentCount = commentsCount - spotCommentCount;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id must be decimal text. Long.valueOf throws NumberFormatException on an empty or
     * non-numeric id, such as the empty string a missing id key gives.
     */
    public NetTrip toNetTrip(){
        NetTrip netTrip = new NetTrip();
        netTrip.setId(Long.valueOf(getTripId()));
        netTrip.setName(getDisplayName());
        netTrip.setPrivacySettings(getPrivacy());
        netTrip.setWifiSync(isWifiSync());
        netTrip.setCoverImage(getCoverImage());
        netTrip.setDateAdded(ISODateUtils.parse(getDateAdded()).getTime());
        netTrip.setDefault(isDefault());
        return netTrip;
    }

    public static class NetUser implements Serializable {
        public long id;
        public String name;
        public String uid;
        public String avatarNorm;
        public String avatarLarger;
        public String avatarSmall;
        public String bio = "";
        public String snsUserName;
        public int content_type;
        public int sns_type;

        public int relationship;
        public boolean showBtnFollow = false;

        /**
         * Copies eleven fields from the network user; sns_type is copied neither here nor in
         * toNetUser, so it stays 0 on the result. mNetUser must not be null.
         */
        public static NetUser fromNetUser(com.oblarel.net.bean.NetUser mNetUser) {
            NetUser mUser = new NetUser();
            mUser.id = mNetUser.id;
            mUser.name = mNetUser.name;
            mUser.avatarNorm = mNetUser.avatarNorm;
            mUser.avatarLarger = mNetUser.avatarLarger;
            mUser.avatarSmall = mNetUser.avatarSmall;
            mUser.bio = mNetUser.bio;
            mUser.relationship = mNetUser.relationship;
            mUser.snsUserName = mNetUser.snsUserName;
            mUser.content_type = mNetUser.content_type;
            mUser.uid = mNetUser.uid;
            mUser.showBtnFollow = mNetUser.showBtnFollow;
            return mUser;
        }

        /**
         * Mirror of fromNetUser with the same eleven fields. Going through toNetUser and back
         * through fromNetUser keeps those fields and resets sns_type to 0.
         */
        public com.oblarel.net.bean.NetUser toNetUser() {
            com.oblarel.net.bean.NetUser mNetUser = new com.oblarel.net.bean.NetUser();
            mNetUser.id = this.id;
            mNetUser.name = this.name;
            mNetUser.avatarNorm = this.avatarNorm;
            mNetUser.avatarLarger = this.avatarLarger;
            mNetUser.avatarSmall = this.avatarSmall;
            mNetUser.bio = this.bio;
            mNetUser.relationship = this.relationship;
            mNetUser.snsUserName = this.snsUserName;
            mNetUser.content_type = this.content_type;
            mNetUser.uid = this.uid;
            mNetUser.showBtnFollow = this.showBtnFollow;
            return mNetUser;
        }
    }

    public static class DayList implements Serializable {

        private String day;
        private List<SpotList> spot_list;
        /**
         * Starts true, so a DayList built from a null object or by the no-argument constructor
         * counts as valid.
         */
        private boolean isValide = true;
        private int commentsCount;

        public DayList() {

        }

        public DayList(JSONObject _mcObJson) {
            if(_mcObJson != null){
                day = _mcObJson.optString("day");
                JSONArray dataList = _mcObJson.optJSONArray("spot_list");
                spot_list = new ArrayList<SpotList>();
                if (dataList != null) {
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject data = dataList.optJSONObject(i);
                        // isTitle is true for each candidate until one is accepted, so the first
                        // kept spot of the day is built with true and later ones with false. A
                        // rejected leading candidate does not use up the title slot.
                        boolean isTitle = spot_list.size() == 0 ? true : false;
                        SpotList spotList = new SpotList(data, day, isTitle);
                        // Only spots that report valid are kept and counted; for example, kept
                        // spots with 2 and 1 comments give the day 3.
                        if(spotList.isValid()){
                            spot_list.add(spotList);
                            commentsCount += spotList.getCommentsCount();
                        }
                    }
                }
                if(spot_list.isEmpty()){
                    isValide = false;
                }else{
                    isValide = true;
                }
            }
        }

        public String getDay() {
            return day;
        }

        public List<SpotList> getSpotList() {
            return spot_list;
        }

        public boolean isValid() {
            return isValide;
        }

        public void setValide(boolean isValid) {
            this.isValide = isValid;
        }

        public int getCommentsCount(){
            return commentsCount;
        }

    }

    /**
     * Returns null when userJson is not a JSON object, for example the empty string a missing user
     * key gives. Absent keys inside give empty strings and 0; uid, snsUserName, content_type and
     * sns_type are not set here.
     */
    public NetUser parseUser(String userJson) {
        NetUser user = null;
        try {
            JSONObject jsonObject = new JSONObject(userJson);
            user = new NetUser();
            user.id = jsonObject.optLong("id");
            user.name = jsonObject.optString("name");
            user.bio = jsonObject.optString("bio");

            user.avatarSmall = jsonObject.optString("avatar_s");
            user.avatarNorm = jsonObject.optString("avatar_m");
            user.avatarLarger = jsonObject.optString("avatar_l");

            user.relationship = jsonObject.optInt("relationship");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    public boolean isLocalCoverImage() {
        return isLocalCoverImage;
    }

    public void setLocalCoverImage(boolean isLocal) {
        isLocalCoverImage = isLocal;
    }

    /**
     * 删除对应的spot点
     */
    public void deleteSpot(@NonNull String spotId) {
        // getDayList must not be null, which holds after a successful JSON parse or after
        // setDay_list with a list. Both counts must be decimal text, or Integer.valueOf throws
        // NumberFormatException.
        for (int i = 0; i < getDayList().size(); i++) {
            DayList dayList = getDayList().get(i);
            // Days without spots are skipped, including the null spot list of a DayList built from
            // a non-object entry.
            if (dayList == null || dayList.getSpotList() == null || dayList.getSpotList().isEmpty()) {
                continue;
            }
            for (int k = 0; k < dayList.getSpotList().size(); k++) {

                if (spotId.equals(dayList.getSpotList().get(k).getSpotId())) {
                    // Removing the day's only spot removes the whole day and lowers day_count by
                    // one; otherwise only the spot is removed. For example, day_count 2 and
                    // spot_count 5 become 1 and 4 when a day's only spot is deleted.
                    if (dayList.getSpotList().size() == 1) {// 该日的最后一个spot，删除该日
                        getDayList().remove(i);
                        setDay_count(String.valueOf((Integer.valueOf(getDayCount()) - 1)));
                    } else {
                        dayList.getSpotList().remove(k);
                    }
                    // spot_count drops by one for each matching spot found, whichever branch ran.
                    setSpot_count(String.valueOf((Integer.valueOf(getSpotCount()) - 1)));
                }
            }
        }
    }
}
