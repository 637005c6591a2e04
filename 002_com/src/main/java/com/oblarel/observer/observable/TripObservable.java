/*
 * Singleton observable for a list of NetTrip. Observers get NetTrip.class, the element type,
 * together with the list. setData compares lists with equals, so an equal new list sends nothing.
 */
package com.oblarel.observer.observable;

import com.oblarel.net.bean.NetTrip;
import com.oblarel.observer.Observer;

import java.util.List;

public class TripObservable extends BaseObservable<List<NetTrip>> {
    private static TripObservable instance;

    private TripObservable() {
        super();
    }

    @Override
    protected void notifyObserver(Observer o, List<NetTrip> netTrips) {
        o.onDataChanged(NetTrip.class, netTrips);
    }

    public static synchronized TripObservable getInstance() {
        if (instance == null) {
            instance = new TripObservable();
        }
        return instance;
    }
}
