/*
 * Part of the API server stand-in: phone login and sign-up. A login answers the profile with an
 * access token ({"user_info":{..., "access_token":{access_token, token_type, expires_in}}}, read by
 * BeanFactory.parseUserInfo); later requests carry "token_type access_token" in Authorization.
 * SMS codes are not sent anywhere: the server prints them and keeps them in the "sms_codes" table.
 * Seed: seed/users.json.
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSONObject;

public final class AuthRoutes implements Routes {

    /** How long an SMS code stays valid. */
    private static final long CODE_MILLIS = 10 * 60 * 1000;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");

        // PhoneLoginActivity: 200 with the profile, else 400 {error_code, prompt}; 42004 is a toast.
        router.post("/accounts/mobile_login/", r -> {
            String mobile = r.require("mobile_num");
            String password = r.param("password", "");
            JSONObject user = findByMobile(r.store, r.param("country_num", ""), mobile);
            if (user == null) {
                throw new ApiError(400, 42004, "该手机号尚未注册");
            }
            if (!password.equals(user.getString("password"))) {
                throw new ApiError(400, 42003, "手机号或密码错误");
            }
            return Reply.json(Views.login(r.store, user));
        });

        // VerificationLoginActivity and BindPhoneActivity: {"error_code":0,...} when sent.
        router.post("/phone/send_message_code/", r -> {
            String mobile = r.require("mobile_num");
            if (!mobile.matches("\\d{5,15}")) {
                throw new ApiError(400, 42001, "手机号格式不正确");
            }
            String countryNum = r.param("country_num", "86");
            JSONObject code = new JSONObject(true);
            code.put("country_num", countryNum);
            code.put("mobile_num", mobile);
            code.put("code_type", r.param("code_type", "1"));
            code.put("code", r.store.randomDigits(6));
            code.put("expires", System.currentTimeMillis() + CODE_MILLIS);
            r.store.table("sms_codes").insert(code);
            System.out.println("SMS code for +" + countryNum + " " + mobile + ": " + code.getString("code"));
            JSONObject o = new JSONObject(true);
            o.put("error_code", 0);
            o.put("prompt", "验证码已发送");
            return Reply.json(o);
        });

        // VerificationLoginActivity: logs in with a code, signing the number up on first use.
        // {"status":0,"data":{"user_info":...}}, or status 42005 for a wrong or old code.
        router.post("/v2/accounts/mobile_random_pwd_signup/", r -> {
            String countryNum = r.param("country_num", "86");
            String mobile = r.require("mobile_num");
            if (!takeCode(r, countryNum, mobile)) {
                return Reply.fail(42005, "验证码错误");
            }
            JSONObject user = findByMobile(r.store, countryNum, mobile);
            if (user == null) {
                user = new JSONObject(true);
                user.put("name", "旅行者" + mobile.substring(Math.max(0, mobile.length() - 4)));
                user.put("mobile", mobile);
                user.put("country_num", countryNum);
                user.put("country_code", r.param("country_code", ""));
                user.put("password", r.store.randomDigits(12));
                user.put("has_password", false);
                user.put("level", 1);
                r.store.users.insert(user);
            }
            return Reply.ok(Views.login(r.store, user));
        });

        // AccountSettingActivity: ends the session of this token.
        router.get("/accounts/logout/", r -> {
            r.user();
            r.store.revokeToken(r.token());
            return Reply.done();
        });
    }

    private static JSONObject findByMobile(Store store, String countryNum, String mobile) {
        return store.users.first(u -> mobile.equals(u.getString("mobile"))
                && (countryNum.isEmpty() || countryNum.equals(u.getString("country_num"))));
    }

    /** True when the latest code sent to the number matches and is still valid; it is used up. */
    static boolean takeCode(Request r, String countryNum, String mobile) {
        String given = r.param("verification_code", "").trim();
        JSONObject latest = null;
        for (JSONObject c : r.store.table("sms_codes")) {
            if (mobile.equals(c.getString("mobile_num")) && countryNum.equals(c.getString("country_num"))) {
                latest = c;
            }
        }
        if (latest == null || !given.equals(latest.getString("code"))
                || latest.getLongValue("expires") < System.currentTimeMillis()) {
            return false;
        }
        r.store.table("sms_codes").delete(latest.getLongValue("id"));
        return true;
    }
}
