/*
 * Part of the API server stand-in: how stored users look in answers, shared by the families.
 * Stored user rows hold id, name, mobile, country_num, country_code, password, avatar_s/m/l,
 * gender ("male"/"female", answered as the app's "1"/"2"), birthday, user_desc, email, location_name, resident_city_id, is_hunter, profession,
 * level; the password never leaves the store.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

public final class Views {

    private Views() {
    }

    /** A stored text, "" when absent: org.json's optString would read a null as "null". */
    public static String text(JSONObject row, String key) {
        Object v = row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** The short form lists use: id, name, avatars and the hunter flag. */
    public static JSONObject userBrief(JSONObject user) {
        JSONObject o = new JSONObject(true);
        o.put("id", user.getLongValue("id"));
        o.put("name", text(user, "name"));
        o.put("avatar_s", text(user, "avatar_s"));
        o.put("avatar_m", text(user, "avatar_m"));
        o.put("avatar_l", text(user, "avatar_l"));
        o.put("is_hunter", user.getBooleanValue("is_hunter"));
        return o;
    }

    /** The profile BeanFactory.parseUserInfo reads (as "user_info"), seen by viewer (may be null). */
    public static JSONObject userInfo(Store store, JSONObject user, JSONObject viewer) {
        long id = user.getLongValue("id");
        long viewerId = viewer == null ? -1 : viewer.getLongValue("id");
        JSONObject o = userBrief(user);
        o.put("user_name", text(user, "name"));
        o.put("mobile", text(user, "mobile"));
        o.put("email", text(user, "email"));
        String gender = text(user, "gender");
        o.put("gender", "male".equals(gender) ? "1" : "female".equals(gender) ? "2" : gender);
        o.put("birthday", text(user, "birthday"));
        o.put("user_desc", text(user, "user_desc"));
        o.put("profession", text(user, "profession"));
        o.put("country_code", text(user, "country_code"));
        o.put("country_num", text(user, "country_num"));
        o.put("email_verified", user.getBooleanValue("email_verified"));
        o.put("location_name", text(user, "location_name"));
        o.put("resident_city_id", text(user, "resident_city_id"));
        o.put("cover", text(user, "cover"));
        o.put("is_self", id == viewerId);
        o.put("followers_count", store.follows.count(f -> f.getLongValue("target_id") == id));
        o.put("followings_count", store.follows.count(f -> f.getLongValue("user_id") == id));
        o.put("relationship", viewerId < 0 ? 0 : store.follows.count(
                f -> f.getLongValue("user_id") == viewerId && f.getLongValue("target_id") == id));
        o.put("trips", store.trips.count(t -> t.getLongValue("user_id") == id));
        o.put("likes", store.likes.count(l -> l.getLongValue("user_id") == id));
        JSONObject level = new JSONObject();
        level.put("value", String.valueOf(user.getIntValue("level")));
        JSONObject experience = new JSONObject();
        experience.put("level_info", level);
        o.put("experience", experience);
        JSONObject sns = new JSONObject(true);
        sns.put("sina", false);
        sns.put("qzone", false);
        sns.put("wechat", false);
        o.put("sns_sync", sns);
        return o;
    }

    /** {"user_info":{...profile, "access_token":{...}}}, the answer to a login or signup. */
    public static JSONObject login(Store store, JSONObject user) {
        JSONObject info = userInfo(store, user, user);
        info.put("access_token", store.issueToken(user));
        JSONObject o = new JSONObject(true);
        o.put("user_info", info);
        return o;
    }
}
