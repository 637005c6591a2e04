/*
 * Retrofit interface with one GET that sends a keyword to the product search endpoint.
 */
package com.oblarel.net.retrofit;

import com.oblarel.net.bean.DestinationSearchResult;
import com.oblarel.net.bean.NetBase;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DestinationApi {
	/*
		* 获取搜索建议地址
		* */
	@GET("/product/search/")
	Call<NetBase<DestinationSearchResult>> search(@Query("keyword")String keyword);
}
