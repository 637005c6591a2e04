/*
 * Observable for a User value; each notification reports User.class with the user to the observer.
 */
package com.oblarel.observer.observable;

import com.oblarel.bean.User;
import com.oblarel.observer.Observer;

public class UserObservable extends BaseObservable<User> {
    private UserObservable() {
        super();
    }

    @Override
    protected void notifyObserver(Observer o, User data) {
        o.onDataChanged(User.class, data);
    }
}
