/*
 * Part of the API server stand-in: the calls MainActivity and OblaRelActivity make at start
 * (splash screens, device id, version check, push token and settings, unread counts, hunter
 * agreement, an order's comment status). Seed: seed/start.json (splashes, versions, orders).
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;

import com.alibaba.fastjson.JSONObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

public final class StartRoutes implements Routes {

    private static final String[] PUSH_KEYS = {"comment", "like", "start_trip", "friend", "message", "system_ad"};

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("start");

        // MainActivity: {photo, time, url} of the launch splash showing now.
        router.get("/splash_screen/", r -> {
            JSONObject splash = activeSplash(r.store, "launch");
            JSONObject o = new JSONObject(true);
            if (splash != null) {
                JSONObject sizes = splash.getJSONObject("sizes");
                String size = r.param("size", "");
                o.put("photo", sizes != null && sizes.containsKey(size) ? sizes.getString(size) : splash.getString("photo"));
                o.put("time", splash.getIntValue("time"));
                o.put("url", splash.getString("url"));
            }
            return Reply.json(o);
        });

        // OblaRelActivity.getHomeSplash: NetCityHunterBase<HomeSplashBean>.
        router.get("/ch_splash_screen/", r -> {
            JSONObject splash = activeSplash(r.store, "home");
            if (splash == null) {
                return Reply.ok(null);
            }
            JSONObject o = new JSONObject(true);
            for (String key : new String[]{"photo", "url", "start", "end", "show_in_home_tab", "show_in_ch_tab"}) {
                o.put(key, splash.get(key));
            }
            return Reply.ok(o);
        });

        router.post("/android/add_device_id/", r -> {
            String deviceId = r.require("device_id");
            JSONObject device = r.store.table("devices").first(d -> deviceId.equals(d.getString("device_id")));
            if (device == null) {
                device = new JSONObject(true);
                device.put("device_id", deviceId);
                r.store.table("devices").insert(device);
            }
            device.put("source", r.param("source", ""));
            device.put("last_seen", System.currentTimeMillis());
            return Reply.done();
        });

        // BeanFactory.parseVersion: new_version is null (read as "null") when nothing is newer.
        router.get("/android/check_version/", r -> {
            String current = r.param("version", "0");
            JSONObject newest = null;
            for (JSONObject v : r.store.table("versions")) {
                if (compareVersions(v.getString("version"), current) > 0
                        && (newest == null || compareVersions(v.getString("version"), newest.getString("version")) > 0)) {
                    newest = v;
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("new_version", newest == null ? null : newest.getString("version"));
            o.put("duration", newest == null ? "" : newest.getString("duration"));
            o.put("download_url", newest == null ? "" : newest.getString("download_url"));
            o.put("prompt", newest == null ? "" : newest.getString("prompt"));
            return Reply.json(o);
        });

        // The push service's access token (parseAccessTokenData); expires_in is a time in ms.
        router.get("/v2/baidu/access_token/", r -> {
            JSONObject token = new JSONObject(true);
            token.put("access_token", "push-" + r.store.randomDigits(16));
            token.put("refresh_token", "push-" + r.store.randomDigits(16));
            token.put("expires_in", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            r.store.table("push_tokens").insert(token.clone());
            return Reply.ok(token);
        });

        router.post("/v2/notifications/device_token/", r -> {
            String token = r.require("token");
            r.store.table("device_tokens").deleteWhere(t -> token.equals(t.getString("token")));
            JSONObject row = new JSONObject(true);
            row.put("token", token);
            row.put("user_id", r.param("user_id", ""));
            row.put("account_id", r.viewerId());
            r.store.table("device_tokens").insert(row);
            return Reply.done();
        });

        router.post("/v2/notifications/device_token/unbind/", r -> {
            String token = r.require("token");
            r.store.table("device_tokens").deleteWhere(t -> token.equals(t.getString("token")));
            return Reply.done();
        });

        // BeanFactory.parseUnreadStatus, counted from the user's notifications, messages and orders.
        router.get("/accounts/notifications/counts_by_type/", r -> {
            long id = r.user().getLongValue("id");
            Store s = r.store;
            int comments = unread(s, id, "comment");
            int friends = unread(s, id, "friend");
            int others = s.notifications.count(n -> n.getLongValue("user_id") == id && !n.getBooleanValue("read")) - comments - friends;
            int messages = s.messages.count(m -> m.getLongValue("to_user_id") == id && !m.getBooleanValue("read"));
            JSONObject o = new JSONObject(true);
            o.put("all", comments + friends + others + messages);
            o.put("comments_count", comments);
            o.put("friends_count", friends);
            o.put("messages_count", others);
            o.put("friends_noi_count", unread(s, id, "friend_trip"));
            o.put("new_messages_count", messages);
            o.put("hunter_orders_to_accept", hunterOrders(s, id, "to_accept"));
            o.put("hunter_orders_to_finish", hunterOrders(s, id, "to_finish"));
            o.put("hunter_orders_to_comment", hunterOrders(s, id, "to_comment"));
            o.put("hunter_messages_count", s.messages.count(m -> m.getLongValue("to_user_id") == id
                    && !m.getBooleanValue("read") && m.getLongValue("product_id") > 0));
            o.put("hunter_reschedule_count_dev", s.orders.count(x -> x.getLongValue("hunter_id") == id
                    && "pending".equals(x.getString("reschedule"))));
            return Reply.json(o);
        });

        // BeanFactory.parsePushSetting; every kind is on until the user turns it off.
        router.get("/accounts/push_notifications/", r -> Reply.json(pushSettings(r.user())));

        router.post("/accounts/update_push_notifications/", r -> {
            JSONObject settings = pushSettings(r.user());
            for (String key : PUSH_KEYS) {
                if (r.param(key) != null) {
                    settings.put(key, r.boolParam(key, true));
                }
            }
            return Reply.json(settings);
        });

        // Whether a hunter has accepted the cooperation agreement: {"agree_status":0|1}.
        router.any("/hunteragreement/hunters/{id}/agreement", r -> {
            JSONObject user = r.store.users.get(r.longParam("id", -1));
            JSONObject o = new JSONObject();
            o.put("agree_status", user != null && user.getBooleanValue("agreement_confirmed") ? 1 : 0);
            return Reply.json(o);
        });

        // HunterCooperationActivity expects the JSON string "ok".
        router.any("/hunteragreement/hunters/{id}/confirm", r -> {
            JSONObject user = r.user();
            if (user.getLongValue("id") != r.longParam("id", -1)) {
                throw new ApiError(403, 403, "not your agreement");
            }
            user.put("agreement_confirmed", true);
            return Reply.json("ok");
        });

        // MainActivity (review push): NetCityHunterBase<EvaluateDetail> for the viewer's side.
        router.get("/hunter/order/{id}/comment_status/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject order = r.store.orders.require(r.longParam("id", -1));
            boolean client = order.getLongValue("user_id") == viewer;
            if (!client && order.getLongValue("hunter_id") != viewer) {
                throw new ApiError(403, 403, "not your order");
            }
            JSONObject o = new JSONObject(true);
            o.put("order_id", order.getLongValue("id"));
            o.put("type", client ? "client" : "hunter");
            o.put("client_commented", order.get("client_comment") != null);
            o.put("hunter_commented", order.get("hunter_comment") != null);
            return Reply.ok(o);
        });
    }

    private static JSONObject activeSplash(Store store, String kind) {
        long now = System.currentTimeMillis();
        JSONObject found = null;
        for (JSONObject s : store.table("splashes")) {
            if (kind.equals(s.getString("kind")) && time(s.getString("start"), Long.MIN_VALUE) <= now
                    && now <= time(s.getString("end"), Long.MAX_VALUE)) {
                found = s;
            }
        }
        return found;
    }

    private static long time(String iso, long fallback) {
        try {
            return iso == null ? fallback : OffsetDateTime.parse(iso).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return fallback;
        }
    }

    /** Compares dotted versions number by number: 7.10 is newer than 7.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int unread(Store store, long userId, String type) {
        return store.notifications.count(n -> n.getLongValue("user_id") == userId
                && type.equals(n.getString("type")) && !n.getBooleanValue("read"));
    }

    private static int hunterOrders(Store store, long hunterId, String state) {
        return store.orders.count(o -> o.getLongValue("hunter_id") == hunterId && state.equals(o.getString("state")));
    }

    private static JSONObject pushSettings(JSONObject user) {
        JSONObject settings = user.getJSONObject("push_settings");
        if (settings == null) {
            settings = new JSONObject(true);
            for (String key : PUSH_KEYS) {
                settings.put(key, true);
            }
            user.put("push_settings", settings);
        }
        return settings;
    }
}
