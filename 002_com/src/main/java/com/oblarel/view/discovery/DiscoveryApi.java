/*
 * Retrofit interface for the waiting-end orders endpoint; the start value is sent as a query
 * parameter, and the response arrives as an Rx Observable.
 */
package com.oblarel.view.discovery;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetExperiencedEvent;
import com.oblarel.net.bean.NetListBase;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface DiscoveryApi {
    @GET("/orders/waiting_end/")
    Observable<NetCityHunterBase<NetListBase<NetExperiencedEvent>>> getWaitingEndOrders(@Query("start") long start);
}
