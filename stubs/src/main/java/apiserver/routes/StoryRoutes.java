/*
 * Part of the API server stand-in: publishing life stories. The user's stories to pick from
 * (SelectTripFragment through TripObserverHelper), saving a story's spots (UploadSpotService
 * through NetTripManager.createTrip), the photos sent after it (the multipart upload of
 * UploadSpotService) and their files, and re-editing one spot (LifeEditFragment through
 * NetTripManager.editSpot).
 *
 * Stories are the spot family's trips (version 2: user_id, name, cover, date in ms, description,
 * privacy, and "default" for the user's default story) and spots (user_id, trip_id, text,
 * date_tour, lat, lng, place_id (the poi_id sent), cover_image, photos [{id, photo, text, lat,
 * lng, taken}], and type with target_id for a story about an event). A photo saved with a
 * story waits for its file: "photo" is empty until the upload names its id. Uploaded files are
 * kept in the table photo_files (id = the photo's id, bytes in base64) and served at
 * /v2/new_trip/pic/{id}/.
 */
package apiserver.routes;

import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StoryRoutes implements Routes {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("home");
        store.seed("spots");
        store.seed("discovery");

        // The viewer's stories, newest first: {old_trip_count, trip_list}.
        router.get("/v2/new_trip/list/", r -> {
            long viewer = r.user().getLongValue("id");
            List<JSONObject> trips = r.store.trips.where(t -> t.getLongValue("user_id") == viewer
                    && t.getIntValue("version") == 2);
            JSONArray list = new JSONArray();
            for (int i = trips.size() - 1; i >= 0; i--) {
                list.add(tripBrief(r.store, trips.get(i)));
            }
            JSONObject data = new JSONObject(true);
            data.put("old_trip_count", r.store.trips.count(t -> t.getLongValue("user_id") == viewer
                    && t.getIntValue("version") != 2));
            data.put("trip_list", list);
            return Reply.ok(data);
        });

        // Saves the spots of spot_list into the story trip_id (a new one when empty, the default
        // one with default=1): {trip_id, spot_id, share_one_spot_url, photo_map, target}. photo_map
        // names, for each photo_key sent, the ids of the photos waiting for that file.
        router.post("/v2/new_trip/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject trip = tripFor(r, viewer);
            JSONArray spots = JSON.parseArray(r.param("spot_list", "[]"));
            if (spots.isEmpty()) {
                return Reply.fail(1, "没有可保存的内容");
            }
            JSONObject photoMap = new JSONObject(true);
            JSONObject first = null;
            for (Object o : spots) {
                JSONObject spot = saveSpot(r, viewer, trip, (JSONObject) o, photoMap);
                first = first == null ? spot : first;
            }
            String coverKey = r.param("photo_key", "");
            if (!coverKey.isEmpty() && photoMap.containsKey(coverKey)) {
                trip.put("cover_photo", photoMap.getJSONArray(coverKey).getLongValue(0));
            }
            JSONObject data = new JSONObject(true);
            data.put("trip_id", trip.getLongValue("id"));
            data.put("spot_id", first.getLongValue("id"));
            data.put("share_one_spot_url", "spot/" + first.getLongValue("id") + "/");
            data.put("photo_map", photoMap);
            JSONObject target = target(r, first);
            if (target != null) {
                data.put("target", target);
            }
            return Reply.ok(data);
        });

        // The file of the photos named by target_list (a JSON array of photo ids); the answer gives its url.
        router.post("/v2/new_trip/pic/", r -> {
            r.user();
            Request.Upload file = r.files.get("photo");
            if (file == null || file.data.length == 0) {
                return Reply.fail(1, "没有图片");
            }
            JSONArray ids = JSON.parseArray(r.require("target_list").trim());
            JSONObject saved = new JSONObject(true);
            for (int i = 0; i < ids.size(); i++) {
                long id = ids.getLongValue(i);
                JSONObject photo = findPhoto(r.store, id);
                if (photo != null) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", id);
                    row.put("content_type", file.contentType);
                    row.put("data", Base64.getEncoder().encodeToString(file.data));
                    r.store.table("photo_files").insert(row);
                    photo.put("photo", "http://" + r.host() + "/v2/new_trip/pic/" + id + "/");
                    saved.put("url", photo.getString("photo"));
                }
            }
            return saved.isEmpty() ? Reply.fail(1, "图片不属于任何故事") : Reply.ok(saved);
        });

        router.get("/v2/new_trip/pic/{id}/", r -> {
            JSONObject row = r.store.table("photo_files").require(r.longParam("id", -1));
            return Reply.bytes("image/jpeg", Base64.getDecoder().decode(row.getString("data")));
        });

        // The points of interest nearest the point (latitude, longitude) or the first of the photos'
        // points (locations, a JSON array of {lat, lng}) that a story's place is picked from,
        // nearest first: {recent_pois, nearby_pois}, as PoiSelectActivity reads them.
        router.get("/v2/new_trip/spot/pois/nearby/", r -> {
            JSONArray points = JSON.parseArray(r.param("locations", "[]"));
            JSONObject at = points.isEmpty() ? PlaceRoutes.latLng(r.doubleParam("latitude", 0), r.doubleParam("longitude", 0))
                    : points.getJSONObject(0);
            List<JSONObject> places = r.store.table("places").where(p -> "5".equals(p.getString("type")));
            places.sort((a, b) -> Double.compare(PlaceRoutes.km(a, at), PlaceRoutes.km(b, at)));
            JSONArray nearby = new JSONArray();
            for (JSONObject place : places.subList(0, Math.min(20, places.size()))) {
                nearby.add(poi(place));
            }
            // The places of the viewer's own spots, newest spot first, each once.
            long viewer = r.viewerId();
            List<JSONObject> spots = r.store.spots.where(s -> s.getLongValue("user_id") == viewer);
            spots.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
            Set<Long> seen = new HashSet<>();
            JSONArray recent = new JSONArray();
            for (JSONObject spot : spots) {
                JSONObject place = r.store.table("places").get(spot.getLongValue("place_id"));
                if (place != null && seen.add(place.getLongValue("id"))) {
                    recent.add(poi(place));
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("recent_pois", recent);
            data.put("nearby_pois", nearby);
            return Reply.ok(data);
        });

        // Re-edits one spot: text, time, place, its photos (detail_list) and its story.
        router.post("/v2/new_trip/spot/{id}/edit/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject spot = r.store.spots.require(r.longParam("id", -1));
            if (spot.getLongValue("user_id") != viewer) {
                return Reply.fail(403, "不是你的故事");
            }
            JSONObject trip = tripFor(r, viewer);
            spot.put("trip_id", trip.getLongValue("id"));
            spot.put("trip_title", Views.text(trip, "name"));
            spot.put("text", r.param("text", ""));
            long seconds = r.longParam("date_tour", -1);
            if (seconds > 0) {
                spot.put("date_tour", iso(Instant.ofEpochSecond(seconds)));
            }
            putPlace(spot, r.param("lat", null), r.param("lng", null), "1".equals(r.param("is_hiding_location", "0")),
                    r.param("location_alias", ""));
            if (r.longParam("poi_id", 0) > 0) {
                spot.put("place_id", r.longParam("poi_id", 0));
            }
            JSONObject photoMap = new JSONObject(true);
            spot.put("photos", photos(r.store, spot, JSON.parseArray(r.param("detail_list", "[]")), photoMap));
            JSONObject data = new JSONObject(true);
            data.put("spot_id", spot.getLongValue("id"));
            data.put("photo_map", photoMap);
            return Reply.ok(data);
        });
    }

    /** The story a save names: trip_id, else the viewer's default one, else a new one. */
    private static JSONObject tripFor(Request r, long viewer) {
        long tripId = r.longParam("trip_id", 0);
        if (tripId > 0) {
            JSONObject trip = r.store.trips.get(tripId);
            if (trip != null && trip.getLongValue("user_id") == viewer) {
                return trip;
            }
        }
        boolean isDefault = "1".equals(r.param("default", "0"));
        if (isDefault) {
            JSONObject trip = r.store.trips.first(t -> t.getLongValue("user_id") == viewer && t.getBooleanValue("default"));
            if (trip != null) {
                return trip;
            }
        }
        JSONObject trip = new JSONObject(true);
        trip.put("user_id", viewer);
        String name = r.param("name", "");
        trip.put("name", name.isEmpty() ? "我的生活故事" : name);
        trip.put("cover", "");
        trip.put("date", System.currentTimeMillis());
        trip.put("description", r.param("description", ""));
        trip.put("version", 2);
        trip.put("privacy", r.intParam("privacy", 0));
        trip.put("default", isDefault);
        return r.store.trips.insert(trip);
    }

    private static JSONObject saveSpot(Request r, long viewer, JSONObject trip, JSONObject in, JSONObject photoMap) {
        JSONObject spot = new JSONObject(true);
        spot.put("user_id", viewer);
        spot.put("trip_id", trip.getLongValue("id"));
        spot.put("trip_title", Views.text(trip, "name"));
        spot.put("text", Views.text(in, "text"));
        spot.put("date_tour", Views.text(in, "date_tour"));
        putPlace(spot, in.getString("lat"), in.getString("lng"), in.getBooleanValue("is_hiding_location"),
                Views.text(in, "location_alias"));
        if (in.getLongValue("poi_id") > 0) {
            spot.put("place_id", in.getLongValue("poi_id"));
        }
        if (in.containsKey("type") && in.containsKey("target_id")) {
            spot.put("type", Views.text(in, "type"));
            spot.put("target_id", in.getLongValue("target_id"));
        }
        spot.put("cover_image", "");
        r.store.spots.insert(spot);
        spot.put("photos", photos(r.store, spot, in.getJSONArray("detail_list"), photoMap));
        return spot;
    }

    /**
     * The photos of a spot from detail_list. An entry with an id keeps that photo (its text
     * changes); one with a photo_key is a new photo that waits for its file, listed in photoMap.
     */
    private static JSONArray photos(Store store, JSONObject spot, JSONArray details, JSONObject photoMap) {
        JSONArray old = spot.getJSONArray("photos");
        JSONArray result = new JSONArray();
        if (details == null) {
            return result;
        }
        for (Object o : details) {
            JSONObject d = (JSONObject) o;
            long id = d.getLongValue("id");
            JSONObject photo = null;
            if (id > 0 && old != null) {
                for (Object p : old) {
                    if (((JSONObject) p).getLongValue("id") == id) {
                        photo = (JSONObject) p;
                    }
                }
            }
            if (photo == null) {
                String key = Views.text(d, "photo_key");
                if (key.isEmpty()) {
                    continue;
                }
                photo = new JSONObject(true);
                photo.put("id", store.table("photo_ids").insert(new JSONObject()).getLongValue("id"));
                photo.put("photo", "");
                JSONArray ids = photoMap.getJSONArray(key);
                if (ids == null) {
                    ids = new JSONArray();
                    photoMap.put(key, ids);
                }
                ids.add(photo.getLongValue("id"));
            }
            photo.put("text", Views.text(d, "text"));
            if (d.containsKey("lat")) {
                photo.put("lat", d.getDoubleValue("lat"));
                photo.put("lng", d.getDoubleValue("lng"));
            }
            photo.put("taken", Views.text(d, "photo_date_created"));
            result.add(photo);
        }
        return result;
    }

    /** A point of interest as PoiModel reads it. */
    private static JSONObject poi(JSONObject place) {
        JSONObject poi = new JSONObject(true);
        poi.put("id", place.getLongValue("id"));
        poi.put("name", Views.text(place, "name"));
        poi.put("address", Views.text(place, "address"));
        poi.put("category", place.getIntValue("category"));
        poi.put("type", 5);
        poi.put("verified", place.getBooleanValue("verified"));
        return poi;
    }

    private static void putPlace(JSONObject spot, String lat, String lng, boolean hidden, String alias) {
        spot.put("is_hiding_location", hidden);
        spot.put("location_alias", alias);
        if (lat != null && lng != null && !lat.isEmpty() && !lng.isEmpty()) {
            spot.put("lat", Double.parseDouble(lat));
            spot.put("lng", Double.parseDouble(lng));
        }
    }

    /** The event a story is about (type and target_id of a product): its page and title. */
    private static JSONObject target(Request r, JSONObject spot) {
        if (!spot.containsKey("target_id")) {
            return null;
        }
        JSONObject p = r.store.products.get(spot.getLongValue("target_id"));
        if (p == null) {
            return null;
        }
        JSONObject o = new JSONObject(true);
        o.put("url", "http://" + r.host() + "/hunter/product/" + p.getLongValue("id") + "/");
        o.put("title", Views.text(p, "title"));
        return o;
    }

    private static JSONObject findPhoto(Store store, long id) {
        for (JSONObject spot : store.spots) {
            JSONArray photos = spot.getJSONArray("photos");
            if (photos != null) {
                for (Object p : photos) {
                    if (((JSONObject) p).getLongValue("id") == id) {
                        return (JSONObject) p;
                    }
                }
            }
        }
        return null;
    }

    /** ISO time with seconds and offset, as ISODateUtils parses it. */
    private static String iso(Instant instant) {
        return OffsetDateTime.ofInstant(instant, ZoneOffset.ofHours(8)).format(ISO);
    }

    /** A story as TripObserverHelper.parseTrips reads it. */
    private static JSONObject tripBrief(Store store, JSONObject trip) {
        long id = trip.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", Views.text(trip, "name"));
        o.put("cover_image", Views.text(trip, "cover"));
        o.put("description", Views.text(trip, "description"));
        Set<String> days = new HashSet<>();
        for (JSONObject spot : store.spots.where(s -> s.getLongValue("trip_id") == id)) {
            String tour = Views.text(spot, "date_tour");
            days.add(tour.length() >= 10 ? tour.substring(0, 10) : tour);
        }
        o.put("day_count", days.size());
        o.put("date_added", iso(Instant.ofEpochMilli(trip.getLongValue("date"))));
        o.put("privacy", trip.getIntValue("privacy"));
        o.put("spot_count", store.spots.count(s -> s.getLongValue("trip_id") == id));
        o.put("image_path", "");
        o.put("default", trip.getBooleanValue("default"));
        return o;
    }
}
