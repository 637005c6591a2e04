/*
 * Part of the API server stand-in: the "me" tab and the account screens. A user's profile with
 * trips and reviews (UserInfoActivity), followers, followings and user search (FriendListFragment),
 * recommended users (RecommendFragment) and following many at once, reviews received and written
 * (MessagesFragment, CommentsFragment), profile edits, email, avatar and cover uploads, password,
 * binding a phone number, blocking. Seed: seed/account.json (trips, finished orders). Reviews are the
 * comments of orders: "client_comment" (by the client about the hunter) and "hunter_comment" (by
 * the hunter about the client), with "client_star"/"hunter_star" (5 when absent),
 * "client_comment_private" and "comment_date". A blocked user is a blacklist row {user_id, target_id}.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class AccountRoutes implements Routes {

    /** How many trips and reviews a profile shows before "see all". */
    private static final int PROFILE_ROWS = 3;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("account");

        // UserInfoModel: {"status":0,"data":{user_info, urls, trips, hunter_comments, client_comments}}.
        router.get("/v3/user/{id}/", r -> {
            JSONObject user = r.store.users.get(r.longParam("id", -1));
            if (user == null) {
                return Reply.fail(404, "该用户不存在");
            }
            return Reply.ok(profile(r, user));
        });

        // TripStoryFragment: a user's trips, {"status":0,"data":{"trips":[...],"next_start":n}}, 0 at the end.
        router.get("/v3/user/{id}/trips/", r -> {
            long id = r.longParam("id", -1);
            Page<JSONObject> page = Page.of(visibleTrips(r, id), r, 20);
            JSONArray trips = new JSONArray();
            for (JSONObject t : page.items) {
                trips.add(trip(t));
            }
            JSONObject data = new JSONObject(true);
            data.put("trips", trips);
            data.put("next_start", Math.max(0, page.nextStart));
            return Reply.ok(data);
        });

        // FriendListFragment: {"more":bool,"items":[user]}.
        router.get("/users/{id}/followers/", r -> users(r, "target_id", "user_id"));
        router.get("/users/{id}/followings/", r -> users(r, "user_id", "target_id"));

        // WishesActivity (the profile's collection): the places the user wished to go to, {"more","items":[site]}.
        router.get("/users/{id}/wish_to_go/", r -> {
            long id = r.longParam("id", -1);
            List<JSONObject> places = new ArrayList<>();
            for (JSONObject wish : r.store.table("place_wishes").where(w -> w.getLongValue("user_id") == id)) {
                JSONObject place = r.store.table("places").get(wish.getLongValue("place_id"));
                if (place != null) {
                    places.add(PlaceRoutes.site(r, place, null));
                }
            }
            Page<JSONObject> page = Page.of(places, r, 20);
            JSONObject o = new JSONObject(true);
            o.put("more", page.more());
            o.put("next_start", page.nextStart);
            o.put("items", page.items);
            return Reply.json(o);
        });

        // FriendListFragment's search: {"user_count":n,"users":[user]}, names containing q.
        router.get("/users/search/", r -> {
            String q = r.param("q", "").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : r.store.users) {
                if (!q.isEmpty() && Views.text(u, "name").toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(listUser(r, u));
                }
            }
            Page<JSONObject> page = Page.of(found, r, 20);
            JSONObject o = new JSONObject(true);
            o.put("user_count", page.items.size());
            o.put("users", page.items);
            return Reply.json(o);
        });

        // RecommendFragment: the users the viewer doesn't follow yet, hunters first, paged by user id.
        router.get("/accounts/recommended_users/", r -> {
            long viewer = r.user().getLongValue("id");
            long after = r.longParam("start_user_id", 0);
            int count = r.intParam("count", 20);
            List<JSONObject> candidates = new ArrayList<>();
            for (JSONObject u : r.store.users) {
                long id = u.getLongValue("id");
                if (id != viewer && id > after && relationship(r, viewer, id) == 1) {
                    candidates.add(u);
                }
            }
            candidates.sort((a, b) -> Boolean.compare(b.getBooleanValue("is_hunter"), a.getBooleanValue("is_hunter")));
            JSONArray items = new JSONArray();
            for (JSONObject u : candidates.subList(0, Math.min(count, candidates.size()))) {
                JSONObject item = new JSONObject(true);
                JSONObject brief = listUser(r, u);
                brief.put("cover", Views.text(u, "cover"));
                brief.put("friendship_status", 0);
                item.put("user", brief);
                item.put("latest_trip", latestTrip(r, u.getLongValue("id")));
                item.put("sns_type", 0);
                item.put("sns_username", "");
                item.put("content_type", 0);
                items.add(item);
            }
            JSONObject o = new JSONObject(true);
            o.put("items", items);
            o.put("next_start_user_id", candidates.size() > count ? String.valueOf(items.getJSONObject(count - 1)
                    .getJSONObject("user").getLongValue("id")) : "");
            return Reply.json(o);
        });

        // AddFriendsByRecommendActivity: unfollows every id of the JSON array user_ids.
        router.post("/accounts/followings/delete/", r -> {
            long viewer = r.user().getLongValue("id");
            for (Object id : ids(r)) {
                long target = ((Number) id).longValue();
                r.store.follows.deleteWhere(f -> FollowRoutes.isFollow(f, viewer, target));
            }
            return Reply.done();
        });

        // MessagesFragment: reviews the viewer received in a role ("client": written by hunters).
        router.get("/hunter/{role}/receivedcomments/", r -> {
            long viewer = r.user().getLongValue("id");
            String author = "client".equals(r.param("role")) ? "hunter" : "client";
            return reviewPage(r, reviews(r, c -> c.getLongValue("target_id") == viewer
                    && author.equals(c.getString("author_role"))), author);
        });

        // CommentsFragment: reviews about a user; identity "hunter" lists what clients wrote.
        router.get("/hunter/{identity}/{id}/comments/", r -> {
            long target = r.longParam("id", -1);
            String author = "hunter".equals(r.param("identity")) ? "client" : "hunter";
            return reviewPage(r, reviews(r, c -> c.getLongValue("target_id") == target
                    && author.equals(c.getString("author_role"))), author);
        });

        // MessagesFragment: reviews the viewer wrote, with the hunter, product and order as objects.
        router.get("/user/sentcomments/", r -> {
            long viewer = r.user().getLongValue("id");
            int start = r.intParam("start", 0);
            int count = 20;
            Page<JSONObject> page = Page.of(reviews(r, c -> c.getLongValue("author_id") == viewer), start, count);
            JSONArray items = new JSONArray();
            for (JSONObject c : page.items) {
                JSONObject target = r.store.users.get(c.getLongValue("target_id"));
                JSONObject o = review(c);
                JSONObject hunter = new JSONObject(true);
                hunter.put("id", c.getLongValue("target_id"));
                hunter.put("avatar", target == null ? "" : Views.text(target, "avatar_m"));
                o.put("hunter", hunter);
                JSONObject product = new JSONObject(true);
                product.put("id", c.getLongValue("product_id"));
                product.put("title", Views.text(c, "product_title"));
                o.put("product", product);
                JSONObject order = new JSONObject(true);
                order.put("id", c.getLongValue("order_id"));
                o.put("order", order);
                o.put("datetime_comment", o.getString("datetime_formatted"));
                items.add(o);
            }
            JSONObject data = new JSONObject(true);
            data.put("start", start);
            data.put("count", page.items.size());
            data.put("items", items);
            return Reply.ok(data);
        });

        // UpdateSignatureActivity, ImproveUserDataActivity, PersonInfoActivity: one field; {"success":true}.
        router.post("/accounts/change_userprofile/", r -> {
            JSONObject user = r.user();
            for (String key : r.form.keySet()) {
                String value = r.form.get(key);
                if ("gender".equals(key)) {
                    value = "1".equals(value) ? "male" : "2".equals(value) ? "female" : value;
                }
                user.put(key, value);
            }
            JSONObject o = new JSONObject();
            o.put("success", true);
            return Reply.json(o);
        });

        // TextEditedActivity: {} once the name is taken, else 400 with the reason.
        router.put("/accounts/username/", r -> rename(r));
        router.post("/accounts/change_username/", r -> rename(r));

        // PersonInfoActivity: a new email to confirm, {"success":true}; checking it answers {} while
        // it is unconfirmed and 400 once confirmed.
        router.post("/accounts/change_email/", r -> {
            JSONObject user = r.user();
            user.put("email", r.require("email"));
            user.put("email_verified", false);
            JSONObject o = new JSONObject();
            o.put("success", true);
            return Reply.json(o);
        });
        router.get("/accounts/check_email/", r -> {
            if (r.user().getBooleanValue("email_verified")) {
                throw new ApiError(400, 40201, "邮箱已验证");
            }
            return Reply.done();
        });

        // ImproveUserDataActivity, PersonInfoActivity: the user's new avatars (BeanFactory.parseUser).
        router.post("/accounts/upload_avatar/", r -> {
            JSONObject user = r.user();
            String url = upload(r, "avatar");
            user.put("avatar_s", url + "?size=s");
            user.put("avatar_m", url + "?size=m");
            user.put("avatar_l", url + "?size=l");
            return Reply.json(Views.userBrief(user));
        });

        // UserInfoActivity: {"url": the new cover}.
        router.post("/accounts/upload_usercover/", r -> {
            JSONObject user = r.user();
            user.put("cover", upload(r, "cover"));
            JSONObject o = new JSONObject();
            o.put("url", user.getString("cover"));
            return Reply.json(o);
        });

        // AccountSettingActivity: whether the account has a password of its own to give.
        router.get("/accounts/change_password/", r -> {
            JSONObject o = new JSONObject();
            o.put("has_usable_password", r.user().getBooleanValue("has_password") || !r.user().containsKey("has_password"));
            return Reply.json(o);
        });

        // ModefyAccountPasswordActivity: {} or 400 {error_code, prompt}.
        router.post("/accounts/change_password/", r -> {
            JSONObject user = r.user();
            String password = r.param("new_password", "");
            boolean hasPassword = user.getBooleanValue("has_password") || !user.containsKey("has_password");
            if (hasPassword && !r.param("old_password", "").equals(user.getString("password"))) {
                throw new ApiError(400, 42003, "原密码错误");
            }
            if (password.length() < 6) {
                throw new ApiError(400, 42006, "新密码至少6位");
            }
            if (!password.equals(r.param("new_password_confirm", ""))) {
                throw new ApiError(400, 42007, "两次输入的密码不一致");
            }
            user.put("password", password);
            user.put("has_password", true);
            return Reply.done();
        });

        // BindPhoneActivity, before a code is sent: whether another account holds the number.
        router.get("/v2/accounts/change_mobile/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject holder = mobileHolder(r, viewer);
            JSONObject state = new JSONObject(true);
            state.put("has_bind_user", holder != null);
            state.put("only_login_by_mobile", holder != null);
            state.put("has_order", holder != null
                    && r.store.orders.count(o -> o.getLongValue("user_id") == holder.getLongValue("id")) > 0);
            return Reply.ok(state);
        });

        // BindPhoneActivity: binds the number with its SMS code; the number leaves any other account.
        router.post("/v2/accounts/change_mobile/", r -> {
            JSONObject user = r.user();
            String countryNum = r.param("country_num", "86");
            String mobile = r.require("mobile_num");
            if (!AuthRoutes.takeCode(r, countryNum, mobile)) {
                return Reply.fail(42005, "验证码错误");
            }
            JSONObject holder = mobileHolder(r, user.getLongValue("id"));
            if (holder != null) {
                holder.remove("mobile");
            }
            user.put("mobile", mobile);
            user.put("country_num", countryNum);
            user.put("country_code", r.param("country_code", ""));
            JSONObject data = new JSONObject();
            data.put("migrated_coupon_count", 0);
            return Reply.ok(data);
        });

        // UserInfoModel: blocking and unblocking a user, which also ends the follows between them.
        router.post("/accounts/blacklist/", r -> {
            long viewer = r.user().getLongValue("id");
            long target = r.store.users.require(r.longParam("user_id", -1)).getLongValue("id");
            if (relationship(r, viewer, target) != 0) {
                JSONObject row = new JSONObject(true);
                row.put("user_id", viewer);
                row.put("target_id", target);
                r.store.table("blacklist").insert(row);
            }
            r.store.follows.deleteWhere(f -> FollowRoutes.isFollow(f, viewer, target) || FollowRoutes.isFollow(f, target, viewer));
            return Reply.done();
        });
        router.delete("/accounts/blacklist/{id}/", r -> {
            long viewer = r.user().getLongValue("id");
            long target = r.longParam("id", -1);
            r.store.table("blacklist").deleteWhere(b -> b.getLongValue("user_id") == viewer && b.getLongValue("target_id") == target);
            return Reply.done();
        });

        // The uploaded avatars and covers.
        router.get("/media/{id}/", r -> {
            JSONObject media = r.store.table("media").require(r.longParam("id", -1));
            return Reply.bytes(media.getString("content_type"), (byte[]) media.get("data"));
        });
    }

    /** AddFriendsByRecommendActivity's "follow all": follows every id of user_ids (FollowRoutes' path). */
    static Reply followAll(Request r) {
        long viewer = r.user().getLongValue("id");
        for (Object id : ids(r)) {
            long target = ((Number) id).longValue();
            if (target != viewer && r.store.users.get(target) != null
                    && r.store.follows.first(f -> FollowRoutes.isFollow(f, viewer, target)) == null) {
                JSONObject follow = new JSONObject(true);
                follow.put("user_id", viewer);
                follow.put("target_id", target);
                follow.put("created", System.currentTimeMillis());
                r.store.follows.insert(follow);
            }
        }
        return Reply.done();
    }

    /** The reviews of all orders, one row per comment, as {author_id, target_id, author_role, ...}. */
    private static List<JSONObject> reviews(Request r, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : r.store.orders) {
            for (String role : new String[]{"client", "hunter"}) {
                if (order.getString(role + "_comment") == null) {
                    continue;
                }
                boolean byClient = "client".equals(role);
                JSONObject product = r.store.products.get(order.getLongValue("product_id"));
                JSONObject c = new JSONObject(true);
                c.put("id", order.getLongValue("id"));
                c.put("author_id", order.getLongValue(byClient ? "user_id" : "hunter_id"));
                c.put("target_id", order.getLongValue(byClient ? "hunter_id" : "user_id"));
                c.put("author_role", role);
                c.put("product_id", order.getLongValue("product_id"));
                c.put("product_title", product == null ? "" : Views.text(product, "title"));
                c.put("order_id", order.getLongValue("id"));
                c.put("star", order.containsKey(role + "_star") ? order.getDoubleValue(role + "_star") : 5);
                c.put("comment_public", order.getString(role + "_comment"));
                c.put("comment_private", Views.text(order, role + "_comment_private"));
                c.put("date", order.getLongValue("comment_date"));
                if (test.test(c)) {
                    rows.add(c);
                }
            }
        }
        return rows;
    }

    /** 0 blocked by the viewer, 2 followed, 1 otherwise (also for a guest). */
    static int relationship(Request r, long viewer, long target) {
        if (viewer < 0) {
            return 1;
        }
        if (r.store.table("blacklist").first(b -> b.getLongValue("user_id") == viewer && b.getLongValue("target_id") == target) != null) {
            return 0;
        }
        return r.store.follows.first(f -> FollowRoutes.isFollow(f, viewer, target)) != null ? 2 : 1;
    }

    private static JSONObject profile(Request r, JSONObject user) {
        long id = user.getLongValue("id");
        JSONObject info = Views.userInfo(r.store, user, r.viewer());
        info.put("relationship", relationship(r, r.viewerId(), id));
        info.put("points", String.valueOf(user.getIntValue("level") * 100));
        JSONObject title = new JSONObject();
        title.put("verified", String.valueOf(user.getBooleanValue("is_hunter")));
        title.put("name", user.getBooleanValue("is_hunter") ? "城市猎人" : "");
        info.put("title", title);
        if (user.getBooleanValue("is_hunter")) {
            List<JSONObject> received = reviews(r, c -> c.getLongValue("target_id") == id
                    && "client".equals(c.getString("author_role")));
            int good = 0;
            for (JSONObject c : received) {
                good += c.getFloatValue("star") >= 4 ? 1 : 0;
            }
            info.put("goodcomment_rate", received.isEmpty() ? 100 : good * 100 / received.size());
            info.put("receive_rate", 100);
            info.put("reply_rate", 100);
        }
        JSONObject data = new JSONObject(true);
        data.put("user_info", info);
        JSONObject urls = new JSONObject(true);
        urls.put("order_center", "http://web.travelapp.example/orders/");
        urls.put("my_wallet", "http://web.travelapp.example/accounts/wallet/");
        urls.put("became_hunter", "http://web.app.example/m/club/join_city_hunter/");
        urls.put("exp_url", String.format("http://web.journeyapp.example/accounts/users/%s/achievement/", id));
        urls.put("points_url", String.format("http://web.journeyapp.example/accounts/users/%s/points/", id));
        data.put("urls", urls);

        List<JSONObject> trips = visibleTrips(r, id);
        JSONArray tripRows = new JSONArray();
        for (JSONObject t : trips.subList(0, Math.min(PROFILE_ROWS, trips.size()))) {
            tripRows.add(trip(t));
        }
        JSONObject tripsObj = new JSONObject(true);
        tripsObj.put("total_count", trips.size());
        tripsObj.put("more", trips.size() > PROFILE_ROWS);
        tripsObj.put("data", tripRows);
        data.put("trips", tripsObj);
        data.put("hunter_comments", profileReviews(r, id, "hunter"));
        data.put("client_comments", profileReviews(r, id, "client"));
        return data;
    }

    /** The reviews about a user written in one role, keyed as parseUserInfoComments reads them. */
    private static JSONObject profileReviews(Request r, long target, String author) {
        List<JSONObject> rows = reviews(r, c -> c.getLongValue("target_id") == target
                && author.equals(c.getString("author_role")));
        JSONArray data = new JSONArray();
        for (JSONObject c : rows.subList(0, Math.min(PROFILE_ROWS, rows.size()))) {
            data.add(keyedReview(r, c, author));
        }
        JSONObject o = new JSONObject(true);
        o.put("total_count", rows.size());
        o.put("more", rows.size() > PROFILE_ROWS);
        o.put("data", data);
        return o;
    }

    /** {"data":{items, next_start}} with the author under "<role>_id" and "<role>_avatar". */
    private static Reply reviewPage(Request r, List<JSONObject> rows, String author) {
        Page<JSONObject> page = Page.of(rows, r, 20);
        JSONArray items = new JSONArray();
        for (JSONObject c : page.items) {
            items.add(keyedReview(r, c, author));
        }
        JSONObject data = new JSONObject(true);
        data.put("items", items);
        data.put("next_start", page.nextStart);
        return Reply.ok(data);
    }

    private static JSONObject keyedReview(Request r, JSONObject c, String author) {
        JSONObject o = review(c);
        JSONObject writer = r.store.users.get(c.getLongValue("author_id"));
        o.put(author + "_id", c.getLongValue("author_id"));
        o.put(author + "_avatar", writer == null ? "" : Views.text(writer, "avatar_m"));
        o.put("product_title", Views.text(c, "product_title"));
        o.put("product_id", c.getLongValue("product_id"));
        o.put("order_id", c.getLongValue("order_id"));
        return o;
    }

    private static JSONObject review(JSONObject c) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.getLongValue("id"));
        o.put("star", c.getDoubleValue("star"));
        o.put("comment_public", Views.text(c, "comment_public"));
        o.put("comment_private", Views.text(c, "comment_private"));
        o.put("datetime_formatted", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(c.getLongValue("date"))));
        return o;
    }

    /** A stored trip as BeanFactory.parseTripList reads it; times are seconds. */
    private static JSONObject trip(JSONObject t) {
        JSONObject o = new JSONObject(true);
        o.put("id", t.getLongValue("id"));
        o.put("name", Views.text(t, "name"));
        o.put("cover_image", Views.text(t, "cover"));
        o.put("cover_image_default", Views.text(t, "cover"));
        o.put("cover_image_w640", Views.text(t, "cover"));
        o.put("date_added", t.getLongValue("date") / 1000.0);
        o.put("day_count", t.getIntValue("day_count"));
        o.put("view_count", String.valueOf(t.getIntValue("view_count")));
        o.put("liked_count", String.valueOf(t.getIntValue("liked_count")));
        o.put("total_comments_count", String.valueOf(t.getIntValue("comment_count")));
        o.put("waypoints", t.getIntValue("waypoints"));
        o.put("spot_count", String.valueOf(t.getIntValue("spot_count")));
        o.put("version", t.getIntValue("version"));
        o.put("privacy", t.getIntValue("privacy"));
        return o;
    }

    /** A user's trips the viewer may see: private ones (privacy 2) only for their owner. */
    private static List<JSONObject> visibleTrips(Request r, long userId) {
        return r.store.trips.where(t -> t.getLongValue("user_id") == userId
                && (t.getIntValue("privacy") != 2 || userId == r.viewerId()));
    }

    private static JSONObject latestTrip(Request r, long userId) {
        JSONObject latest = null;
        for (JSONObject t : r.store.trips.where(t -> t.getLongValue("user_id") == userId)) {
            if (latest == null || t.getLongValue("date") > latest.getLongValue("date")) {
                latest = t;
            }
        }
        return latest == null ? null : trip(latest);
    }

    /** A user in a list: brief, description, level and how the viewer relates to them. */
    private static JSONObject listUser(Request r, JSONObject u) {
        JSONObject o = Views.userBrief(u);
        o.put("user_desc", Views.text(u, "user_desc"));
        o.put("relationship", relationship(r, r.viewerId(), u.getLongValue("id")));
        JSONObject level = new JSONObject();
        level.put("value", String.valueOf(u.getIntValue("level")));
        JSONObject experience = new JSONObject();
        experience.put("level_info", level);
        o.put("experience", experience);
        return o;
    }

    /** Followers (self "target_id", other "user_id") or followings of {id}, newest first. */
    private static Reply users(Request r, String selfKey, String otherKey) {
        long id = r.store.users.require(r.longParam("id", -1)).getLongValue("id");
        List<JSONObject> rows = r.store.follows.where(f -> f.getLongValue(selfKey) == id);
        rows.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject f : rows) {
            JSONObject u = r.store.users.get(f.getLongValue(otherKey));
            if (u != null) {
                users.add(listUser(r, u));
            }
        }
        Page<JSONObject> page = Page.of(users, r, 20);
        JSONObject o = new JSONObject(true);
        o.put("more", page.more());
        o.put("items", page.items);
        return Reply.json(o);
    }

    private static Reply rename(Request r) {
        JSONObject user = r.user();
        String name = r.require("username");
        if (r.store.users.first(u -> name.equals(u.getString("name")) && u != user) != null) {
            throw new ApiError(400, 40101, "该用户名已被使用");
        }
        user.put("name", name);
        return Reply.done();
    }

    /** The user_ids parameter: a JSON array, or ids separated by commas. */
    private static List<Object> ids(Request r) {
        String text = r.require("user_ids").trim();
        return text.startsWith("[") ? JSON.parseArray(text) : new ArrayList<Object>(JSON.parseArray("[" + text + "]"));
    }

    /** Another account holding the mobile number of the request. */
    private static JSONObject mobileHolder(Request r, long viewer) {
        String mobile = r.require("mobile_num");
        String countryNum = r.param("country_num", "86");
        return r.store.users.first(u -> mobile.equals(u.getString("mobile")) && u.getLongValue("id") != viewer
                && countryNum.equals(Views.text(u, "country_num").isEmpty() ? "86" : u.getString("country_num")));
    }

    /** Keeps an uploaded file in the media table; its address names the row. */
    static String upload(Request r, String field) {
        Request.Upload file = r.files.get(field);
        if (file == null) {
            throw new ApiError(400, 40000, "missing file " + field);
        }
        JSONObject row = new JSONObject(true);
        row.put("content_type", file.contentType);
        row.put("data", file.data);
        r.store.table("media").insert(row);
        return "http://" + r.host() + "/media/" + row.getLongValue("id") + "/";
    }
}
