/*
 * Part of the API server stand-in: the user's wish lists of products (WishFragment,
 * WishDetailFragment, ChooseWishActivity, CreateWishActivity, ProductHolder's un-wish), and a
 * product's cover. Stored wishes (seed/products.json, table wishes) hold id, user_id, title,
 * product_ids and date_added (ISO); the products are the product family's.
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

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

public final class WishRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("products");
        store.seed("discovery");

        // The viewer's wishes, newest first: {wish_list:[{id, title, date_added, product_count,
        // product_covers}]}.
        router.get("/hunter/products/wish_list/", r -> {
            long viewer = r.user().getLongValue("id");
            List<JSONObject> wishes = r.store.wishes.where(w -> w.getLongValue("user_id") == viewer);
            JSONArray list = new JSONArray();
            for (int i = wishes.size() - 1; i >= 0; i--) {
                list.add(wishBrief(r.store, wishes.get(i)));
            }
            JSONObject data = new JSONObject(true);
            data.put("wish_list", list);
            return Reply.ok(data);
        });

        // A new wish named "title": {id, title}.
        router.post("/hunter/products/wish_list/", r -> {
            long viewer = r.user().getLongValue("id");
            String title = r.require("title").trim();
            if (title.isEmpty()) {
                return Reply.fail(1, "心愿单名称不能为空");
            }
            JSONObject wish = new JSONObject(true);
            wish.put("user_id", viewer);
            wish.put("title", title);
            wish.put("product_ids", new JSONArray());
            wish.put("date_added", OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            r.store.wishes.insert(wish);
            JSONObject data = new JSONObject(true);
            data.put("id", wish.getLongValue("id"));
            data.put("title", title);
            return Reply.ok(data);
        });

        // A wish's products: {title, share_url, products}. Anyone may look at a wish.
        router.get("/hunter/products/wish/{id}/products/", r -> {
            JSONObject wish = wishOf(r);
            JSONArray products = new JSONArray();
            JSONArray ids = wish.getJSONArray("product_ids");
            for (int i = ids.size() - 1; i >= 0; i--) {
                JSONObject p = r.store.products.get(ids.getLongValue(i));
                if (p != null) {
                    products.add(ProductRoutes.view(r, p));
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("title", Views.text(wish, "title"));
            data.put("share_url", "http://" + r.host() + "/hunter/wish/" + wish.getLongValue("id") + "/");
            data.put("products", products);
            return Reply.ok(data);
        });

        // Adds ("option" add) or removes (any other option) a product of the viewer's wish.
        router.post("/hunter/products/wish/{id}/products/", r -> {
            JSONObject wish = ownWish(r);
            long productId = r.longParam("product_id", -1);
            r.store.products.require(productId);
            JSONArray ids = wish.getJSONArray("product_ids");
            ids.remove(Long.valueOf(productId));
            ids.remove(Integer.valueOf((int) productId));
            if ("add".equals(r.param("option", "add"))) {
                ids.add(productId);
            }
            JSONObject data = new JSONObject(true);
            data.put("product_count", ids.size());
            return Reply.ok(data);
        });

        router.post("/hunter/products/wish/{id}/delete/", r -> {
            JSONObject wish = ownWish(r);
            r.store.wishes.delete(wish.getLongValue("id"));
            return Reply.ok(null);
        });

        // Takes the product out of every wish of the viewer.
        router.post("/hunter/products/wish/product/delete/", r -> {
            long viewer = r.user().getLongValue("id");
            long productId = r.longParam("product_id", -1);
            for (JSONObject wish : r.store.wishes.where(w -> w.getLongValue("user_id") == viewer)) {
                JSONArray ids = wish.getJSONArray("product_ids");
                ids.remove(Long.valueOf(productId));
                ids.remove(Integer.valueOf((int) productId));
            }
            return Reply.ok(null);
        });

        // A product's cover: {cover}.
        router.get("/hunter/product/{id}/cover/", r -> {
            JSONObject p = r.store.products.require(r.longParam("id", -1));
            JSONObject data = new JSONObject(true);
            data.put("cover", Views.text(p, "title_page"));
            return Reply.ok(data);
        });
    }

    static JSONObject wishBrief(Store store, JSONObject wish) {
        JSONArray ids = wish.getJSONArray("product_ids");
        JSONArray covers = new JSONArray();
        for (int i = ids.size() - 1; i >= 0 && covers.size() < 3; i--) {
            JSONObject p = store.products.get(ids.getLongValue(i));
            if (p != null) {
                covers.add(Views.text(p, "title_page"));
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("id", wish.getLongValue("id"));
        o.put("title", Views.text(wish, "title"));
        o.put("date_added", Views.text(wish, "date_added"));
        o.put("product_count", ids.size());
        o.put("product_covers", covers);
        return o;
    }

    private static JSONObject wishOf(Request r) {
        return r.store.wishes.require(r.longParam("id", -1));
    }

    private static JSONObject ownWish(Request r) {
        long viewer = r.user().getLongValue("id");
        JSONObject wish = wishOf(r);
        if (wish.getLongValue("user_id") != viewer) {
            throw new ApiError(403, 403, "不是你的心愿单");
        }
        return wish;
    }
}
