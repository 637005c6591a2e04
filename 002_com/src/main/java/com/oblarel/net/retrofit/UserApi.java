package com.oblarel.net.retrofit;

import com.oblarel.net.bean.FeedbackResult;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * follow and followUsers post to the same path and differ only in the field name, user_id versus
 * user_ids. Batch ids go as one comma-separated string. A single unfollow is a DELETE with the id
 * in the path, while a batch unfollow is a POST.
 */
public interface UserApi {
	/*
	   *反馈
	   * @param suggestion 建议
	   * @param contact 联系方式
		* */
	@FormUrlEncoded
	@POST("/user/feedback/send_email/")
	Observable<FeedbackResult> sendFeedback(@Field("suggestion") String suggestion, @Field("contact") String contact);
	/*
   *关注用户
   * @param user_id 用户id
	* */
	@FormUrlEncoded
	@POST("/accounts/followings/")
	Observable<Void>follow(@Field("user_id")String user_id);
	/*
		*批量请求关注接口
		* @param user_ids 用户ID列表
		* */
	@FormUrlEncoded
	@POST("/accounts/followings/")
	Observable<Void>followUsers(@Field("user_ids") String user_ids);
	/**
	 * 取消关注
	 *
	 * @param user_id 用户id
	 */

	@DELETE("/accounts/followings/{id}/")
	Observable<Void> unfollow(@Path("id") String user_id);

	/**
	 * 批量取消关注
	 *
	 * @param user_ids 用户ID列表,以逗号分隔
	 */
	@FormUrlEncoded
	@POST("/accounts/followings/delete/")
	Observable<Void> unfollowUsers(@Field("user_ids") String user_ids);
}
