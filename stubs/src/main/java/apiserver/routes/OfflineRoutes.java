/*
 * Part of the API server stand-in: the update checks of the offline list (ShowOffLineActivity).
 * For the route maps and trips whose ids the "ids" JSON array names, their last-modified times
 * (seconds) as they are now; ids the store doesn't hold are left out. The route maps are the rows
 * of route_maps (seed/destinations.json, seed/trip_record.json), the trips those of the shared
 * trips table, with TripRoutes' last change. No seed of its own.
 */
package apiserver.routes;

import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class OfflineRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        // NetDestinationManager.getRouteMapsLastModified, read by BeanFactory.parseRouteMapLastModifiedList.
        router.get("/route_maps/last_modified/", r -> {
            JSONArray list = new JSONArray();
            for (Object id : ids(r)) {
                JSONObject map = r.store.table("route_maps").get(((Number) id).longValue());
                if (map != null) {
                    JSONObject o = new JSONObject(true);
                    for (String key : new String[]{"id", "last_modified_summary", "last_modified_basic_info",
                            "last_modified_points", "last_modified_map_file"}) {
                        o.put(key, map.get(key));
                    }
                    list.add(o);
                }
            }
            return Reply.json(list);
        });

        // NetDestinationManager.getTripsLastModified, read by BeanFactory.parseLastModifiedList.
        router.get("/trips/last_modified/", r -> {
            JSONArray list = new JSONArray();
            for (Object id : ids(r)) {
                JSONObject trip = r.store.trips.get(((Number) id).longValue());
                if (trip != null) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", trip.getLongValue("id"));
                    o.put("last_modified", TripRoutes.lastModified(r.store, trip));
                    o.put("trivial_last_modified", TripRoutes.lastModified(r.store, trip));
                    list.add(o);
                }
            }
            return Reply.json(list);
        });
    }

    private static JSONArray ids(Request r) {
        return JSON.parseArray(r.require("ids"));
    }
}
