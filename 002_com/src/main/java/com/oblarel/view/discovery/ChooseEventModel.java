/*
 * Data source for the event chooser: it creates a DiscoveryApi client through ApiService and
 * passes the creation-time value to the waiting-end orders request.
 */
package com.oblarel.view.discovery;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetExperiencedEvent;
import com.oblarel.net.bean.NetListBase;
import com.oblarel.net.retrofit.ApiService;

import rx.Observable;

public class ChooseEventModel {
    public DiscoveryApi api = ApiService.create(DiscoveryApi.class);

    public Observable<NetCityHunterBase<NetListBase<NetExperiencedEvent>>> getExperiencedEvents(long creatTime) {
        return api.getWaitingEndOrders(creatTime);
    }
}
