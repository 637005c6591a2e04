/*
 * Holds a user's profile and account flags as public fields. setDataFromValue parses a JSON string
 * into the profile fields, mapping gender codes "1" and "2" to 男 and 女, and toJson writes the same
 * fields back with the reverse mapping. setUserName is another entry into that parsing, and
 * toJsonString into toJson. Fields declared after toJson are not read or written by either JSON
 * method.
 */
package com.oblarel.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据
 */
public class User {
    /**
     * Name, nick name and avatars start as ""; the other strings stay null until set.
     */
    public String userName = "",  // 用户名
            mobile, email, gender, birthday,
            locationName,  // 常居地
            residentCityId,  // 常居地id
            nickName = "", avatarNorm = "", avatarMiddle = "", avatarLarge = "",
            userDesc, // 个人简介
            countryCode, // 国家编码
            countryNum;
    /**
     * -2 holds only until a parse; after one, a missing status reads as 0.
     */
    public int userCertificateStatus = -2,  // 用户验证状态
            uid, thirdPartyId;  // 第三方登录用户唯一标示ID
    public long userId;
    public String avatarSmall;  // 第三方登录用户头像地址
    public String nick;  // 第三方登录用户名称
    public boolean weiboConnected,  // 第三方登录微博:true
            qqConnected,  // 第三方登录qq:true
            renrenConnected,  // 第三方登录人人:true
            doubanConnected,  // 第三方登录豆瓣:true
            weixinConnected,  // 第三方登录微信:true
            emailVerified,  // 邮箱认证
            emailBound;  // 邮箱绑定

    public User() {

    }

    /**
     * Fills only the fields named by its parameters; everything else keeps its default.
     */
    public User(int uid, String avatarSmall, String nick, boolean isWeiboConnected, boolean
            isQqConnected) {
        this.uid = uid;
        this.avatarSmall = avatarSmall;
        this.nick = nick;
        weiboConnected = isWeiboConnected;
        qqConnected = isQqConnected;
    }

    /**
     * Expects the whole user JSON, not a bare name: text like "bob" fails to parse and leaves
     * every field unchanged.
     */
    public void setUserName(String value) {
        setDataFromValue(value);
    }

    public String toJsonString() {
        return toJson();
    }

    public void setDataFromValue(String value) {
        // Null or empty input returns at once without touching any field.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject user = new JSONObject(value);
            // optString yields "" for a missing key, so each parse overwrites earlier values
            // rather than keeping them.
            userName = user.optString("name");
            mobile = user.optString("mobile");
            email = user.optString("email");
            gender = user.optString("gender");
            // Any gender other than "1" or "2", including a missing one, becomes "".
            if ("1".equals(gender)) {
                gender = "男";
            } else if ("2".equals(gender)) {
                gender = "女";
            } else {
                gender = "";
            }
            birthday = user.optString("birthday");
            locationName = user.optString("location_name");
            residentCityId = user.optString("resident_city_id");
            userDesc = user.optString("user_desc");
            countryCode = user.optString("country_code");
            countryNum = user.optString("country_num");
            // A missing email_verified reads as false.
            emailVerified = user.optBoolean("email_verified");
            userCertificateStatus = user.optInt("user_certificate_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        String value = "";
        try {
            JSONObject user = new JSONObject();
            user.put("name", userName);
            // JSONObject.put with a null value removes the key, so null fields such as mobile are
            // left out of the output.
            user.put("mobile", mobile);
            user.put("email", email);
            user.put("email_verified", emailVerified);
            user.put("user_certificate_status", userCertificateStatus);
            // Reverses the parse mapping: "女" writes "2", "男" writes "1", and any other value, ""
            // included, is written unchanged.
            user.put("gender", "男".equals(gender) ? "1" : "女".equals(gender) ? "2" : gender);
            user.put("location_name", locationName);
            user.put("resident_city_id", residentCityId);
            user.put("birthday", birthday);
            user.put("user_desc", userDesc);
            user.put("country_code", countryCode);
            user.put("country_num", countryNum);
            value = user.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns "" if building the JSON failed.
        return value;
    }
    public int id;
    public long netId;
    public String cookie;
    public boolean isBindSina;
    public boolean isBindQq;
    public boolean isBindWechat;
    public String account;
    public boolean isUsing;
    public boolean isHunter;
    public String userImage;
    public int snsType;
    public boolean isBindTencent;
    public String avatar;
    public String avatarUrl;
    public String avatarLarger;
    public String name;
    public String smallAvatarUrl;
}
