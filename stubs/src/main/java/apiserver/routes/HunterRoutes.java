/*
 * Part of the API server stand-in: the hunter side of the city hunter marketplace. A hunter's
 * products, their orders (pending lists, detail, accept, reject with a reason, completion,
 * reschedules, travel date changes), the order calendar and guest check-in, calendar prices and
 * price types, evaluations both ways, product photos with the Qiniu upload token, the products
 * map and the WeChat pay parameters. Seed: seed/hunter.json (orders, refuse_reasons, documents,
 * price_labels, price_dates, product_photos, comment_items).
 *
 * Stored orders (shared with the start family's counts) hold id, user_id, hunter_id, product_id,
 * status (the app's order codes: 3 waits for the hunter, 10 accepted, 11 rejected, 20 guest did
 * not come, 30 finished, 31/32/33 evaluated by the guest/the hunter/both), state (to_accept,
 * to_finish, to_comment, closed), travel_date, travel_people, real_name, mobile_phone,
 * user_address, user_remark, price_type, total_price, date_added (s), certificates, reschedule
 * (pending, approved, rejected) with reschedule_date, reschedule_old and reschedule_user (who asked:
 * "client" unless "hunter"), checked_in, refuse_reason_id, refuse_reason_content, and the two
 * sides' evaluations as the account family keeps them (client_comment/hunter_comment text,
 * <side>_star, <side>_comment_private, comment_date) with <side>_scores beside.
 */
package apiserver.routes;

import apiserver.ApiError;
import apiserver.Page;
import apiserver.Reply;
import apiserver.Request;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;
import apiserver.Views;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class HunterRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("users");
        store.seed("products");
        store.seed("hunter");

        // CityHunterHunterCenterFragment: HunterInfoWrapper, the viewer's hunter figures.
        router.get("/hunter/", r -> {
            JSONObject user = r.user();
            long id = user.getLongValue("id");
            List<JSONObject> orders = r.store.orders.where(o -> o.getLongValue("hunter_id") == id);
            double income = 0;
            int answered = 0, accepted = 0, rated = 0, good = 0;
            for (JSONObject o : orders) {
                int status = o.getIntValue("status");
                if (status >= 30) {
                    income += o.getDoubleValue("total_price");
                }
                if (status != 3) {
                    answered++;
                    if (status != 11 && status != 16) {
                        accepted++;
                    }
                }
                JSONObject comment = comment(o, "client_comment");
                if (comment != null) {
                    rated++;
                    good += comment.getIntValue("star") >= 4 ? 1 : 0;
                }
            }
            JSONObject u = new JSONObject(true);
            u.put("id", id);
            u.put("name", Views.text(user, "name"));
            u.put("avatar_l", Views.text(user, "avatar_l"));
            u.put("cover", Views.text(user, "cover"));
            u.put("verified", user.getBooleanValue("is_hunter"));
            JSONObject data = new JSONObject(true);
            data.put("user", u);
            data.put("income", income);
            data.put("goodcomment_rate", percent(good, rated));
            data.put("receive_rate", percent(accepted, answered));
            data.put("reply_rate", percent(answered, orders.size()));
            data.put("comment_count", rated);
            data.put("spot_count", r.store.products.count(p -> p.getLongValue("hunter_id") == id));
            return Reply.ok(data);
        });

        // HuntersProductFragment: the viewer's products, NetCityHunterListBase of
        // {product_id, img, title, is_active, sold_count, like_count}.
        router.get("/hunter/products/list/", r -> {
            long id = r.user().getLongValue("id");
            List<JSONObject> products = r.store.products.where(p -> p.getLongValue("hunter_id") == id);
            int start = r.intParam("start", 0);
            Page<JSONObject> page = Page.of(products, start, r.intParam("count", 10));
            JSONArray items = new JSONArray();
            for (JSONObject p : page.items) {
                long pid = p.getLongValue("id");
                JSONObject o = new JSONObject(true);
                o.put("product_id", pid);
                o.put("img", Views.text(p, "title_page"));
                o.put("title", Views.text(p, "title"));
                o.put("is_active", p.getBooleanValue("can_sell"));
                o.put("sold_count", r.store.orders.count(x -> x.getLongValue("product_id") == pid));
                o.put("like_count", r.store.likes.count(l -> ProductRoutes.isLike(l, -1, pid)));
                items.add(o);
            }
            return Reply.ok(list(items, start, products.size()));
        });

        // Pending orders: 1 bookings to accept, 2 orders to complete, 3 guests to evaluate.
        router.get("/hunter/order/list/{type}/", r -> {
            long id = r.user().getLongValue("id");
            int type = r.intParam("type", 1);
            String state = type == 1 ? "to_accept" : type == 2 ? "to_finish" : "to_comment";
            return Reply.ok(pendingList(r.store, r.store.orders.where(o -> o.getLongValue("hunter_id") == id
                    && state.equals(o.getString("state")))));
        });

        // Reschedule requests the hunter still has to answer.
        router.get("/hunter/order/reschedules/", r -> {
            long id = r.user().getLongValue("id");
            return Reply.ok(pendingList(r.store, r.store.orders.where(o -> o.getLongValue("hunter_id") == id
                    && "pending".equals(o.getString("reschedule")) && !"hunter".equals(o.getString("reschedule_user")))));
        });

        // Answers a reschedule: approved moves the travel date to the asked one.
        router.post("/hunter/order/reschedules/", r -> {
            JSONObject order = hunterOrder(r, r.longParam("order_id", -1));
            if (!"pending".equals(order.getString("reschedule"))) {
                return Reply.fail(1, "没有待处理的改期申请");
            }
            if (r.boolParam("approved", false)) {
                order.put("reschedule_old", order.getString("travel_date"));
                order.put("travel_date", order.getString("reschedule_date"));
                order.put("reschedule", "approved");
            } else {
                order.put("reschedule", "rejected");
            }
            return Reply.ok(success());
        });

        // BookingDetailPresenter: NetCityHunterBase<NetCityHunterOrderInfo>.
        router.get("/hunter/order/{id}/", r -> Reply.ok(orderInfo(r.store, orderOf(r, r.longParam("id", -1)))));

        // Status changes of an order by its hunter; a reject (11) needs a reason id or a text.
        router.post("/hunter/order/{id}/", r -> {
            JSONObject order = hunterOrder(r, r.longParam("id", -1));
            int status = r.intParam("status", -1);
            int current = order.getIntValue("status");
            switch (status) {
                case 10:
                case 11:
                    if (current != 3) {
                        return Reply.fail(1, "订单状态已改变");
                    }
                    if (status == 11) {
                        int reasonId = r.intParam("reason_id", 0);
                        String content = r.param("reason_content", "").trim();
                        if (reasonId <= 0 && content.isEmpty()) {
                            return Reply.fail(1, "请选择拒绝原因");
                        }
                        order.put("refuse_reason_id", reasonId);
                        order.put("refuse_reason_content", content);
                    }
                    break;
                case 20:
                case 30:
                    if (current != 10 && current != 5) {
                        return Reply.fail(1, "订单状态已改变");
                    }
                    break;
                default:
                    return Reply.fail(1, "不支持的订单状态");
            }
            order.put("status", status);
            order.put("state", status == 10 ? "to_finish" : status == 30 ? "to_comment" : "closed");
            return Reply.ok(orderInfo(r.store, order));
        });

        // CityHunterRejectActivity: HunterRejectReason.
        router.get("/hunter/order/{id}/refuse/", r -> {
            JSONObject order = hunterOrder(r, r.longParam("id", -1));
            JSONObject refuse = new JSONObject(true);
            refuse.put("default_message", "请告诉客人你无法接受预约的原因");
            refuse.put("hint_message", "换一个日期也许就可以成行，要先和客人聊聊吗？");
            refuse.put("reason_list", r.store.table("refuse_reasons").all());
            JSONObject data = new JSONObject(true);
            data.put("order_id", String.valueOf(order.getLongValue("id")));
            data.put("refuse_reason", refuse);
            return Reply.ok(data);
        });

        // The date change of a confirmed order, twice at most.
        router.post("/hunter/order/{id}/travel_date/", r -> {
            JSONObject order = hunterOrder(r, r.longParam("id", -1));
            String date = r.require("travel_date");
            LocalDate.parse(date.substring(0, 10));
            if (order.getIntValue("travel_date_changes") >= 2) {
                return Reply.fail(1, "您已超出可2次更改活动时间的上限了");
            }
            order.put("travel_date", date.substring(0, 10));
            order.put("travel_date_changes", order.getIntValue("travel_date_changes") + 1);
            return Reply.ok(success());
        });

        router.get("/app/document/", r -> {
            String name = r.param("name", "");
            return Reply.ok(r.store.table("documents").where(d -> name.isEmpty() || name.equals(d.getString("name"))));
        });

        // CityHunterOrderCalendarFragment: NetCityhunterOrderCalendar. Without a product the
        // list starts with "全部" (id 0) and the orders of every product are given.
        router.get("/hunter/my/selling/", r -> {
            long id = r.user().getLongValue("id");
            long productId = r.longParam("product_id", 0);
            String date = r.param("date", "");
            List<JSONObject> products = r.store.products.where(p -> p.getLongValue("hunter_id") == id);
            JSONArray productList = new JSONArray();
            JSONObject all = new JSONObject(true);
            all.put("id", 0);
            all.put("title", "全部");
            all.put("is_hunter_confirm", false);
            productList.add(all);
            for (JSONObject p : products) {
                JSONObject o = new JSONObject(true);
                o.put("id", p.getLongValue("id"));
                o.put("title", Views.text(p, "title"));
                o.put("is_hunter_confirm", true);
                productList.add(o);
            }
            List<JSONObject> orders = r.store.orders.where(o -> o.getLongValue("hunter_id") == id
                    && (productId <= 0 || o.getLongValue("product_id") == productId)
                    && (date.isEmpty() || date.equals(o.getString("travel_date")))
                    && o.getIntValue("status") != 11 && o.getIntValue("status") != 16);
            orders.sort(Comparator.comparing(o -> o.getString("travel_date")));
            Map<String, JSONObject> counts = new TreeMap<>();
            JSONArray infos = new JSONArray();
            for (JSONObject o : orders) {
                String day = o.getString("travel_date");
                JSONObject count = counts.computeIfAbsent(day, d -> {
                    JSONObject c = new JSONObject(true);
                    c.put("travel_date", d.replace("-", ""));
                    return c;
                });
                count.put("count", count.getIntValue("count") + 1);
                count.put("travel_people", count.getIntValue("travel_people") + o.getIntValue("travel_people"));
                JSONObject info = new JSONObject(true);
                info.put("order_id", o.getLongValue("id"));
                info.put("group_order_id", o.getLongValue("id"));
                info.put("product_id", o.getLongValue("product_id"));
                info.put("product_name", productTitle(r.store, o));
                info.put("status", status(o.getIntValue("status")));
                info.put("user", guest(r.store, o));
                info.put("rescheduleDev", reschedule(o));
                info.put("date_added", String.valueOf(o.getLongValue("date_added")));
                info.put("travel_date", day + " 09:00:00");
                info.put("travel_people", o.getIntValue("travel_people"));
                info.put("real_name", Views.text(o, "real_name"));
                info.put("mobile_phone", Views.text(o, "mobile_phone"));
                infos.add(info);
            }
            JSONObject data = new JSONObject(true);
            data.put("date_order_count_list", new ArrayList<>(counts.values()));
            data.put("product_list", productList);
            data.put("order_info_list", infos);
            return Reply.ok(data);
        });

        // CheckInFragment: the accepted orders of a product on a day, and checking guests in.
        router.get("/hunter/product/{product_id}/orders/checkin/", r -> Reply.ok(checkIns(r)));
        router.post("/hunter/product/{product_id}/orders/checkin/", r -> {
            for (String orderId : r.require("order_ids").split(",")) {
                JSONObject order = hunterOrder(r, Long.parseLong(orderId.trim()));
                if (order.getLongValue("product_id") != r.longParam("product_id", -1)) {
                    throw new ApiError(400, 400, "order " + orderId + " is not of this product");
                }
                order.put("checked_in", true);
            }
            return Reply.ok(checkIns(r));
        });

        // Calendar prices: per day of a product, its price labels with their prices.
        router.get("/hunter/product/{product_id}/sub_product/dates/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            Map<String, List<String>> byLabels = new LinkedHashMap<>();
            List<JSONObject> days = r.store.table("price_dates").where(d -> d.getLongValue("product_id") == productId);
            days.sort(Comparator.comparing(d -> d.getString("date")));
            for (JSONObject day : days) {
                byLabels.computeIfAbsent(day.getJSONArray("labels").toJSONString(), k -> new ArrayList<>())
                        .add(day.getString("date"));
            }
            JSONArray priceDates = new JSONArray();
            for (Map.Entry<String, List<String>> group : byLabels.entrySet()) {
                JSONArray labels = JSON.parseArray(group.getKey());
                for (Object label : labels) {
                    ((JSONObject) label).put("is_linked_date", true);
                }
                JSONObject o = new JSONObject(true);
                o.put("dates", runs(group.getValue()));
                o.put("price_labels", labels);
                priceDates.add(o);
            }
            JSONObject data = new JSONObject(true);
            data.put("price_dates", priceDates);
            return Reply.ok(data);
        });

        router.post("/hunter/product/{product_id}/sub_product/date/delete/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            for (String date : r.require("dates").split(",")) {
                String day = date.trim();
                r.store.table("price_dates").deleteWhere(d -> d.getLongValue("product_id") == productId
                        && day.equals(d.getString("date")));
            }
            return Reply.ok(success());
        });

        // Sets the prices of runs of days: data is {dates:[{start,end}], price_labels:[...]}.
        // A label with an id of 0 or less is the product's one price, or, with a name, a new price
        // type of the product.
        router.post("/hunter/product/{product_id}/sub_products/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            JSONObject data = JSON.parseObject(r.require("data"));
            JSONArray labels = new JSONArray();
            for (Object item : data.getJSONArray("price_labels")) {
                JSONObject given = (JSONObject) item;
                if (given.getDoubleValue("price") < 0) {
                    return Reply.fail(1, "请填写价格");
                }
                String newName = given.getLongValue("id") > 0 ? "" : Views.text(given, "name").trim();
                if (!newName.isEmpty()) {
                    String problem = checkLabelName(r.store, productId, newName, -1);
                    if (problem != null) {
                        return Reply.fail(1, problem);
                    }
                    JSONObject created = new JSONObject(true);
                    created.put("product_id", productId);
                    created.put("name", newName);
                    given.put("id", r.store.table("price_labels").insert(created).getLongValue("id"));
                }
                long labelId = given.getLongValue("id");
                if (labelId > 0 && r.store.table("price_labels").first(l -> l.getLongValue("id") == labelId
                        && l.getLongValue("product_id") == productId) == null) {
                    return Reply.fail(1, "价格类型不存在");
                }
                JSONObject label = new JSONObject(true);
                label.put("id", Math.max(labelId, 0));
                label.put("name", labelId > 0 ? labelName(r.store, labelId) : "");
                label.put("price", given.getDoubleValue("price"));
                labels.add(label);
            }
            if (labels.isEmpty()) {
                return Reply.fail(1, "请填写价格");
            }
            for (Object item : data.getJSONArray("dates")) {
                JSONObject run = (JSONObject) item;
                for (LocalDate day = LocalDate.parse(run.getString("start")); !day.isAfter(LocalDate.parse(run.getString("end"))); day = day.plusDays(1)) {
                    String date = day.toString();
                    r.store.table("price_dates").deleteWhere(d -> d.getLongValue("product_id") == productId
                            && date.equals(d.getString("date")));
                    JSONObject row = new JSONObject(true);
                    row.put("product_id", productId);
                    row.put("date", date);
                    row.put("labels", labels);
                    r.store.table("price_dates").insert(row);
                }
            }
            return Reply.ok(success());
        });

        router.get("/hunter/product/{product_id}/sub_products/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            JSONArray labels = new JSONArray();
            for (JSONObject label : r.store.table("price_labels").where(l -> l.getLongValue("product_id") == productId)) {
                labels.add(labelView(r.store, label));
            }
            JSONObject data = new JSONObject(true);
            data.put("price_labels", labels);
            return Reply.ok(data);
        });

        router.post("/hunter/product/{product_id}/sub_product/price_label/create/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            String name = r.param("name", "").trim();
            String problem = checkLabelName(r.store, productId, name, -1);
            if (problem != null) {
                return Reply.fail(1, problem);
            }
            JSONObject label = new JSONObject(true);
            label.put("product_id", productId);
            label.put("name", name);
            return Reply.ok(priceLabel(r.store, r.store.table("price_labels").insert(label)));
        });

        router.post("/hunter/product/{product_id}/sub_product/price_label/rename/", r -> {
            JSONObject label = ownLabel(r);
            String name = r.param("name", "").trim();
            String problem = checkLabelName(r.store, label.getLongValue("product_id"), name, label.getLongValue("id"));
            if (problem != null) {
                return Reply.fail(1, problem);
            }
            label.put("name", name);
            return Reply.ok(priceLabel(r.store, label));
        });

        // Deleting a label drops its price from every day; days left without prices go too.
        router.post("/hunter/product/{product_id}/sub_product/price_label/delete/", r -> {
            JSONObject label = ownLabel(r);
            long labelId = label.getLongValue("id");
            r.store.table("price_labels").delete(labelId);
            for (JSONObject day : r.store.table("price_dates").where(d -> d.getLongValue("product_id") == label.getLongValue("product_id"))) {
                JSONArray kept = new JSONArray();
                for (Object l : day.getJSONArray("labels")) {
                    if (((JSONObject) l).getLongValue("id") != labelId) {
                        kept.add(l);
                    }
                }
                day.put("labels", kept);
            }
            r.store.table("price_dates").deleteWhere(d -> d.getJSONArray("labels").isEmpty());
            return Reply.ok(success());
        });

        // The evaluation form of an order for the viewer's side: NetCityHunterCommentHunter.
        router.get("/hunter/order/{id}/comment/", r -> {
            JSONObject order = orderOf(r, r.longParam("id", -1));
            boolean hunter = order.getLongValue("hunter_id") == r.user().getLongValue("id");
            JSONObject other = r.store.users.get(order.getLongValue(hunter ? "user_id" : "hunter_id"));
            JSONObject data = new JSONObject(true);
            data.put("identity", hunter ? "hunter" : "client");
            data.put("userName", other == null ? "" : Views.text(other, "name"));
            data.put("avatar", other == null ? "" : Views.text(other, "avatar_l"));
            data.put("product_title", productTitle(r.store, order));
            data.put("commentStatus", comment(order, hunter ? "client_comment" : "hunter_comment") == null ? "" : hunter ? "客人已经评价了你" : "猎人已经评价了你");
            data.put("publicEvaluate", hunter ? "说说这位客人的表现，其他猎人会看到" : "分享你的体验，其他旅行者会看到");
            data.put("privateEvaluate", hunter ? "只有客人能看到的话" : "只有猎人能看到的建议");
            data.put("scores", r.store.table("comment_items").where(i -> (hunter ? "hunter" : "client").equals(i.getString("side"))));
            return Reply.ok(data);
        });

        // Sends an evaluation: comment_public, comment_private, identity, one field a score
        // item (1 to 5) and recommended_score. Answers EvaluateStatus {product, status}.
        router.post("/hunter/order/{id}/comment/", r -> {
            JSONObject order = orderOf(r, r.longParam("id", -1));
            boolean hunter = order.getLongValue("hunter_id") == r.user().getLongValue("id");
            String key = hunter ? "hunter_comment" : "client_comment";
            int status = order.getIntValue("status");
            if (status < 30) {
                return Reply.fail(1, "订单还不能评价");
            }
            if (comment(order, key) != null) {
                return Reply.fail(1, "已经评价过了");
            }
            String text = r.param("comment_public", "").trim();
            if (text.isEmpty()) {
                return Reply.fail(1, "请写下评价");
            }
            JSONObject scores = new JSONObject(true);
            int sum = 0;
            for (JSONObject item : r.store.table("comment_items").where(i -> (hunter ? "hunter" : "client").equals(i.getString("side")))) {
                if (!item.getBooleanValue("index")) {
                    int score = r.intParam(item.getString("name"), 0);
                    if (score < 1 || score > 5) {
                        return Reply.fail(1, "请为每一项打分");
                    }
                    scores.put(item.getString("name"), score);
                    sum += score;
                }
            }
            String side = hunter ? "hunter" : "client";
            order.put(key, text);
            order.put(side + "_comment_private", r.param("comment_private", "").trim());
            order.put(side + "_scores", scores);
            order.put(side + "_star", scores.isEmpty() ? 0 : Math.round((float) sum / scores.size()));
            order.put(side + "_recommended", r.param("recommended_score", ""));
            order.put("comment_date", System.currentTimeMillis());
            boolean both = comment(order, "client_comment") != null && comment(order, "hunter_comment") != null;
            order.put("status", both ? 33 : hunter ? 32 : 31);
            if (hunter) {
                order.put("state", "closed");
            }
            JSONObject data = new JSONObject(true);
            data.put("product", evaluatedProduct(r.store, order));
            data.put("status", status(order.getIntValue("status")));
            return Reply.ok(data);
        });

        // EvaluateDetailModel: both sides' evaluations of an order, NetCityHunterBase<EvaluateDetail>.
        router.get("/hunter/order/{id}/comments/", r -> Reply.ok(evaluateDetail(r, orderOf(r, r.longParam("id", -1)))));
        router.get("/hunter/order/{id}/comment_glance/", r -> Reply.ok(evaluateDetail(r, orderOf(r, r.longParam("id", -1)))));

        // EvaluateFragment: the evaluations the hunter received from guests or gave them (literal
        // paths, so they come before the account family's "/hunter/{role}/receivedcomments/").
        router.get("/hunter/hunter/receivedcomments/", r -> evaluations(r, true));
        router.get("/hunter/hunter/sentcomments/", r -> evaluations(r, false));

        // Product photos: HunterEditFragment uploads to Qiniu with this token, or posts the file.
        router.get("/misc/qiniu_upload_token/", r -> {
            r.user();
            JSONObject o = new JSONObject();
            // In this stub the token is just 16 random digits, whereas a real Qiniu upload token
            // is a signed string built from the account's keys and an upload policy, so Qiniu
            // would not accept an upload that carries this one.
            o.put("token", r.store.randomDigits(16));
            return Reply.json(o);
        });
        router.get("/hunter/product/{product_id}/photos/", r -> Reply.ok(photos(r.store, ownProduct(r).getLongValue("id"))));
        router.post("/hunter/product/{product_id}/photos/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            JSONArray paths = JSON.parseArray(r.require("photos"));
            r.store.table("product_photos").deleteWhere(p -> p.getLongValue("product_id") == productId);
            for (Object path : paths) {
                addPhoto(r.store, productId, String.valueOf(path));
            }
            JSONArray data = new JSONArray();
            data.add(photos(r.store, productId));
            return Reply.ok(data);
        });
        router.post("/hunter/product/{product_id}/photo/", r -> {
            long productId = ownProduct(r).getLongValue("id");
            String photo = r.files.containsKey("photo") ? AccountRoutes.upload(r, "photo") : r.require("photo");
            JSONObject o = new JSONObject(true);
            o.put("photo", addPhoto(r.store, productId, photo).getString("photo"));
            return Reply.ok(o);
        });

        // Map mode: HttpResult<NetCityHunterProductsMapMode>, by city or within distance (m).
        router.get("/hunter/products/map/", r -> {
            String city = r.param("city_name", "");
            double lat = r.doubleParam("lat", Double.NaN);
            double lng = r.doubleParam("lng", Double.NaN);
            int distance = r.intParam("distance", 0);
            JSONArray products = new JSONArray();
            for (JSONObject p : r.store.products) {
                if (!city.isEmpty() ? ProductRoutes.inCity(p, city)
                        : Double.isNaN(lat) || ProductRoutes.km(p, lat, lng) * 1000 <= Math.max(distance, 1000)) {
                    JSONObject o = ProductRoutes.view(r, p);
                    JSONObject point = new JSONObject(true);
                    point.put("latitude", p.getDoubleValue("lat"));
                    point.put("longitude", p.getDoubleValue("lng"));
                    o.put("meet_point", point);
                    products.add(o);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("total_product_count", products.size());
            data.put("hunter_products", products);
            return Reply.ok(data);
        });

        // WebViewFragment.wxPay: the parameters WeChat pays an order with (parseWxPayInfo).
        router.get("/payment/wxpay/params/", r -> {
            r.user();
            String orderId = r.require("oid");
            JSONObject o = new JSONObject(true);
            o.put("partnerId", "1900000109");
            // Here the prepay id is built locally from the order id plus random digits, whereas
            // WeChat Pay issues the prepay id itself when the merchant creates the order through
            // its API.
            o.put("prepayId", "wx" + orderId + r.store.randomDigits(10));
            o.put("package", "Sign=WXPay");
            o.put("nonceStr", r.store.randomDigits(16));
            o.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Here the sign is random digits, whereas WeChat Pay expects a signature computed over
            // the other payment parameters with the merchant's key, so a real WeChat payment
            // started with these parameters would fail its signature check.
            o.put("sign", r.store.randomDigits(32));
            return Reply.json(o);
        });
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 100 : Math.round(100f * part / whole);
    }

    private static JSONObject success() {
        JSONObject o = new JSONObject();
        o.put("status", "success");
        return o;
    }

    private static JSONObject list(List<?> items, int start, int total) {
        JSONObject o = new JSONObject(true);
        o.put("items", items);
        o.put("count", items.size());
        o.put("start", start);
        o.put("total", total);
        return o;
    }

    /** The order, if the viewer is its guest or its hunter. */
    private static JSONObject orderOf(Request r, long id) {
        long viewer = r.user().getLongValue("id");
        JSONObject order = r.store.orders.require(id);
        if (order.getLongValue("hunter_id") != viewer && order.getLongValue("user_id") != viewer) {
            throw new ApiError(403, 403, "not your order");
        }
        return order;
    }

    private static JSONObject hunterOrder(Request r, long id) {
        JSONObject order = r.store.orders.require(id);
        if (order.getLongValue("hunter_id") != r.user().getLongValue("id")) {
            throw new ApiError(403, 403, "not your order");
        }
        return order;
    }

    private static JSONObject ownProduct(Request r) {
        JSONObject product = r.store.products.require(r.longParam("product_id", -1));
        if (product.getLongValue("hunter_id") != r.user().getLongValue("id")) {
            throw new ApiError(403, 403, "not your product");
        }
        return product;
    }

    private static JSONObject ownLabel(Request r) {
        long productId = ownProduct(r).getLongValue("id");
        long labelId = r.longParam("id", -1);
        JSONObject label = r.store.table("price_labels").first(l -> l.getLongValue("id") == labelId
                && l.getLongValue("product_id") == productId);
        if (label == null) {
            throw new ApiError(404, 404, "no price type " + labelId);
        }
        return label;
    }

    /** Why the name can't be a price type of the product, or null. */
    private static String checkLabelName(Store store, long productId, String name, long self) {
        if (name.isEmpty()) {
            return "请填写类型名称";
        }
        return store.table("price_labels").first(l -> l.getLongValue("product_id") == productId
                && l.getLongValue("id") != self && name.equals(l.getString("name"))) != null ? "类型名称重复" : null;
    }

    private static String labelName(Store store, long id) {
        JSONObject label = store.table("price_labels").get(id);
        return label == null ? "" : Views.text(label, "name");
    }

    private static JSONObject labelView(Store store, JSONObject label) {
        long id = label.getLongValue("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", Views.text(label, "name"));
        o.put("price", -1);
        o.put("is_linked_date", store.table("price_dates").count(d -> d.getLongValue("product_id") == label.getLongValue("product_id")
                && d.getJSONArray("labels").stream().anyMatch(l -> ((JSONObject) l).getLongValue("id") == id)) > 0);
        return o;
    }

    private static JSONObject priceLabel(Store store, JSONObject label) {
        JSONObject o = new JSONObject(true);
        o.put("price_label", labelView(store, label));
        return o;
    }

    /** Sorted days as runs of consecutive days: [{start, end}]. */
    private static JSONArray runs(List<String> days) {
        JSONArray runs = new JSONArray();
        JSONObject run = null;
        for (String day : days) {
            if (run != null && LocalDate.parse(run.getString("end")).plusDays(1).toString().equals(day)) {
                run.put("end", day);
            } else {
                run = new JSONObject(true);
                run.put("start", day);
                run.put("end", day);
                runs.add(run);
            }
        }
        return runs;
    }

    private static JSONObject addPhoto(Store store, long productId, String photo) {
        JSONObject row = new JSONObject(true);
        row.put("product_id", productId);
        row.put("photo", photo.startsWith("http") ? photo : "http://img.oblarel.example/upload/" + photo);
        return store.table("product_photos").insert(row);
    }

    private static JSONArray photos(Store store, long productId) {
        JSONArray list = new JSONArray();
        for (JSONObject p : store.table("product_photos").where(x -> x.getLongValue("product_id") == productId)) {
            JSONObject o = new JSONObject(true);
            o.put("photo", p.getString("photo"));
            list.add(o);
        }
        return list;
    }

    private static JSONObject checkIns(Request r) {
        long productId = ownProduct(r).getLongValue("id");
        String date = r.param("date", "");
        JSONArray orders = new JSONArray();
        for (JSONObject o : r.store.orders.where(x -> x.getLongValue("product_id") == productId
                && x.getIntValue("status") == 10 && date.startsWith(x.getString("travel_date")))) {
            JSONObject c = new JSONObject(true);
            c.put("order_id", o.getLongValue("id"));
            c.put("group_order_id", o.getLongValue("id"));
            c.put("product_id", productId);
            c.put("product_name", productTitle(r.store, o));
            c.put("travel_people", o.getIntValue("travel_people"));
            c.put("travel_date", o.getString("travel_date"));
            c.put("real_name", Views.text(o, "real_name"));
            c.put("mobile_phone", Views.text(o, "mobile_phone"));
            c.put("date_added", String.valueOf(o.getLongValue("date_added")));
            c.put("is_checkin", o.getBooleanValue("checked_in"));
            c.put("status", status(o.getIntValue("status")));
            c.put("user", guest(r.store, o));
            orders.add(c);
        }
        JSONObject data = new JSONObject(true);
        data.put("orders", orders);
        return data;
    }

    /** The order's product as the evaluation share page reads it (HunterProduct), with its score, its hunter and the guest's stars. */
    private static JSONObject evaluatedProduct(Store store, JSONObject order) {
        JSONObject product = store.products.get(order.getLongValue("product_id"));
        JSONObject hunter = store.users.get(order.getLongValue("hunter_id"));
        JSONObject user = new JSONObject(true);
        user.put("name", hunter == null ? "" : Views.text(hunter, "name"));
        JSONObject p = new JSONObject(true);
        p.put("hunter_id", order.getLongValue("hunter_id"));
        p.put("product_id", order.getLongValue("product_id"));
        p.put("title", productTitle(store, order));
        p.put("title_page", product == null ? "" : Views.text(product, "title_page"));
        p.put("product_url", "http://web.travel.example/hunter/product/" + order.getLongValue("product_id") + "/");
        p.put("price", product == null ? "" : Views.text(product, "price"));
        p.put("star", order.getIntValue("client_star"));
        p.put("score", product == null ? 0 : product.getDoubleValue("score"));
        p.put("user", user);
        return p;
    }

    private static String productTitle(Store store, JSONObject order) {
        JSONObject product = store.products.get(order.getLongValue("product_id"));
        return product == null ? "" : Views.text(product, "title");
    }

    private static Reply evaluations(Request r, boolean received) {
        long id = r.user().getLongValue("id");
        String key = received ? "client_comment" : "hunter_comment";
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : r.store.orders.where(o -> o.getLongValue("hunter_id") == id && comment(o, key) != null)) {
            JSONObject c = comment(o, key);
            JSONObject client = r.store.users.get(o.getLongValue("user_id"));
            JSONObject hunter = r.store.users.get(id);
            JSONObject e = new JSONObject(true);
            e.put("order_id", o.getLongValue("id"));
            e.put("client_id", o.getLongValue("user_id"));
            e.put("hunter_id", id);
            e.put("client_name", client == null ? "" : Views.text(client, "name"));
            e.put("client_avatar", client == null ? "" : Views.text(client, "avatar_l"));
            e.put("hunter_name", Views.text(hunter, "name"));
            e.put("hunter_avatar", Views.text(hunter, "avatar_l"));
            e.put("product_title", productTitle(r.store, o));
            e.put("star", c.getIntValue("star"));
            e.put("comment_public", Views.text(c, "public"));
            e.put("comment_private", Views.text(c, "private"));
            e.put("datetime", c.getLongValue("datetime"));
            items.add(e);
        }
        items.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("datetime")).reversed());
        int start = r.intParam("start", 0);
        return Reply.ok(list(Page.of(items, start, r.intParam("count", 10)).items, start, items.size()));
    }

    /**
     * One side's evaluation of an order, as the account family keeps it on the order: the text
     * under "client_comment" or "hunter_comment", beside it "<side>_star" (5 when absent),
     * "<side>_comment_private", "<side>_scores" and the order's "comment_date" (ms).
     */
    private static JSONObject comment(JSONObject order, String key) {
        Object c = order.get(key);
        if (c == null) {
            return null;
        }
        String side = key.substring(0, key.indexOf('_'));
        JSONObject o = new JSONObject(true);
        o.put("public", String.valueOf(c));
        o.put("private", Views.text(order, side + "_comment_private"));
        o.put("star", order.containsKey(side + "_star") ? order.getIntValue(side + "_star") : 5);
        o.put("scores", order.getJSONObject(side + "_scores"));
        o.put("datetime", order.getLongValue("comment_date") / 1000);
        return o;
    }

    /** The order's guest as CityHunterUser. */
    private static JSONObject guest(Store store, JSONObject order) {
        JSONObject user = store.users.get(order.getLongValue("user_id"));
        JSONObject o = new JSONObject(true);
        o.put("id", order.getLongValue("user_id"));
        o.put("userid", order.getLongValue("user_id"));
        o.put("name", user == null ? "" : Views.text(user, "name"));
        o.put("username", user == null ? "" : Views.text(user, "name"));
        o.put("avatar_l", user == null ? "" : Views.text(user, "avatar_l"));
        o.put("avatar_m", user == null ? "" : Views.text(user, "avatar_m"));
        o.put("avatar_s", user == null ? "" : Views.text(user, "avatar_s"));
        return o;
    }

    private static JSONObject reschedule(JSONObject order) {
        if (order.getString("reschedule") == null) {
            return null;
        }
        JSONObject o = new JSONObject(true);
        o.put("status", order.getString("reschedule"));
        o.put("date_old", "approved".equals(order.getString("reschedule"))
                ? Views.text(order, "reschedule_old") : Views.text(order, "travel_date"));
        o.put("date_applied", Views.text(order, "reschedule_date"));
        o.put("user", order.getString("reschedule_user") == null ? "client" : order.getString("reschedule_user"));
        return o;
    }

    /** NetOrderStatus of an order code. */
    static JSONObject status(int code) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        switch (code) {
            case 3:
                o.put("desc", "等待你确认预约");
                break;
            case 5:
            case 10:
                o.put("desc", "已确认，等待出行");
                o.put("buttonText", "确认完成");
                o.put("confirmContent", "客人已经参加了活动吗？");
                o.put("diffTimeConfirmContent", "还没到活动日期，确认客人已经参加了活动吗？");
                break;
            case 11:
            case 16:
                o.put("desc", "已拒绝");
                break;
            case 20:
                o.put("desc", "客人未参加");
                break;
            case 30:
                o.put("desc", "活动已完成，等待评价");
                JSONObject alert = new JSONObject(true);
                alert.put("title", "活动已完成");
                alert.put("content", "给客人写个评价吧");
                o.put("alertMsg", alert);
                break;
            case 31:
                o.put("desc", "客人已评价");
                break;
            case 32:
                o.put("desc", "你已评价");
                break;
            case 33:
                o.put("desc", "双方已评价");
                break;
            default:
                o.put("desc", "等待处理");
        }
        return o;
    }

    private static JSONObject pendingList(Store store, List<JSONObject> orders) {
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("date_added")).reversed());
        JSONArray items = new JSONArray();
        for (JSONObject o : orders) {
            JSONObject client = store.users.get(o.getLongValue("user_id"));
            JSONObject c = comment(o, "client_comment");
            JSONObject item = new JSONObject(true);
            item.put("order_id", o.getLongValue("id"));
            item.put("order_status", o.getIntValue("status"));
            item.put("datetime", o.getLongValue("date_added"));
            item.put("client_id", o.getLongValue("user_id"));
            item.put("client_name", client == null ? "" : Views.text(client, "name"));
            item.put("client_avatar", client == null ? "" : Views.text(client, "avatar_l"));
            item.put("client_comment", c == null ? "" : Views.text(c, "public"));
            item.put("product_id", o.getLongValue("product_id"));
            item.put("product_title", productTitle(store, o));
            item.put("real_name", Views.text(o, "real_name"));
            item.put("travel_people", String.valueOf(o.getIntValue("travel_people")));
            item.put("reschedule_date", Views.text(o, "reschedule_date"));
            item.put("rescheduleDev", reschedule(o));
            items.add(item);
        }
        return list(items, 0, items.size());
    }

    /** NetCityHunterOrderInfo of an order. */
    private static JSONObject orderInfo(Store store, JSONObject order) {
        int status = order.getIntValue("status");
        JSONObject contact = guest(store, order);
        boolean shown = status != 3 && status != 11 && status != 16;
        contact.put("real_name", Views.text(order, "real_name"));
        contact.put("mobile_phone", shown ? Views.text(order, "mobile_phone") : "");
        contact.put("user_address", Views.text(order, "user_address"));
        contact.put("user_remark", Views.text(order, "user_remark"));
        JSONObject info = new JSONObject(true);
        info.put("product_id", order.getLongValue("product_id"));
        info.put("product_type", productTitle(store, order));
        info.put("price_type", Views.text(order, "price_type"));
        info.put("travel_date", Views.text(order, "travel_date"));
        info.put("travel_people", order.getIntValue("travel_people"));
        info.put("total_price", order.getDoubleValue("total_price"));
        info.put("join_person", order.getIntValue("travel_people"));
        info.put("discount_count", 0);
        JSONObject o = new JSONObject(true);
        o.put("status", status(status));
        o.put("title", productTitle(store, order));
        o.put("contact_info", contact);
        o.put("hunter_info", Views.userBrief(store.users.require(order.getLongValue("hunter_id"))));
        o.put("order_info", info);
        o.put("certificate_info", order.getJSONArray("certificates") == null ? new JSONArray() : order.getJSONArray("certificates"));
        o.put("show_contact_info", shown);
        boolean editable = status == 10 && order.getIntValue("travel_date_changes") < 2;
        JSONObject edit = new JSONObject();
        edit.put("is_editable", editable);
        o.put("edit_travel_date", status == 10 ? edit : null);
        o.put("travel_date_editable", editable);
        if (status == 10) {
            JSONObject noShow = new JSONObject();
            noShow.put("description", "客人没有按约定参加活动？确认后订单将关闭。");
            o.put("no_show", noShow);
        }
        if (status == 11 || status == 16) {
            JSONObject refuse = new JSONObject(true);
            JSONObject reason = store.table("refuse_reasons").get(order.getLongValue("refuse_reason_id"));
            refuse.put("reason_name", reason == null ? "" : Views.text(reason, "name"));
            refuse.put("reason_content", Views.text(order, "refuse_reason_content"));
            o.put("refuse_message", refuse);
        }
        o.put("rescheduleDev", reschedule(order));
        return o;
    }

    /** EvaluateDetail of an order, seen by the viewer. */
    private static JSONObject evaluateDetail(Request r, JSONObject order) {
        boolean hunter = order.getLongValue("hunter_id") == r.user().getLongValue("id");
        JSONObject client = comment(order, "client_comment");
        JSONObject hunterComment = comment(order, "hunter_comment");
        JSONObject o = new JSONObject(true);
        o.put("order_id", order.getLongValue("id"));
        o.put("type", hunter ? "hunter" : "client");
        o.put("clientCommented", client != null);
        o.put("hunterCommented", hunterComment != null);
        o.put("clientCommentStar", client == null ? 0 : client.getIntValue("star"));
        o.put("hunterCommentStar", hunterComment == null ? 0 : hunterComment.getIntValue("star"));
        o.put("clientCommentGlance", client == null ? "" : Views.text(client, "public"));
        o.put("hunterCommentGlance", hunterComment == null ? "" : Views.text(hunterComment, "public"));
        o.put("clientComment", commentView(r.store, client, order.getLongValue("user_id")));
        o.put("hunterComment", commentView(r.store, hunterComment, order.getLongValue("hunter_id")));
        o.put("product", evaluatedProduct(r.store, order));
        return o;
    }

    /** One side's evaluation with its writer (the private text is for the two sides of the order). */
    private static JSONObject commentView(Store store, JSONObject comment, long writerId) {
        JSONObject writer = store.users.get(writerId);
        JSONObject o = new JSONObject(true);
        o.put("userId", writerId);
        o.put("userName", writer == null ? "" : Views.text(writer, "name"));
        o.put("avatar", writer == null ? "" : Views.text(writer, "avatar_l"));
        o.put("star", comment == null ? 0 : comment.getIntValue("star"));
        o.put("commentPublic", comment == null ? "" : Views.text(comment, "public"));
        o.put("commentPrivate", comment == null ? "" : Views.text(comment, "private"));
        return o;
    }
}
