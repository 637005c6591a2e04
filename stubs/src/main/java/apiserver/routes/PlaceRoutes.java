/*
 * Part of the API server stand-in: destinations and their places (SpotActivity, DestinationPoiDetail
 * Activity, DestinationPlaceActivity and its lists, AMapSpotMapActivity, ExploreTripsFragment,
 * ExplorePhotoFragment, PhotoWallGalleryModeActivity), tips (DestinationAllTipsActivity,
 * PoiDetailsTipFragment, AddAndEditTipsActivity), wish-to-go and have-been-to. Seed:
 * seed/spots.json (places, tips, tip_likes, place_wishes, place_visits).
 *
 * Places: type "3" a city, type "5" a point of interest (parent_id its city) with a category
 * (11 sights, 10 hotel, 5 restaurant, 21 experience, 6 shopping; the lists name them sights, hotel, restaurant, experience, mall). A place's photos and trips are
 * those of the spots and waypoints at it, or for a city at its places.
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Page;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Table;
import apiserver.Views;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PlaceRoutes implements Routes {

    /** The place lists name their category by a word (the place tabs) or by its number. */
    private static final java.util.Map<String, String> CATEGORIES = new java.util.HashMap<>();

    static {
        CATEGORIES.put("all", "0");
        CATEGORIES.put("sights", "11");
        CATEGORIES.put("hotel", "10");
        CATEGORIES.put("restaurant", "5");
        CATEGORIES.put("experience", "21");
        CATEGORIES.put("mall", "6");
    }

    /** The tip a user must write at least, as AddAndEditTipsActivity asks. */
    private static final int TIP_MIN_LENGTH = 20;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("home");
        store.seed("spots");

        // A point of interest (type 5) as DestinationPoiDetailActivity reads it, any other place as
        // the destination overview SpotActivity reads.
        router.get("/destination/place/{type}/{id}/", r -> {
            JSONObject place = place(r);
            return Reply.json("5".equals(place.getString("type")) ? poiDetail(r, place) : overview(r, place));
        });

        // NetPlaceLocation: the place's position, its country and the view around it.
        router.get("/destination/place/{type}/{id}/location/", r -> {
            JSONObject place = place(r);
            JSONObject o = new JSONObject(true);
            o.put("location", latLng(place.getDoubleValue("lat"), place.getDoubleValue("lng")));
            JSONObject viewport = new JSONObject(true);
            viewport.put("northeast", latLng(place.getDoubleValue("lat") + 0.01, place.getDoubleValue("lng") + 0.01));
            viewport.put("southwest", latLng(place.getDoubleValue("lat") - 0.01, place.getDoubleValue("lng") - 0.01));
            o.put("viewport", viewport);
            return Reply.json(o);
        });

        // NetSites of a category ("0" all) at a city, best rated first or nearest first.
        router.get("/destination/place/{type}/{id}/pois/{category}/", r -> sites(r, placesIn(r.store, place(r)), r.param("category")));

        // The places near a point of interest, nearest first.
        router.get("/destination/place/nearbypoi/{type}/{id}/{category}/", r -> {
            JSONObject poi = place(r);
            List<JSONObject> near = r.store.table("places").where(p -> "5".equals(p.getString("type"))
                    && p.getLongValue("id") != poi.getLongValue("id"));
            near.sort((a, b) -> Double.compare(km(a, poi), km(b, poi)));
            return sites(r, near, r.param("category"));
        });

        // The cities of a place (a city has none).
        router.get("/destination/place/{type}/{id}/cities/", r -> sites(r, new ArrayList<>(), "0"));

        // Tips of a place, newest first: {tips, next_start}, next_start null on the last page.
        router.get("/destination/place/{type}/{id}/tips/", r -> {
            JSONObject place = place(r);
            List<JSONObject> tips = r.store.table("tips").where(t -> t.getLongValue("place_id") == place.getLongValue("id"));
            tips.sort((a, b) -> Views.text(b, "datetime").compareTo(Views.text(a, "datetime")));
            Page<JSONObject> page = Page.of(tips, r, 10);
            JSONObject o = new JSONObject(true);
            o.put("tips", tipList(r, page.items));
            o.put("next_start", page.more() ? page.nextStart : null);
            return Reply.json(o);
        });

        // NetTrips of a place: the stories and trips with spots or waypoints there.
        router.get("/v2/destination/place/{type}/{id}/trips/", r -> {
            Page<JSONObject> page = Page.of(tripsAt(r.store, placeIds(r.store, place(r))), r, 10);
            JSONArray items = new JSONArray();
            for (JSONObject t : page.items) {
                items.add(tripSummary(r, t));
            }
            JSONObject o = new JSONObject(true);
            o.put("items", items);
            o.put("next_start", page.more() ? page.nextStart : 0);
            return Reply.json(o);
        });

        // The trips at a point of interest as its trip tab reads them: {status, data:{trips, next_start}}.
        router.get("/v2/destination/poi/{id}/trips/", r -> {
            JSONObject poi = r.store.table("places").require(r.longParam("id", -1));
            Page<JSONObject> page = Page.of(tripsAt(r.store, placeIds(r.store, poi)), r, 5);
            JSONObject data = new JSONObject(true);
            data.put("trips", impressionTrips(r, page.items, placeIds(r.store, poi)));
            data.put("next_start", page.more() ? page.nextStart : null);
            return Reply.ok(data);
        });

        // NetLikesPhotos: the photos taken at a place, newest first.
        router.get("/destination/place/{type}/{id}/photos/", r -> {
            Page<JSONObject> page = Page.of(photosAt(r, placeIds(r.store, place(r))), r, 20);
            JSONObject o = new JSONObject(true);
            o.put("items", page.items);
            o.put("next_start", page.more() ? page.nextStart : 0);
            return Reply.json(o);
        });

        router.post("/tinysites/v2/sites/{type}/{id}/wish_to_go/add/", r -> mark(r, "place_wishes", true));
        router.post("/tinysites/v2/sites/{type}/{id}/wish_to_go/remove/", r -> mark(r, "place_wishes", false));
        router.post("/tinysites/v2/sites/{type}/{id}/have_been_to/", r -> mark(r, "place_visits", true));
        router.delete("/tinysites/v2/sites/{type}/{id}/have_been_to/", r -> mark(r, "place_visits", false));

        // A new tip on a place (target_type 5, target_id); a tip needs stars and 20 characters.
        router.post("/tips/add/", r -> {
            JSONObject user = r.user();
            JSONObject place = r.store.table("places").get(r.longParam("target_id", -1));
            if (place == null) {
                throw new ApiError(400, 40001, "请选择要点评的地点");
            }
            JSONObject tip = new JSONObject(true);
            tip.put("place_id", place.getLongValue("id"));
            tip.put("user_id", user.getLongValue("id"));
            fillTip(r, tip);
            r.store.table("tips").insert(tip);
            JSONObject o = new JSONObject(true);
            o.put("id", tip.getLongValue("id"));
            o.put("point_message", "审核成功后*+15积分");
            return Reply.json(o);
        });

        router.post("/tips/update/", r -> {
            JSONObject tip = ownTip(r, r.longParam("tip_id", -1));
            fillTip(r, tip);
            JSONObject o = new JSONObject(true);
            o.put("id", tip.getLongValue("id"));
            return Reply.json(o);
        });

        router.delete("/tips/{id}/delete/", r -> {
            JSONObject tip = ownTip(r, r.longParam("id", -1));
            r.store.table("tips").delete(tip.getLongValue("id"));
            r.store.table("tip_likes").deleteWhere(l -> l.getLongValue("tip_id") == tip.getLongValue("id"));
            return Reply.done();
        });

        router.post("/tips/{id}/liked/", r -> likeTip(r, true));
        router.delete("/tips/{id}/liked/", r -> likeTip(r, false));
    }

    private static JSONObject place(Request r) {
        return r.store.table("places").require(r.longParam("id", -1));
    }

    /** The points of interest of a city, or the point itself. */
    private static List<JSONObject> placesIn(Store store, JSONObject place) {
        long id = place.getLongValue("id");
        return store.table("places").where(p -> "5".equals(p.getString("type"))
                && (p.getLongValue("parent_id") == id || p.getLongValue("id") == id));
    }

    /** The place and, for a city, its points of interest. */
    private static Set<Long> placeIds(Store store, JSONObject place) {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add(place.getLongValue("id"));
        for (JSONObject p : placesIn(store, place)) {
            ids.add(p.getLongValue("id"));
        }
        return ids;
    }

    static JSONObject latLng(double lat, double lng) {
        JSONObject o = new JSONObject(true);
        o.put("lat", lat);
        o.put("lng", lng);
        return o;
    }

    static double km(JSONObject a, JSONObject b) {
        double dLat = Math.toRadians(b.getDoubleValue("lat") - a.getDoubleValue("lat"));
        double dLng = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getDoubleValue("lat")))
                * Math.cos(Math.toRadians(b.getDoubleValue("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static int count(Store store, String table, long placeId) {
        return store.table(table).count(w -> w.getLongValue("place_id") == placeId);
    }

    private static boolean marked(Request r, String table, long placeId) {
        long viewer = r.viewerId();
        return viewer >= 0 && r.store.table(table).count(w -> w.getLongValue("place_id") == placeId
                && w.getLongValue("user_id") == viewer) > 0;
    }

    private static Reply mark(Request r, String table, boolean on) {
        long user = r.user().getLongValue("id");
        long placeId = place(r).getLongValue("id");
        Table marks = r.store.table(table);
        marks.deleteWhere(w -> w.getLongValue("place_id") == placeId && w.getLongValue("user_id") == user);
        if (on) {
            JSONObject mark = new JSONObject(true);
            mark.put("user_id", user);
            mark.put("place_id", placeId);
            marks.insert(mark);
        }
        JSONObject o = new JSONObject(true);
        o.put("count", count(r.store, table, placeId));
        return Reply.json(o);
    }

    /** A place reference (SkipObj): id, name, type. */
    private static JSONObject ref(JSONObject place) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(place.getLongValue("id")));
        o.put("name", Views.text(place, "name"));
        o.put("type", Views.text(place, "type"));
        return o;
    }

    /** A point of interest as SpotList.parsePoi and BeanFactory.parsePoiSimple read it. */
    static JSONObject poi(Request r, JSONObject p) {
        long id = p.getLongValue("id");
        JSONObject city = r.store.table("places").get(p.getLongValue("parent_id"));
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("type", Views.text(p, "type"));
        o.put("name", Views.text(p, "name"));
        o.put("category", p.getIntValue("category"));
        o.put("city", city == null ? "" : Views.text(city, "name"));
        o.put("province", city == null ? "" : Views.text(city, "province"));
        o.put("country", city == null ? "" : Views.text(city, "country"));
        o.put("address", Views.text(p, "address"));
        o.put("description", Views.text(p, "description"));
        o.put("tel", Views.text(p, "tel"));
        o.put("fee", Views.text(p, "fee"));
        o.put("verified", p.getBooleanValue("verified"));
        o.put("cover", Views.text(p, "cover"));
        o.put("wish_to_go_count", count(r.store, "place_wishes", id));
        o.put("visited_count", count(r.store, "place_visits", id));
        o.put("location", latLng(p.getDoubleValue("lat"), p.getDoubleValue("lng")));
        return o;
    }

    /** The cover of a place: its own, else the newest photo taken there. */
    private static String cover(Request r, JSONObject place) {
        String cover = Views.text(place, "cover");
        if (cover.isEmpty()) {
            List<JSONObject> photos = photosAt(r, placeIds(r.store, place));
            cover = photos.isEmpty() ? "" : Views.text(photos.get(0), "photo");
        }
        return cover;
    }

    private static JSONObject shareArgs(JSONObject place) {
        JSONObject share = new JSONObject(true);
        share.put("shr_url", "http://web.journeys.example/place/" + place.getLongValue("id") + "/");
        share.put("shr_title", Views.text(place, "name"));
        share.put("shr_text", Views.text(place, "description"));
        share.put("shr_image", Views.text(place, "cover"));
        JSONObject o = new JSONObject(true);
        o.put("wechat_friend", share);
        o.put("wechat_circle", share);
        o.put("default", share);
        o.put("qq", share);
        return o;
    }

    /** The page of a point of interest, with its latest tips and trips. */
    private static JSONObject poiDetail(Request r, JSONObject p) {
        long id = p.getLongValue("id");
        JSONObject o = poi(r, p);
        o.put("id", String.valueOf(id));
        o.put("category", String.valueOf(p.getIntValue("category")));
        o.put("verified", String.valueOf(p.getBooleanValue("verified")));
        o.put("name_en", Views.text(p, "name_en"));
        o.put("time_consuming", Views.text(p, "time_consuming"));
        o.put("opening_time", Views.text(p, "opening_time"));
        o.put("arrival_type", "");
        o.put("photo_count", String.valueOf(photosAt(r, placeIds(r.store, p)).size()));
        o.put("rating", p.getDoubleValue("rating"));
        o.put("recommended_reason", Views.text(p, "recommended_reason"));
        o.put("recommended", !Views.text(p, "recommended_reason").isEmpty());
        List<JSONObject> tips = r.store.table("tips").where(t -> t.getLongValue("place_id") == id);
        tips.sort((a, b) -> Views.text(b, "datetime").compareTo(Views.text(a, "datetime")));
        o.put("tips_count", tips.size());
        o.put("website", "");
        o.put("wished_to_go", marked(r, "place_wishes", id));
        o.put("hotel_url", "");
        o.put("hotel_price", 0);
        JSONArray hottest = new JSONArray();
        JSONObject coverPhoto = new JSONObject(true);
        coverPhoto.put("photo", cover(r, p));
        hottest.add(coverPhoto);
        o.put("hottest_places", hottest);
        JSONObject city = r.store.table("places").get(p.getLongValue("parent_id"));
        JSONObject country = new JSONObject(true);
        country.put("id", city == null ? "" : Views.text(city, "country"));
        country.put("name", city == null ? "" : Views.text(city, "country"));
        o.put("country", country);
        JSONObject impressions = new JSONObject(true);
        List<JSONObject> trips = tripsAt(r.store, placeIds(r.store, p));
        impressions.put("trips", impressionTrips(r, trips.subList(0, Math.min(3, trips.size())), placeIds(r.store, p)));
        impressions.put("reviews", tipList(r, tips.subList(0, Math.min(3, tips.size()))));
        o.put("impressions", impressions);
        o.put("products", new JSONArray());
        o.put("share_args", shareArgs(p));
        return o;
    }

    /** The destination overview of a city: counts, tools and its best places. */
    private static JSONObject overview(Request r, JSONObject place) {
        long id = place.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(id));
        o.put("type", Views.text(place, "type"));
        o.put("handlingtype", "2");
        o.put("name", Views.text(place, "name"));
        o.put("description", Views.text(place, "description"));
        o.put("comment_count", r.store.table("tips").count(t -> placeIds(r.store, place).contains(t.getLongValue("place_id"))));
        o.put("have_been_to", marked(r, "place_visits", id) ? 1 : 0);
        o.put("visited_count", count(r.store, "place_visits", id));
        o.put("wished_to_go", marked(r, "place_wishes", id));
        o.put("wish_to_go_count", count(r.store, "place_wishes", id));
        o.put("photo_count", photosAt(r, placeIds(r.store, place)).size());
        JSONObject country = new JSONObject(true);
        country.put("id", Views.text(place, "country"));
        country.put("name", Views.text(place, "country"));
        country.put("type", "1");
        o.put("country", country);
        JSONArray hottestPlaces = new JSONArray();
        JSONObject coverPlace = ref(place);
        coverPlace.put("photo", cover(r, place));
        hottestPlaces.add(coverPlace);
        o.put("hottest_places", hottestPlaces);
        List<JSONObject> best = placesIn(r.store, place);
        best.sort((a, b) -> Double.compare(b.getDoubleValue("rating"), a.getDoubleValue("rating")));
        JSONArray sites = new JSONArray();
        for (JSONObject p : best) {
            sites.add(site(r, p, null));
        }
        o.put("hottest_sites", sites);
        JSONArray abstracts = new JSONArray();
        for (String[] kind : new String[][]{{"11", "景点"}, {"5", "美食"}, {"10", "住宿"}, {"6", "购物"}}) {
            int n = r.store.table("places").count(p -> p.getLongValue("parent_id") == id
                    && String.valueOf(p.getIntValue("category")).equals(kind[0]));
            JSONObject a = new JSONObject(true);
            a.put("type", kind[0]);
            a.put("text", kind[1]);
            a.put("count", n);
            abstracts.add(a);
        }
        o.put("abstract", abstracts);
        JSONArray tools = new JSONArray();
        for (String type : new String[]{"2", "3"}) {
            JSONObject tool = new JSONObject(true);
            tool.put("type", type);
            tool.put("url", "");
            tools.add(tool);
        }
        o.put("tools", tools);
        o.put("share_args", shareArgs(place));
        return o;
    }

    /** A place in a list (NetSite), with its distance from here when the request gives one. */
    static JSONObject site(Request r, JSONObject p, JSONObject here) {
        long id = p.getLongValue("id");
        JSONObject o = poi(r, p);
        o.put("id", String.valueOf(id));
        o.put("cover_s", cover(r, p));
        o.put("have_been_to", marked(r, "place_visits", id) ? 1 : 0);
        o.put("wished_to_go", marked(r, "place_wishes", id));
        o.put("tips_count", count(r.store, "tips", id));
        o.put("comments_count", count(r.store, "tips", id));
        o.put("rating", p.getDoubleValue("rating"));
        o.put("rating_users", count(r.store, "tips", id));
        o.put("recommended_reason", Views.text(p, "recommended_reason"));
        o.put("recommended", !Views.text(p, "recommended_reason").isEmpty());
        o.put("distance", here == null ? 0 : km(p, here));
        JSONObject city = r.store.table("places").get(p.getLongValue("parent_id"));
        o.put("city", ref(city == null ? p : city));
        // parseSite reads the regions as skip objects
        o.put("province", region(Views.text(o, "province"), "province"));
        o.put("country", region(Views.text(o, "country"), "country"));
        return o;
    }

    /** A region named in the seed as a skip object: {id, name, type}. */
    private static JSONObject region(String name, String type) {
        JSONObject o = new JSONObject(true);
        o.put("id", name);
        o.put("name", name);
        o.put("type", type);
        return o;
    }

    /** NetSites of the places of a category ("all", "sights"... or its number): {items, more, next_start}, 0 at the end. */
    private static Reply sites(Request r, List<JSONObject> places, String category) {
        JSONObject here = null;
        if (r.param("latitude") != null && r.param("longitude") != null) {
            here = new JSONObject();
            here.put("lat", r.doubleParam("latitude", 0));
            here.put("lng", r.doubleParam("longitude", 0));
        }
        String code = CATEGORIES.containsKey(category) ? CATEGORIES.get(category) : category;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : places) {
            if (code == null || "0".equals(code) || String.valueOf(p.getIntValue("category")).equals(code)) {
                list.add(p);
            }
        }
        final JSONObject from = here;
        if (from != null && "distance".equals(r.param("sort"))) {
            list.sort((a, b) -> Double.compare(km(a, from), km(b, from)));
        } else {
            list.sort((a, b) -> Double.compare(b.getDoubleValue("rating"), a.getDoubleValue("rating")));
        }
        Page<JSONObject> page = Page.of(list, r, 10);
        JSONArray items = new JSONArray();
        for (JSONObject p : page.items) {
            items.add(site(r, p, from));
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        o.put("more", page.more());
        o.put("next_start", page.more() ? page.nextStart : 0);
        return Reply.json(o);
    }

    private static void fillTip(Request r, JSONObject tip) {
        String content = r.param("content", "").replace(" ", "");
        int rating = (int) Math.round(r.doubleParam("rating", 0));
        if (rating <= 0) {
            throw new ApiError(400, 40002, "点评不能是0分哦");
        }
        if (content.length() < TIP_MIN_LENGTH) {
            throw new ApiError(400, 40003, "点评至少需要20字哦");
        }
        tip.put("rating", Math.min(5, rating));
        tip.put("content", content);
        tip.put("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
    }

    private static JSONObject ownTip(Request r, long id) {
        long user = r.user().getLongValue("id");
        JSONObject tip = r.store.table("tips").require(id);
        if (tip.getLongValue("user_id") != user) {
            throw new ApiError(403, 40300, "只能修改自己的点评");
        }
        return tip;
    }

    private static Reply likeTip(Request r, boolean liked) {
        long user = r.user().getLongValue("id");
        long id = r.store.table("tips").require(r.longParam("id", -1)).getLongValue("id");
        Table likes = r.store.table("tip_likes");
        likes.deleteWhere(l -> l.getLongValue("tip_id") == id && l.getLongValue("user_id") == user);
        if (liked) {
            JSONObject like = new JSONObject(true);
            like.put("user_id", user);
            like.put("tip_id", id);
            likes.insert(like);
        }
        JSONObject o = new JSONObject(true);
        o.put("liked_count", likes.count(l -> l.getLongValue("tip_id") == id));
        return Reply.json(o);
    }

    /** Tips as the tip lists read them, each with its writer, likes and place. */
    private static JSONArray tipList(Request r, List<JSONObject> tips) {
        long viewer = r.viewerId();
        JSONArray list = new JSONArray();
        for (JSONObject t : tips) {
            long id = t.getLongValue("id");
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("user", SpotRoutes.user(r.store, t.getLongValue("user_id")));
            o.put("content", Views.text(t, "content"));
            o.put("datetime", Views.text(t, "datetime"));
            o.put("rating", t.getDoubleValue("rating"));
            o.put("liked", viewer >= 0 && r.store.table("tip_likes").count(l -> l.getLongValue("tip_id") == id
                    && l.getLongValue("user_id") == viewer) > 0);
            o.put("liked_count", r.store.table("tip_likes").count(l -> l.getLongValue("tip_id") == id));
            JSONObject place = r.store.table("places").get(t.getLongValue("place_id"));
            if (place != null) {
                JSONObject poi = poi(r, place);
                poi.put("id", String.valueOf(place.getLongValue("id")));
                poi.put("rating", place.getDoubleValue("rating"));
                poi.put("tips_count", count(r.store, "tips", place.getLongValue("id")));
                o.put("poi", poi);
            }
            list.add(o);
        }
        return list;
    }

    /** The stories and old trips with a spot or a waypoint at one of the places, newest first. */
    private static List<JSONObject> tripsAt(Store store, Set<Long> places) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JSONObject s : store.spots.where(s -> places.contains(s.getLongValue("place_id")))) {
            ids.add(s.getLongValue("trip_id"));
        }
        for (JSONObject w : store.table("waypoints").where(w -> places.contains(w.getLongValue("place_id")))) {
            ids.add(w.getLongValue("trip_id"));
        }
        List<JSONObject> trips = new ArrayList<>();
        for (long id : ids) {
            JSONObject t = store.trips.get(id);
            if (t != null && t.getIntValue("privacy") != 2) {
                trips.add(t);
            }
        }
        trips.sort((a, b) -> Long.compare(b.getLongValue("date"), a.getLongValue("date")));
        return trips;
    }

    /** A trip in a list as BeanFactory.parseTrip reads it. */
    private static JSONObject tripSummary(Request r, JSONObject t) {
        long id = t.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", Views.text(t, "name"));
        o.put("cover_image", Views.text(t, "cover"));
        o.put("cover_image_w640", Views.text(t, "cover"));
        o.put("description", Views.text(t, "description"));
        o.put("date_added", t.getLongValue("date") / 1000.0);
        o.put("version", t.getIntValue("version"));
        o.put("waypoints", r.store.table("waypoints").count(w -> w.getLongValue("trip_id") == id));
        o.put("spot_count", String.valueOf(r.store.spots.count(s -> s.getLongValue("trip_id") == id)));
        o.put("recommendations", SpotRoutes.likers(r.store, "trip", id).size());
        o.put("view_count", String.valueOf(t.getIntValue("view_count")));
        o.put("user", SpotRoutes.user(r.store, t.getLongValue("user_id")));
        return o;
    }

    /** Trips as a place page shows them: the trip, its text and its photos at the places. */
    private static JSONArray impressionTrips(Request r, List<JSONObject> trips, Set<Long> places) {
        JSONArray list = new JSONArray();
        for (JSONObject t : trips) {
            long id = t.getLongValue("id");
            JSONObject trip = new JSONObject(true);
            trip.put("id", id);
            trip.put("name", Views.text(t, "name"));
            trip.put("date_added", SpotRoutes.isoDate(t.getLongValue("date")));
            trip.put("version", t.getIntValue("version"));
            trip.put("user", SpotRoutes.user(r.store, t.getLongValue("user_id")));
            JSONObject o = new JSONObject(true);
            o.put("trip", trip);
            o.put("trip_text", Views.text(t, "description"));
            JSONArray waypoints = new JSONArray();
            for (JSONObject w : r.store.table("waypoints").where(w -> w.getLongValue("trip_id") == id
                    && places.contains(w.getLongValue("place_id")) && !Views.text(w, "photo").isEmpty())) {
                waypoints.add(TripRoutes.waypointPhoto(w));
            }
            o.put("waypoints", waypoints);
            for (JSONObject s : r.store.spots.where(s -> s.getLongValue("trip_id") == id
                    && places.contains(s.getLongValue("place_id")))) {
                o.put("spot", SpotRoutes.spot(r, s));
                break;
            }
            list.add(o);
        }
        return list;
    }

    /** The photos of the spots and waypoints at the places, as parseTrackPhoto reads them. */
    private static List<JSONObject> photosAt(Request r, Set<Long> places) {
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject w : r.store.table("waypoints").where(w -> places.contains(w.getLongValue("place_id"))
                && !Views.text(w, "photo").isEmpty())) {
            photos.add(TripRoutes.track(r, w));
        }
        for (JSONObject s : r.store.spots.where(s -> places.contains(s.getLongValue("place_id")))) {
            JSONArray spotPhotos = s.getJSONArray("photos");
            JSONObject trip = r.store.trips.get(s.getLongValue("trip_id"));
            for (int i = 0; spotPhotos != null && i < spotPhotos.size(); i++) {
                JSONObject p = spotPhotos.getJSONObject(i);
                JSONObject o = new JSONObject(true);
                long id = p.getLongValue("id");
                o.put("id", id);
                o.put("trip_id", s.getLongValue("trip_id"));
                o.put("trip_name", trip == null ? "" : Views.text(trip, "name"));
                o.put("photo", Views.text(p, "photo"));
                o.put("photo_s", Views.text(p, "photo"));
                o.put("text", Views.text(p, "text").isEmpty() ? Views.text(s, "text") : Views.text(p, "text"));
                o.put("local_time", Views.text(p, "taken"));
                o.put("comments", SpotRoutes.comments(r.store, "waypoint", id).size());
                o.put("recommendations", SpotRoutes.likers(r.store, "waypoint", id).size());
                o.put("recommended", SpotRoutes.likedBy(r.store, "waypoint", id, r.viewerId()));
                JSONObject info = new JSONObject(true);
                info.put("w", p.getIntValue("w"));
                info.put("h", p.getIntValue("h"));
                o.put("photo_info", info);
                o.put("location", TripRoutes.location(p.getDoubleValue("lat"), p.getDoubleValue("lng")));
                photos.add(o);
            }
        }
        return photos;
    }
}
