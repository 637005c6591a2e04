/*
 * Part of the API server stand-in: the message tab, notifications, private letters and chat.
 * Notifications are rows of the store's notifications table {user_id (the recipient), type (the kind
 * the counts group by: "comment", "friend", "like", "system"...), code (the app's message type,
 * NetMessage), from_user_id, text, read, created (ms), and trip_id, comment or url as the code needs}.
 * Private letters are rows of messages {from_user_id, to_user_id, content, read, created}. Chats live
 * in the LeanCloud stand-in (InProcessRealtime, same process); this family serves their logs, the
 * conversation list and read marks (conv_reads {user_id, conv_id, read_until}). Trip comments are
 * comments rows with target "trip". Seed: seed/message.json (notifications and trip comments for the
 * seeded account).
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Page;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.InProcessRealtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MessageRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("account");
        store.seed("products");
        store.seed("message");

        // MessageApi.getUnreadCounts (the message tab): unread notifications, friend ones apart.
        router.get("/accounts/notifications/counts_unread/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject o = new JSONObject(true);
            o.put("message_notifications_count", r.store.notifications.count(n -> isUnreadOf(n, viewer)
                    && !"friend".equals(n.getString("type"))));
            o.put("friend_notifications_count", r.store.notifications.count(n -> isUnreadOf(n, viewer)
                    && "friend".equals(n.getString("type"))));
            return Reply.json(o);
        });

        // ChannelReceiver, MainActivity, PrivateMessageActivity: one notification (parseMessage).
        router.get("/accounts/notifications/{id}/", r -> {
            JSONObject n = r.store.notifications.require(r.longParam("id", -1));
            if (n.getLongValue("user_id") != r.user().getLongValue("id")) {
                throw new ApiError(403, 403, "not your notification");
            }
            return Reply.json(notification(r.store, n));
        });

        router.post("/accounts/read_notification/", r -> {
            JSONObject n = r.store.notifications.require(r.longParam("id", -1));
            if (n.getLongValue("user_id") == r.user().getLongValue("id")) {
                n.put("read", true);
            }
            return Reply.done();
        });

        // NotificationActivity: the viewer's notifications from one user, newest first; listed ones are read.
        router.get("/accounts/notifications/users/{id}/", r -> {
            long viewer = r.user().getLongValue("id");
            long from = r.longParam("id", -1);
            List<JSONObject> rows = r.store.notifications.where(n -> n.getLongValue("user_id") == viewer
                    && n.getLongValue("from_user_id") == from);
            rows.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("created")).reversed());
            Page<JSONObject> page = Page.of(rows, r, 20);
            JSONArray items = new JSONArray();
            for (JSONObject n : page.items) {
                items.add(notification(r.store, n));
                n.put("read", true);
            }
            JSONObject o = new JSONObject(true);
            o.put("more", page.more());
            o.put("notifications", items);
            return Reply.json(o);
        });

        // PrivateMessageActivity: the letters between the viewer and a user, oldest first, pages of
        // count before before_id or after since_id (parsePrivateMessages); listed letters to the viewer are read.
        router.get("/message/{id}/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject other = r.store.users.require(r.longParam("id", -1));
            long otherId = other.getLongValue("id");
            List<JSONObject> letters = r.store.messages.where(m -> isBetween(m, viewer, otherId));
            letters.sort(Comparator.comparingLong(m -> m.getLongValue("id")));
            long since = r.longParam("since_id", -1);
            long before = r.longParam("before_id", -1);
            List<JSONObject> chosen = new ArrayList<>();
            for (JSONObject m : letters) {
                long id = m.getLongValue("id");
                if ((since < 0 || id > since) && (before < 0 || id < before)) {
                    chosen.add(m);
                }
            }
            int count = r.intParam("count", 25);
            if (since < 0 && chosen.size() > count) {
                chosen = chosen.subList(chosen.size() - count, chosen.size());
            } else if (chosen.size() > count) {
                chosen = chosen.subList(0, count);
            }
            JSONArray items = new JSONArray();
            for (JSONObject m : chosen) {
                items.add(letter(m));
                if (m.getLongValue("to_user_id") == viewer) {
                    m.put("read", true);
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("sender", Views.userBrief(other));
            o.put("oldest_id", letters.isEmpty() ? 0 : letters.get(0).getLongValue("id"));
            o.put("items", items);
            return Reply.json(o);
        });

        router.post("/message/{id}/send/", r -> {
            long viewer = r.user().getLongValue("id");
            long to = r.store.users.require(r.longParam("id", -1)).getLongValue("id");
            String content = r.param("content", "").trim();
            if (content.isEmpty()) {
                throw new ApiError(400, 40004, "私信内容不能为空");
            }
            if (isBlocked(r.store, to, viewer)) {
                throw new ApiError(403, 40301, "对方已将你加入黑名单");
            }
            JSONObject m = new JSONObject(true);
            m.put("from_user_id", viewer);
            m.put("to_user_id", to);
            m.put("product_id", r.longParam("target_id", 0));
            m.put("content", content);
            m.put("read", false);
            m.put("created", System.currentTimeMillis());
            return Reply.json(letter(r.store.messages.insert(m)));
        });

        // ChatPresenter: whether the viewer may not send chat messages.
        router.get("/v2/message/isban/", r -> {
            JSONObject o = new JSONObject();
            o.put("is_ban", r.user().getBooleanValue("im_banned"));
            return Reply.ok(o);
        });

        // ChatPresenter: up to limit messages of a conversation before timestamp, oldest first (ImMessage);
        // with old_conv_id, that conversation's messages too.
        router.get("/v2/message/msglogs/", r -> {
            long viewer = r.user().getLongValue("id");
            String convId = r.require("conv_id");
            int limit = r.intParam("limit", 20);
            long before = r.longParam("timestamp", -1);
            List<AVIMMessage> messages = new ArrayList<>();
            for (String id : new String[]{r.param("old_conv_id"), convId}) {
                if (id != null && !id.isEmpty()) {
                    checkMember(id, viewer);
                    messages.addAll(InProcessRealtime.history(id, limit, before < 0 ? null : before));
                }
            }
            messages.sort(Comparator.comparingLong(AVIMMessage::getTimestamp));
            messages = messages.subList(Math.max(0, messages.size() - limit), messages.size());
            JSONArray detail = new JSONArray();
            for (AVIMMessage m : messages) {
                detail.add(logItem(r.store, convId, m));
            }
            JSONObject o = new JSONObject(true);
            o.put("detail", detail);
            return Reply.ok(o);
        });

        // The message tab: the viewer's conversations with a message, the latest first.
        router.get("/v2/message/conversations/", r -> {
            long viewer = r.user().getLongValue("id");
            List<JSONObject> rows = new ArrayList<>();
            for (String convId : InProcessRealtime.conversationsOf(String.valueOf(viewer))) {
                List<AVIMMessage> last = InProcessRealtime.history(convId, 1, null);
                JSONObject peer = null;
                for (String member : InProcessRealtime.members(convId)) {
                    if (!member.equals(String.valueOf(viewer))) {
                        peer = r.store.users.get(parseId(member));
                    }
                }
                if (last.isEmpty() || peer == null) {
                    continue;
                }
                long readUntil = readUntil(r.store, viewer, convId);
                int unread = 0;
                for (AVIMMessage m : InProcessRealtime.history(convId, Integer.MAX_VALUE, null)) {
                    if (!String.valueOf(viewer).equals(m.getFrom()) && m.getTimestamp() > readUntil) {
                        unread++;
                    }
                }
                JSONObject user = Views.userBrief(peer);
                user.put("relationship", AccountRoutes.relationship(r, viewer, peer.getLongValue("id")));
                JSONObject row = new JSONObject(true);
                row.put("conv_id", convId);
                row.put("user", user);
                row.put("last_message", logItem(r.store, convId, last.get(0)));
                row.put("unread_count", unread);
                rows.add(row);
            }
            rows.sort(Comparator.comparingLong((JSONObject c) -> c.getJSONObject("last_message")
                    .getLongValue("timestamp")).reversed());
            return Reply.ok(rows);
        });

        // ChatPresenter.release: the viewer has read the conversation up to its latest message (ImReaded).
        router.post("/v2/message/mark-conv-read/", r -> {
            long viewer = r.user().getLongValue("id");
            String convId = r.require("conv_id");
            checkMember(convId, viewer);
            long before = readUntil(r.store, viewer, convId);
            int count = 0;
            long latest = before;
            for (AVIMMessage m : InProcessRealtime.history(convId, Integer.MAX_VALUE, null)) {
                latest = Math.max(latest, m.getTimestamp());
                if (!String.valueOf(viewer).equals(m.getFrom()) && m.getTimestamp() > before) {
                    count++;
                }
            }
            JSONObject mark = r.store.table("conv_reads").first(c -> c.getLongValue("user_id") == viewer
                    && convId.equals(c.getString("conv_id")));
            if (mark == null) {
                mark = new JSONObject(true);
                mark.put("user_id", viewer);
                mark.put("conv_id", convId);
                r.store.table("conv_reads").insert(mark);
            }
            mark.put("read_until", latest);
            JSONObject o = new JSONObject(true);
            o.put("_code", 0);
            o.put("_status", "ok");
            o.put("self_id", viewer);
            o.put("conv_id", convId);
            o.put("count", count);
            return Reply.ok(o);
        });

        // IMReportActivity: a report on a user (target_type "user") with a reason 1-6 and free text.
        router.post("/v2/feedback/report/", r -> {
            JSONObject report = new JSONObject(true);
            report.put("user_id", r.user().getLongValue("id"));
            report.put("target_type", r.require("target_type"));
            report.put("target_id", r.store.users.require(r.longParam("target_id", -1)).getLongValue("id"));
            report.put("reason_type", r.intParam("reason_type", 0));
            report.put("reason", r.param("reason", ""));
            report.put("created", System.currentTimeMillis());
            r.store.table("reports").insert(report);
            return Reply.done();
        });

        // ChatPresenter: the product a chat opened from a product is about (HunterInfo).
        router.get("/hunter/product/{id}/", r -> {
            JSONObject p = r.store.products.require(r.longParam("id", -1));
            JSONObject product = new JSONObject(true);
            product.put("product_id", p.getLongValue("id"));
            product.put("title", Views.text(p, "title"));
            JSONArray photos = p.getJSONArray("banner_photos");
            if (photos == null) {
                photos = new JSONArray();
                photos.add(Views.text(p, "title_page"));
            }
            product.put("banner_photos", photos);
            JSONObject o = new JSONObject(true);
            o.put("product", product);
            return Reply.json(o);
        });

        // TripCommentsActivity: a trip's comments, oldest first (parseTripComments).
        router.get("/trips/{id}/comments/", r -> {
            JSONObject trip = r.store.trips.require(r.longParam("id", -1));
            long tripId = trip.getLongValue("id");
            List<JSONObject> rows = r.store.comments.where(c -> "trip".equals(c.getString("target"))
                    && c.getLongValue("target_id") == tripId);
            rows.sort(Comparator.comparingLong(c -> c.getLongValue("id")));
            Page<JSONObject> page = Page.of(rows, r, 20);
            JSONArray comments = new JSONArray();
            for (JSONObject c : page.items) {
                JSONObject writer = r.store.users.get(c.getLongValue("user_id"));
                JSONObject o = new JSONObject(true);
                o.put("id", c.getLongValue("id"));
                o.put("comment", Views.text(c, "text"));
                o.put("date_added", c.getDoubleValue("date"));
                o.put("device", 0);
                o.put("user", writer == null ? new JSONObject() : Views.userBrief(writer));
                comments.add(o);
            }
            JSONObject owner = new JSONObject();
            owner.put("id", trip.getLongValue("user_id"));
            JSONObject o = new JSONObject(true);
            o.put("more", page.more());
            o.put("owner", owner);
            o.put("comments", comments);
            return Reply.json(o);
        });
    }

    private static boolean isUnreadOf(JSONObject notification, long userId) {
        return notification.getLongValue("user_id") == userId && !notification.getBooleanValue("read");
    }

    private static boolean isBetween(JSONObject letter, long a, long b) {
        long from = letter.getLongValue("from_user_id");
        long to = letter.getLongValue("to_user_id");
        return (from == a && to == b) || (from == b && to == a);
    }

    private static boolean isBlocked(Store store, long userId, long target) {
        return store.table("blacklist").first(b -> b.getLongValue("user_id") == userId
                && b.getLongValue("target_id") == target) != null;
    }

    /** The app's message type of a row: its code, else one by its kind (a friend, a system message, a user). */
    private static int code(JSONObject n) {
        if (n.get("code") != null) {
            return n.getIntValue("code");
        }
        String type = n.getString("type");
        return "friend".equals(type) ? 22 : "system".equals(type) ? 20 : 14;
    }

    /** A notification as parseMessage and parseMessages read it. */
    static JSONObject notification(Store store, JSONObject n) {
        JSONObject from = store.users.get(n.getLongValue("from_user_id"));
        JSONObject trip = n.get("trip_id") == null ? null : store.trips.get(n.getLongValue("trip_id"));
        JSONObject o = new JSONObject(true);
        o.put("id", n.getLongValue("id"));
        o.put("type", code(n));
        o.put("message", Views.text(n, "text"));
        o.put("title", Views.text(n, "title"));
        o.put("url", Views.text(n, "url"));
        o.put("date_added", n.getLongValue("created") / 1000.0);
        o.put("from_user", from == null ? new JSONObject() : Views.userBrief(from));
        JSONObject tripSummary = null;
        if (trip != null) {
            tripSummary = new JSONObject(true);
            tripSummary.put("id", trip.getLongValue("id"));
            tripSummary.put("name", Views.text(trip, "name"));
            tripSummary.put("cover_image", Views.text(trip, "cover"));
            tripSummary.put("date_added", trip.getLongValue("date") / 1000.0);
        }
        o.put("trip", tripSummary);
        if (n.get("comment") != null) {
            JSONObject comment = new JSONObject(true);
            comment.put("id", n.getLongValue("id"));
            comment.put("content", n.getString("comment"));
            o.put("comment", comment);
        }
        if (code(n) == 16) {
            JSONObject letter = new JSONObject(true);
            letter.put("id", n.getLongValue("id"));
            letter.put("content", Views.text(n, "text"));
            letter.put("date_added", n.getLongValue("created") / 1000.0);
            letter.put("sender_id", n.getLongValue("from_user_id"));
            letter.put("has_readed", n.getBooleanValue("read"));
            o.put("private_message", letter);
        }
        return o;
    }

    private static JSONObject letter(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.getLongValue("id"));
        o.put("content", Views.text(m, "content"));
        o.put("date_added", m.getLongValue("created") / 1000.0);
        o.put("sender_id", m.getLongValue("from_user_id"));
        o.put("has_readed", m.getBooleanValue("read"));
        return o;
    }

    private static void checkMember(String convId, long viewer) {
        if (!InProcessRealtime.members(convId).contains(String.valueOf(viewer))) {
            throw new ApiError(403, 403, "not a member of " + convId);
        }
    }

    private static long readUntil(Store store, long userId, String convId) {
        JSONObject mark = store.table("conv_reads").first(c -> c.getLongValue("user_id") == userId
                && convId.equals(c.getString("conv_id")));
        return mark == null ? 0 : mark.getLongValue("read_until");
    }

    private static long parseId(String clientId) {
        try {
            return Long.parseLong(clientId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A logged message as ImMessageItem reads it; read when the other member has read up to it. */
    private static JSONObject logItem(Store store, String convId, AVIMMessage m) {
        AVIMTypedMessage typed = (AVIMTypedMessage) m;
        JSONArray to = new JSONArray();
        boolean read = false;
        for (String member : InProcessRealtime.members(convId)) {
            if (!member.equals(m.getFrom())) {
                to.add(parseId(member));
                read |= readUntil(store, parseId(member), convId) >= m.getTimestamp();
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("msg_id", m.getMessageId());
        o.put("timestamp", m.getTimestamp());
        o.put("ask_timestamp", m.getReceiptTimestamp());
        o.put("from_peer", parseId(m.getFrom()));
        o.put("to_peers", to);
        o.put("lctype", typed.getMessageType());
        o.put("content", JSON.parseObject(typed.getContent()));
        o.put("has_readed", read);
        o.put("from_peer_encrypt", m.getFrom());
        return o;
    }
}
