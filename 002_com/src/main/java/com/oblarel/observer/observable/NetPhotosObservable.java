/*
 * Singleton observable for a NetLikesPhotos value. getInstance lazily creates the one instance
 * under the class lock, and each notification passes NetLikesPhotos.class with the value to the
 * observer.
 */
package com.oblarel.observer.observable;

import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.observer.Observer;

/**
 * 共享数据被观察者 netPhoto
 */
public class NetPhotosObservable extends BaseObservable<NetLikesPhotos> {
    private static NetPhotosObservable instance;

    private  NetPhotosObservable() {
        super();
    }

    public static synchronized NetPhotosObservable getInstance() {
        if (instance == null) {
            instance = new NetPhotosObservable();
        }
        return instance;
    }

    @Override
    protected void notifyObserver(Observer o, NetLikesPhotos netLikesPhotos) {
        o.onDataChanged(NetLikesPhotos.class, netLikesPhotos);
    }
}
