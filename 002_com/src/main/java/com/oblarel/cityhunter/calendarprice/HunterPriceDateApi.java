/*
 * Retrofit declarations for the hunter price endpoints: reading a product's price dates and
 * sub-products, deleting dates, creating, renaming and deleting price labels, saving sub-products,
 * fetching an order's refusal reasons and updating an order's status. Each method returns a Call
 * that does nothing until the caller executes or enqueues it, and its body is wrapped in
 * NetCityHunterBase. Product and order ids fill the braced path segment, and the POST methods send
 * their other arguments as form fields.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.HunterRejectReason;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.oblarel.net.bean.NetCityHunterPriceDateList;
import com.oblarel.net.bean.NetCityhunterSubProduct;
import com.oblarel.net.bean.NetCityhunterSubProducts;
import com.oblarel.net.bean.NetPostReturn;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface HunterPriceDateApi {
    @GET("/hunter/product/{product_id}/sub_product/dates/")
    public Call<NetCityHunterBase<NetCityHunterPriceDateList>> getPriceDates(@Path("product_id") long id);

    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/sub_product/date/delete/")
    public Call<NetCityHunterBase<NetPostReturn>> deletePriceDates(@Path("product_id") long id, @Field("dates") String dates);

    /**
     * Reason id, reason text and new status go in one request, and the order id in the path picks
     * the order.
     */
    @FormUrlEncoded
    @POST("/hunter/order/{order_id}/")
    public Call<NetCityHunterBase<NetCityHunterOrderInfo>> updateOrderStatus(@Path("order_id") long id, @Field("reason_id") int reasonId, @Field("reason_content") String reasonContent, @Field("status") int status);

    @GET("/hunter/product/{product_id}/sub_products/")
    public Call<NetCityHunterBase<NetCityhunterSubProducts>> getSubProducts(@Path("product_id") long id);

    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/sub_product/price_label/create/")
    public Call<NetCityHunterBase<NetCityhunterSubProduct>> createPriceLabel(@Path("product_id") long id, @Field("name") String name);

    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/sub_product/price_label/rename/")
    public Call<NetCityHunterBase<NetCityhunterSubProduct>> renamePriceLabel(@Path("product_id") long id, @Field("name") String name, @Field("id") long subProductId);

    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/sub_product/price_label/delete/")
    public Call<NetCityHunterBase<NetPostReturn>> deletePriceLabel(@Path("product_id") long id, @Field("id") long subProductId);

    @GET("/hunter/order/{order_id}/refuse/")
    public Call<NetCityHunterBase<HunterRejectReason>> getRejectReasons(@Path("order_id") long orderId);

    /**
     * Uses the same path as getSubProducts, so only the HTTP method separates saving from reading,
     * and the whole payload travels in the single data field.
     */
    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/sub_products/")
    public Call<NetCityHunterBase<NetPostReturn>> saveSubProducts(@Path("product_id") long id, @Field("data") String data);
}
