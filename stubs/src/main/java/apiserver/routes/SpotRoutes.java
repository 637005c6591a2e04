/*
 * Part of the API server stand-in: spots and the stories (new trips, version 2) they belong to,
 * with their likes and comments (SpotDisplaysDetailsActivity, SpotDisplaysFragmentActivity and its
 * fragments, LifeStoriesCommentsActivity). Seed: seed/spots.json (spots, spot_more, trips,
 * comments, likes); spots 301-304 are the home's (seed/home.json) and spot_more adds their photos,
 * place and date.
 *
 * Stored spots: user_id, trip_id, place_id, text, date_tour (ISO), cover_image, photos
 * [{id, photo, text, w, h, lat, lng, taken}]. Comments: target ("spot", "trip" or "waypoint"),
 * target_id, user_id, text, to_user_id, date (seconds). Likes: user_id, target, target_id.
 * The app names the target by a type: 8 a spot, 0 a story.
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SpotRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("home");
        store.seed("spots");
        for (JSONObject more : store.table("spot_more")) {
            JSONObject spot = store.spots.get(more.getLongValue("id"));
            if (spot != null) {
                for (Map.Entry<String, Object> e : more.entrySet()) {
                    spot.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }

        // OneSpot: {status, data:{spot, trip}}; the trip carries its days and their spots.
        router.get("/v2/new_trip/spot/", r -> {
            JSONObject spot = r.store.spots.get(r.longParam("spot_id", -1));
            if (spot == null) {
                return Reply.fail(1, "这个故事不存在了");
            }
            spot.put("view_count", spot.getIntValue("view_count") + 1);
            JSONObject data = new JSONObject(true);
            data.put("spot", spot(r, spot));
            JSONObject trip = r.store.trips.get(spot.getLongValue("trip_id"));
            data.put("trip", trip == null ? null : story(r, trip));
            return Reply.ok(data);
        });

        // A story (TripNew) by trip_id, for the trip display.
        router.get("/v2/new_trip/", r -> Reply.ok(story(r, storyOf(r, r.longParam("trip_id", -1)))));

        // SpotCommentList: counts, comments and the users who liked, of a spot (type 8) or a story;
        // LifeStoriesCommentsActivity reads the story's name, owner and the viewer's like from "target".
        router.get("/v2/new_trip/recommendation_and_comment/", r -> {
            String target = target(r);
            long id = r.longParam("id", -1);
            JSONObject data = new JSONObject(true);
            JSONObject on = "spot".equals(target) ? r.store.spots.get(id) : r.store.trips.get(id);
            if (on != null) {
                JSONObject about = new JSONObject(true);
                about.put("name", Views.text(on, "name"));
                about.put("is_liked", likedBy(r.store, target, id, r.viewerId()));
                about.put("user", user(r.store, on.getLongValue("user_id")));
                data.put("target", about);
            }
            data.put("comment_count", comments(r.store, target, id).size());
            data.put("recommendation_count", likers(r.store, target, id).size());
            data.put("comments", commentList(r, target, id));
            data.put("recommendations", likerList(r, target, id));
            return Reply.ok(data);
        });

        router.post("/v2/new_trip/recommendation/", r -> {
            like(r, target(r), requireTarget(r), true);
            return Reply.ok(likeCount(r));
        });

        router.post("/v2/new_trip/recommendation/delete/", r -> {
            like(r, target(r), requireTarget(r), false);
            return Reply.ok(likeCount(r));
        });

        // A comment, or a reply to the user "to"; the answer carries its id.
        router.post("/v2/new_trip/comment/", r -> {
            JSONObject user = r.user();
            long id = requireTarget(r);
            String text = r.param("comment", "").trim();
            if (text.isEmpty()) {
                return Reply.fail(1, "评论不能为空");
            }
            JSONObject comment = addComment(r.store, target(r), id, user, text, r.longParam("to", 0));
            JSONObject data = new JSONObject(true);
            data.put("id", comment.getLongValue("id"));
            return Reply.ok(data);
        });

        // Only its writer or the owner of what it is on may delete a comment.
        router.post("/v2/new_trip/comment/delete/", r -> {
            long viewer = r.user().getLongValue("id");
            JSONObject comment = r.store.comments.get(r.longParam("id", -1));
            if (comment == null) {
                return Reply.fail(1, "评论不存在");
            }
            if (comment.getLongValue("user_id") != viewer && ownerOf(r.store, comment) != viewer) {
                return Reply.fail(1, "不能删除别人的评论");
            }
            r.store.comments.delete(comment.getLongValue("id"));
            JSONObject data = new JSONObject(true);
            data.put("success", 1);
            return Reply.ok(data);
        });
    }

    /** The story with this id, or 404. */
    static JSONObject storyOf(Request r, long id) {
        JSONObject trip = r.store.trips.get(id);
        if (trip == null || trip.getIntValue("version") != 2) {
            throw new ApiError(Reply.fail(1, "这个故事集不存在了"));
        }
        return trip;
    }

    private static String target(Request r) {
        return r.intParam("type", 8) == 8 ? "spot" : "trip";
    }

    private static long requireTarget(Request r) {
        long id = r.longParam("id", -1);
        if (id < 0) {
            throw new ApiError(400, 40000, "missing parameter id");
        }
        return id;
    }

    private static JSONObject likeCount(Request r) {
        JSONObject o = new JSONObject(true);
        o.put("recommendation_count", likers(r.store, target(r), r.longParam("id", -1)).size());
        return o;
    }

    /** Likes or unlikes target id as the logged-in user; liking twice keeps one like. */
    static void like(Request r, String target, long id, boolean liked) {
        long user = r.user().getLongValue("id");
        r.store.likes.deleteWhere(l -> isLike(l, target, id) && l.getLongValue("user_id") == user);
        if (liked) {
            JSONObject like = new JSONObject(true);
            like.put("user_id", user);
            like.put("target", target);
            like.put("target_id", id);
            r.store.likes.insert(like);
        }
    }

    static JSONObject addComment(Store store, String target, long id, JSONObject user, String text, long toUser) {
        JSONObject comment = new JSONObject(true);
        comment.put("target", target);
        comment.put("target_id", id);
        comment.put("user_id", user.getLongValue("id"));
        comment.put("text", text);
        comment.put("to_user_id", toUser);
        comment.put("date", System.currentTimeMillis() / 1000);
        return store.comments.insert(comment);
    }

    private static boolean isLike(JSONObject like, String target, long id) {
        return target.equals(like.getString("target")) && like.getLongValue("target_id") == id;
    }

    static List<JSONObject> likers(Store store, String target, long id) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject like : store.likes.where(l -> isLike(l, target, id))) {
            JSONObject user = store.users.get(like.getLongValue("user_id"));
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    static boolean likedBy(Store store, String target, long id, long viewer) {
        return viewer >= 0 && store.likes.count(l -> isLike(l, target, id) && l.getLongValue("user_id") == viewer) > 0;
    }

    /** The comments on target id, newest first. */
    static List<JSONObject> comments(Store store, String target, long id) {
        List<JSONObject> list = store.comments.where(c -> target.equals(c.getString("target")) && c.getLongValue("target_id") == id);
        list.sort((a, b) -> Long.compare(b.getLongValue("date"), a.getLongValue("date")));
        return list;
    }

    private static long ownerOf(Store store, JSONObject comment) {
        long id = comment.getLongValue("target_id");
        JSONObject owner = "spot".equals(comment.getString("target")) ? store.spots.get(id) : store.trips.get(id);
        return owner == null ? -1 : owner.getLongValue("user_id");
    }

    /** A user as TripNew and BeanFactory.parseUser read it. */
    static JSONObject user(Store store, long id) {
        JSONObject user = store.users.get(id);
        if (user == null) {
            return null;
        }
        JSONObject o = Views.userBrief(user);
        JSONObject level = new JSONObject();
        level.put("value", String.valueOf(user.getIntValue("level")));
        JSONObject experience = new JSONObject();
        experience.put("level_info", level);
        o.put("experience", experience);
        return o;
    }

    private static JSONArray commentList(Request r, String target, long id) {
        JSONArray list = new JSONArray();
        for (JSONObject c : comments(r.store, target, id)) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.getLongValue("id"));
            o.put("comment", Views.text(c, "text"));
            o.put("date_added", c.getLongValue("date"));
            o.put("user", user(r.store, c.getLongValue("user_id")));
            list.add(o);
        }
        return list;
    }

    private static JSONArray likerList(Request r, String target, long id) {
        JSONArray list = new JSONArray();
        for (JSONObject user : likers(r.store, target, id)) {
            list.add(user(r.store, user.getLongValue("id")));
        }
        return list;
    }

    /** A spot as SpotList reads it, with its photos, place, counts and the viewer's like. */
    static JSONObject spot(Request r, JSONObject s) {
        long id = s.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("spot_id", String.valueOf(id));
        o.put("comments_count", comments(r.store, "spot", id).size());
        o.put("recommendations_count", likers(r.store, "spot", id).size());
        o.put("view_count", s.getIntValue("view_count"));
        o.put("is_liked", likedBy(r.store, "spot", id, r.viewerId()));
        o.put("date_tour", Views.text(s, "date_tour"));
        o.put("text", Views.text(s, "text"));
        JSONObject place = r.store.table("places").get(s.getLongValue("place_id"));
        o.put("spot_name", place == null ? Views.text(s, "poi") : Views.text(place, "name"));
        o.put("share_url", "spot/" + id + "/");
        if (place != null) {
            JSONObject center = new JSONObject(true);
            center.put("lat", place.getDoubleValue("lat"));
            center.put("lng", place.getDoubleValue("lng"));
            o.put("center_point", center);
            JSONObject city = r.store.table("places").get(place.getLongValue("parent_id"));
            JSONObject region = new JSONObject(true);
            region.put("primary", city == null ? "" : Views.text(city, "name"));
            region.put("secondary", city == null ? "" : Views.text(city, "country"));
            o.put("region", region);
            o.put("poi", PlaceRoutes.poi(r, place));
        }
        o.put("is_hiding_location", false);
        o.put("location_alias", "");
        JSONArray details = new JSONArray();
        JSONArray photos = s.getJSONArray("photos");
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                JSONObject p = photos.getJSONObject(i);
                JSONObject d = new JSONObject(true);
                d.put("detail_id", String.valueOf(p.getLongValue("id")));
                d.put("type", 0);
                d.put("text", Views.text(p, "text"));
                d.put("photo", Views.text(p, "photo"));
                d.put("photo_date_created", Views.text(p, "taken"));
                JSONObject location = new JSONObject(true);
                location.put("lat", p.get("lat"));
                location.put("lng", p.get("lng"));
                d.put("location", location);
                d.put("photo_width", p.getIntValue("w"));
                d.put("photo_height", p.getIntValue("h"));
                details.add(d);
            }
        }
        o.put("detail_list", details);
        o.put("comments", commentList(r, "spot", id));
        o.put("recommendations", likerList(r, "spot", id));
        return o;
    }

    /** A story as TripNew reads it: its days in order, each with its spots in time order. */
    static JSONObject story(Request r, JSONObject t) {
        long id = t.getLongValue("id");
        List<JSONObject> spots = r.store.spots.where(s -> s.getLongValue("trip_id") == id);
        spots.sort((a, b) -> Views.text(a, "date_tour").compareTo(Views.text(b, "date_tour")));
        Map<String, JSONArray> days = new TreeMap<>();
        int spotComments = 0;
        for (JSONObject s : spots) {
            String day = Views.text(s, "date_tour");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            days.computeIfAbsent(day, k -> new JSONArray()).add(spot(r, s));
            spotComments += comments(r.store, "spot", s.getLongValue("id")).size();
        }
        JSONArray dayList = new JSONArray();
        for (Map.Entry<String, JSONArray> e : days.entrySet()) {
            JSONObject day = new JSONObject(true);
            day.put("day", e.getKey());
            day.put("spot_list", e.getValue());
            dayList.add(day);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(id));
        o.put("name", Views.text(t, "name"));
        o.put("is_liked", likedBy(r.store, "trip", id, r.viewerId()));
        o.put("cover_image", Views.text(t, "cover"));
        o.put("cover_image_w640", Views.text(t, "cover"));
        o.put("cover_image_1600", Views.text(t, "cover"));
        o.put("cover_image_s", Views.text(t, "cover"));
        o.put("wifi_sync", false);
        o.put("privacy", t.getIntValue("privacy"));
        o.put("timezone", "Asia/Shanghai");
        o.put("share_url", "trip/" + id + "/");
        o.put("day_count", String.valueOf(dayList.size()));
        o.put("spot_count", String.valueOf(spots.size()));
        o.put("date_added", isoDate(t.getLongValue("date")));
        o.put("recommendations_count", likers(r.store, "trip", id).size());
        o.put("comments_count", spotComments + comments(r.store, "trip", id).size());
        o.put("description", Views.text(t, "description"));
        o.put("default", false);
        o.put("user", user(r.store, t.getLongValue("user_id")));
        o.put("day_list", dayList);
        return o;
    }

    /** Milliseconds as the ISO time ISODateUtils reads, in China time. */
    static String isoDate(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new java.util.Date(millis));
    }
}
