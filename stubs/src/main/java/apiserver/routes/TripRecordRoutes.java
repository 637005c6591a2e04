/*
 * Part of the API server stand-in: trips recorded on the phone (the old trip API the recorder
 * and SyncService use). A trip is added, updated, given a privacy, ended and deleted; its way
 * points (with their photo files), its recorded route, its flights and hotels are added and
 * changed. Rows go to the shared trips, waypoints and flights tables, so TripRoutes shows an
 * uploaded trip like any other, and to hotels and trackpoints. Times come and go in seconds.
 * Also the app's update package that a version answer points at (/android/apk/{name}), and
 * offline route maps (info, summary and places, map file). Seed: seed/trip_record.json.
 */
package apiserver.routes;

import apiserver.ApiError;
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
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Registers routes through which a trip's owner creates and changes a recorded trip, its waypoints
 * with their photos, its trackpoints, flights and hotels, plus GET routes for waypoint photos,
 * install packages and route maps. The owner-checked routes load the trip through ownTrip, which
 * answers 403 when the trip's user_id is not the caller's id. A trip's "date" is kept in
 * milliseconds while request times are seconds, so setWaypoint and setFlight multiply by 1000
 * before taking the day number: trip date 1700000000000 and time 1700090000 give 90000000 ms, one
 * whole day, so day 2. view sets waypoints and day_count on the trip object it is given as well as
 * on its answer. Deleting a trip removes the waypoints, trackpoints, flights and hotels rows that
 * carry its id.
 */
public final class TripRecordRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("trip_record");

        router.post("/trips/add/", r -> {
            JSONObject trip = new JSONObject(true);
            trip.put("user_id", r.user().getLongValue("id"));
            trip.put("version", 1);
            trip.put("date", r.longParam("date_added", System.currentTimeMillis() / 1000) * 1000);
            setTrip(r, trip);
            r.store.trips.insert(trip);
            return Reply.json(view(r.store, trip));
        });

        router.post("/trips/{id}/update/", r -> {
            JSONObject trip = ownTrip(r);
            setTrip(r, trip);
            return Reply.json(view(r.store, trip));
        });

        router.post("/trips/{id}/privacy/", r -> {
            JSONObject trip = ownTrip(r);
            trip.put("privacy", r.intParam("privacy", trip.getIntValue("privacy")));
            return Reply.json(view(r.store, trip));
        });

        // Ends the trip; the answer is the ended trip (BeanFactory.parseTrip).
        router.post("/trips/{id}/end/", r -> {
            JSONObject trip = ownTrip(r);
            setTrip(r, trip);
            trip.put("date_complete", r.longParam("date_complete", System.currentTimeMillis() / 1000));
            return Reply.json(view(r.store, trip));
        });

        router.post("/trips/{id}/delete/", r -> {
            long id = ownTrip(r).getLongValue("id");
            r.store.trips.delete(id);
            for (String table : new String[]{"waypoints", "trackpoints", "flights", "hotels"}) {
                r.store.table(table).deleteWhere(row -> row.getLongValue("trip_id") == id);
            }
            return Reply.done();
        });

        // The trip's cover becomes the photo of one of its way points.
        router.post("/trips/{id}/change_cover/", r -> {
            JSONObject trip = ownTrip(r);
            JSONObject w = waypoint(r, trip, r.longParam("waypoint_id", -1));
            trip.put("cover_waypoint", w.getLongValue("id"));
            trip.put("cover", Views.text(w, "photo"));
            return Reply.json(view(r.store, trip));
        });

        // A way point with its photo file; the answer holds its id and the distance it adds.
        router.post("/trips/{id}/waypoints/add/", r -> {
            JSONObject trip = ownTrip(r);
            JSONObject w = new JSONObject(true);
            w.put("trip_id", trip.getLongValue("id"));
            w.put("w", 0);
            w.put("h", 0);
            setWaypoint(r, trip, w);
            r.store.table("waypoints").insert(w);
            savePhoto(r, w);
            return Reply.json(waypointAnswer(r.store, w));
        });

        router.post("/trips/{id}/waypoints/{waypoint}/update/", r -> {
            JSONObject trip = ownTrip(r);
            JSONObject w = waypoint(r, trip);
            setWaypoint(r, trip, w);
            savePhoto(r, w);
            return Reply.json(waypointAnswer(r.store, w));
        });

        router.post("/trips/{id}/waypoints/{waypoint}/delete/", r -> {
            JSONObject trip = ownTrip(r);
            r.store.table("waypoints").delete(waypoint(r, trip).getLongValue("id"));
            return Reply.done();
        });

        router.get("/trips/{id}/waypoints/{waypoint}/photo/", r -> {
            JSONObject file = r.store.table("waypoint_photos").require(r.longParam("waypoint", -1));
            return Reply.bytes(file.getString("content_type"), Base64.getDecoder().decode(file.getString("data")));
        });

        // The recorded route: points [time, latitude, longitude, mars latitude, mars longitude].
        router.post("/trips/{id}/trackpoints/add/", r -> {
            JSONObject trip = ownTrip(r);
            JSONArray points = JSON.parseArray(r.require("points"));
            for (int i = 0; i < points.size(); i++) {
                JSONArray p = points.getJSONArray(i);
                JSONObject row = new JSONObject(true);
                row.put("trip_id", trip.getLongValue("id"));
                row.put("date_added", p.getLongValue(0));
                row.put("lat", p.getDoubleValue(1));
                row.put("lng", p.getDoubleValue(2));
                row.put("mars_lat", p.getDoubleValue(3));
                row.put("mars_lng", p.getDoubleValue(4));
                r.store.table("trackpoints").insert(row);
            }
            JSONObject o = new JSONObject(true);
            o.put("count", points.size());
            return Reply.json(o);
        });

        router.post("/trips/{id}/flights/add/", r -> {
            JSONObject trip = ownTrip(r);
            JSONObject f = new JSONObject(true);
            f.put("trip_id", trip.getLongValue("id"));
            setFlight(r, trip, f);
            r.store.table("flights").insert(f);
            return Reply.json(idOf(f));
        });

        router.post("/flights/{id}/update/", r -> {
            JSONObject f = r.store.table("flights").require(r.longParam("id", -1));
            setFlight(r, ownTrip(r, f.getLongValue("trip_id")), f);
            return Reply.json(idOf(f));
        });

        router.post("/flights/{id}/status/", r -> {
            JSONObject f = r.store.table("flights").require(r.longParam("id", -1));
            ownTrip(r, f.getLongValue("trip_id"));
            f.put("departure_local", localTime(r.longParam("departure_date", 0)));
            f.put("arrival_local", localTime(r.longParam("arrival_date", 0)));
            return Reply.json(idOf(f));
        });

        router.post("/trips/{id}/hotels/add/", r -> {
            JSONObject trip = ownTrip(r);
            JSONObject h = new JSONObject(true);
            h.put("trip_id", trip.getLongValue("id"));
            setHotel(r, h);
            r.store.table("hotels").insert(h);
            return Reply.json(idOf(h));
        });

        router.post("/hotels/{id}/update/", r -> {
            JSONObject h = r.store.table("hotels").require(r.longParam("id", -1));
            ownTrip(r, h.getLongValue("trip_id"));
            setHotel(r, h);
            return Reply.json(idOf(h));
        });

        router.post("/hotels/{id}/delete/", r -> {
            JSONObject h = r.store.table("hotels").require(r.longParam("id", -1));
            ownTrip(r, h.getLongValue("trip_id"));
            r.store.table("hotels").delete(h.getLongValue("id"));
            return Reply.done();
        });

        // An update package a version answer names (download_url), from the apk_files table.
        router.get("/android/{name}", r -> {
            String name = r.param("name");
            JSONObject file = r.store.table("apk_files").first(row -> name.equals(row.getString("name")));
            if (file == null) {
                throw new ApiError(404, 40400, "没有这个安装包");
            }
            return Reply.bytes("application/vnd.android.package-archive", Base64.getDecoder().decode(file.getString("data")));
        });

        // An offline route map as parseRouteMap reads it (times in seconds).
        router.get("/route_maps/{id}/info/", r -> {
            JSONObject map = r.store.table("route_maps").require(r.longParam("id", -1));
            JSONObject o = new JSONObject(true);
            for (String key : new String[]{"id", "name", "subtitle", "cover", "covered_places", "downloads_count",
                    "last_modified_summary", "last_modified_basic_info", "last_modified_points", "last_modified_map_file",
                    "size_summary", "size_basic_info", "size_points", "size_map_file", "size", "date_from", "date_to", "track_count"}) {
                o.put(key, map.get(key));
            }
            o.put("map_url", "http://" + r.host() + "/route_maps/" + map.getLongValue("id") + "/map/");
            return Reply.json(o);
        });

        // The route map's content: its summary items (parseRecommendDestination) and its route
        // and places, "line" and "isolated" (parseCoverList), in one answer.
        router.get("/route_maps/{id}/", r -> {
            JSONObject map = r.store.table("route_maps").require(r.longParam("id", -1));
            JSONObject o = new JSONObject(true);
            o.put("summary", map.getJSONArray("summary"));
            o.put("line", map.getJSONArray("line"));
            o.put("isolated", map.getJSONArray("isolated"));
            return Reply.json(o);
        });

        // The map file, from the byte offset of a Range header on.
        router.get("/route_maps/{id}/map/", r -> {
            JSONObject map = r.store.table("route_maps").require(r.longParam("id", -1));
            byte[] data = Base64.getDecoder().decode(map.getString("map_data"));
            String range = r.header("Range");
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                from = Math.min(data.length, Integer.parseInt(range.substring(6).split("-")[0]));
            }
            return Reply.bytes("application/octet-stream", java.util.Arrays.copyOfRange(data, from, data.length));
        });
    }

    /** The trip of the path's id, which must be the viewer's own. */
    private static JSONObject ownTrip(Request r) {
        return ownTrip(r, r.longParam("id", -1));
    }

    private static JSONObject ownTrip(Request r, long id) {
        JSONObject trip = r.store.trips.require(id);
        if (trip.getLongValue("user_id") != r.user().getLongValue("id")) {
            throw new ApiError(403, 40302, "不是你的行程");
        }
        return trip;
    }

    private static JSONObject waypoint(Request r, JSONObject trip) {
        return waypoint(r, trip, r.longParam("waypoint", -1));
    }

    private static JSONObject waypoint(Request r, JSONObject trip, long id) {
        JSONObject w = r.store.table("waypoints").require(id);
        if (w.getLongValue("trip_id") != trip.getLongValue("id")) {
            throw new ApiError(404, 40401, "没有这个足迹");
        }
        return w;
    }

    private static void setTrip(Request r, JSONObject trip) {
        putText(r, trip, "name", "name");
        putText(r, trip, "country", "country");
        putText(r, trip, "province", "province");
        putText(r, trip, "city", "city");
        trip.put("privacy", r.intParam("privacy", trip.getIntValue("privacy")));
        trip.put("wifi_sync", r.boolParam("wifi_sync", trip.getBooleanValue("wifi_sync")));
        if (r.param("latitude") != null) {
            trip.put("lat", r.doubleParam("latitude", 0));
            trip.put("lng", r.doubleParam("longitude", 0));
        }
    }

    private static void setWaypoint(Request r, JSONObject trip, JSONObject w) {
        long time = r.longParam("date_added", System.currentTimeMillis() / 1000);
        w.put("date_added", time);
        w.put("local_time", localTime(time));
        w.put("date", localTime(time).substring(0, 10));
        w.put("day", 1 + (int) ((time * 1000 - trip.getLongValue("date")) / (24L * 3600 * 1000)));
        putText(r, w, "text", "text");
        putText(r, w, "city", "city");
        putText(r, w, "province", "province");
        putText(r, w, "country", "country");
        putText(r, w, "sync", "sync");
        w.put("privacy", r.intParam("privacy", w.getIntValue("privacy")));
        w.put("lat", r.doubleParam("latitude", w.getDoubleValue("lat")));
        w.put("lng", r.doubleParam("longitude", w.getDoubleValue("lng")));
        long place = r.longParam("place_id", 0);
        w.put("place_id", place > 0 ? place : w.get("place_id"));
        if ("1".equals(r.param("is_cover"))) {
            trip.put("cover_waypoint", w.getLongValue("id"));
        }
    }

    /** The photo file of the request, kept and served at the way point's photo address. */
    private static void savePhoto(Request r, JSONObject w) {
        Request.Upload file = r.files.get("photo");
        if (file == null || file.data.length == 0) {
            return;
        }
        long id = w.getLongValue("id");
        r.store.table("waypoint_photos").delete(id);
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("content_type", file.contentType);
        row.put("data", Base64.getEncoder().encodeToString(file.data));
        r.store.table("waypoint_photos").insert(row);
        String url = "http://" + r.host() + "/trips/" + w.getLongValue("trip_id") + "/waypoints/" + id + "/photo/";
        w.put("photo", url);
        JSONObject trip = r.store.trips.get(w.getLongValue("trip_id"));
        if (trip != null && (trip.getLongValue("cover_waypoint") == id || Views.text(trip, "cover").isEmpty())) {
            trip.put("cover", url);
        }
    }

    /** The distance in km this way point adds to the one before it. */
    private static JSONObject waypointAnswer(Store store, JSONObject w) {
        JSONObject previous = null;
        for (JSONObject other : TripRoutes.waypoints(store, w.getLongValue("trip_id"))) {
            if (other.getLongValue("date_added") < w.getLongValue("date_added")) {
                previous = other;
            }
        }
        JSONObject o = idOf(w);
        o.put("mileage_added", previous == null ? 0 : distanceKm(previous.getDoubleValue("lat"), previous.getDoubleValue("lng"),
                w.getDoubleValue("lat"), w.getDoubleValue("lng")));
        return o;
    }

    private static void setFlight(Request r, JSONObject trip, JSONObject f) {
        putText(r, f, "flight", "flight");
        putText(r, f, "departure_city", "departure_city");
        putText(r, f, "arrival_city", "arrival_city");
        long time = r.longParam("departure_date", System.currentTimeMillis() / 1000);
        f.put("departure_local", localTime(time));
        f.put("departure_date", localTime(time).substring(0, 10));
        f.put("day", 1 + (int) ((time * 1000 - trip.getLongValue("date")) / (24L * 3600 * 1000)));
    }

    private static void setHotel(Request r, JSONObject h) {
        putText(r, h, "name", "name");
        putText(r, h, "currency", "currency");
        h.put("hotel", r.longParam("hotel", h.getLongValue("hotel")));
        h.put("check_in_date", localTime(r.longParam("check_in_date", 0)).substring(0, 10));
        h.put("check_out_date", localTime(r.longParam("check_out_date", 0)).substring(0, 10));
        h.put("fee", r.doubleParam("fee", 0));
    }

    /** The trip as parseTrip reads it, with its way points counted from the store. */
    private static JSONObject view(Store store, JSONObject trip) {
        long id = trip.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", Views.text(trip, "name"));
        o.put("cover_image", Views.text(trip, "cover"));
        o.put("date_added", trip.getLongValue("date") / 1000);
        o.put("privacy", trip.getIntValue("privacy"));
        o.put("wifi_sync", trip.getBooleanValue("wifi_sync"));
        o.put("country", Views.text(trip, "country"));
        o.put("province", Views.text(trip, "province"));
        o.put("city", Views.text(trip, "city"));
        o.put("version", 1);
        Set<String> cities = new LinkedHashSet<String>();
        Set<Integer> days = new LinkedHashSet<Integer>();
        int count = 0;
        for (JSONObject w : TripRoutes.waypoints(store, id)) {
            count++;
            days.add(w.getIntValue("day"));
            if (!Views.text(w, "city").isEmpty()) {
                cities.add(Views.text(w, "city"));
            }
        }
        trip.put("waypoints", count);
        trip.put("day_count", Math.max(1, days.size()));
        o.put("waypoints", count);
        o.put("day_count", Math.max(1, days.size()));
        o.put("cities", new JSONArray(new java.util.ArrayList<Object>(cities)));
        if (trip.containsKey("date_complete")) {
            o.put("date_complete", trip.getLongValue("date_complete"));
        }
        return o;
    }

    private static JSONObject idOf(JSONObject row) {
        JSONObject o = new JSONObject(true);
        o.put("id", row.getLongValue("id"));
        return o;
    }

    private static void putText(Request r, JSONObject row, String param, String key) {
        String value = r.param(param);
        if (value != null) {
            row.put(key, value);
        } else if (!row.containsKey(key)) {
            row.put(key, "");
        }
    }

    /** Beijing wall time of a time in seconds, as the waypoint rows keep it. */
    private static String localTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(seconds * 1000));
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000) / 1000.0;
    }
}
