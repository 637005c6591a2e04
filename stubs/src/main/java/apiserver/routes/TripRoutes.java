/*
 * Part of the API server stand-in: trips of the old kind (version 1), made of waypoints by day
 * (BrowseTripActivity, BrowseModeActivity, CommentsActivity, AMapActivity, JourneyLineActivity and
 * its flight dialogs). Seed: seed/spots.json (waypoints, flights, airports); the trips are in the
 * shared trips table (seed/account.json holds 9101 and 9102).
 *
 * Waypoints: trip_id, day, date, local_time, date_added (seconds), text, photo, w, h, lat, lng,
 * city, province, country, place_id. Flights: trip_id, day, flight, departure_date, departure_
 * and arrival_airport (airport ids), departure_local, arrival_local, departure_city and
 * arrival_city as the user gave them. Comments and likes on a waypoint have target "waypoint".
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves read routes for version-1 trips built from waypoint rows grouped by their "day" number,
 * plus comment, like and airport routes for their waypoints and flights. tripOf answers 403 for a
 * trip with privacy 2 unless the viewer owns it. waypoints returns a trip's waypoint rows sorted
 * by date_added, and trip, schedule and trackpoints walk them in that order, so trip's
 * date_complete is the last waypoint's date_added and its first city is the earliest waypoint's.
 * Comment and like data come from SpotRoutes under target "waypoint", while trip likes use target
 * "trip". TripRecordRoutes calls waypoints to count and order the waypoints of the trips it
 * records.
 */
public final class TripRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("account");
        store.seed("spots");

        // NetWayPoints: the trip with its days and their waypoints.
        router.get("/trips/{id}/waypoints/", r -> Reply.json(trip(r, tripOf(r))));

        // One waypoint as parseTrackPhoto reads it.
        router.get("/trips/{id}/waypoints/{waypoint}/", r -> Reply.json(track(r, waypointOf(r, r.longParam("waypoint", -1)))));

        // NetCommentAndLike of a waypoint.
        router.get("/trips/{id}/waypoints/{waypoint}/replies/", r -> {
            JSONObject w = waypointOf(r, r.longParam("waypoint", -1));
            long id = w.getLongValue("id");
            JSONObject o = new JSONObject(true);
            List<JSONObject> comments = SpotRoutes.comments(r.store, "waypoint", id);
            o.put("comment_count", comments.size());
            o.put("recommender_count", SpotRoutes.likers(r.store, "waypoint", id).size());
            o.put("recommended", SpotRoutes.likedBy(r.store, "waypoint", id, r.viewerId()));
            JSONObject trip = r.store.trips.get(w.getLongValue("trip_id"));
            o.put("owner", trip == null ? null : SpotRoutes.user(r.store, trip.getLongValue("user_id")));
            JSONArray list = new JSONArray();
            for (JSONObject c : comments) {
                JSONObject comment = new JSONObject(true);
                comment.put("id", c.getLongValue("id"));
                comment.put("comment", Views.text(c, "text"));
                comment.put("date_added", c.getLongValue("date"));
                comment.put("device", 0);
                comment.put("user", SpotRoutes.user(r.store, c.getLongValue("user_id")));
                list.add(comment);
            }
            o.put("comments", list);
            JSONArray recommenders = new JSONArray();
            for (JSONObject u : SpotRoutes.likers(r.store, "waypoint", id)) {
                recommenders.add(SpotRoutes.user(r.store, u.getLongValue("id")));
            }
            o.put("recommenders", recommenders);
            return Reply.json(o);
        });

        router.get("/trips/{id}/last_modified/", r -> {
            JSONObject trip = tripOf(r);
            JSONObject o = new JSONObject(true);
            o.put("id", trip.getLongValue("id"));
            o.put("last_modified", lastModified(r.store, trip));
            o.put("trivial_last_modified", lastModified(r.store, trip));
            return Reply.json(o);
        });

        // The route: [id, mars lng, mars lat, lng, lat, text, photo, time, poi category] per waypoint.
        router.get("/trips/{id}/trackpoints/", r -> {
            JSONArray points = new JSONArray();
            for (JSONObject w : waypoints(r.store, tripOf(r).getLongValue("id"))) {
                JSONArray p = new JSONArray();
                p.add(w.getLongValue("id"));
                p.add(w.getDoubleValue("lng"));
                p.add(w.getDoubleValue("lat"));
                p.add(w.getDoubleValue("lng"));
                p.add(w.getDoubleValue("lat"));
                p.add(Views.text(w, "text"));
                p.add(Views.text(w, "photo"));
                p.add(w.getLongValue("date_added"));
                JSONObject place = r.store.table("places").get(w.getLongValue("place_id"));
                p.add(place == null ? 1000 : place.getIntValue("category"));
                points.add(p);
            }
            JSONObject o = new JSONObject(true);
            o.put("trackpoints", points);
            return Reply.json(o);
        });

        // The schedule: per day its flights, and its cities with the places visited in each.
        router.get("/trips/{id}/schedule/", r -> {
            long tripId = tripOf(r).getLongValue("id");
            Map<Integer, String> dates = new TreeMap<>();
            for (JSONObject w : waypoints(r.store, tripId)) {
                dates.put(w.getIntValue("day"), Views.text(w, "date"));
            }
            for (JSONObject f : r.store.table("flights").where(f -> f.getLongValue("trip_id") == tripId)) {
                dates.putIfAbsent(f.getIntValue("day"), Views.text(f, "departure_date"));
            }
            JSONArray days = new JSONArray();
            for (Map.Entry<Integer, String> day : dates.entrySet()) {
                JSONObject o = new JSONObject(true);
                o.put("date", day.getValue());
                o.put("days", day.getKey());
                JSONArray flights = new JSONArray();
                for (JSONObject f : r.store.table("flights").where(f -> f.getLongValue("trip_id") == tripId
                        && f.getIntValue("day") == day.getKey())) {
                    flights.add(flight(r.store, f));
                }
                o.put("flights", flights);
                Map<String, Set<Long>> cities = new LinkedHashMap<>();
                for (JSONObject w : waypoints(r.store, tripId)) {
                    if (w.getIntValue("day") == day.getKey()) {
                        Set<Long> places = cities.computeIfAbsent(Views.text(w, "city"), k -> new LinkedHashSet<>());
                        if (w.getLongValue("place_id") > 0) {
                            places.add(w.getLongValue("place_id"));
                        }
                    }
                }
                JSONArray places = new JSONArray();
                for (Map.Entry<String, Set<Long>> city : cities.entrySet()) {
                    JSONObject cityPlace = r.store.table("places").first(p -> "3".equals(p.getString("type"))
                            && city.getKey().equals(p.getString("name")));
                    JSONObject place = new JSONObject(true);
                    place.put("id", cityPlace == null ? "" : String.valueOf(cityPlace.getLongValue("id")));
                    place.put("name", city.getKey());
                    place.put("type", "3");
                    if (cityPlace != null) {
                        place.put("location", PlaceRoutes.latLng(cityPlace.getDoubleValue("lat"), cityPlace.getDoubleValue("lng")));
                    }
                    JSONArray pois = new JSONArray();
                    for (long id : city.getValue()) {
                        JSONObject poi = r.store.table("places").get(id);
                        if (poi != null) {
                            pois.add(PlaceRoutes.poi(r, poi));
                        }
                    }
                    JSONObject entry = new JSONObject(true);
                    entry.put("place", place);
                    entry.put("pois", pois);
                    entry.put("hotels", new JSONArray());
                    places.add(entry);
                }
                o.put("places", places);
                o.put("noloc_pois", new JSONArray());
                o.put("noloc_hotels", new JSONArray());
                days.add(o);
            }
            return Reply.json(days);
        });

        // The airports of the flight's cities as the user names them; the answer lists them.
        router.put("/flights/{id}/info/", r -> {
            JSONObject flight = r.store.table("flights").require(r.longParam("id", -1));
            String departure = r.require("departure_city");
            String arrival = r.require("arrival_city");
            flight.put("departure_city", departure);
            flight.put("arrival_city", arrival);
            JSONArray airports = new JSONArray();
            for (JSONObject a : r.store.table("airports").where(a -> departure.equals(a.getString("city_name"))
                    || arrival.equals(a.getString("city_name")))) {
                JSONObject o = new JSONObject(true);
                o.put("id", a.getLongValue("id"));
                o.put("city_name", Views.text(a, "city_name"));
                o.put("iata", Views.text(a, "iata"));
                airports.add(o);
            }
            return Reply.json(airports);
        });

        // A comment on a waypoint (type 1), or a reply to the user "to".
        router.post("/comments/add/", r -> {
            JSONObject user = r.user();
            JSONObject w = waypointOf(r, r.longParam("id", -1));
            String text = r.param("comment", "").trim();
            if (text.isEmpty()) {
                throw new ApiError(400, 40004, "评论不能为空");
            }
            JSONObject comment = SpotRoutes.addComment(r.store, "waypoint", w.getLongValue("id"), user, text, r.longParam("to", 0));
            JSONObject o = new JSONObject(true);
            o.put("id", comment.getLongValue("id"));
            return Reply.json(o);
        });

        // Only the writer or the trip's owner may delete a waypoint comment.
        router.post("/comments/delete/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject comment = r.store.comments.require(r.longParam("id", -1));
            JSONObject w = r.store.table("waypoints").get(comment.getLongValue("target_id"));
            JSONObject trip = w == null ? null : r.store.trips.get(w.getLongValue("trip_id"));
            if (comment.getLongValue("user_id") != viewer && (trip == null || trip.getLongValue("user_id") != viewer)) {
                throw new ApiError(403, 40300, "不能删除别人的评论");
            }
            r.store.comments.delete(comment.getLongValue("id"));
            return Reply.done();
        });

        // Likes of a waypoint or a photo (type 1).
        router.post("/recommendations/add/", r -> {
            SpotRoutes.like(r, "waypoint", r.longParam("id", -1), true);
            return Reply.done();
        });

        router.post("/recommendations/delete/", r -> {
            SpotRoutes.like(r, "waypoint", r.longParam("id", -1), false);
            return Reply.done();
        });
    }

    private static JSONObject tripOf(Request r) {
        JSONObject trip = r.store.trips.require(r.longParam("id", -1));
        if (trip.getIntValue("privacy") == 2 && trip.getLongValue("user_id") != r.viewerId()) {
            throw new ApiError(403, 40301, "这个行程只有作者能看");
        }
        return trip;
    }

    private static JSONObject waypointOf(Request r, long id) {
        return r.store.table("waypoints").require(id);
    }

    static List<JSONObject> waypoints(Store store, long tripId) {
        List<JSONObject> list = store.table("waypoints").where(w -> w.getLongValue("trip_id") == tripId);
        list.sort((a, b) -> Long.compare(a.getLongValue("date_added"), b.getLongValue("date_added")));
        return list;
    }

    /** The trip's last change in seconds: its newest waypoint, or the trip itself. */
    static double lastModified(Store store, JSONObject trip) {
        long last = trip.getLongValue("date") / 1000;
        for (JSONObject w : waypoints(store, trip.getLongValue("id"))) {
            last = Math.max(last, w.getLongValue("date_added"));
        }
        return last;
    }

    static JSONObject location(double lat, double lng) {
        JSONObject o = new JSONObject(true);
        o.put("latitude", lat);
        o.put("longitude", lng);
        o.put("lat", lat);
        o.put("lng", lng);
        return o;
    }

    /** A waypoint's photo as a place page's trip row shows it. */
    static JSONObject waypointPhoto(JSONObject w) {
        JSONObject o = new JSONObject(true);
        o.put("trip_id", w.getLongValue("trip_id"));
        o.put("id", w.getLongValue("id"));
        o.put("photo", Views.text(w, "photo"));
        o.put("photo_s", Views.text(w, "photo"));
        o.put("photo_1600", Views.text(w, "photo"));
        o.put("photo_w640", Views.text(w, "photo"));
        JSONObject info = new JSONObject(true);
        info.put("w", w.getIntValue("w"));
        info.put("h", w.getIntValue("h"));
        o.put("photo_info", info);
        return o;
    }

    /** A waypoint as parseWayPoints and parseTrackPhoto read it. */
    static JSONObject track(Request r, JSONObject w) {
        long id = w.getLongValue("id");
        JSONObject trip = r.store.trips.get(w.getLongValue("trip_id"));
        JSONObject o = waypointPhoto(w);
        o.put("trip_name", trip == null ? "" : Views.text(trip, "name"));
        o.put("text", Views.text(w, "text"));
        o.put("local_time", Views.text(w, "local_time"));
        o.put("date_added", w.getLongValue("date_added"));
        o.put("city", Views.text(w, "city"));
        o.put("province", Views.text(w, "province"));
        o.put("country", Views.text(w, "country"));
        o.put("privacy", 0);
        o.put("track", true);
        o.put("shared", 0);
        o.put("device", 0);
        o.put("model", "");
        o.put("timezone", "Asia/Shanghai");
        o.put("comments", SpotRoutes.comments(r.store, "waypoint", id).size());
        o.put("recommendations", SpotRoutes.likers(r.store, "waypoint", id).size());
        o.put("recommended", SpotRoutes.likedBy(r.store, "waypoint", id, r.viewerId()));
        o.put("location", location(w.getDoubleValue("lat"), w.getDoubleValue("lng")));
        JSONObject place = r.store.table("places").get(w.getLongValue("place_id"));
        o.put("poi", place == null ? null : PlaceRoutes.poi(r, place));
        return o;
    }

    /** The airport as parseFlight reads it; null (left out) where the server doesn't know it. */
    private static JSONObject airport(Store store, long id) {
        JSONObject a = store.table("airports").get(id);
        if (a == null) {
            return null;
        }
        JSONObject o = new JSONObject(true);
        o.put("city_name", Views.text(a, "city_name"));
        o.put("iata", Views.text(a, "iata"));
        return o;
    }

    /** A flight as parseFlight reads it. */
    private static JSONObject flight(Store store, JSONObject f) {
        JSONObject statuses = new JSONObject(true);
        statuses.put("departure_airport", airport(store, f.getLongValue("departure_airport")));
        statuses.put("arrival_airport", airport(store, f.getLongValue("arrival_airport")));
        JSONObject departure = new JSONObject(true);
        departure.put("date_local", Views.text(f, "departure_local"));
        statuses.put("departure_date", departure);
        JSONObject arrival = new JSONObject(true);
        arrival.put("date_local", Views.text(f, "arrival_local"));
        statuses.put("arrival_date", arrival);
        JSONObject o = new JSONObject(true);
        o.put("id", f.getLongValue("id"));
        o.put("flight", Views.text(f, "flight"));
        o.put("departure_date", Views.text(f, "departure_local"));
        o.put("flight_statuses", statuses);
        JSONObject user = new JSONObject(true);
        user.put("departure_city", Views.text(f, "departure_city"));
        user.put("arrival_city", Views.text(f, "arrival_city"));
        o.put("flight_statuses_user", user);
        return o;
    }

    /** The whole trip as BrowseTripActivity reads it. */
    private static JSONObject trip(Request r, JSONObject t) {
        long id = t.getLongValue("id");
        List<JSONObject> all = waypoints(r.store, id);
        Map<Integer, JSONObject> days = new TreeMap<>();
        Set<String> cities = new LinkedHashSet<>();
        Set<String> countries = new LinkedHashSet<>();
        Map<Integer, Integer> categories = new TreeMap<>();
        for (JSONObject w : all) {
            JSONObject day = days.computeIfAbsent(w.getIntValue("day"), k -> {
                JSONObject d = new JSONObject(true);
                d.put("date", Views.text(w, "date"));
                d.put("day", k);
                d.put("waypoints", new JSONArray());
                return d;
            });
            day.getJSONArray("waypoints").add(track(r, w));
            cities.add(Views.text(w, "city"));
            countries.add(Views.text(w, "country"));
            JSONObject place = r.store.table("places").get(w.getLongValue("place_id"));
            if (place != null) {
                categories.merge(place.getIntValue("category"), 1, Integer::sum);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", Views.text(t, "name"));
        o.put("description", Views.text(t, "description"));
        o.put("cover_image", Views.text(t, "cover"));
        o.put("privacy", t.getIntValue("privacy"));
        o.put("wifi_sync", false);
        o.put("waypoints", all.size());
        o.put("day_count", days.size());
        o.put("comment_count", commentCount(r.store, all));
        o.put("recommendations", SpotRoutes.likers(r.store, "trip", id).size());
        o.put("recommended", SpotRoutes.likedBy(r.store, "trip", id, r.viewerId()));
        JSONArray covered = new JSONArray();
        int n = 0;
        for (String country : countries) {
            JSONObject c = new JSONObject(true);
            c.put("id", ++n);
            c.put("name", country);
            c.put("code", "");
            covered.add(c);
        }
        o.put("covered_countries", covered);
        o.put("cities", new ArrayList<>(cities));
        o.put("city", cities.isEmpty() ? "" : cities.iterator().next());
        o.put("country", countries.isEmpty() ? "" : countries.iterator().next());
        o.put("province", all.isEmpty() ? "" : Views.text(all.get(0), "province"));
        o.put("mileage", 0);
        o.put("date_added", t.getLongValue("date") / 1000.0);
        o.put("date_complete", all.isEmpty() ? t.getLongValue("date") / 1000.0 : all.get(all.size() - 1).getLongValue("date_added"));
        o.put("last_modified", lastModified(r.store, t));
        o.put("device", 0);
        // The route picture the trip header shows; a trip without a route has none to play.
        o.put("trackpoints_thumbnail_image", all.size() < 2 ? "" : "http://img.oblarel.example/route/" + id + ".png");
        o.put("days", new ArrayList<>(days.values()));
        o.put("user", SpotRoutes.user(r.store, t.getLongValue("user_id")));
        JSONObject counts = new JSONObject(true);
        counts.put("flight", r.store.table("flights").count(f -> f.getLongValue("trip_id") == id));
        counts.put("mall", categories.getOrDefault(6, 0));
        counts.put("hotel", categories.getOrDefault(10, 0));
        counts.put("sights", categories.getOrDefault(11, 0));
        counts.put("restaurant", categories.getOrDefault(5, 0));
        o.put("poi_infos_count", counts);
        return o;
    }

    private static int commentCount(Store store, List<JSONObject> waypoints) {
        int n = 0;
        for (JSONObject w : waypoints) {
            n += SpotRoutes.comments(store, "waypoint", w.getLongValue("id")).size();
        }
        return n;
    }
}
