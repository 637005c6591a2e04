/*
 * Part of the API server stand-in: the city hunters' products (lists with filters and sorting,
 * filter data, search, hot keywords, user search, likes). A product in answers has the fields
 * NetCityHunterProduct is read by: product_id, title, title_page, price, discount_price, score,
 * can_sell, is_liked, like_count, is_wish_product, is_new, tab_list, distance, address,
 * comment_count, city_name, user. Seed: seed/products.json (products, tags, sorts,
 * experience_types, search_keywords).
 *
 * "全部城市" (the app's default) or no city means every city. Stored products hold id, title,
 * title_page, price, discount_price, score, can_sell, city_name, address, lat, lng, hunter_id,
 * tags (tag ids), experience_type, is_new, comment_count, weekdays (1 = Monday) and modules.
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

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public final class ProductRoutes implements Routes {

    public static final String ALL_CITIES = "全部城市";
    /** How many days ahead the date filter offers. */
    static final int DATE_DAYS = 60;

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("products");

        // Product lists (NetCityHunterProducts, no envelope): filters city_name, tab_list,
        // date_list, experience_type, module; order sorted_id; paging start/next_start, count.
        router.get("/hunter/products/v2/", r -> Reply.json(productPage(r, filter(r), 10)));
        router.get("/hunter/products/more/", r -> Reply.json(productPage(r, filter(r), 10)));

        // ProductListActivity: NetCityHunterBase<ProductTagsSorts>.
        router.get("/hunter/products/select_data/", r -> {
            List<JSONObject> products = filter(r.store, r.param("city_name", ""), null, null, null, r.param("module"));
            JSONArray tabs = new JSONArray();
            JSONObject all = new JSONObject(true);
            all.put("id", "");
            all.put("name", "全部");
            tabs.add(all);
            tabs.addAll(tagsOf(r.store, products, false));
            JSONArray sortData = new JSONArray();
            sortData.add(sortGroup("sorted_id", false, r.store.table("sorts").all()));
            sortData.add(sortGroup("experience_type", true, r.store.table("experience_types").all()));
            JSONObject data = new JSONObject(true);
            data.put("product_tabs", tabs);
            data.put("sort_data", sortData);
            return Reply.ok(data);
        });

        // SearchProductFragment, CityHunterProductFragment: the envelope around
        // {product_list, next_start}; with_metadata adds the filters of the matches.
        router.get("/hunter/products/v2/search/_product/", r -> {
            String keyword = r.param("q", "").trim();
            String city = r.param("city_name", "");
            List<JSONObject> matches = new ArrayList<>();
            for (JSONObject p : filter(r)) {
                if (matches(r.store, p, keyword)) {
                    matches.add(p);
                }
            }
            if (!keyword.isEmpty() && r.intParam("start", 0) == 0) {
                countSearch(r.store, city, keyword);
            }
            JSONObject data = productPage(r, matches, 10);
            data.remove("status");
            if (r.query.containsKey("with_metadata")) {
                data.put("tag_data", tagsOf(r.store, matches, true));
                data.put("date_data", dates(matches));
                data.put("sort_data", sortInfos(r.store));
            }
            return Reply.ok(data);
        });

        // SearchUserFragment: the envelope around {user_list, next_start}.
        router.get("/hunter/products/v2/search/_user/", r -> {
            String keyword = r.param("q", "").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = r.store.users.where(u -> !keyword.isEmpty()
                    && (u.getString("name").toLowerCase(Locale.ROOT).contains(keyword)
                    || String.valueOf(u.getString("user_desc")).toLowerCase(Locale.ROOT).contains(keyword)));
            Page<JSONObject> page = Page.of(found, r, 20);
            JSONArray users = new JSONArray();
            for (JSONObject u : page.items) {
                JSONObject o = Views.userInfo(r.store, u, r.viewer());
                o.remove("mobile");
                o.remove("email");
                users.add(o);
            }
            JSONObject data = new JSONObject(true);
            data.put("user_list", users);
            data.put("next_start", String.valueOf(page.nextStart));
            return Reply.ok(data);
        });

        // SearchHotFragment: NetCityHunterBase<HotSearchTagResult>, the city's most searched
        // words and its product tags.
        router.get("/hunter/products/v2/search/hotkeywords/", r -> {
            String city = r.param("city_name", "");
            List<JSONObject> words = r.store.table("search_keywords").where(k -> inCity(k, city));
            words.sort(Comparator.comparingInt((JSONObject k) -> k.getIntValue("count")).reversed());
            List<String> hot = new ArrayList<>();
            for (JSONObject k : words) {
                if (hot.size() < 8 && !hot.contains(k.getString("word"))) {
                    hot.add(k.getString("word"));
                }
            }
            List<String> tags = new ArrayList<>();
            for (Object tag : tagsOf(r.store, filter(r.store, city, null, null, null, null), false)) {
                tags.add(((JSONObject) tag).getString("name"));
            }
            JSONObject data = new JSONObject(true);
            data.put("hot_word_list", hot);
            data.put("tag_list", tags);
            return Reply.ok(data);
        });

        // SearchHomeActivity: NetCityHunterBase<SearchHomeResult>.
        router.get("/hunter/search/index/", r -> {
            List<JSONObject> products = filter(r.store, r.param("city_name", ""), null, null, null, null);
            JSONObject data = new JSONObject(true);
            data.put("product_tabs", tagsOf(r.store, products, false));
            data.put("show_online_product", products.stream().anyMatch(p -> p.getIntValue("experience_type") == 2));
            data.put("show_new_published", products.stream().anyMatch(p -> p.getString("is_new") != null && !p.getString("is_new").isEmpty()));
            return Reply.ok(data);
        });

        // CityHunterProductViewHolder (NetUtilityManager.setHunterLiked): operator create or delete.
        router.post("/hunter/liked/", r -> {
            long userId = r.user().getLongValue("id");
            long productId = r.store.products.require(r.longParam("id", -1)).getLongValue("id");
            r.store.likes.deleteWhere(l -> isLike(l, userId, productId));
            if (!"delete".equals(r.param("operator"))) {
                JSONObject like = new JSONObject(true);
                like.put("user_id", userId);
                like.put("target", "product");
                like.put("target_id", productId);
                r.store.likes.insert(like);
            }
            JSONObject o = new JSONObject(true);
            o.put("is_liked", !"delete".equals(r.param("operator")));
            o.put("like_count", r.store.likes.count(l -> isLike(l, -1, productId)));
            return Reply.json(o);
        });
    }

    /** The list filters of a request: city_name, tab_list, date_list, experience_type, module. */
    static List<JSONObject> filter(Request r) {
        List<JSONObject> products = filter(r.store, r.param("city_name", ""), r.param("tab_list"),
                r.param("date_list"), r.param("experience_type"), r.param("module"));
        sort(r, products);
        return products;
    }

    /** Products of a city (all for "" or 全部城市) matching the given comma lists, null = any. */
    public static List<JSONObject> filter(Store store, String city, String tags, String dates, String types, String module) {
        List<String> tagList = split(tags);
        List<String> dateList = split(dates);
        List<String> typeList = split(types);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject p : store.products) {
            if (!inCity(p, city)) {
                continue;
            }
            if (!tagList.isEmpty() && !anyIn(p.getJSONArray("tags"), tagList)) {
                continue;
            }
            if (!typeList.isEmpty() && !typeList.contains(p.getString("experience_type"))) {
                continue;
            }
            if (module != null && !module.isEmpty() && !anyIn(p.getJSONArray("modules"), split(module))) {
                continue;
            }
            if (!dateList.isEmpty() && !anyIn(new JSONArray(new ArrayList<>(dates(Arrays.asList(p)))), dateList)) {
                continue;
            }
            result.add(p);
        }
        return result;
    }

    public static boolean inCity(JSONObject row, String city) {
        String own = row.getString("city_name");
        return city == null || city.isEmpty() || ALL_CITIES.equals(city) || own == null || city.equals(own);
    }

    /** Orders by the sort of sorted_id (table "sorts": order is score, newest, price_asc, price_desc, distance). */
    static void sort(Request r, List<JSONObject> products) {
        JSONObject sort = r.store.table("sorts").get(r.longParam("sorted_id", 1));
        String order = sort == null ? "score" : sort.getString("order");
        double lat = r.doubleParam("lat", Double.NaN);
        double lng = r.doubleParam("lng", Double.NaN);
        Comparator<JSONObject> byScore = Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("score")).reversed();
        Comparator<JSONObject> c;
        switch (order) {
            case "newest":
                c = Comparator.comparingLong((JSONObject p) -> p.getLongValue("id")).reversed();
                break;
            case "price_asc":
                c = Comparator.comparingDouble(ProductRoutes::price);
                break;
            case "price_desc":
                c = Comparator.comparingDouble(ProductRoutes::price).reversed();
                break;
            case "distance":
                c = Double.isNaN(lat) ? byScore : Comparator.comparingDouble((JSONObject p) -> km(p, lat, lng));
                break;
            default:
                c = byScore;
        }
        products.sort(c);
    }

    /** {status:"0", product_list, next_start} for one page of the products. */
    static JSONObject productPage(Request r, List<JSONObject> products, int count) {
        Page<JSONObject> page = Page.of(products, r, count);
        JSONArray list = new JSONArray();
        for (JSONObject p : page.items) {
            list.add(view(r, p));
        }
        JSONObject o = new JSONObject(true);
        o.put("status", "0");
        o.put("product_list", list);
        o.put("next_start", page.nextStart);
        return o;
    }

    /** A stored product as the viewer of the request sees it. */
    public static JSONObject view(Request r, JSONObject p) {
        Store store = r.store;
        long id = p.getLongValue("id");
        long viewer = r.viewerId();
        JSONObject o = new JSONObject(true);
        o.put("product_id", id);
        o.put("title", Views.text(p, "title"));
        o.put("title_page", Views.text(p, "title_page"));
        o.put("price", Views.text(p, "price"));
        o.put("discount_price", Views.text(p, "discount_price"));
        o.put("score", Views.text(p, "score"));
        o.put("can_sell", p.getBooleanValue("can_sell"));
        o.put("is_liked", viewer >= 0 && store.likes.count(l -> isLike(l, viewer, id)) > 0);
        o.put("like_count", store.likes.count(l -> isLike(l, -1, id)));
        o.put("is_wish_product", viewer >= 0 && store.wishes.count(w -> w.getLongValue("user_id") == viewer
                && hasNumber(w.getJSONArray("product_ids"), id)) > 0);
        o.put("is_new", Views.text(p, "is_new"));
        List<String> tabs = new ArrayList<>();
        for (Object tag : tagsOf(store, Arrays.asList(p), false)) {
            tabs.add(((JSONObject) tag).getString("name"));
        }
        o.put("tab_list", tabs);
        double lat = r.doubleParam("lat", Double.NaN);
        double lng = r.doubleParam("lng", Double.NaN);
        o.put("distance", Double.isNaN(lat) || Double.isNaN(lng) || !p.containsKey("lat") ? ""
                : String.format(Locale.ROOT, "%.1fkm", km(p, lat, lng)));
        o.put("address", Views.text(p, "address"));
        o.put("comment_count", p.getIntValue("comment_count"));
        o.put("city_name", Views.text(p, "city_name"));
        o.put("type", p.getIntValue("experience_type"));
        JSONObject hunter = store.users.get(p.getLongValue("hunter_id"));
        o.put("user", hunter == null ? null : Views.userBrief(hunter));
        return o;
    }

    /** The tags used by the products, in the order of the tags table: {id, name} (and selected). */
    static JSONArray tagsOf(Store store, List<JSONObject> products, boolean withSelected) {
        JSONArray result = new JSONArray();
        for (JSONObject tag : store.table("tags")) {
            long id = tag.getLongValue("id");
            boolean used = false;
            for (JSONObject p : products) {
                used |= hasNumber(p.getJSONArray("tags"), id);
            }
            if (used) {
                JSONObject o = new JSONObject(true);
                o.put("id", String.valueOf(id));
                o.put("name", Views.text(tag, "name"));
                if (withSelected) {
                    o.put("selected", false);
                }
                result.add(o);
            }
        }
        return result;
    }

    /** The sorts as NetCityHunterInfo {id, name, selected}; the first is selected. */
    static JSONArray sortInfos(Store store) {
        JSONArray result = new JSONArray();
        for (JSONObject s : store.table("sorts")) {
            JSONObject o = new JSONObject(true);
            o.put("id", String.valueOf(s.getLongValue("id")));
            o.put("name", Views.text(s, "name"));
            o.put("selected", result.isEmpty());
            result.add(o);
        }
        return result;
    }

    /** The days (yyyy-MM-dd, from today) on which any of the products runs, by their weekdays. */
    static TreeSet<String> dates(List<JSONObject> products) {
        TreeSet<String> days = new TreeSet<>();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < DATE_DAYS; i++) {
            LocalDate day = today.plusDays(i);
            for (JSONObject p : products) {
                JSONArray weekdays = p.getJSONArray("weekdays");
                if (hasNumber(weekdays, day.getDayOfWeek().getValue())) {
                    days.add(day.toString());
                }
            }
        }
        return days;
    }

    private static JSONObject sortGroup(String key, boolean multiple, List<JSONObject> rows) {
        JSONArray items = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = new JSONObject(true);
            item.put("name", row.getString("name"));
            item.put("value", String.valueOf(row.getLongValue("id")));
            item.put("is_selected", !multiple && items.isEmpty());
            items.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("key", key);
        o.put("is_multiple", multiple);
        o.put("items", items);
        return o;
    }

    private static boolean matches(Store store, JSONObject p, String keyword) {
        if (keyword.isEmpty()) {
            return true;
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        StringBuilder text = new StringBuilder();
        text.append(p.getString("title")).append(' ').append(p.getString("address")).append(' ').append(p.getString("city_name"));
        for (Object tag : tagsOf(store, Arrays.asList(p), false)) {
            text.append(' ').append(((JSONObject) tag).getString("name"));
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(k);
    }

    private static void countSearch(Store store, String city, String keyword) {
        String own = ALL_CITIES.equals(city) ? "" : city;
        JSONObject row = store.table("search_keywords").first(
                k -> keyword.equals(k.getString("word")) && own.equals(k.getString("city_name") == null ? "" : k.getString("city_name")));
        if (row == null) {
            row = new JSONObject(true);
            row.put("city_name", own.isEmpty() ? null : own);
            row.put("word", keyword);
            row.put("count", 0);
            store.table("search_keywords").insert(row);
        }
        row.put("count", row.getIntValue("count") + 1);
    }

    /** A like of the product by the user (any user for -1). */
    static boolean isLike(JSONObject like, long userId, long productId) {
        return "product".equals(like.getString("target")) && like.getLongValue("target_id") == productId
                && (userId < 0 || like.getLongValue("user_id") == userId);
    }

    static double price(JSONObject p) {
        String s = p.getString("discount_price");
        if (s == null || s.isEmpty()) {
            s = p.getString("price");
        }
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Kilometres between the product and a point. */
    static double km(JSONObject p, double lat, double lng) {
        double la1 = Math.toRadians(p.getDoubleValue("lat"));
        double la2 = Math.toRadians(lat);
        double dLat = la2 - la1;
        double dLng = Math.toRadians(lng - p.getDoubleValue("lng"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whether a JSON array holds the number (seeds hold ints, ids are longs). */
    public static boolean hasNumber(JSONArray values, long n) {
        if (values != null) {
            for (Object v : values) {
                if (v instanceof Number && ((Number) v).longValue() == n) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> split(String list) {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    result.add(s.trim());
                }
            }
        }
        return result;
    }

    private static boolean anyIn(JSONArray values, List<String> wanted) {
        if (values == null) {
            return false;
        }
        for (Object v : values) {
            if (wanted.contains(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }
}
