/*
 * Holds the signed-in account in memory and keeps it in step with UserDBManager, the stored
 * request token, the chat client and a login listener. currentUser is loaded lazily from the row
 * marked isUsing; login writes the account, marks it in use, reloads it and then notifies the rest
 * of the app, while logout clears the in-use mark, the token and the cache and closes the chat
 * client. The toUser methods build unsaved User objects from server responses. A single instance
 * is built from the application object, whatever context callers pass.
 */
package com.oblarel.datacenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.CrashLogger;
import com.oblarel.bean.User;
import com.oblarel.database.UserDBManager;
import com.oblarel.im.ChatUtils;
import com.oblarel.net.bean.NetSNSUserInfo;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.sharepreferences.TokenTrayPreferences;
import com.oblarel.utility.Logger;
import com.crashlytics.android.Crashlytics;

public class UserCenter {

    private static UserCenter instance;

    /**
     * Database access for the users table, built from the application instance.
     */
    private UserDBManager userDB;

    private Context context;

    /**
     * Cached signed-in account; null when signed out or when no stored row is marked in use.
     */
    private User currentUser;

    /**
     * Single optional listener told about login and logout, set through setUserLoginListener.
     */
    private UserLogin userLoginListener;

    private UserCenter(Context context) {
        userDB = new UserDBManager(context);
        // Reads the in-use row right away, so isLoggedIn and getCookie have data without a prior
        // getUser call; getUser needs only userDB, so it can run before context is set.
        currentUser = getUser();
        this.context = context.getApplicationContext();
    }

    /**
     * Retries the database when nothing is cached and returns the local row id, or -1 when no
     * account is in use.
     */
    public int getUserId() {
        Logger.e("user is null" + (currentUser == null));
        if (currentUser == null) {
            currentUser = getUser();
        }

        return currentUser != null ? currentUser.id : -1;
    }

    public boolean hasUserId() {
        return getUserId() != -1;
    }

    /**
     * Server-side id of the account, or -1 when none is in use.
     */
    public long getNetId() {
        Logger.e("user is null" + (currentUser == null));
        if (currentUser == null) {
            currentUser = getUser();
        }

        return currentUser != null ? currentUser.netId : -1L;
    }

    /**
     * Reads only the cache and never the database; returns "" when nothing is cached.
     */
    public String getCookie() {
        String cookie = currentUser != null ? currentUser.cookie : "";
        return cookie;
    }

    /**
     * Needs a cached user, since currentUser is used without a null check; the flag changes in
     * memory and is then written to that user's row.
     */
    public void setSinaBind(boolean bind) {
        currentUser.isBindSina = bind;
        userDB.updateSinaBind(currentUser);
    }

    public void setTencent(boolean bind) {

    }

    public void setQq(boolean bind) {
        currentUser.isBindQq = bind;
        userDB.updateQqBind(currentUser);
    }

    public void setWechat(boolean bind) {
        currentUser.isBindWechat = bind;
        userDB.updateWechatBind(currentUser);
    }

    /**
     * Queries the database only while nothing is cached, so later changes to the stored row are
     * not seen until the cache is cleared.
     */
    public User getUser() {

        if (currentUser == null) {
            currentUser = userDB.getUsingUser();
        }

        return currentUser;
    }

    /**
     * The display name falls back to the account when userName is empty; returns null when no
     * account is in use.
     */
    public NetUser toNetUser() {
        currentUser = getUser();

        NetUser user = null;
        if (currentUser != null) {
            user = new NetUser();
            user.id = currentUser.netId;
            user.name = TextUtils.isEmpty(currentUser.userName) ? currentUser.account
                    : currentUser.userName;
            user.avatarNorm = currentUser.avatarNorm;
            user.avatarSmall = currentUser.avatarSmall;
        }

        return user;
    }

    /**
     * Returns false only when the database write reports 0.
     */
    public boolean login(User user) {
        // Every row loses its in-use mark first, so afterwards only the row written below can
        // carry it.
        userDB.clearUsingUser();

        User dbuser = userDB.getUserByAccount(user.account);

        int result = -1;

        if (dbuser == null) {
            result = userDB.addUser(user);
        } else {
            // An existing account keeps its row: its _id is copied in so updateUser rewrites that
            // row instead of adding a duplicate.
            user.id = dbuser.id;
            result = userDB.updateUser(user);
        }

        boolean bresult = true;

        if (result == 0) {
            bresult = false;
        }

        Logger.e("LoginUser  return = " + bresult);

        if (bresult) {
            // The cache is dropped and reloaded so it holds the stored row with its _id rather
            // than the passed object.
            currentUser = null;
            User loginUser = getUser();
            Logger.e("Loggin user is " + loginUser);
            currentUser = loginUser;
            // The token every request carries (OblaRelIterceptor reads it).
            new TokenTrayPreferences(context).put(TokenTrayPreferences.userTokenKey, loginUser.cookie);

            SharedPreferences sp = context.getSharedPreferences("application", Context.MODE_PRIVATE);
            boolean isFirst = sp.getBoolean("frist_use", true);
            if (isFirst) {
                sp.edit().putBoolean("frist_use", true).commit();
            }
            // The listener gets the stored cookie, and other parts of the app are then told
            // through a local broadcast.
            if (userLoginListener != null) {
                userLoginListener.onUserLogin(loginUser.cookie);
            }
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent();
            intent.setAction("baidu_push_login");
            mLocalBroadcastManager.sendBroadcast(intent);

            if (CrashLogger.isCrashReportingEnabled())
                Crashlytics.setUserName(loginUser.userName);

            // The chat client is keyed by the server id as a string.
            ChatUtils.initClient(loginUser.netId + "");

        }
        return bresult;
    }

    /**
     * Clears the in-use mark and the stored token before telling the listener, then empties the
     * cache and closes the chat client.
     */
    public void logout() {
        userDB.clearUsingUser();
        new TokenTrayPreferences(context).put(TokenTrayPreferences.userTokenKey, "");
        if (userLoginListener != null) {
            userLoginListener.onUserLogout();
        }
        currentUser = null;

        ChatUtils.closeClient();
    }

    /**
     * Checks only the cache: a cached user with a non-empty cookie counts as signed in.
     */
    public boolean isLoggedIn() {
        if (currentUser != null && currentUser.cookie != null
                && !currentUser.cookie.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * updateUser returns 1 or 0 rather than an id, so this is true when the row with user.id was
     * changed.
     */
    public boolean saveUser(User user) {
        int userId = userDB.updateUser(user);
        if (userId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds an unsaved User marked in use; it has no local id until login stores it.
     */
    public User toUser(NetUserInfo netUserInfo) {
        User user = new User();
        user.account = netUserInfo.name;
        user.netId = netUserInfo.id;
        user.isUsing = true;
        if (netUserInfo.snsSync != null) {
            user.isBindSina = netUserInfo.snsSync.sina;
            user.isBindQq = netUserInfo.snsSync.qzone;
            user.isBindWechat = netUserInfo.snsSync.wechat;
        }

        // The cookie joins token type and token with a space, so type Bearer and token abc give
        // "Bearer abc"; without a token the cookie stays unset.
        if (netUserInfo.netToken != null) {
            user.cookie = netUserInfo.netToken.type + " " + netUserInfo.netToken.token;
        }

        user.userName = netUserInfo.name;
        user.avatarNorm = netUserInfo.avatarNorm;
        user.avatarSmall = netUserInfo.avatarSmall;

        user.mobile = netUserInfo.phontNumber;
        user.email = netUserInfo.email;
        user.gender = netUserInfo.sex;
        user.birthday = netUserInfo.birthday;
        user.userDesc = netUserInfo.sign;
        user.countryCode = netUserInfo.countryCode;
        user.countryNum = netUserInfo.countryNumber;
        user.emailVerified = netUserInfo.emailVerified;
        user.locationName = netUserInfo.regionName;
        user.residentCityId = netUserInfo.regionCode;
        user.isHunter = netUserInfo.isHunter;
        user.userCertificateStatus = netUserInfo.userCertificate;

        return user;
    }
    
    /**
     * Same mapping as toUser from the nested netUserInfo, returning null when it is missing, but
     * the token comes from the outer response and avatarLarge is copied too.
     */
    public User toUserFromSns(NetSNSUserInfo snsUserInfo) {
        NetUserInfo netUserInfo = snsUserInfo.netUserInfo;
        if (netUserInfo == null)
            return null;

        User user = new User();
        user.account = netUserInfo.name;
        user.netId = netUserInfo.id;
        user.isUsing = true;
        if (netUserInfo.snsSync != null) {
            user.isBindSina = netUserInfo.snsSync.sina;
            user.isBindQq = netUserInfo.snsSync.qzone;
            user.isBindWechat = netUserInfo.snsSync.wechat;
        }

        if (snsUserInfo.netToken != null) {
            user.cookie = snsUserInfo.netToken.type + " " + snsUserInfo.netToken.token;
        }

        user.userName = netUserInfo.name;
        user.avatarNorm = netUserInfo.avatarNorm;
        user.avatarSmall = netUserInfo.avatarSmall;
        user.avatarLarge = netUserInfo.avatarLarge;
        
        user.mobile = netUserInfo.phontNumber;
        user.email = netUserInfo.email;
        user.gender = netUserInfo.sex;
        user.birthday = netUserInfo.birthday;
        user.userDesc = netUserInfo.sign;
        user.countryCode = netUserInfo.countryCode;
        user.countryNum = netUserInfo.countryNumber;
        user.emailVerified = netUserInfo.emailVerified;
        user.locationName = netUserInfo.regionName;
        user.residentCityId = netUserInfo.regionCode;
        user.isHunter = netUserInfo.isHunter;
        user.userCertificateStatus = netUserInfo.userCertificate;

        return user;
    }
    
    /**
     * Maps the nested netSSOInfo, which must not be null; account and display name both come from
     * its userName, and userImage and snsType are copied as well.
     */
    public User toUserFromSso (NetSNSUserInfo netSNSUserInfo) {
        User user = new User();
        final NetUserInfo netSSOInfo = netSNSUserInfo.netSSOInfo;
        user.account = netSSOInfo.userName;
        user.netId = netSSOInfo.id;
        user.isUsing = true;
        if (netSSOInfo.snsSync != null) {
            user.isBindSina = netSSOInfo.snsSync.sina;
            user.isBindQq = netSSOInfo.snsSync.qzone;
            user.isBindWechat = netSSOInfo.snsSync.wechat;
        }

        if (netSNSUserInfo.netToken != null) {
            user.cookie = netSNSUserInfo.netToken.type + " " + netSNSUserInfo.netToken.token;
        }

        user.userName = netSSOInfo.userName;
        user.avatarNorm = netSSOInfo.avatarNorm;
        user.avatarSmall = netSSOInfo.avatarSmall;
        user.avatarLarge = netSSOInfo.avatarLarge;
        user.userImage = netSSOInfo.userImage;
        user.snsType = netSSOInfo.snsType;

        user.mobile = netSSOInfo.phontNumber;
        user.email = netSSOInfo.email;
        user.gender = netSSOInfo.sex;
        user.birthday = netSSOInfo.birthday;
        user.userDesc = netSSOInfo.sign;
        user.countryCode = netSSOInfo.countryCode;
        user.countryNum = netSSOInfo.countryNumber;
        user.emailVerified = netSSOInfo.emailVerified;
        user.locationName = netSSOInfo.regionName;
        user.residentCityId = netSSOInfo.regionCode;
        user.userCertificateStatus = netSSOInfo.userCertificate;
        
        return user;
    }
    
    /**
     * Maps the nested netUser: account from name, display name from userName, and the token from
     * the outer response.
     */
    public User toUserFromNetUser(NetSNSUserInfo netSNSUserInfo) {
        User user = new User();
        final NetUserInfo netUser = netSNSUserInfo.netUser;
        user.account = netUser.name;
        user.netId = netUser.id;
        user.isUsing = true;
        if (netUser.snsSync != null) {
            user.isBindSina = netUser.snsSync.sina;
            user.isBindQq = netUser.snsSync.qzone;
            user.isBindWechat = netUser.snsSync.wechat;
        }

        if (netSNSUserInfo.netToken != null) {
            user.cookie = netSNSUserInfo.netToken.type + " " + netSNSUserInfo.netToken.token;
        }

        user.userName = netUser.userName;
        user.avatarNorm = netUser.avatarNorm;
        user.avatarSmall = netUser.avatarSmall;
        user.avatarLarge = netUser.avatarLarge;
        user.userImage = netUser.userImage;
        user.snsType = netUser.snsType;

        user.mobile = netUser.phontNumber;
        user.email = netUser.email;
        user.gender = netUser.sex;
        user.birthday = netUser.birthday;
        user.userDesc = netUser.sign;
        user.countryCode = netUser.countryCode;
        user.countryNum = netUser.countryNumber;
        user.emailVerified = netUser.emailVerified;
        user.locationName = netUser.regionName;
        user.residentCityId = netUser.regionCode;
        user.userCertificateStatus = netUser.userCertificate;
        
        return user;
    }
    
    public void setUserLoginListener(UserLogin userLoginListener) {
        this.userLoginListener = userLoginListener;
    }

    /**
     * Works with null because getInstance never reads its argument.
     */
    public static UserCenter getDefaultInstance() {
        return getInstance(null);
    }

    /**
     * Lazily creates the single instance under the class lock from CrashApplication's instance;
     * the context argument is not used.
     */
    public static synchronized UserCenter getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenter(CrashApplication.getInstance());
        }
        return instance;
    }

    /**
     * Callbacks for changes of login state; onUserLogin receives the stored cookie.
     */
    public interface UserLogin {
        void onUserLogout();

        void onUserLogin(String cookies);
    }


}
