/*
 * Part of the API server stand-in: the old user page on the AMap map (AMapUserInfoActivity) and the
 * message list it opens (AllMessageActivity). The signed-in account, and the viewer's newest
 * message from each sender: notifications (as MessageRoutes shows them) and private letters (code
 * 16), newest first. No seed of its own: it reads the users, notifications and letters that the
 * account and message families seed.
 */
package apiserver.routes;

import apiserver.Page;
import apiserver.Reply;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProfileRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("message");

        // NetUserManager.requestCurrentUser: the signed-in account, {"user_info":{...}}.
        router.get("/accounts/verify_credentials/", r -> {
            JSONObject o = new JSONObject(true);
            o.put("user_info", Views.userInfo(r.store, r.user(), r.user()));
            return Reply.json(o);
        });

        // AllMessageActivity (parseMessages): {"more":bool,"notifications":[...]}, one a sender.
        router.get("/accounts/notifications/", r -> {
            long viewer = r.user().getLongValue("id");
            Map<Long, JSONObject> newest = new LinkedHashMap<>();
            for (JSONObject n : r.store.notifications.where(n -> n.getLongValue("user_id") == viewer)) {
                keepNewest(newest, n.getLongValue("from_user_id"), MessageRoutes.notification(r.store, n));
            }
            for (JSONObject m : r.store.messages.where(m -> m.getLongValue("to_user_id") == viewer)) {
                JSONObject from = r.store.users.get(m.getLongValue("from_user_id"));
                JSONObject o = new JSONObject(true);
                o.put("id", m.getLongValue("id"));
                o.put("type", 16);
                o.put("message", Views.text(m, "content"));
                o.put("date_added", m.getLongValue("created") / 1000.0);
                o.put("from_user", from == null ? new JSONObject() : Views.userBrief(from));
                o.put("trip", null);
                keepNewest(newest, m.getLongValue("from_user_id"), o);
            }
            List<JSONObject> rows = new ArrayList<>(newest.values());
            rows.sort(Comparator.comparingDouble((JSONObject o) -> o.getDoubleValue("date_added")).reversed());
            Page<JSONObject> page = Page.of(rows, r, 20);
            JSONObject o = new JSONObject(true);
            o.put("more", page.more());
            o.put("notifications", new JSONArray(new ArrayList<Object>(page.items)));
            return Reply.json(o);
        });
    }

    private static void keepNewest(Map<Long, JSONObject> newest, long sender, JSONObject message) {
        JSONObject kept = newest.get(sender);
        if (kept == null || kept.getDoubleValue("date_added") < message.getDoubleValue("date_added")) {
            newest.put(sender, message);
        }
    }
}
