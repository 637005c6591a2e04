/*
 * Part of the API server stand-in: the screens of the remaining view part. Feedback sent from the
 * suggestion form (SuggestionActivity, kept in the feedback table), and the destination search of
 * SearchSpotActivity and SearchMoreActivity (places, trips and users whose name holds the key),
 * the featured feed of HotTripFragment (the banners, the public trips newest first, then the two
 * newest spots as a pair), the hot
 * trips of FeaturedHotTripListActivity (public trips, most liked first) and the featured photos of
 * FeaturedPhotosListActivity (way points with a photo, newest first).
 * Seed: seed/rest.json.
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

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RestRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("rest");

        // UserApi.sendFeedback: {"success": true} once the suggestion is kept; an empty one is refused.
        router.post("/user/feedback/send_email/", r -> {
            String suggestion = r.param("suggestion");
            JSONObject o = new JSONObject(true);
            if (suggestion == null || suggestion.trim().isEmpty()) {
                o.put("success", false);
                return Reply.json(o);
            }
            JSONObject row = new JSONObject(true);
            JSONObject viewer = r.viewer();
            row.put("user_id", viewer == null ? 0 : viewer.getLongValue("id"));
            row.put("suggestion", suggestion);
            row.put("contact", r.param("contact") == null ? "" : r.param("contact"));
            row.put("created", System.currentTimeMillis());
            r.store.table("feedback").insert(row);
            o.put("success", true);
            return Reply.json(o);
        });

        // NetDestinationManager.search, read by BeanFactory.parseSearchSpotAndTrips:
        // {status, data:{places, trips, users, trips_more, users_more}}. data_type "trip" or "user"
        // pages that kind alone (SearchMoreActivity); "" gives every kind's first page.
        router.get("/v2/search/", r -> {
            String key = r.param("key") == null ? "" : r.param("key").trim();
            String type = r.param("data_type") == null ? "" : r.param("data_type");
            int start = r.intParam("start", 0);
            int count = r.intParam("count", 20);
            JSONObject data = new JSONObject(true);
            JSONArray places = new JSONArray();
            if (type.isEmpty()) {
                for (JSONObject p : matching(r.store.table("places").where(x -> true), key)) {
                    places.add(site(p));
                }
            }
            data.put("places", places);
            Page<JSONObject> trips = Page.of(type.isEmpty() || type.equals("trip")
                    ? matching(r.store.trips.where(t -> t.getIntValue("privacy") == 0), key) : new ArrayList<>(), start, count);
            JSONArray tripList = new JSONArray();
            for (JSONObject t : trips.items) {
                tripList.add(trip(r.store, t));
            }
            data.put("trips", tripList);
            data.put("trips_more", trips.more());
            Page<JSONObject> users = Page.of(type.isEmpty() || type.equals("user")
                    ? matching(r.store.users.where(u -> true), key) : new ArrayList<>(), start, count);
            JSONArray userList = new JSONArray();
            for (JSONObject u : users.items) {
                JSONObject o = Views.userBrief(u);
                o.put("user_desc", Views.text(u, "user_desc"));
                userList.add(o);
            }
            data.put("users", userList);
            data.put("users_more", users.more());
            return Reply.ok(data);
        });

        router.get("/v2/index/", RestRoutes::featured);

        // NetTripManager.getHotTrips, BeanFactory.parseHotTrips: {"trips": [...]}.
        router.get("/trips/hot/", r -> {
            List<JSONObject> trips = r.store.trips.where(t -> t.getIntValue("privacy") == 0);
            trips.sort((a, b) -> Integer.compare(b.getIntValue("liked_count"), a.getIntValue("liked_count")));
            JSONArray list = new JSONArray();
            for (JSONObject t : Page.of(trips, r, 20).items) {
                list.add(trip(r.store, t));
            }
            JSONObject o = new JSONObject(true);
            o.put("trips", list);
            return Reply.json(o);
        });

        // NetTrackManager.getFeaturedPhotos, BeanFactory.parseNetTracks: {"items": [...]}.
        router.get("/waypoints/featured/", r -> {
            List<JSONObject> photos = r.store.table("waypoints").where(w -> !Views.text(w, "photo").isEmpty());
            photos.sort((a, b) -> Long.compare(b.getLongValue("date_added"), a.getLongValue("date_added")));
            JSONArray items = new JSONArray();
            for (JSONObject w : Page.of(photos, r, 12).items) {
                items.add(TripRoutes.track(r, w));
            }
            JSONObject o = new JSONObject(true);
            o.put("items", items);
            return Reply.json(o);
        });
    }

    /** The featured feed (NetTripManager.getHomeIndex, BeanFactory.parseFeaturedAll). */
    private static Reply featured(Request r) {
        int start = (int) r.longParam("next_start", 0);
        JSONArray elements = new JSONArray();
        if (start == 0) {
            JSONArray ads = new JSONArray();
            for (JSONObject b : r.store.table("banners").all()) {
                JSONObject ad = new JSONObject(true);
                ad.put("html_url", Views.text(b, "url"));
                ad.put("image_url", Views.text(b, "img_url"));
                ads.add(ad);
            }
            JSONArray wrapped = new JSONArray();
            wrapped.add(ads);
            elements.add(element(1, wrapped));
        }
        List<JSONObject> trips = r.store.trips.where(t -> t.getIntValue("privacy") == 0);
        trips.sort((a, b) -> Long.compare(b.getLongValue("date"), a.getLongValue("date")));
        Page<JSONObject> page = Page.of(trips, start, 10);
        for (JSONObject t : page.items) {
            JSONArray one = new JSONArray();
            one.add(trip(r.store, t));
            elements.add(element(4, one));
        }
        if (start == 0) {
            // The newest two spots, one element of type 10 each; the list joins them into one row.
            List<JSONObject> spots = r.store.spots.all();
            spots.sort((a, b) -> Views.text(b, "date_tour").compareTo(Views.text(a, "date_tour")));
            for (JSONObject s : spots.subList(0, Math.min(2, spots.size()))) {
                JSONObject spot = SpotRoutes.spot(r, s);
                spot.put("cover_image", Views.text(s, "cover_image"));
                spot.put("user", SpotRoutes.user(r.store, s.getLongValue("user_id")));
                JSONArray one = new JSONArray();
                one.add(spot);
                elements.add(element(10, one));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("elements", elements);
        data.put("search_data", new JSONArray());
        data.put("next_start", page.more() ? page.nextStart : 0);
        return Reply.ok(data);
    }

    private static JSONObject element(int type, JSONArray data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("data", data);
        return o;
    }

    /** Rows whose name holds the key; an empty key matches none. */
    private static List<JSONObject> matching(List<JSONObject> rows, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (!key.isEmpty() && Views.text(row, "name").contains(key)) {
                out.add(row);
            }
        }
        return out;
    }

    /** A place as parseSite reads it (NetSite). */
    private static JSONObject site(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("id", Views.text(p, "id"));
        o.put("type", Views.text(p, "type"));
        o.put("name", Views.text(p, "name"));
        o.put("cover_s", Views.text(p, "cover"));
        o.put("description", Views.text(p, "description"));
        o.put("address", Views.text(p, "address"));
        o.put("rating", p.getDoubleValue("rating"));
        return o;
    }

    /** A trip as parseTrip reads it (NetTrip); times in seconds; its places are those of its way points, once each. */
    private static JSONObject trip(Store store, JSONObject t) {
        long id = t.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", Views.text(t, "name"));
        o.put("cover_image", Views.text(t, "cover"));
        o.put("cover_image_w640", Views.text(t, "cover"));
        o.put("description", Views.text(t, "description"));
        o.put("date_added", t.getLongValue("date") / 1000.0);
        o.put("version", t.getIntValue("version"));
        o.put("waypoints", store.table("waypoints").count(w -> w.getLongValue("trip_id") == id));
        o.put("day_count", t.getIntValue("day_count"));
        o.put("date_complete", t.getLongValue("date") / 1000.0);
        o.put("view_count", String.valueOf(t.getIntValue("view_count")));
        Set<String> places = new LinkedHashSet<>();
        for (JSONObject w : store.table("waypoints").where(w -> w.getLongValue("trip_id") == id)) {
            JSONObject place = store.table("places").get(w.getLongValue("place_id"));
            if (place != null) {
                places.add(Views.text(place, "name"));
            }
        }
        o.put("popular_place_str", String.join(" · ", places));
        JSONObject user = store.users.get(t.getLongValue("user_id"));
        if (user != null) {
            o.put("user", Views.userBrief(user));
        }
        return o;
    }
}
