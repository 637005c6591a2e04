/*
 * Retrofit endpoint declarations for the messaging backend: user and ban lookups, the conversation
 * list, mark-read, message history, reporting, blacklist changes and a product lookup. Most
 * lookups return RxJava Observables of a BaseBean wrapper, while mark-read, report and the
 * blacklist calls return Call objects that do nothing until the caller enqueues or executes them.
 */
package com.oblarel.im.http;

import com.oblarel.im.bean.BaseBean;
import com.oblarel.im.bean.HunterInfo;
import com.oblarel.im.bean.ImConversation;
import com.oblarel.im.bean.ImMessage;
import com.oblarel.im.bean.ImReaded;
import com.oblarel.im.bean.IsBan;
import com.oblarel.im.bean.UserData;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import rx.Observable;

public interface ImApi {
    @GET("/v3/user/{id}/")
    Observable<BaseBean<UserData>> getUser(@Path("id") long userId);

    @GET("/v2/message/isban/")
    Observable<BaseBean<IsBan>> getBanStatus();

    /**
     * The viewer's conversations, newest first, each with its peer, latest message and unread count.
     */
    @GET("/v2/message/conversations/")
    Observable<BaseBean<List<ImConversation>>> getConversations();

    /**
     * Form-encoded POST that sends conv_id; the response body parses into ImReaded.
     */
    @FormUrlEncoded
    @POST("/v2/message/mark-conv-read/")
    Call<BaseBean<ImReaded>> markConversationRead(@Field("conv_id") String conversationId);

    @GET("/v2/message/msglogs/")
    Observable<BaseBean<ImMessage>> getMessageLogs(
            @Query("conv_id") String conversationId, @Query("limit") int limit,
            @Query("timestamp") Long timestamp);

    /**
     * Same path as getMessageLogs, with old_conv_id added beside conv_id.
     */
    @GET("/v2/message/msglogs/")
    Observable<BaseBean<ImMessage>> getMessageLogsFromOldConv(
            @Query("old_conv_id") String oldConversationId,
            @Query("conv_id") String newConversationId, @Query("limit") int limit,
            @Query("timestamp") Long timestamp);

    @FormUrlEncoded
    @POST("/v2/feedback/report/")
    Call<Void> reportTarget(@Field("target_type") String targetType,
                            @Field("target_id") long targetId,
                            @Field("reason_type") int reasonType,
                            @Field("reason") String reason);

    @FormUrlEncoded
    @POST("/accounts/blacklist/")
    Call<Void> addToBlacklist(@Field("user_id") Long id);

    @DELETE("/accounts/blacklist/{id}/")
    Call<Void> removeFromBlacklist(@Path("id") long userId);

    @GET("/hunter/product/{id}/")
    Observable<HunterInfo> getHunterProduct(@Path("id") long hunterProductId);
}
