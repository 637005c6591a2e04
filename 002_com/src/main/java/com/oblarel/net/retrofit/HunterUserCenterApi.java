/*
 * Retrofit interface with one parameterless GET, whose result is parsed into a fragment's nested
 * wrapper type.
 */
package com.oblarel.net.retrofit;

import com.oblarel.cityhunter.CityHunterHunterCenterFragment;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HunterUserCenterApi {

	/**
	 * Get hunter info.
	 */
	@GET("/hunter/")
	Call<CityHunterHunterCenterFragment.HunterInfoWrapper> getHunterInfo();
}
