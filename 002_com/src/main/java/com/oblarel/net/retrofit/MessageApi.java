/*
 * Retrofit interface with one parameterless GET that returns the unread notification counts.
 */
package com.oblarel.net.retrofit;

import com.oblarel.net.bean.MessageUnreadCounts;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MessageApi {


	/**
	 * 获取未读消息数量
	 */
	@GET("/accounts/notifications/counts_unread/")
	Call<MessageUnreadCounts>getUnreadCounts();
}
