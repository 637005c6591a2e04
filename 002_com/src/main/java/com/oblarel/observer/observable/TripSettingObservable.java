/*
 * Singleton observable for a Boolean flag. getInstance creates it lazily under the class lock, and
 * notifications pass Boolean.class with the flag, which setDataAndForceNotify can set to null.
 */
package com.oblarel.observer.observable;

import com.oblarel.observer.Observer;

public class TripSettingObservable extends BaseObservable<Boolean> {
    private static TripSettingObservable instance;

    private TripSettingObservable() {
        super();
    }

    @Override
    protected void notifyObserver(Observer o, Boolean data) {
        o.onDataChanged(Boolean.class, data);
    }

    public static synchronized TripSettingObservable getInstance() {
        if (instance == null) {
            instance = new TripSettingObservable();
        }
        return instance;
    }
}
