/*
 * Wraps the app server's account, social-login, messaging, notification, follow and check-in calls
 * as one method each, with no return values. Every method builds a URL, either formatting ids and
 * paging values into it or collecting form fields as name-value pairs, and hands it to the single
 * HttpCommCenter made in the constructor. Results arrive asynchronously through the caller's
 * HttpTask.EventListener, tagged with the request code the caller passed so that one listener can
 * tell several calls apart. Several methods call that last parameter count, but it is passed in
 * the request-code slot. The methods keep no state between calls, so they can be called in any
 * order.
 */
package com.oblarel.net;

import android.content.Context;
import android.text.TextUtils;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;
import com.oblarel.net.bean.NetPushNotificationSetting;
import com.oblarel.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetUserManager {
    /**
     * One HttpCommCenter, built in the constructor from the given Context, carries every request
     * this instance sends.
     */
    private final HttpCommCenter httpCommCenter;
    private Context context;

    public NetUserManager(Context context) {

        this.context = context;
        this.httpCommCenter = new HttpCommCenter(context);
    }

    /**
     * Sends the user name and password as form fields through the six-argument post with a
     * trailing true, the same form the signup, password-change and mobile-login calls use. The
     * request code comes before the listener here, unlike most methods below.
     */
    public void login(String username, String password, int requestCode,
                      HttpTask.EventListener listener) {

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));

        httpCommCenter.post("https://api.travelapp.example/accounts/login/", params, null, listener, requestCode, true);

    }

    /** Creates an account with an e-mail address, a user name and a password; log in afterwards. */
    public void emailSignup(String email, String username, String password, HttpTask.EventListener listener,
                            int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        httpCommCenter.post("https://api.travelapp.example/accounts/signup/", params, null, listener, requestCode, true);
    }

    /**
     * Sends the app credentials plus the caller's snstype string as form fields. Unlike login, it
     * uses the five-argument post without the trailing flag.
     */
    public void bindSnsAccount(String username, String password, String snsType, int requestCode,
                               HttpTask.EventListener listener) {

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("snstype", snsType));

        httpCommCenter.post("https://api.travelapp.example/accounts/sns/bind/travelapp/", params, null, listener, requestCode);

    }

    /**
     * Plain GET with no parameters or user id in the URL.
     */
    public void requestCurrentUser(int requestCode,
                                  HttpTask.EventListener listener) {
        httpCommCenter.get("http://api.travelapp.example/accounts/verify_credentials/", listener,
                requestCode);
    }

    /**
     * The file-path pair goes in post's third list, while the second list, which carries plain
     * fields in the other posts, stays null.
     */
    public void uploadAvatar(String filePath, HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("avatar", filePath));
        httpCommCenter.post("http://api.travelapp.example/accounts/upload_avatar/", null, params,
                listener, requestCode);
    }

    /**
     * Chooses one of three status endpoints by snsType: 1 and 2 select their own endpoints, and
     * any other value, 0 included, keeps the default set just below.
     */
    public void getOauthLoginStatus(String id, String checksum, int snsType,
                                    HttpTask.EventListener listener, int requestCode) {

        // Logs at error level on every call, whether or not the request later succeeds.
        Logger.e("get sina user info begin");
        //用于验证新浪接口
        String oauthStatusUrl = "http://api.travelapp.example/accounts/oauth2_sina/login/status/?id=%s&checksum=%s";
        //腾讯微博、QQ接口
        switch (snsType) {
            case 1:
                oauthStatusUrl = "http://api.travelapp.example/accounts/oauth2_tencent/login/status/?id=%s&checksum=%s";
                break;
            case 2:
                oauthStatusUrl = "http://api.travelapp.example/accounts/oauth2_qq/login/status/?id=%s&checksum=%s";
                break;
        }
        // Both placeholders are filled in order, id first and then checksum; for example, snsType
        // 2 with id "abc" and checksum "x7" ends in ?id=abc&checksum=x7. A null argument is
        // formatted as the text null.
        String url = String.format(oauthStatusUrl, id, checksum);
        Logger.e("url is " + url);
        httpCommCenter.get(url, listener, requestCode);
    }

    public void changeUsername(String username, HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        httpCommCenter.post("http://api.travelapp.example/accounts/change_username/", params,
                null, listener, requestCode);
    }

    /**
     * A long formatted with %s prints as plain decimal, so user 42 gives a path ending in
     * /v3/user/42/.
     */
    public void getUserInfo(long user_id, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/v3/user/%s/", user_id);
        httpCommCenter.get(url, listener, requestCode);
    }

    public void getFriends(long user_id, HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        // The id travels as a form field rather than in the path; concatenating with "" turns the
        // long into its decimal text.
        params.add(new BasicNameValuePair("user_id", user_id + ""));
        httpCommCenter.post("http://api.travelapp.example/accounts/friends/", params, null, listener, requestCode);
    }

    public void deleteFriend(long user_id, HttpTask.EventListener listener, int requestCode) {
        // Removal is an HTTP DELETE, with the id in the path and no body.
        String url = String.format("http://api.travelapp.example/accounts/friends/%s/", user_id);
        httpCommCenter.delete(url, listener, requestCode);
    }

    public void uploadUserCover(String filePath, HttpTask.EventListener listener, int requestCode) {
        // A null or empty path skips the request entirely, so the listener gets no callback at
        // all, not even onStart.
        if (!TextUtils.isEmpty(filePath)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("cover", filePath));
            httpCommCenter.post("http://api.travelapp.example/accounts/upload_usercover/", null, params, listener, requestCode);
        }
    }

    public void getPushNotifications(HttpTask.EventListener listener, int requestCode) {
        httpCommCenter.get("http://api.travelapp.example/accounts/push_notifications/", listener,
                requestCode);

    }

    /**
     * Each boolean in settings becomes "1" or "0". A null settings object throws
     * NullPointerException at the first field read, before anything is sent.
     */
    public void updatePushNotifications(NetPushNotificationSetting settings,
                                        HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("comment",
                String.valueOf(settings.comment ? 1 : 0)));
        params.add(new BasicNameValuePair("like", String
                .valueOf(settings.like ? 1 : 0)));
        params.add(new BasicNameValuePair("start_trip", String
                .valueOf(settings.startTrip ? 1 : 0)));
        // Three server field names differ from the bean's: addFriend is sent as friend,
        // privateMessage as message, and hotContent as system_ad.
        params.add(new BasicNameValuePair("friend", String
                .valueOf(settings.addFriend ? 1 : 0)));
        params.add(new BasicNameValuePair("message", String
                .valueOf(settings.privateMessage ? 1 : 0)));
        params.add(new BasicNameValuePair("system_ad", String
                .valueOf(settings.hotContent ? 1 : 0)));

        httpCommCenter.post(
                "http://api.travelapp.example/accounts/update_push_notifications/", params,
                null, listener, requestCode);
    }


    public void checkSync(HttpTask.EventListener listener, int requestCode) {
        httpCommCenter.get("http://api.travelapp.example/accounts/check_sync/", listener, requestCode);
    }

    /**
     * The three removeSync methods post to the same endpoint and differ only in the type value
     * they send: 0, 4 or 6.
     */
    public void removeSyncType0(HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "0"));
        httpCommCenter.post("http://api.travelapp.example/accounts/remove_sync/", params, null, listener,
                requestCode);
    }

    public void removeSyncType4(HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "4"));
        httpCommCenter.post("http://api.travelapp.example/accounts/remove_sync/", params, null, listener,
                requestCode);
    }

    public void removeSyncType6(HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "6"));
        httpCommCenter.post("http://api.travelapp.example/accounts/remove_sync/", params, null, listener,
                requestCode);
    }

    /**
     * Logout is a plain GET with no parameters.
     */
    public void logout(HttpTask.EventListener listener, int requestCode) {
        httpCommCenter.get("http://api.travelapp.example/accounts/logout/", listener, requestCode);
    }

    public void readNotification(long id, HttpTask.EventListener listener, int requestCode) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The notification id is sent as a form field, turned into decimal text.
        params.add(new BasicNameValuePair("id", id + ""));
        httpCommCenter.post("http://api.travelapp.example/accounts/read_notification/", params, null,
                listener, requestCode);

    }

    public void getNotificationCounts(HttpTask.EventListener listener, int requestCode) {
        httpCommCenter.get("http://api.travelapp.example/accounts/notifications/counts_by_type/",
                listener, requestCode);
    }

    public void getNotification(long notificationId, HttpTask.EventListener listener,
                                int requestCode) {
        String url = String.format("http://api.travelapp.example/accounts/notifications/%s/", notificationId);
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * The viewer's notifications, one a sender (the newest of each), newest first: a page of count
     * from start.
     */
    public void loadMessages(int start, int count, HttpTask.EventListener listener, int requestCode) {
        // For example, start 20 and count 10 give the query ?start=20&count=10; the next page
        // would use start 30.
        String url = String.format("http://api.travelapp.example/accounts/notifications/?start=%s&count=%s", start, count);
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * Lists the users behind one notification, with the id in the path and paging in the query, as
     * in loadMessages.
     */
    public void getNotificationUsers(long notificationId, int start, int count,
                                     HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/accounts/notifications/users/%s/?start=%s&count=%s", notificationId, start, count);
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * Fetches the newest count messages of the conversation with targetId; the two variants below
     * add one cursor to this same URL.
     */
    public void getMessages(long targetId, int count, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/message/%s/?count=%s", targetId, count);
        httpCommCenter.get(url, listener, requestCode);
    }

    public void getMessagesSinceId(long targetId, long sinceId, int count, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/message/%s/?count=%s", targetId, count);
        // The cursor is appended after formatting, so targetId 7, count 20 and sinceId 100 give
        // the query ?count=20&since_id=100.
        url += "&since_id=" + sinceId;
        httpCommCenter.get(url, listener, requestCode);
    }

    public void getMessagesBeforeId(long targetId, long beforeId, int count, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/message/%s/?count=%s", targetId, count);
        // Mirrors getMessagesSinceId with before_id, to page backwards from a known message.
        url += "&before_id=" + beforeId;
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * The path uses userId, not targetId.
     */
    public void sendMessage(long targetId, long userId, int targetType, String content, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/message/%s/send/", userId);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("content", content));
        // A targetType of 0 or below sends the content alone, and targetId is then ignored. For
        // example, targetType 3 with targetId 55 adds target_type=3 and target_id=55.
        if (targetType > 0) {
            params.add(new BasicNameValuePair("target_type", targetType + ""));
            params.add(new BasicNameValuePair("target_id", targetId + ""));
        }
        httpCommCenter.post(url, params, null, listener, requestCode, true);
    }

    public void getWishToGo(long target_id, int start, int count, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/users/%s/wish_to_go/?start=%s&count=%s", target_id, start, count);
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * The only request here that goes to a third-party OAuth server rather than the app's own API.
     * It swaps the authorization code for a token, with grant_type fixed to authorization_code.
     * The last parameter is the request code.
     */
    public void getWechatAccessToken(String appId, String appSecret, String code, HttpTask.EventListener listener, int count) {
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appId, appSecret, code);
        httpCommCenter.get(url, listener, count);
    }

    /**
     * Posts the tokens from the social login as form fields. expire_in and direct_login are sent
     * exactly as the caller formats them.
     */
    public void loginWechatV2(String accessToken, String refreshToken, String openId, String expireIn, String directLogin, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/wechat/v2/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("refresh_token", refreshToken));
        params.add(new BasicNameValuePair("openid", openId));
        params.add(new BasicNameValuePair("expire_in", expireIn));
        params.add(new BasicNameValuePair("direct_login", directLogin));
        httpCommCenter.post(url, params, null, listener, count);
    }

    /**
     * Same token fields as loginWechatV2 but without direct_login, sent to the connect endpoint.
     */
    public void connectWechat(String accessToken, String refreshToken, String openId, String expireIn, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/wechat/connect/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("refresh_token", refreshToken));
        params.add(new BasicNameValuePair("openid", openId));
        params.add(new BasicNameValuePair("expire_in", expireIn));
        httpCommCenter.post(url, params, null, listener, count);
    }

    /**
     * Sends no openid, unlike the other social logins; only the token, its expiry and
     * direct_login.
     */
    public void loginSina(String accessToken, String expireIn, String directLogin, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/sina/v2/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("expire_in", expireIn));
        params.add(new BasicNameValuePair("direct_login", directLogin));
        httpCommCenter.post(url, params, null, listener, count);
    }

    /**
     * Sends only the access token and its expiry.
     */
    public void connectSina(String accessToken, String expireIn, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/sina/connect/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("expire_in", expireIn));
        httpCommCenter.post(url, params, null, listener, count);
    }

    /**
     * Takes the expiry as a long and converts it with String.valueOf; the other social logins take
     * it as a ready-made string.
     */
    public void loginTencent(String access_token, String openid, long expire_in, String direct_login, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/tencent/v2/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", access_token));
        params.add(new BasicNameValuePair("openid", openid));
        params.add(new BasicNameValuePair("expire_in", String.valueOf(expire_in)));
        params.add(new BasicNameValuePair("direct_login", direct_login));
        httpCommCenter.post(url, params, null, listener, count);
    }

    public void loginQq(String accessToken, String openid, String expireIn, String directLogin, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/qq/v2/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("openid", openid));
        params.add(new BasicNameValuePair("expire_in", expireIn));
        params.add(new BasicNameValuePair("direct_login", directLogin));
        httpCommCenter.post(url, params, null, listener, count);
    }
    //绑定腾讯
    public void connectQq(String accessToken, String openid, String expireIn,  HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sso/qq/connect/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("openid", openid));
        params.add(new BasicNameValuePair("expire_in", expireIn));
        httpCommCenter.post(url, params, null, listener, count);
    }

    public void getAchievement(long userId, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/users/%s/achievement/", userId);
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * Posts user_id to the same endpoint that followUsers posts user_ids to; only the field name
     * differs.
     */
    public void getFollowings(long userId, HttpTask.EventListener listener, int requestCode) {
        String url = "http://api.travelapp.example/accounts/followings/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", userId + ""));
        httpCommCenter.post(url, params, null, listener, requestCode);
    }

    /**
     * Unfollowing one user is a DELETE with the id in the path. unfollowUsers below handles
     * several at once.
     */
    public void unfollow(long userId, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/accounts/followings/%s/", userId);
        httpCommCenter.delete(url, listener, requestCode);
    }

    /**
     * Blocking is a POST of the id, and unblocking (removeFromBlacklist) is a DELETE with the id
     * in the path.
     */
    public void addToBlacklist(long userId, HttpTask.EventListener listener, int requestCode) {
        String url = "http://api.travelapp.example/accounts/blacklist/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", userId + ""));
        httpCommCenter.post(url, params, null, listener, requestCode);
    }

    /** Reports a user (IMReportActivity's report, with no reason given). */
    public void reportUser(long userId, HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        // target_type is fixed to "user" and no reason field is sent.
        params.add(new BasicNameValuePair("target_type", "user"));
        params.add(new BasicNameValuePair("target_id", userId + ""));
        httpCommCenter.post("http://api.travelapp.example/v2/feedback/report/", params, null, listener, requestCode);
    }

    /** Whether the viewer may send the user a message: the viewer's ban status. */
    public void checkCanSendMessage(long userId, HttpTask.EventListener listener, int requestCode) {
        // The id is concatenated straight onto the query string, e.g. 42 gives ?user_id=42.
        httpCommCenter.get("http://api.travelapp.example/v2/message/isban/?user_id=" + userId, listener, requestCode);
    }

    public void removeFromBlacklist(long userId, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/accounts/blacklist/%s/", userId);
        httpCommCenter.delete(url, listener, requestCode);
    }

    /**
     * guide is formatted as "true" or "false".
     */
    public void requestSnsFriends(boolean guide, String query, String startOpenId, int count, HttpTask.EventListener listener, int requestCode) {
        String url = String.format("http://api.travelapp.example/accounts/recommended_friends/sina/?guide=%s&count=%s", guide, count);
        // The query is appended only when it is non-null and non-empty, and startOpenId whenever
        // it is non-null, even if empty. For example, guide true, count 30 and query "ab" give
        // ?guide=true&count=30&query=ab.
        if (query != null && !query.isEmpty()) {
            url = url + "&query=" + query;
        }
        if (startOpenId != null) {
            url = url + "&start_openid=" + startOpenId;
        }
        httpCommCenter.get(url, listener, requestCode);
    }

    public void getLikedPhotos(long userId, String lastModified, int count,
                               boolean isGallery, HttpTask.EventListener listener, int
                               requestCode) {
        String weakModifiedStr;
        // A null lastModified is sent as the literal text null, e.g.
        // ?last_modified=null&count=20&gallery_mode=false.
        if (lastModified == null) {
            weakModifiedStr = "null";
        } else {
            weakModifiedStr = lastModified;
        }
        String url = String.format("http://api.travelapp" +
                ".example/users/%s/photos/liked/?last_modified=%s&count=%s&gallery_mode=%s", userId,
                weakModifiedStr, count, isGallery);
        httpCommCenter.get(url, listener, requestCode);
    }

    /** Recommended (expert) users, paged by the last user id; parsed as snsType 10. */
    public void requestExpertUsers(String startUserId, int count, HttpTask.EventListener listener, int requestCode) {
        String url = "http://api.travelapp.example/accounts/recommended_users/?count=" + count;
        // The paging cursor is appended only when startUserId is non-null.
        if (startUserId != null) {
            url = url + "&start_user_id=" + startUserId;
        }
        httpCommCenter.get(url, listener, requestCode);
    }

    /** Follows every id of a JSON array string such as "[12,34]". */
    public void followUsers(String userIds, HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_ids", userIds));
        httpCommCenter.post("http://api.travelapp.example/accounts/followings/", params, null, listener, requestCode);
    }

    /**
     * Counterpart of followUsers: posts the same user_ids string to the delete sub-path.
     */
    public void unfollowUsers(String userIds, HttpTask.EventListener listener, int requestCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_ids", userIds));
        httpCommCenter.post("http://api.travelapp.example/accounts/followings/delete/", params, null, listener, requestCode);
    }

    /**
     * usernames and text are passed through unchanged as two form fields.
     */
    public void sendSinaInvites(String usernames, String text, HttpTask.EventListener listener, int requestCode) {
        String url = "http://api.travelapp.example/accounts/recommended_friends/sina/invites/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("usernames", usernames));
        params.add(new BasicNameValuePair("text", text));
        httpCommCenter.post(url, params, null, listener, requestCode);
    }

    /**
     * Posts an analytics event name with one free-form argument.
     */
    public void reportActivity(String activity, String arg1, HttpTask.EventListener listener, int requestCode) {
        String url = "http://api.travelapp.example/analytics/activities/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activity", activity));
        params.add(new BasicNameValuePair("arg1", arg1));
        httpCommCenter.post(url, params, null, listener, requestCode);
    }

    public void setAttentionMode(String mode, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/sns/attention_bt/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mode", mode));
        httpCommCenter.post(url, params, null, listener, count);
    }

    /**
     * Both parameter lists are null, so the request is a POST with no form fields.
     */
    public void followSinaSystemAccount(HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/follow_system_account/sina/";
        httpCommCenter.post(url, null, null, listener, count);
    }

    public void followTencentSystemAccount(HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/follow_system_account/tencent/";
        httpCommCenter.post(url, null, null, listener, count);
    }

    /**
     * Fetched with GET; changePassword below posts to the same path over https.
     */
    public void requestChangePasswordPage(HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/change_password/";
        httpCommCenter.get(url, listener, count);
    }

    /**
     * The field name is the caller's key, so one method updates any single profile field, one pair
     * per call.
     */
    public void changeUserProfile(String key, String value, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/change_userprofile/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(key, value));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    public void checkEmailStatus(String email, HttpTask.EventListener listener, int count) {
        // The address is formatted straight into the query string.
        String url = String.format("http://api.travelapp.example/accounts/check_email/?email=%s", email);
        httpCommCenter.get(url, listener, count);
    }

    public void bindEmail(String email, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/change_email/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", email));
        httpCommCenter.post(url, params, null, listener, count);
    }

    /**
     * All three password values are sent.
     */
    public void changePassword(String oldPassword, String newPassword, String newPasswordConfirm, HttpTask.EventListener listener, int count) {
        String url = "https://api.travelapp.example/accounts/change_password/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("old_password", oldPassword));
        params.add(new BasicNameValuePair("new_password", newPassword));
        params.add(new BasicNameValuePair("new_password_confirm", newPasswordConfirm));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    public void sendMobileCode(String countryNum, String mobileNum, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/phone/send_message_code/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("country_num", countryNum));
        params.add(new BasicNameValuePair("mobile_num", mobileNum));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    /**
     * Same endpoint and fields as sendMobileCode, plus code_type "2".
     */
    public void sendMobileResetCode(String countryNum, String mobileNum, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/phone/send_message_code/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("country_num", countryNum));
        params.add(new BasicNameValuePair("mobile_num", mobileNum));
        params.add(new BasicNameValuePair("code_type", "2"));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    /**
     * Takes both a country number and a country code, and sends them as separate fields.
     */
    public void changeMobile(String countryNum, String countryCode, String mobileNum, String verificationCode, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/v2/accounts/change_mobile/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("country_num", countryNum));
        params.add(new BasicNameValuePair("country_code", countryCode));
        params.add(new BasicNameValuePair("mobile_num", mobileNum));
        params.add(new BasicNameValuePair("verification_code", verificationCode));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    /**
     * Sends a password chosen by the user; mobileRandomPwdSignup below sends none.
     */
    public void mobileSignup(String countryCode, String countryNum, String mobileNum, String verificationCode, String password, HttpTask.EventListener listener, int count) {
        String url = "https://api.travelapp.example/accounts/mobile_signup/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("country_code", countryCode));
        params.add(new BasicNameValuePair("country_num", countryNum));
        params.add(new BasicNameValuePair("mobile_num", mobileNum));
        params.add(new BasicNameValuePair("verification_code", verificationCode));
        params.add(new BasicNameValuePair("password", password));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    /**
     * The only PUT in this class; the user name goes in as a form field.
     */
    public void checkUsername(String username, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/accounts/username/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        httpCommCenter.put(url, params, null, listener, count);
    }

    public void mobileLogin(String countryNum, String mobileNum, String password, HttpTask.EventListener listener, int count) {
        String url = "https://api.travelapp.example/accounts/mobile_login/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("country_num", countryNum));
        params.add(new BasicNameValuePair("mobile_num", mobileNum));
        params.add(new BasicNameValuePair("password", password));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    public void mobileRandomPwdSignup(String countryNum, String mobileNum, String verificationCode, String countryCode, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/v2/accounts/mobile_random_pwd_signup/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("country_num", countryNum));
        params.add(new BasicNameValuePair("mobile_num", mobileNum));
        params.add(new BasicNameValuePair("country_code", countryCode));
        params.add(new BasicNameValuePair("verification_code", verificationCode));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    /**
     * Sends a GET to whatever full URL the caller supplies, unchanged.
     */
    public void getByUrl(String url, HttpTask.EventListener listener, int count) {
        httpCommCenter.get(url, listener, count);
    }

    /**
     * Sends lat and lng through requestWithParams; checkInSite posts to the same endpoint with a
     * site id. String.valueOf on a double gives text such as "31.2".
     */
    public void checkIn(double lat, double lng, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/v5/iamhere/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        httpCommCenter.requestWithParams(url, params, listener, count);
    }

    public void checkInSite(String siteId, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/v5/iamhere/";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("site_id", siteId));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    public void getPrehandlingCount(HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/hunter/orders/prehandling_count/";
        httpCommCenter.get(url, listener, count);
    }

    public void shareHunterFeedToSns(long productId, HttpTask.EventListener listener, int count) {
        String url = "http://api.travelapp.example/hunter/feed/share_sns/";
        List<NameValuePair> params = new ArrayList<>();
        // The long product id becomes decimal text through string concatenation.
        params.add(new BasicNameValuePair("product_id", "" + productId));
        httpCommCenter.post(url, params, null, listener, count, true);
    }

    public void getHunterExam(HttpTask.EventListener listener, int requestCode) {
        httpCommCenter.get("http://api.travelapp.example/hunter/exam/", listener, requestCode);
    }

    /**
     * The request code comes before the listener here. The hunter id is formatted into the path,
     * and an empty parameter list is passed to requestWithParams.
     */
    public void getHunterAgreement(long hunterId, int requestCode, HttpTask.EventListener
            listener) {
        String url = "http://api.travelapp.example/hunteragreement/hunters/%s/agreement";
        ArrayList<NameValuePair> params = new ArrayList<>();
        String formated = String.format(url, String.valueOf(hunterId));
        httpCommCenter.requestWithParams(formated, params, listener, requestCode);
    }

    /**
     * Same shape as getHunterAgreement, with confirm as the last path segment.
     */
    public void confirmHunterAgreement(long hunterId, int requestCode, HttpTask.EventListener
            listener) {
        String url = "http://api.travelapp.example/hunteragreement/hunters/%s/confirm";
        ArrayList<NameValuePair> params = new ArrayList<>();
        String formated = String.format(url, String.valueOf(hunterId));
        httpCommCenter.requestWithParams(formated, params, listener, requestCode);
    }
}
