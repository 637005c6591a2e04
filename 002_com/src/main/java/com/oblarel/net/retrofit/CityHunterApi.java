package com.oblarel.net.retrofit;

import com.oblarel.net.HttpResult;
import com.oblarel.net.bean.CityHunterMetaDatas;
import com.oblarel.net.bean.HotSearchTagResult;
import com.oblarel.net.bean.HunterHomeData;
import com.oblarel.net.bean.HunterHomeResult;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterProductsMapMode;
import com.oblarel.net.bean.NetCityName;
import com.oblarel.net.bean.PhoneState;
import com.oblarel.net.bean.ProductTagsSorts;
import com.oblarel.net.bean.SearchHomeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * City hunter endpoints. The paths begin with "/", so they resolve from the host root of the base
 * URL. Query parameters passed as null are left out of the URL, which makes lat, lng and distance
 * optional in getProductsMap. getMetaDatas keeps with_citydata=true fixed in its path and adds
 * city_name after it. Methods returning Call run when executed or enqueued, and Observable ones
 * run when subscribed. Call<Void> discards the response body.
 */
public interface CityHunterApi {
	/*
    * 获取商品视频地址
    * */
	@GET("/hunter/product/{product_id}/video/")
	Call<Void> getProductVideo(@Path("product_id")long productId);

	/**
	 * 获取用户当前位置所在城市
	 *
	 * @param latlng 例如 01.123456,01.111222
	 */
	@GET("/hunter/imhere/")
	Call<NetCityName> getCityByLatLng(@Query("latlng") String latlng);
	/**
	 * 修改绑定的手机号码
	 */
	@GET("/v2/accounts/change_mobile/")
	Call<NetCityHunterBase<PhoneState>> changeMobile(@Query("country_num") String countryNum,
													 @Query("mobile_num") String mobileNum);

	/**
	 * Retrieve products within specific distance of current selected city.
	 *
	 * @param cityName 城市名称
	 */
	@GET("/hunter/products/map/")
	Observable<HttpResult<NetCityHunterProductsMapMode>> getProductsMap(@Query("city_name") String cityName,
																		@Query("lat") Double lat,
																		@Query("lng") Double lng,
																		@Query("distance") Integer distance);

	/**
	 * Retrieve meta datas for product list, including city data.
	 *
	 * @param cityName 城市名称
	 */
	@GET("/hunter/products/v2/metadata/?with_citydata=true")
	Call<CityHunterMetaDatas> getMetaDatas(@Query("city_name") String cityName);
	/**
	 * Retrieve available filter select sort options.
	 *
	 * @param cityName 城市名称
	 * @param module   地址接口需要的特定的数据
	 */
	@GET("/hunter/products/select_data/")
	Observable<NetCityHunterBase<ProductTagsSorts>> getSelectData(@Query("city_name") String cityName,
																  @Query("module") String module);
	/**
	 * Retrieve available hot search keywords.
	 *
	 * @param cityName 城市名称
	 */
	@GET("/hunter/products/v2/search/hotkeywords/")
	Call<NetCityHunterBase<HotSearchTagResult>> getHotSearchTags(@Query("city_name") String cityName);
	/**
	 * Retrieve city hunter home page data.
	 */
	@GET("/hunter/products/newstyle/v2/")
	Observable<NetCityHunterBase<HunterHomeData>> getHunterHome(@Query("city_name") String cityName);
	/**
	 * Retrieve city hunter search home page data.
	 */
	@GET("/hunter/search/index/")
	Observable<NetCityHunterBase<SearchHomeResult>> getSearchHome(@Query("city_name") String cityName);
	/**
	 * The earlier home of a city near lat,lng: banners, product modules, tags, hunters, spots and
	 * the other products (CityHunterHomeFragment).
	 */
	@GET("/hunter/products/newstyle/")
	Call<HunterHomeResult> getHomeData(@Query("city_name") String cityName, @Query("lat") double lat, @Query("lng") double lng);


}
