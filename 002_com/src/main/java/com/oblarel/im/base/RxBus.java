/*
 * Process-wide event bus: send pushes any object to every current subscriber of toObservable, and
 * a subscriber receives only events sent after it subscribes.
 */
package com.oblarel.im.base;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    private final Subject<Object, Object> subject;

    private RxBus() {
        // Wrapping the subject in SerializedSubject lets send be called from several threads
        // without overlapping onNext calls.
        subject = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static RxBus instance = new RxBus();
    }

    public void send(Object o) {
        subject.onNext(o);
    }

    public Observable<Object> toObservable() {
        return subject;
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }

    public static RxBus getDefault() {
        return getInstance();
    }
}
