/*
 * Loads profile data for one displayed user and relays the results of profile, order-count,
 * unread-notification and relationship requests to UI callbacks. Every request goes through
 * NetUserManager with the single shared eventListener. The integer passed as the last argument
 * comes back as type, which the listener uses to pick the callback and decide how to parse the
 * body. Callbacks are stored in fields when a request is made, so a response reaches whichever
 * callback was set most recently for its kind. Relationship responses update the relationship on
 * the held userInfo, which getRelationship then reports. Successful responses for the logged-in
 * user's own profile are saved to activity preferences and replayed when a later profile request
 * fails.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPreHandlingOrderCount;
import com.oblarel.net.bean.NetUnreadStatusAndMessage;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.Utility;

import org.json.JSONObject;

public class UserInfoModel {
    private Context context;
    private UserInfoModelController controller;
    private UserCenter userCenter;
    private long displayUserId;
    private NetUserManager userManager;
    private SharedPreferences preferences;
    private ModelDataCallback<NetUserInfo> userInfoCallback;
    private ModelDataCallback<NetCityHunterBase<NetCityHunterPreHandlingOrderCount>> orderCountCallback;
    private ModelDataCallback<NetUnreadStatusAndMessage> unreadMsgCallback;
    private ModelDataCallback<Object> dataCallback;
    private NetUserInfo userInfo = new NetUserInfo();
    /**
     * Dispatches every response by type: 0 is the profile, 1 the pending order count, 2 unread
     * notifications, and 3 through 10 relationship and link requests. Failures go to
     * onDataReceived with a first argument of 1 for HTTP errors, 2 for parse exceptions and 3 for
     * a non-zero body status.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String value, int type, int status) {
            // Responses that arrive after the activity is finishing, or with no context, are
            // dropped without any callback. The cast means context must be an Activity.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            if (type == 0) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // HTTP 200 alone is not success: the body's status field must be 0. Any
                        // other value is passed on as the last argument of onDataReceived.
                        if (jsonObject.optInt("status") == 0) {
                            NetUserInfo userInfo = BeanFactory.parseUserInfoData(value);
                            // displayUserId follows the id in the response, so later
                            // getDisplayUserId calls report the profile actually returned.
                            displayUserId = userInfo.id;
                            // Only the logged-in user's own profile refreshes the stored User;
                            // another user's profile leaves it untouched.
                            if (displayUserId == userCenter.getNetId()) {
                                updateCachedUser(userInfo);
                            }
                            // Saving also requires a logged-in state, so the fallback JSON is only
                            // ever the user's own profile.
                            if (controller.isLoggedIn() && displayUserId == userCenter.getNetId()) {
                                saveUserInfoJson(value);
                            }
                            userInfoCallback.onDataLoaded(userInfo, type, false);
                            // The field is replaced after the callback returns, so inside
                            // onDataLoaded, getUserName, getAvatarLarge and getRelationship still
                            // report the previous profile.
                            UserInfoModel.this.userInfo = userInfo;
                        } else {
                            userInfoCallback.onDataReceived(3, "", type, jsonObject.optInt("status"));
                        }
                    } catch (Exception e) {
                        userInfoCallback.onDataReceived(2, "", type, 0);
                    }

                } else {
                    // On HTTP failure, a logged-in user gets the last saved profile with the third
                    // argument set to true; if nothing was saved, no callback fires at all.
                    // Logged-out users get the server's prompt text instead.
                    if (controller.isLoggedIn()) {
                        String json = loadUserInfoJson();
                        if (!TextUtils.isEmpty(json)&&controller.isLoggedIn()) {
                            userInfoCallback.onDataLoaded(BeanFactory.parseUserInfoData(json), type, true);
                        }
                    } else {
                        userInfoCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                    }
                }
            } else if (type == 1) {
                if (status == 200) {
                    orderCountCallback.onDataLoaded(BeanFactory.parsePreHandlingCountResponse(value), type, false);
                } else {
                    orderCountCallback.onDataReceived(1, "", type, -1);
                }
            } else if (type == 2) {
                if (status == 200) {
                    unreadMsgCallback.onDataLoaded(BeanFactory.parseUnreadStatus(value), type, false);
                } else if (status == 401) {
                    // A 401 on the unread request logs the user out and sends nothing to
                    // unreadMsgCallback.
                    UserCenter userCenter = UserCenter.getInstance(context);
                    userCenter.logout();
                } else {
                    unreadMsgCallback.onDataReceived(1, "", type, -1);
                }
            } else if (type == 3 || type == 6 || type == 9) {
                // On success, relationship responses write a fixed code into
                // userInfo.relationship: 3, 6 and 9 set 1, 4 sets 0, 5 and 8 set 2, and 7 sets 4.
                // The payload passed on is a bare Object, so the caller reads the new state
                // through getRelationship.
                if (status == 200) {
                    userInfo.relationship = 1;
                    dataCallback.onDataLoaded(new Object(), type, false);
                } else {
                    dataCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                }
            } else if (type == 4) {
                if (status == 200) {
                    userInfo.relationship = 0;
                    dataCallback.onDataLoaded(new Object(), type, false);
                } else {
                    dataCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                }
            } else if (type == 5) {
                if (status == 200) {
                    userInfo.relationship = 2;
                    dataCallback.onDataLoaded(new Object(), type, false);
                } else {
                    dataCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                }
            } else if (type == 7) {
                if (status == 200) {
                    userInfo.relationship = 4;
                    dataCallback.onDataLoaded(new Object(), type, false);
                } else {
                    dataCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                }
            } else if (type == 8) {
                if (status == 200) {
                    userInfo.relationship = 2;
                    dataCallback.onDataLoaded(new Object(), type, false);
                } else {
                    dataCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                }
            } else if (type == 10) {
                // Type 10 is the only dataCallback response that carries a parsed payload, the
                // value from BeanFactory.parseUrlField.
                if (status == 200) {
                    dataCallback.onDataLoaded(BeanFactory.parseUrlField(value), type, false);
                } else {
                    dataCallback.onDataReceived(1, Utility.parsePrompt(value), type, -1);
                }
            }
        }

        @Override
        public void onStart(int type) {

        }

        @Override
        public void onReturnBytes(byte[] data, int type, int status) {

        }
    };

    /**
     * A userId of -1 means showing the logged-in user's own profile, with the id taken from
     * UserCenter.
     */
    public UserInfoModel(Context context, long userId, UserInfoModelController controller) {
        this.context = context;
        this.controller = controller;
        userCenter = UserCenter.getInstance(context);
        if (userId != -1) {
            displayUserId = userId;
        } else {
            displayUserId = userCenter.getNetId();
        }
        userManager = new NetUserManager(context);
        // getPreferences returns a file private to this activity class, so the saved profile JSON
        // is only seen by models created from the same activity.
        preferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
    }

    public void setDataCallback(ModelDataCallback<Object> dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setDisplayUserId(long displayUserId) {
        this.displayUserId = displayUserId;
    }

    public long getLoginUserId() {
        return userCenter.getNetId();
    }

    /**
     * Returns an empty string when UserCenter has no net user.
     */
    public String getLoginUserName() {
        return userCenter.toNetUser() != null ? userCenter.toNetUser().name : "";
    }

    public long getDisplayUserId() {
        return this.displayUserId;
    }

    /**
     * Replaces the profile callback before sending, so if two profile requests overlap, both
     * responses reach the newer callback. Responses come back as type 0.
     */
    public void requestUserInfo(long displayUserId, ModelDataCallback userInfoCallback) {
        this.userInfoCallback = userInfoCallback;
        userManager.getUserInfo(displayUserId, eventListener, 0);
    }

    /**
     * Calls the user manager's removeFromBlacklist for userId. The result arrives under requestId,
     * so requestId decides which relationship code the listener writes on success.
     */
    public void requestUserDetail(long userId, int requestId) {
        // Requests whose responses go to dataCallback throw here if setDataCallback has not been
        // called yet, instead of failing later inside the listener.
        if (dataCallback == null) {
            Log.e("oblarel", "you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
            throw new RuntimeException("you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
        }
        userManager.removeFromBlacklist(userId, eventListener, requestId);
    }

    public void unfollowUser(long id, int requestId) {
        if (dataCallback == null) {
            Log.e("oblarel", "you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
            throw new RuntimeException("you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
        }
        // The response is tagged 4 whatever requestId is, so on success the listener sets the
        // relationship to 0.
        userManager.addToBlacklist(id, eventListener, 4);
    }

    /**
     * An id of -1 stores the callback but sends nothing, so that callback never fires. The id
     * itself is not part of the request.
     */
    public void requestOrderCount(long id, ModelDataCallback dataCallback) {
        this.orderCountCallback = dataCallback;
        if (id != -1) {
            userManager.getPrehandlingCount(eventListener, 1);
        }
    }

    public void requestUnreadMsg(ModelDataCallback dataCallback) {
        this.unreadMsgCallback = dataCallback;
        // Responses come back as type 2; a 401 there logs the user out instead of calling back.
        userManager.getNotificationCounts(eventListener, 2);
    }

    public void requestBlockUser(long userId, int requestCode) {
        if (dataCallback == null) {
            Log.e("oblarel", "you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
            throw new RuntimeException("you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
        }
        // Sends getFollowings for userId tagged with requestCode; the listener's branch for
        // requestCode decides the resulting relationship.
        userManager.getFollowings(userId, eventListener, requestCode);
    }

    public void requestUnblockUser(long userId, int requestCode) {
        if (dataCallback == null) {
            Log.e("oblarel", "you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
            throw new RuntimeException("you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
        }
        userManager.unfollow(userId, eventListener, requestCode);
    }

    public void requestFriendRequest(long userId, int requestCode) {
        if (dataCallback == null) {
            Log.e("oblarel", "you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
            throw new RuntimeException("you must first use setDataCallback(ModelDataCallback<Object> dataCallback)");
        }
        userManager.getFriends(userId, eventListener, requestCode);
    }

    /**
     * This request and the next two skip the dataCallback check, so setDataCallback must already
     * have been called before their responses arrive.
     */
    public void requestCancelFriend(long userId, int requestCode) {
        userManager.deleteFriend(userId, eventListener, requestCode);
    }

    public void requestAddFriend(long userId, int requestCode) {
        userManager.unfollow(userId, eventListener, requestCode);
    }

    /**
     * Sends uploadUserCover with userName as its argument, tagged with requestCode.
     */
    public void requestUserInfoByName(String userName, int requestCode) {
        userManager.uploadUserCover(userName, eventListener, requestCode);
    }

    /**
     * Copies the name, the three avatar sizes, the hunter flag and the certificate status into the
     * stored User and saves it. Does nothing when no User is stored.
     */
    private void updateCachedUser(NetUserInfo userInfo) {
        User user = userCenter.getUser();
        if (user != null) {
            user.userName = userInfo.name;
            user.avatarNorm = userInfo.avatarNorm;
            user.avatarSmall = userInfo.avatarSmall;
            user.avatarLarge = userInfo.avatarLarge;
            user.isHunter = userInfo.isHunter;
            user.userCertificateStatus = userInfo.userCertificate;
            userCenter.saveUser(user);
        }
    }

    private void saveUserInfoJson(String json) {
        // commit() writes synchronously. The single "json" key holds only the most recent profile
        // response for the logged-in user's own profile.
        preferences.edit().putString("json", json).commit();
    }

    /**
     * Returns an empty string when nothing was saved, which the failure path treats as having no
     * cache.
     */
    private String loadUserInfoJson() {
        return preferences.getString("json", "");
    }

    /**
     * userInfo starts as an empty NetUserInfo and is replaced by each successful profile response,
     * so these getters return that instance's fields.
     */
    public String getAvatarLarge() {
        if (userInfo != null) {
            return userInfo.avatarLarge;
        }
        return null;
    }

    public String getUserName() {
        if (userInfo != null) {
            return userInfo.name;
        }
        return null;
    }

    /**
     * Reflects the last loaded profile plus any relationship change applied by later responses.
     */
    public int getRelationship() {
        return userInfo.relationship;
    }

    public NetUserInfo.Settlement getSettlement() {
        return userInfo.getSettlement();
    }

    /**
     * Supplies the login state the listener checks before saving or replaying profile JSON.
     */
    interface UserInfoModelController {
        boolean isLoggedIn();
    }
}
