/*
 * Models one offline route parsed from a JSON string and persists it through
 * OfflineRoutePreference. The JSON constructor keeps the raw text. toString rebuilds JSON from
 * that text with abs_path, status and userIds overwritten by the current fields.
 * updateRoutesVauelsSP saves that record under the md5 of the image URL, and loadRoute parses it
 * back. A list of user ids kept under the fixed key "userIds" is read by hasUserId and extended by
 * addUserId through saveUserIds.
 */
package com.oblarel.bean;

import android.content.Context;
import android.text.TextUtils;

import com.oblarel.sharepreferences.OfflineRoutePreference;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线tips的bean类
 */
public class OfflineRoute {
    private String routeType;
    private String imageUrl;
    private String title;
    private String description;
    private String absPath;
    private int status;
    private String userIds;
    /**
     * Set only when parsing succeeds; toString builds on it, so keys that have no field of their
     * own survive a save and load.
     */
    private String rawJson;

    public OfflineRoute() {
    }

    public OfflineRoute(String jsonString) {
        try {
            // Null, empty or malformed input leaves every field at its default and rawJson null,
            // because the parse throws before rawJson is assigned.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject routeObj = new JSONObject(jsonString);
                routeType = routeObj.optString("type");
                imageUrl = routeObj.optString("imgurl");
                title = routeObj.optString("title");
                description = routeObj.optString("description");
                absPath = routeObj.optString("abs_path");
                status = routeObj.optInt("status");
                userIds = routeObj.optString("userIds");
                rawJson = jsonString;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isRoute() {
        // The literal comes first so a null routeType gives false instead of a
        // NullPointerException.
        if ("route".equals(routeType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断SharedPreferences中保存的userIds是否包含当前userId
     * 
     * @return 如果保存过当前userId返回true,否则返回false
     */
    public boolean hasUserId(Context context, long userId) {
        // Each stored element is unboxed for ==, so ids compare by value. No stored value, one
        // that isn't a List, or any exception during the scan gives false.
        Object userIds = OfflineRoutePreference.getInstance(context).getObject("userIds", null);
        if (userIds == null) {
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            List<Long> list = (List<Long>) userIds;
            if (list != null) {
                boolean isContains = false;
                for (int i = 0; i < list.size(); i++) {
                    if (userId == list.get(i)) {
                        isContains = true;
                        break;
                    }
                }
                return isContains;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public String getType() {
        return routeType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The route's page address, saved as abs_path; its files lie under the md5 of it.
     */
    public String getUrl() {
        return absPath;
    }

    public void setPath(String absPath) {
        this.absPath = absPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 保存userIds到SharedPreferences
     */
    public void saveUserIds(Object userIds, Context context) {
        // Copying the string into this.userIds makes the next toString write the same value into
        // this route's JSON.
        String userIdsStr = OfflineRoutePreference.getInstance(context).toJsonString(userIds);
        OfflineRoutePreference.getInstance(context).saveStringValue("userIds",
                userIdsStr);
        this.userIds = userIdsStr;
    }

    /**
     * 更新offlineroutes内容到SharedPreferences
     */
    public void updateRoutesVauelsSP(Context context) {
        // This is the key loadRoute expects; two routes with the same image URL overwrite each
        // other's record.
        String key = Utility.md5(this.imageUrl);
        OfflineRoutePreference.getInstance(context).saveString(key, toString());
    }

    /**
     * 更新所有tips信息
     */
    public static void saveOfflineRoutes(Context context, JSONArray routes) {
        OfflineRoutePreference.getInstance(context).setOfflinesKeyData(
                routes.toString());
    }

    /**
     * The saved route keys (md5 of each route's image URL), or null when they can't be read.
     */
    public static JSONArray getSavedKeys(Context context) {
        try {
            // Stored text that isn't a JSON array makes this return null, so callers must check
            // for it.
            return new JSONArray(OfflineRoutePreference.getInstance(context).getOfflinesKeyData());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过key来读取OfflineRoute
     * 
     * @param key key为md5后的图片地址
     */
    public static OfflineRoute loadRoute(Context context, String key) {
        String route = OfflineRoutePreference.getInstance(context).getString(key);
        // Never null: an empty, null or unparseable stored string gives an instance with default
        // fields.
        return new OfflineRoute(route);
    }

    /**
     * 向userIds中添加元素
     */
    public void addUserId(Context context, long userId) {
        // With nothing stored, a new list holding only this id is saved. Otherwise the id is
        // appended with no duplicate check, so adding it twice stores it twice. If the stored
        // value can't be cast to a List, the exception is swallowed and nothing is saved.
        Object userIds = OfflineRoutePreference.getInstance(context).getObject("userIds", null);
        if (userIds == null) {
            List<Long> userIdList = new ArrayList<Long>();
            userIdList.add(userId);
            saveUserIds(userIdList, context);
        } else {
            try {
                @SuppressWarnings("unchecked")
                List<Long> list = (List<Long>) userIds;
                if (list != null) {
                    list.add(userId);
                    saveUserIds(list, context);
                    Logger.debug("test", "user ids = " + list.toString());
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject routeObj = rawJson == null ? new JSONObject() : new JSONObject(rawJson);
            routeObj.put("abs_path", absPath);
            routeObj.put("status", status);
            routeObj.put("userIds", userIds);
            return routeObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return rawJson;
        }
    }

    @Override
    public boolean equals(Object object) {
        // Only type, image URL, title and description are compared; absPath, status and userIds
        // are ignored.
        if (object instanceof OfflineRoute) {
            OfflineRoute route = (OfflineRoute) object;
            if (TextUtils.equals(route.getType(), routeType)
                    && TextUtils.equals(route.getImageUrl(), imageUrl)
                    && TextUtils.equals(route.getTitle(), title)
                    && TextUtils.equals(route.getDescription(), description)) {
                return true;
            }
        }
        return false;
    }
}
