/*
 * Part of the API server stand-in: the earlier screens of the app. The earlier recommend home
 * (CityHunterHomeFragment): one answer with banners, product modules, tags, hunters, spots and the
 * city's other products, built from the same tables as the newer home (seed/home.json,
 * seed/products.json). The explore screen (ExploreActivity): the live feed of the trips' way points
 * in runs, and when the travellers' list last changed (seed/oldhome.json adds way points).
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

import java.net.URLEncoder;
import java.util.List;

public final class OldHomeRoutes implements Routes {

    /** Way points a page of the live feed. */
    static final int LIVE_PAGE = 8;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("products");
        store.seed("home");
        store.seed("spots");
        store.seed("account");
        store.seed("oldhome");

        // HunterHomeResult {status, message, data: HunterHomeData} for city_name near lat, lng.
        router.get("/hunter/products/newstyle/", r -> {
            String city = r.param("city_name", "");
            List<JSONObject> products = ProductRoutes.filter(r.store, city, null, null, null, null);
            products.sort((a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
            JSONObject data = new JSONObject(true);
            JSONArray banners = new JSONArray();
            for (JSONObject banner : r.store.table("banners").where(
                    b -> b.get("city_name") == null || city.equals(b.getString("city_name")))) {
                JSONObject o = new JSONObject(true);
                o.put("img_url", Views.text(banner, "img_url"));
                o.put("url", Views.text(banner, "url"));
                banners.add(o);
            }
            data.put("banners", banners);
            data.put("product_modules", modules(r, city));
            data.put("tags", ProductRoutes.tagsOf(r.store, products, false));
            data.put("hunters", hunters(r.store, products));
            data.put("spots", spots(r.store, city));
            JSONObject others = new JSONObject(true);
            others.put("title", "全部活动");
            JSONArray list = new JSONArray();
            for (JSONObject p : Page.of(products, 0, 10).items) {
                list.add(ProductRoutes.view(r, p));
            }
            others.put("product_list", list);
            data.put("other_products", others);
            return Reply.ok(data);
        });

        // BeanFactory.parseGroupedFeeds: the way points of public trips, newest first, LIVE_PAGE a
        // page from the since_id cursor (an offset, "" for the newest); each run of one trip's way
        // points in a page is a group (type 1).
        router.get("/waypoints/live/", r -> {
            List<JSONObject> all = r.store.table("waypoints").where(w -> {
                JSONObject trip = r.store.trips.get(w.getLongValue("trip_id"));
                return trip != null && trip.getIntValue("privacy") != 2 && r.store.users.get(trip.getLongValue("user_id")) != null;
            });
            all.sort((a, b) -> Long.compare(b.getLongValue("date_added"), a.getLongValue("date_added")));
            String since = r.param("since_id", "");
            int start = since.isEmpty() ? 0 : Integer.parseInt(since);
            int end = Math.min(all.size(), start + LIVE_PAGE);
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            long groupTrip = -1;
            for (JSONObject w : all.subList(Math.min(start, end), end)) {
                if (group == null || w.getLongValue("trip_id") != groupTrip) {
                    group = new JSONObject(true);
                    group.put("type", 1);
                    group.put("lives", new JSONArray());
                    groups.add(group);
                    groupTrip = w.getLongValue("trip_id");
                }
                group.getJSONArray("lives").add(live(r, w));
            }
            JSONObject o = new JSONObject(true);
            o.put("since_id", String.valueOf(end));
            o.put("has_more", end < all.size());
            o.put("grouped_feeds", groups);
            return Reply.json(o);
        });

        // BeanFactory.parseLastModified: the newest way point's time, in seconds.
        router.get("/travelers/last_modified/", r -> {
            long newest = 0;
            for (JSONObject w : r.store.table("waypoints")) {
                newest = Math.max(newest, w.getLongValue("date_added"));
            }
            JSONObject o = new JSONObject(true);
            o.put("last_modified", newest);
            return Reply.json(o);
        });
    }

    /** A way point as a live: its author as the viewer stands to them, place, likes and first comments. */
    private static JSONObject live(Request r, JSONObject w) {
        long id = w.getLongValue("id");
        long viewer = r.viewerId();
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("trip_id", w.getLongValue("trip_id"));
        o.put("type", 1);
        o.put("text", Views.text(w, "text"));
        o.put("photo", Views.text(w, "photo"));
        o.put("photo_width", w.getIntValue("w"));
        o.put("photo_height", w.getIntValue("h"));
        o.put("date_added", w.getLongValue("date_added"));
        o.put("recommended", SpotRoutes.likedBy(r.store, "waypoint", id, viewer));
        o.put("recommendations", SpotRoutes.likers(r.store, "waypoint", id).size());
        o.put("city", Views.text(w, "city"));
        o.put("province", Views.text(w, "province"));
        o.put("country", Views.text(w, "country"));
        JSONObject place = w.get("place_id") == null ? null : r.store.table("places").get(w.getLongValue("place_id"));
        if (place != null) {
            JSONObject poi = new JSONObject(true);
            poi.put("id", place.getLongValue("id"));
            poi.put("category", place.getIntValue("category"));
            poi.put("name", Views.text(place, "name"));
            o.put("poi", poi);
        }
        JSONObject author = r.store.users.get(r.store.trips.get(w.getLongValue("trip_id")).getLongValue("user_id"));
        JSONObject user = liveUser(author);
        int relationship = AccountRoutes.relationship(r, viewer, author.getLongValue("id"));
        user.put("relationship", relationship);
        user.put("show_btn_follow", relationship == 2);
        o.put("user", user);
        List<JSONObject> comments = SpotRoutes.comments(r.store, "waypoint", id);
        JSONArray list = new JSONArray();
        for (JSONObject c : Page.of(comments, 0, 3).items) {
            JSONObject comment = new JSONObject(true);
            comment.put("id", c.getLongValue("id"));
            comment.put("comment", Views.text(c, "text"));
            JSONObject writer = r.store.users.get(c.getLongValue("user_id"));
            comment.put("user", writer == null ? new JSONObject() : liveUser(writer));
            list.add(comment);
        }
        o.put("comments", comments.size());
        o.put("comment_list", list);
        return o;
    }

    private static JSONObject liveUser(JSONObject user) {
        JSONObject o = new JSONObject(true);
        o.put("id", user.getLongValue("id"));
        o.put("name", Views.text(user, "name"));
        o.put("avatar_m", Views.text(user, "avatar_m"));
        return o;
    }

    /** The product elements of the home as modules of their tag's products, more of them behind more_url. */
    private static JSONArray modules(Request r, String city) throws java.io.UnsupportedEncodingException {
        JSONArray modules = new JSONArray();
        for (JSONObject element : r.store.table("home_elements").where(e -> e.getIntValue("type") == 0)) {
            List<JSONObject> products = ProductRoutes.filter(r.store, city, element.getString("tag"), null, null, null);
            JSONArray items = new JSONArray();
            for (JSONObject p : Page.of(products, 0, element.getIntValue("limit")).items) {
                JSONObject o = new JSONObject(true);
                o.put("product_id", String.valueOf(p.getLongValue("id")));
                o.put("title", Views.text(p, "title"));
                o.put("title_page", Views.text(p, "title_page"));
                o.put("price", Views.text(p, "price"));
                o.put("discount_price", Views.text(p, "discount_price"));
                o.put("can_sell", p.getBooleanValue("can_sell"));
                items.add(o);
            }
            JSONObject module = new JSONObject(true);
            module.put("title", Views.text(element, "title"));
            module.put("more_url", products.size() <= items.size() ? "" : "http://api.oblarel.com/hunter/products/newstyle/v2/more/?city_name="
                    + URLEncoder.encode(city, "UTF-8") + "&element=" + element.getLongValue("id"));
            module.put("product_list", items);
            modules.add(module);
        }
        return modules;
    }

    /** The hunters of the products, each with the first of their products. */
    private static JSONObject hunters(Store store, List<JSONObject> products) {
        JSONArray list = new JSONArray();
        for (JSONObject user : store.users.where(u -> u.getBooleanValue("is_hunter"))) {
            for (JSONObject p : products) {
                if (p.getLongValue("hunter_id") == user.getLongValue("id")) {
                    JSONObject o = new JSONObject(true);
                    o.put("user_id", user.getLongValue("id"));
                    o.put("username", Views.text(user, "name"));
                    o.put("avatar_s", Views.text(user, "avatar_s"));
                    o.put("avatar_m", Views.text(user, "avatar_m"));
                    o.put("avatar_l", Views.text(user, "avatar_l"));
                    o.put("description", Views.text(user, "user_desc"));
                    o.put("product_image", Views.text(p, "title_page"));
                    o.put("product_id", String.valueOf(p.getLongValue("id")));
                    list.add(o);
                    break;
                }
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("title", "推荐猎人");
        o.put("hunter_list", list);
        return o;
    }

    /** The city's spots as HunterHomeSpot reads them. */
    private static JSONObject spots(Store store, String city) throws java.io.UnsupportedEncodingException {
        JSONArray list = new JSONArray();
        for (JSONObject spot : store.spots.where(s -> ProductRoutes.inCity(s, city))) {
            JSONObject o = new JSONObject(true);
            o.put("spot_id", String.valueOf(spot.getLongValue("id")));
            JSONObject poi = new JSONObject(true);
            poi.put("name", Views.text(spot, "poi"));
            o.put("poi", poi);
            o.put("cover_image", Views.text(spot, "cover_image"));
            o.put("text", Views.text(spot, "text"));
            JSONObject target = new JSONObject(true);
            target.put("id", String.valueOf(spot.getLongValue("trip_id")));
            target.put("title", Views.text(spot, "trip_title"));
            o.put("target", target);
            JSONObject user = store.users.get(spot.getLongValue("user_id"));
            JSONObject author = new JSONObject(true);
            if (user != null) {
                author.put("id", String.valueOf(user.getLongValue("id")));
                author.put("name", Views.text(user, "name"));
                author.put("avatar_l", Views.text(user, "avatar_l"));
            }
            o.put("user", author);
            list.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("title", "旅行瞬间");
        o.put("more_url", "http://api.spots.example/v2/new_trip/spot/hot/list/?city_name=" + URLEncoder.encode(city, "UTF-8"));
        o.put("spot_list", list);
        return o;
    }
}
