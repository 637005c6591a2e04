/*
 * Part of the API server stand-in: the discovery feed (DiscoveryFragment), the activity videos
 * (HotActivityLiveFragment and the feed's video row), a video's view count, and the events
 * (finished orders) a user may tell a story about (ChooseEventFragment). Seed:
 * seed/discovery.json (product_feeds, videos).
 *
 * The feed is made of every spot (category "spot", newest first by date_tour), so a published
 * story shows at once, and of the stored product feeds: product_feeds hold id, user_id,
 * product_id, category ("published_product" by the hunter, "share_product" by a guest), text and
 * date_added (ISO). Videos hold id, product_id, cover, show_url, view_count.
 */
package apiserver.routes;

import apiserver.Page;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FeedRoutes implements Routes {

    /** Liked users a feed row carries at most (the row shows six avatars). */
    static final int LIKERS = 6;
    /** Page sizes of the feed and of the videos. */
    static final int FEED_PAGE = 5;
    static final int VIDEO_PAGE = 3;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("products");
        store.seed("home");
        store.seed("spots");
        store.seed("discovery");

        // NetCityHunterBase<NetFeedsList>: {feeds, videos (first page only, video_count of
        // them), next_start}.
        router.get("/hunter/feeds/", r -> {
            List<JSONObject> feeds = new ArrayList<>();
            for (JSONObject spot : r.store.spots) {
                feeds.add(spotFeed(r, spot));
            }
            for (JSONObject f : r.store.table("product_feeds")) {
                JSONObject feed = productFeed(r, f);
                if (feed != null) {
                    feeds.add(feed);
                }
            }
            feeds.sort(Comparator.comparing((JSONObject f) -> f.getString("sort_time")).reversed());
            Page<JSONObject> page = Page.of(feeds, r, FEED_PAGE);
            JSONArray items = new JSONArray();
            for (JSONObject f : page.items) {
                f.remove("sort_time");
                items.add(f);
            }
            JSONObject data = new JSONObject(true);
            data.put("feeds", items);
            int videoCount = r.intParam("video_count", 0);
            JSONArray videos = new JSONArray();
            if (r.intParam("start", 0) == 0) {
                for (JSONObject v : videosByViews(r.store)) {
                    if (videos.size() < videoCount) {
                        videos.add(video(r, v));
                    }
                }
            }
            data.put("videos", videos);
            data.put("next_start", page.nextStart);
            return Reply.ok(data);
        });

        // NetBase<NetVideoLives>: {status, data:{videos, next_start}}, most watched first.
        router.get("/hunter/videos/", r -> {
            Page<JSONObject> page = Page.of(videosByViews(r.store), r, VIDEO_PAGE);
            JSONArray videos = new JSONArray();
            for (JSONObject v : page.items) {
                videos.add(video(r, v));
            }
            JSONObject data = new JSONObject(true);
            data.put("videos", videos);
            data.put("next_start", page.nextStart);
            return Reply.ok(data);
        });

        // A video was opened: its views go up by one.
        router.get("/hunter/product/{id}/video/", r -> {
            long productId = r.longParam("id", -1);
            JSONObject v = r.store.table("videos").first(x -> x.getLongValue("product_id") == productId);
            if (v == null) {
                return Reply.fail(1, "这个活动没有视频");
            }
            v.put("view_count", v.getIntValue("view_count") + 1);
            return Reply.ok(null);
        });

        // NetCityHunterBase<NetListBase<NetExperiencedEvent>>: the viewer's finished orders
        // (status 30 and on), newest first, paged by start; next_start is -1 at the end.
        router.get("/orders/waiting_end/", r -> {
            long viewer = r.user().getLongValue("id");
            List<JSONObject> orders = r.store.orders.where(o -> o.getLongValue("user_id") == viewer
                    && o.getIntValue("status") >= 30);
            orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("date_added")).reversed());
            Page<JSONObject> page = Page.of(orders, r, 10);
            JSONArray items = new JSONArray();
            for (JSONObject o : page.items) {
                JSONObject p = r.store.products.get(o.getLongValue("product_id"));
                JSONObject e = new JSONObject(true);
                e.put("order_id", o.getLongValue("id"));
                e.put("product_id", o.getLongValue("product_id"));
                e.put("product_title", p == null ? "" : Views.text(p, "title"));
                e.put("type", p == null ? 0 : p.getIntValue("experience_type"));
                e.put("date_added", Views.text(o, "travel_date"));
                items.add(e);
            }
            JSONObject data = new JSONObject(true);
            data.put("items", items);
            data.put("next_start", page.nextStart);
            return Reply.ok(data);
        });
    }

    private static JSONObject spotFeed(Request r, JSONObject spot) {
        long id = spot.getLongValue("id");
        JSONObject feed = feedHead(r, spot.getLongValue("user_id"), "spot", id,
                Views.text(spot, "date_tour"));
        JSONObject s = new JSONObject(true);
        s.put("id", id);
        s.put("text", Views.text(spot, "text"));
        JSONArray covers = new JSONArray();
        JSONArray photos = spot.getJSONArray("photos");
        if (photos != null) {
            for (Object photo : photos) {
                covers.add(Views.text((JSONObject) photo, "photo"));
            }
        }
        if (covers.isEmpty() && !Views.text(spot, "cover_image").isEmpty()) {
            covers.add(Views.text(spot, "cover_image"));
        }
        s.put("covers", covers);
        feed.put("spot_id", id);
        feed.put("spot", s);
        return feed;
    }

    private static JSONObject productFeed(Request r, JSONObject f) {
        JSONObject p = r.store.products.get(f.getLongValue("product_id"));
        if (p == null) {
            return null;
        }
        long productId = p.getLongValue("id");
        JSONObject feed = feedHead(r, f.getLongValue("user_id"), "product", productId,
                Views.text(f, "date_added"));
        feed.put("category", Views.text(f, "category"));
        JSONObject view = ProductRoutes.view(r, p);
        JSONObject product = new JSONObject(true);
        product.put("id", productId);
        product.put("title", Views.text(p, "title"));
        product.put("cover", Views.text(p, "title_page"));
        product.put("price", Views.text(p, "price"));
        product.put("address", Views.text(p, "address"));
        product.put("distance", view.getString("distance"));
        product.put("text", Views.text(f, "text"));
        feed.put("product_id", productId);
        feed.put("product_title", Views.text(p, "title"));
        feed.put("product", product);
        return feed;
    }

    /** What every feed row has: its author, time, likes (with the first likers) and comments. */
    private static JSONObject feedHead(Request r, long userId, String target, long targetId, String time) {
        JSONObject feed = new JSONObject(true);
        feed.put("id", ("product".equals(target) ? 1000000L : 0L) + targetId);
        feed.put("category", target);
        JSONObject author = r.store.users.get(userId);
        feed.put("user", author == null ? null : feedUser(author));
        feed.put("date_added", time.length() >= 10 ? time.substring(0, 10) : time);
        feed.put("sort_time", instant(time));
        List<JSONObject> likes = r.store.likes.where(l -> target.equals(l.getString("target"))
                && l.getLongValue("target_id") == targetId);
        JSONArray likers = new JSONArray();
        for (int i = likes.size() - 1; i >= 0 && likers.size() < LIKERS; i--) {
            JSONObject liker = r.store.users.get(likes.get(i).getLongValue("user_id"));
            if (liker != null) {
                likers.add(feedUser(liker));
            }
        }
        feed.put("liked_count", likes.size());
        feed.put("liked_users", likers);
        feed.put("comment_count", r.store.comments.count(c -> target.equals(c.getString("target"))
                && c.getLongValue("target_id") == targetId));
        return feed;
    }

    private static JSONObject feedUser(JSONObject user) {
        JSONObject o = Views.userBrief(user);
        o.put("username", Views.text(user, "name"));
        return o;
    }

    private static List<JSONObject> videosByViews(Store store) {
        List<JSONObject> videos = store.table("videos").all();
        videos.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("view_count")).reversed());
        return videos;
    }

    /** NetVideoLive's fields. */
    private static JSONObject video(Request r, JSONObject v) {
        long productId = v.getLongValue("product_id");
        JSONObject p = r.store.products.get(productId);
        JSONObject o = new JSONObject(true);
        o.put("productId", productId);
        o.put("viewCounts", v.getIntValue("view_count"));
        o.put("showUrl", Views.text(v, "show_url"));
        o.put("cover", Views.text(v, "cover"));
        if (p != null) {
            JSONObject view = ProductRoutes.view(r, p);
            o.put("prdouctTitle", Views.text(p, "title"));
            o.put("price", Views.text(p, "price"));
            o.put("address", Views.text(p, "address"));
            o.put("distance", view.getString("distance"));
            o.put("likeCount", view.getIntValue("like_count"));
        }
        return o;
    }

    /** An ISO time as a sortable UTC instant; a time without an offset stays as it is. */
    static String instant(String time) {
        try {
            return OffsetDateTime.parse(time).toInstant().toString();
        } catch (DateTimeParseException e) {
            return time;
        }
    }
}
