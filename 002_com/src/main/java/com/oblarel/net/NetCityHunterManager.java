/*
 * Builds the order, product, comment, hunter and check-in requests of the city hunter service and
 * passes each one to a private HttpCommCenter created from the Context. Every method formats a URL
 * on api.journeys.example, adds form pairs when it needs them, and calls commCenter.get or
 * commCenter.post. The caller's listener and requestId are passed through unchanged, and the
 * methods return nothing themselves. commCenter is the only state the methods share.
 */
package com.oblarel.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;
import com.oblarel.net.bean.NetCityHunterCommentHunter;

import java.util.ArrayList;
import java.util.List;

public class NetCityHunterManager {

    /**
     * Created once in the constructor and shared by every request method.
     */
    private HttpCommCenter commCenter;

    public NetCityHunterManager (Context context) {
        commCenter = new HttpCommCenter(context);
    }

    /**
     * 特定城市地产品展示
     * @param cityName 城市名
     * @param listener EventListener
     * @param requestId requestId
     */
    public void getProductsByCity(String cityName, HttpTask.EventListener listener, int requestId) {
        // Uri.encode percent-escapes the city name, so a name with a space such as "San Jose"
        // appears in the query as San%20Jose.
        String url = String.format("http://api.journeys.example/hunter/products/city/?city_name=%s", Uri.encode(cityName));
        commCenter.get(url, listener, requestId);
    }

    /**
     * 获取订单信息
     * @param id 订单id
     * @param listener listener
     * @param requestId  requestId
     */
    public void getOrder(long id, HttpTask.EventListener listener, int requestId) {
        // %s prints the long id in decimal, so id 42 gives .../hunter/order/42/.
        String url = String.format("http://api.journeys.example/hunter/order/%s/", id);
        commCenter.get(url, listener, requestId);
    }

    /**
     * 修改订单旅行时间
     * @param id 订单id
     * @param travelDate 旅行时间
     * @param listener listener
     * @param requestId requestId
     */
    public void changeTravelDate(long id, String travelDate, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/order/%s/travel_date/", id);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The new date is sent as the travel_date form field exactly as given; no format check is
        // made here.
        params.add(new BasicNameValuePair("travel_date", travelDate));
        // Every POST in this class passes null as the third argument and the caller's listener and
        // requestId unchanged.
        commCenter.post(url, params, null, listener, requestId);
    }

    /**
     * 获取文档
     * @param name document name
     * @param listener HttpTask.EventListener
     * @param requestId requestId
     */
    public void getDocument(String name, HttpTask.EventListener listener, int requestId) {
        // format with no arguments returns the literal unchanged, because the string contains no %
        // sign.
        String url = String.format("http://api.journeys.example/app/document/");
        // A null or empty name leaves the bare document URL with no query. Otherwise the name is
        // encoded, so "terms of use" is appended as ?name=terms%20of%20use.
        if (!TextUtils.isEmpty(name)) {
            url += "?name=" + Uri.encode(name);
        }
        commCenter.get(url, listener, requestId);
    }

    /**
     * 修改订单状态
     * @param id 订单id
     * @param orderstatus 订单状态
     * @param listener listener
     * @param requestId requestId
     */
    public void updateOrderStatus(long id, int orderstatus, HttpTask.EventListener listener, int requestId) {
        // This is the same address getOrder reads with GET; here the status change goes by POST.
        String url = String.format("http://api.journeys.example/hunter/order/%s/", id);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The int is turned into a string by concatenation, so status 3 is sent as "3".
        params.add(new BasicNameValuePair("status", orderstatus+""));
        commCenter.post(url, params, null, listener, requestId);
    }

    /**
     * 处理调期申请
     */
    public void approveReschedule(long reschedule_id, boolean approved, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/order/reschedules/");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Booleans turn into the strings "true" or "false".
        params.add(new BasicNameValuePair("approved", approved+""));
        params.add(new BasicNameValuePair("order_id", reschedule_id +""));
        commCenter.post(url, params, null, listener, requestId);
    }

    public void cancelOrder(long orderId, HttpTask.EventListener listener, int requestId) {
        // Cancels with a GET and sends no reason; cancelOrderWithReason posts to the same address.
        String url = String.format("http://api.journeys.example/hunter/order/%s/cancel/", orderId);
        commCenter.get(url, listener, requestId);
    }

    /**
     * 取消订单并附原因：reasonId 大于 0 时传原因 id，否则传原因内容
     */
    public void cancelOrderWithReason(long orderId, int reasonId, String content, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/order/%s/cancel/", orderId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A reasonId of 0 or below, for example 0 or -1, sends reason_content instead. Exactly one
        // of the two fields is sent.
        if (reasonId > 0) {
            params.add(new BasicNameValuePair("reason_id", reasonId+""));
        } else {
            params.add(new BasicNameValuePair("reason_content", content));
        }
        commCenter.post(url, params, null, listener, requestId);
    }

    /* 获取单个订单评论 */
    public void getOrderComment(long orderId, HttpTask.EventListener listener, int requestId) {
        // This is the same address submitOrderComment posts to; here it is read with GET.
        String url = String.format("http://api.journeys.example/hunter/order/%s/comment/", orderId);
        commCenter.get(url, listener, requestId);
    }

    /**
     * 提交评论
     * @param orderId 订单id
     * @param identity 评论者身份，"hunter" 以外均按 client 提交
     * @param userComment 公开评论
     * @param hunterComment 私密评论
     * @param userScores 评分项，提交前三项
     * @param recommendedScore 推荐评分
     * @param listener listener
     * @param requestId requestId
     */
    public void submitOrderComment(long orderId, String identity, String userComment, String hunterComment, List<NetCityHunterCommentHunter.Scores> userScores, String recommendedScore,
                                   HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/order/%s/comment/", orderId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("comment_public", userComment));
        params.add(new BasicNameValuePair("comment_private", hunterComment));
        // identity must not be null, or equals throws NullPointerException. Any value other than
        // exactly "hunter", including "Hunter", is sent as "client".
        params.add(new BasicNameValuePair("identity", identity.equals("hunter") ? "hunter" : "client"));
        // userScores needs at least three entries, or get throws IndexOutOfBoundsException. Each
        // score's own name becomes the field key and its number the value; entries after the third
        // are not sent.
        params.add(new BasicNameValuePair(userScores.get(0).name, String.valueOf(userScores.get(0).number)));
        params.add(new BasicNameValuePair(userScores.get(1).name, String.valueOf(userScores.get(1).number)));
        params.add(new BasicNameValuePair(userScores.get(2).name, String.valueOf(userScores.get(2).number)));
        params.add(new BasicNameValuePair("recommended_score", recommendedScore));
        commCenter.post(url, params, null, listener, requestId);
    }

    public void getCommentStatus(long orderId, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/order/%s/comment_status/", orderId);
        commCenter.get(url, listener, requestId);
    }

    /**
     * 获取订单评论评分
     * @param orderId orderId
     * @param listener listener
     * @param requestId requestId
     */
    public void getCommentGlance(long orderId, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/order/%s/comment_glance/", orderId);
        commCenter.get(url, listener, requestId);
    }

    /**
     * 获取评论列表
     */
    public void getOrderComments(long hunterId, HttpTask.EventListener listener, int requestId) {
        // The hunter id fills the path segment where the other order URLs hold an order id.
        String url = String.format("http://api.journeys.example/hunter/order/%s/comments/", hunterId);
        commCenter.get(url, listener, requestId);
    }

    /*
    获取向导列表：params 作为路径，country_id 作为 count，provinceId 作为 start 查询参数
    */
    public void getHunters(String params, int country_id, int provinceId, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/hunter/");
        // The path comes first, then the query: params "nearby" with country_id 20 and provinceId
        // 40 gives .../hunter/hunter/nearby/?count=20&start=40. A null or empty params adds no
        // path segment.
        if (!TextUtils.isEmpty(params)) {
            url += params + "/";
        }

        // A zero value leaves its parameter out of the URL.
        if (country_id != 0) {
            url += "?count=" + country_id;
        }
        if (provinceId != 0) {
            // The separator depends on whether count was added, so country_id 0 with provinceId 40
            // gives a URL ending in ?start=40.
            url += (country_id != 0 ? "&start=" : "?start=") + provinceId;
        }
        commCenter.get(url, listener, requestId);
    }

    /* 获取商品和订单列表显示可预定时间 */
    public void getSellingProducts(String date, long productId, HttpTask.EventListener listener, int requestId) {
        String url = "http://api.journeys.example/hunter/my/selling/";
        boolean hasProductId = false;
        // Only a positive productId is included; 0 or a negative value leaves product_id out.
        if (productId > 0) {
            hasProductId = true;
        }
        if (hasProductId) {
            url ="http://api.journeys.example/hunter/my/selling/?product_id="+productId;
        }
        // date joins with & after product_id, or with ? when it stands alone. productId 7 and date
        // "x" give ?product_id=7&date=x, while productId 0 gives ?date=x. An empty date adds
        // nothing.
        if (!TextUtils.isEmpty(date)) {
            if (hasProductId) {
                url += "&date=" + Uri.encode(date);
            } else {
                url += "?date=" + Uri.encode(date);
            }
        }
        commCenter.get(url, listener, requestId);
    }

    /* 分页获取商品列表 */
    public void getProductList(int start, int count, HttpTask.EventListener listener, int requestId) {
        // start and count are the page offset and size, so 0 and 20 give ?start=0&count=20.
        String url = String.format("http://api.journeys.example/hunter/products/list/?start=%s&count=%s", start, count);
        commCenter.get(url, listener, requestId);
    }

    /* 按状态获取订单列表 */
    public void getOrderList( String params, HttpTask.EventListener listener, int requestId) {
        // params is inserted into the path as given, so "pending" gives .../order/list/pending/.
        String url = String.format("http://api.journeys.example/hunter/order/list/%s/", params);
        commCenter.get(url, listener, requestId);
    }

    /* 服务商获取调期 */
    public void getReschedules(HttpTask.EventListener listener, int requestId) {
        String url = "http://api.journeys.example/hunter/order/reschedules/";
        commCenter.get(url, listener, requestId);
    }

    /* 获取报名名单 */
    public void getCheckinOrders( long productId, String date, HttpTask.EventListener listener, int requestId) {
        // Only the date is percent-encoded into the query; productId fills the path as a decimal.
        String url = String.format("http://api.journeys.example/hunter/product/%s/orders/checkin/?date=%s", productId, Uri.encode(date));
        commCenter.get(url, listener, requestId);
    }

    /* 提交签到的订单 */
    public void submitCheckin( long id, String date, String order_ids, HttpTask.EventListener listener, int requestId) {
        String url = String.format("http://api.journeys.example/hunter/product/%s/orders/checkin/", id);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // order_ids is sent as a single string field exactly as given, together with the date.
        params.add(new BasicNameValuePair("order_ids", order_ids));
        params.add(new BasicNameValuePair("date", date));
        commCenter.post(url, params, null, listener, requestId);
    }

}
