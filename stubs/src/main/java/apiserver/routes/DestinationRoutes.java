/*
 * Part of the API server stand-in: the older destination screens. The recommended destinations of
 * DestinationActivity (rows of recommended_destinations naming a place, with pictures), a place's
 * recommendation page of RecommendDestinationActivity (recommendations {place_id, title, summary}),
 * a place's offline route maps of DestinationOfflineMapFragment and a route map's summary (rows of
 * route_maps with place_id; the map file, its info and its places are served with the other route
 * map endpoints), the users who have been to or wish to go to a place (WishAndBeenActivity, the
 * place_visits and place_wishes marks) and a place's tips by tag (SpotTipsFragment; tips carry tag
 * ids, tip_tags names them). Seed: seed/destinations.json (places, users, marks and tips are the
 * other families' rows).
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
import java.util.Comparator;
import java.util.List;

public final class DestinationRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("destinations");

        // NetDestinationManager.requestDestinations, read by BeanFactory.parseDestinations.
        router.get("/destination/recommended/", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : r.store.table("recommended_destinations").all()) {
                JSONObject place = r.store.table("places").require(row.getLongValue("place_id"));
                JSONObject o = new JSONObject(true);
                o.put("id", String.valueOf(place.getLongValue("id")));
                o.put("type", Views.text(place, "type"));
                o.put("name", Views.text(place, "name"));
                o.put("description", Views.text(place, "description"));
                o.put("images", row.getJSONArray("images"));
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("destinations", list);
            return Reply.json(o);
        });

        // requestRecommendDestination, read by parseRecommendDestination: title, the place ("info")
        // and the summary items.
        router.get("/destination/place/{type}/{id}/recommendation/", r -> {
            JSONObject place = r.store.table("places").require(r.longParam("id", -1));
            JSONObject row = r.store.table("recommendations").first(x -> x.getLongValue("place_id") == place.getLongValue("id"));
            JSONObject info = new JSONObject(true);
            info.put("name", Views.text(place, "name"));
            JSONObject o = new JSONObject(true);
            o.put("title", row == null ? Views.text(place, "name") : Views.text(row, "title"));
            o.put("info", info);
            o.put("summary", row == null ? new JSONArray() : row.getJSONArray("summary"));
            return Reply.json(o);
        });

        // requestRouteMaps, read by parseRouteMaps (each map as parseRouteMap reads it).
        router.get("/destination/place/{type}/{id}/route_maps/", r -> {
            long placeId = r.longParam("id", -1);
            Page<JSONObject> page = Page.of(r.store.table("route_maps").where(m -> m.getLongValue("place_id") == placeId), r, 20);
            JSONArray maps = new JSONArray();
            for (JSONObject m : page.items) {
                JSONObject o = new JSONObject(true);
                for (String key : new String[]{"id", "name", "subtitle", "cover", "covered_places", "downloads_count",
                        "last_modified_summary", "last_modified_basic_info", "last_modified_points", "last_modified_map_file",
                        "size_summary", "size_basic_info", "size_points", "size_map_file", "size", "date_from", "date_to", "track_count"}) {
                    o.put(key, m.get(key));
                }
                o.put("map_url", "http://" + r.host() + "/route_maps/" + m.getLongValue("id") + "/map/");
                maps.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("route_maps", maps);
            o.put("more", page.more());
            return Reply.json(o);
        });

        // getRouteMapSummary: the summary items of a route map (parseRecommendDestination).
        router.get("/route_maps/{id}/summary/", r -> {
            JSONObject map = r.store.table("route_maps").require(r.longParam("id", -1));
            JSONObject o = new JSONObject(true);
            o.put("summary", map.getJSONArray("summary"));
            return Reply.json(o);
        });

        // requestBeenUsers and requestWishUsers, read by parseNetUsers: newest mark first.
        router.get("/tinysites/v2/sites/{type}/{id}/have_been_to/users/", r -> markedUsers(r, "place_visits"));
        router.get("/tinysites/v2/sites/{type}/{id}/wish_to_go/users/", r -> markedUsers(r, "place_wishes"));

        // NetTipsManager.requestTips, read by parseNetTips: the place's tips of a tag (0 all, -1
        // untagged), newest first, the tags of all of them, and where the tip tip_id stands.
        router.get("/tips/place/{type}/{id}/", r -> {
            long placeId = r.longParam("id", -1);
            int tagId = r.intParam("tag_id", 0);
            List<JSONObject> all = r.store.table("tips").where(t -> t.getLongValue("place_id") == placeId);
            all.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("id")).reversed());
            JSONArray tags = new JSONArray();
            for (JSONObject tag : r.store.table("tip_tags").all()) {
                if (all.stream().anyMatch(t -> tagsOf(t).contains(tag.getIntValue("id")))) {
                    tags.add(tag);
                }
            }
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject t : all) {
                List<Integer> ids = tagsOf(t);
                if (tagId == 0 || (tagId == -1 ? ids.isEmpty() : ids.contains(tagId))) {
                    matching.add(t);
                }
            }
            Page<JSONObject> page = Page.of(matching, r, 20);
            JSONArray list = new JSONArray();
            int position = 0;
            for (int i = 0; i < page.items.size(); i++) {
                JSONObject t = page.items.get(i);
                position = t.getLongValue("id") == r.longParam("tip_id", 0) ? i : position;
                JSONObject writer = r.store.users.get(t.getLongValue("user_id"));
                JSONObject o = new JSONObject(true);
                o.put("id", t.getLongValue("id"));
                o.put("content", Views.text(t, "content"));
                o.put("liked_count", r.store.table("tip_likes").count(l -> l.getLongValue("tip_id") == t.getLongValue("id")));
                o.put("user", writer == null ? new JSONObject() : Views.userBrief(writer));
                JSONArray tipTags = new JSONArray();
                for (Object tag : tags) {
                    if (tagsOf(t).contains(((JSONObject) tag).getIntValue("id"))) {
                        tipTags.add(tag);
                    }
                }
                o.put("tags", tipTags);
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("tips", list);
            o.put("tags", tags);
            o.put("next_start", page.more() ? page.nextStart : 0);
            o.put("position", position);
            return Reply.json(o);
        });
    }

    private static Reply markedUsers(Request r, String table) {
        long placeId = r.longParam("id", -1);
        List<JSONObject> marks = r.store.table(table).where(m -> m.getLongValue("place_id") == placeId);
        marks.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("id")).reversed());
        Page<JSONObject> page = Page.of(marks, r, 20);
        JSONArray items = new JSONArray();
        for (JSONObject m : page.items) {
            JSONObject user = r.store.users.get(m.getLongValue("user_id"));
            if (user != null) {
                JSONObject item = new JSONObject(true);
                item.put("content_type", 0);
                item.put("user", Views.userBrief(user));
                items.add(item);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        o.put("more", page.more());
        return Reply.json(o);
    }

    private static List<Integer> tagsOf(JSONObject tip) {
        JSONArray ids = tip.getJSONArray("tags");
        return ids == null ? new ArrayList<Integer>() : ids.toJavaList(Integer.class);
    }
}
