/*
 * Part of the API server stand-in: e-mail sign-up and user-name login (RegisterActivity). Whether an
 * e-mail address or a user name is still free ({} or 400 {error_code, prompt}), creating the account
 * ({} or 400), and logging in with the user name and password, answered like the phone login
 * ({"user_info":{..., "access_token":...}}, read by BeanFactory.parseUserInfo). Seed: seed/users.json.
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

public final class RegisterRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");

        router.get("/accounts/signup/check_email/", r -> {
            checkEmail(r, r.require("email"));
            return Reply.done();
        });

        router.get("/accounts/signup/check_username/", r -> {
            checkUsername(r, r.require("username"));
            return Reply.done();
        });

        // The account gets no token here: the app logs in with the name and password next.
        router.post("/accounts/signup/", r -> {
            String email = r.require("email");
            String name = r.require("username");
            String password = r.param("password", "");
            checkEmail(r, email);
            checkUsername(r, name);
            if (password.length() < 6) {
                throw new ApiError(400, 40103, "密码至少6位");
            }
            JSONObject user = new JSONObject(true);
            user.put("name", name);
            user.put("email", email);
            user.put("email_verified", false);
            user.put("password", password);
            user.put("has_password", true);
            user.put("level", 1);
            r.store.users.insert(user);
            return Reply.done();
        });

        router.post("/accounts/login/", r -> {
            String name = r.require("username");
            JSONObject user = r.store.users.first(u -> name.equals(u.getString("name")));
            if (user == null || !r.param("password", "").equals(user.getString("password"))) {
                throw new ApiError(400, 40104, "用户名或密码错误");
            }
            return Reply.json(Views.login(r.store, user));
        });
    }

    private static void checkEmail(Request r, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, 40100, "邮箱格式不正确");
        }
        if (r.store.users.first(u -> email.equalsIgnoreCase(u.getString("email"))) != null) {
            throw new ApiError(400, 40102, "该邮箱已被注册");
        }
    }

    private static void checkUsername(Request r, String name) {
        if (r.store.users.first(u -> name.equals(u.getString("name"))) != null) {
            throw new ApiError(400, 40101, "该用户名已被使用");
        }
    }
}
