/*
 * Part of the API server stand-in: the recommend tab (CityHunterNewHomeFragment) and its city
 * filter: the city of a location, the city and filter metadata, the home elements of a city and
 * city search, and the spots element's "more" list. Seed: seed/home.json (cities, home_elements,
 * banners, spots).
 *
 * Home elements (table home_elements, in id order) have a type the app draws: 0 products (of a
 * tag), 1 banners, 2 hot cities, 4 hunters, 5 spots; each answer element is
 * {type, title, more_url, items}, and elements without items are left out.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HomeRoutes implements Routes {

    /** A location farther than this from every city gets 全部城市. */
    private static final double CITY_RADIUS_KM = 100;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("products");
        store.seed("home");

        // NetCityName for "lat,lng": the nearest city, or 全部城市 when none is near.
        router.get("/hunter/imhere/", r -> {
            String[] latlng = r.param("latlng", "").split(",");
            JSONObject nearest = null;
            double best = CITY_RADIUS_KM;
            if (latlng.length == 2) {
                try {
                    double lat = Double.parseDouble(latlng[0].trim());
                    double lng = Double.parseDouble(latlng[1].trim());
                    for (JSONObject city : r.store.cities) {
                        double km = ProductRoutes.km(city, lat, lng);
                        if (km < best) {
                            best = km;
                            nearest = city;
                        }
                    }
                } catch (NumberFormatException e) {
                    nearest = null;
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("city_name", nearest == null ? ProductRoutes.ALL_CITIES : Views.text(nearest, "name"));
            o.put("show_new_style", nearest == null || nearest.getBooleanValue("show_new_style"));
            return Reply.json(o);
        });

        // CityHunterMetaDatas (no envelope): city_data, and the sort, date and tag filters of the city.
        router.get("/hunter/products/v2/metadata/", r -> {
            List<JSONObject> products = ProductRoutes.filter(r.store, r.param("city_name", ""), null, null, null, null);
            JSONObject o = new JSONObject(true);
            if (r.boolParam("with_citydata", false)) {
                JSONObject cityData = new JSONObject(true);
                cityData.put("oversea_city", cityData(r.store, false));
                cityData.put("domestic_city", cityData(r.store, true));
                o.put("city_data", cityData);
            }
            o.put("sort_data", ProductRoutes.sortInfos(r.store));
            o.put("date_data", ProductRoutes.dates(products));
            o.put("tag_data", ProductRoutes.tagsOf(r.store, products, true));
            return Reply.json(o);
        });

        // NetCityHunterBase<HunterHomeData>: {elements:[...]} for city_name.
        router.get("/hunter/products/newstyle/v2/", r -> {
            String city = r.param("city_name", "");
            JSONArray elements = new JSONArray();
            for (JSONObject element : r.store.table("home_elements")) {
                JSONObject o = element(r, element, city);
                if (!o.getJSONArray("items").isEmpty()) {
                    elements.add(o);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("elements", elements);
            return Reply.ok(data);
        });

        // The more_url of a product element (CityHunterMoreProductActivity with status):
        // NetCityHunterBase<NetCityHunterProducts>, paged by start.
        router.get("/hunter/products/newstyle/v2/more/", r -> {
            JSONObject element = r.store.table("home_elements").require(r.longParam("element", -1));
            JSONObject page = ProductRoutes.productPage(r, elementProducts(r.store, element, r.param("city_name", "")), 10);
            page.remove("status");
            return Reply.ok(page);
        });

        // The spots element's more_url (SpotNewListFragment, model 1): NetCityHunterBase<SpotList>,
        // {hot_spot_list:[NetSpot], more, next_start} of the city's spots, paged by start.
        router.get("/v2/new_trip/spot/hot/list/", r -> {
            String city = r.param("city_name", "");
            Page<JSONObject> page = Page.of(r.store.spots.where(s -> ProductRoutes.inCity(s, city)), r, 10);
            JSONArray spots = new JSONArray();
            for (JSONObject spot : page.items) {
                spots.add(listSpot(r.store, spot));
            }
            JSONObject data = new JSONObject(true);
            data.put("hot_spot_list", spots);
            data.put("more", page.more());
            data.put("next_start", page.nextStart);
            return Reply.ok(data);
        });

        // CityFilterActivity's search box: {city_list:[{name, show_new_style}], msg}.
        router.get("/hunter/products/city/", r -> {
            String text = r.param("city_name", "").trim();
            JSONArray list = new JSONArray();
            for (JSONObject city : r.store.cities) {
                if (!text.isEmpty() && city.getString("name").contains(text)) {
                    list.add(cityWithStyle(city));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("city_list", list);
            o.put("msg", list.isEmpty() ? "暂无该城市的活动" : "");
            return Reply.json(o);
        });
    }

    private static JSONObject element(Request r, JSONObject element, String city) throws UnsupportedEncodingException {
        Store store = r.store;
        int type = element.getIntValue("type");
        int limit = element.getIntValue("limit") > 0 ? element.getIntValue("limit") : 6;
        JSONArray items = new JSONArray();
        String moreUrl = "";
        switch (type) {
            case 0: {
                List<JSONObject> products = elementProducts(store, element, city);
                for (JSONObject p : Page.of(products, 0, limit).items) {
                    items.add(ProductRoutes.view(r, p));
                }
                if (products.size() > limit) {
                    moreUrl = "http://api.oblarel.com/hunter/products/newstyle/v2/more/?city_name="
                            + URLEncoder.encode(city, "UTF-8") + "&element=" + element.getLongValue("id");
                }
                break;
            }
            case 1:
                for (JSONObject banner : store.table("banners").where(
                        b -> b.get("city_name") == null || city.equals(b.getString("city_name")))) {
                    JSONObject o = new JSONObject(true);
                    o.put("img_url", Views.text(banner, "img_url"));
                    o.put("url", Views.text(banner, "url"));
                    items.add(o);
                }
                break;
            case 2:
                for (JSONObject c : store.cities.where(c -> c.getBooleanValue("hot"))) {
                    if (!ProductRoutes.filter(store, c.getString("name"), null, null, null, null).isEmpty()) {
                        JSONObject o = new JSONObject(true);
                        o.put("name", Views.text(c, "name"));
                        o.put("cover", Views.text(c, "cover"));
                        items.add(o);
                    }
                }
                break;
            case 4:
                for (Map.Entry<JSONObject, JSONObject> e : hunters(store, city).entrySet()) {
                    items.add(hunterItem(r, e.getKey(), e.getValue()));
                }
                break;
            case 5:
                for (JSONObject spot : store.spots.where(s -> ProductRoutes.inCity(s, city))) {
                    items.add(spotItem(store, spot));
                }
                moreUrl = "http://api.spots.example/v2/new_trip/spot/hot/list/?city_name=" + URLEncoder.encode(city, "UTF-8");
                break;
            default:
                break;
        }
        while (items.size() > limit) {
            items.remove(items.size() - 1);
        }
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("title", Views.text(element, "title"));
        o.put("more_url", moreUrl);
        o.put("items", items);
        return o;
    }

    /** The products an element lists: the city's, of its tag when it names one, best first. */
    private static List<JSONObject> elementProducts(Store store, JSONObject element, String city) {
        String tag = element.get("tag") == null ? null : element.getString("tag");
        List<JSONObject> products = ProductRoutes.filter(store, city, tag, null, null, element.getString("module"));
        products.sort((a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        return products;
    }

    /** The hunters with products in the city, each with their best product. */
    private static Map<JSONObject, JSONObject> hunters(Store store, String city) {
        Map<JSONObject, JSONObject> result = new LinkedHashMap<>();
        for (JSONObject user : store.users.where(u -> u.getBooleanValue("is_hunter"))) {
            JSONObject best = null;
            for (JSONObject p : ProductRoutes.filter(store, city, null, null, null, null)) {
                if (p.getLongValue("hunter_id") == user.getLongValue("id")
                        && (best == null || p.getDoubleValue("score") > best.getDoubleValue("score"))) {
                    best = p;
                }
            }
            if (best != null) {
                result.put(user, best);
            }
        }
        return result;
    }

    private static JSONObject hunterItem(Request r, JSONObject user, JSONObject product) {
        long id = user.getLongValue("id");
        long viewer = r.viewerId();
        JSONObject o = new JSONObject(true);
        o.put("user_id", String.valueOf(id));
        o.put("username", Views.text(user, "name"));
        o.put("avatar_s", Views.text(user, "avatar_s"));
        o.put("avatar_m", Views.text(user, "avatar_m"));
        o.put("avatar_l", Views.text(user, "avatar_l"));
        o.put("description", Views.text(user, "user_desc"));
        o.put("profession", Views.text(user, "profession"));
        o.put("product_image", Views.text(product, "title_page"));
        o.put("followed", viewer >= 0 && r.store.follows.count(
                f -> f.getLongValue("user_id") == viewer && f.getLongValue("target_id") == id) > 0);
        return o;
    }

    /** A stored spot (id, user_id, city_name, poi, cover_image, text, trip_title) as a home item. */
    private static JSONObject spotItem(Store store, JSONObject spot) {
        JSONObject o = new JSONObject(true);
        o.put("spot_id", String.valueOf(spot.getLongValue("id")));
        JSONObject poi = new JSONObject(true);
        poi.put("name", Views.text(spot, "poi"));
        o.put("poi", poi);
        o.put("cover_image", Views.text(spot, "cover_image"));
        o.put("text", Views.text(spot, "text"));
        JSONObject target = new JSONObject(true);
        target.put("id", spot.getLongValue("trip_id"));
        target.put("title", Views.text(spot, "trip_title"));
        o.put("target", target);
        JSONObject user = store.users.get(spot.getLongValue("user_id"));
        JSONObject author = new JSONObject(true);
        if (user != null) {
            author.put("id", user.getLongValue("id"));
            author.put("name", Views.text(user, "name"));
            author.put("avatar_l", Views.text(user, "avatar_l"));
        }
        o.put("user", author);
        return o;
    }

    /** A stored spot as NetSpot reads it: spot_id, text, cover_image, and its author as NetUser. */
    private static JSONObject listSpot(Store store, JSONObject spot) {
        JSONObject o = new JSONObject(true);
        o.put("spot_id", spot.getLongValue("id"));
        o.put("text", Views.text(spot, "text"));
        o.put("cover_image", Views.text(spot, "cover_image"));
        JSONObject user = store.users.get(spot.getLongValue("user_id"));
        JSONObject author = new JSONObject(true);
        if (user != null) {
            author.put("id", user.getLongValue("id"));
            author.put("name", Views.text(user, "name"));
            author.put("avatar_norm", Views.text(user, "avatar_m"));
        }
        o.put("user", author);
        return o;
    }

    /**
     * CityHunterMetaCityData of domestic or overseas cities: hot_city_list, and all_city_list as
     * {name, children}: one row a city at home (CityFilterFragment never opens a domestic row, so
     * each row is the city it picks), one row a country abroad with its cities as children.
     */
    private static JSONObject cityData(Store store, boolean domestic) {
        JSONArray hot = new JSONArray();
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject city : store.cities.where(c -> c.getBooleanValue("domestic") == domestic)) {
            if (city.getBooleanValue("hot")) {
                hot.add(cityWithStyle(city));
            }
            String group = domestic ? null : city.getString("country");
            JSONArray children = groups.computeIfAbsent(group == null ? city.getString("name") : group, g -> new JSONArray());
            if (group != null) {
                children.add(cityWithStyle(city));
            }
        }
        List<JSONObject> all = new ArrayList<>();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("name", g.getKey());
            o.put("children", g.getValue());
            all.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("hot_city_list", hot);
        o.put("all_city_list", all);
        return o;
    }

    private static JSONObject cityWithStyle(JSONObject city) {
        JSONObject o = new JSONObject(true);
        o.put("name", Views.text(city, "name"));
        o.put("show_new_style", city.getBooleanValue("show_new_style"));
        return o;
    }
}
