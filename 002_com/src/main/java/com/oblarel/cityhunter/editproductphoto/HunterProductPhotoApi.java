/*
 * Declares the Retrofit calls for a product's photos: listing them, fetching a Qiniu upload token,
 * saving a whole photo list, and adding one photo either as a multipart file or as a stored key.
 * Each path starts with a slash, so Retrofit resolves it against the base URL's host root.
 */
package com.oblarel.cityhunter.editproductphoto;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetHunterProductPhoto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * @ function：产品照片接口
 */

public interface HunterProductPhotoApi {
    /**
     * Returns the product's photos, wrapped in NetCityHunterBase.
     */
    @GET("/hunter/product/{product_id}/photos/")
    Call<NetCityHunterBase<List<NetHunterProductPhoto>>> getProductPhotos(@Path("product_id") long productID);

    /**
     * The body is returned as a raw string; the caller parses it as JSON and reads its "token"
     * field.
     */
    @GET("/misc/qiniu_upload_token/")
    Call<String>getQiniuUploadToken();

    /**
     * Sends the full list in one form field named "photos", a JSON array string of paths.
     */
    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/photos/")
    Call<NetCityHunterBase<List<List<NetHunterProductPhoto>>>>addProductPhotos(@Path("product_id") long productID, @Field("photos") String photos);

    /**
     * Same path as the form variant below, but the photo travels as a multipart file part.
     */
    @Multipart
    @POST("/hunter/product/{product_id}/photo/")
    Call<NetCityHunterBase<NetHunterProductPhoto>>uploadProductPhoto(@Path("product_id") long productID, @Part("photo") RequestBody photo);

    /**
     * Registers a photo already in storage by passing its key in the "photo" form field.
     */
    @FormUrlEncoded
    @POST("/hunter/product/{product_id}/photo/")
    Call<NetCityHunterBase<NetHunterProductPhoto>>addProductPhoto(@Path("product_id") long productID, @Field("photo") String photo);
}
