/*
 * Splits one network response stream into three subjects: responses with status 0 go to
 * successSubject, other statuses go to failureSubject, and exceptions go to errorSubject. Callers
 * create one wrapper, subscribe to its subjects, and pass createObserver() to each request.
 */
package com.oblarel.view.discovery;

import com.oblarel.net.bean.NetCityHunterBase;

import rx.Observer;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class LoadingStatusWrapper<Res extends NetCityHunterBase<?>> {

    public PublishSubject<Res> failureSubject;
    public PublishSubject<Throwable> errorSubject;
    /**
     * successSubject is a BehaviorSubject, so a subscriber that arrives late still gets the last
     * successful response; the two PublishSubjects reach only current subscribers.
     */
    public BehaviorSubject<Res> successSubject;

    private LoadingStatusWrapper() {
        failureSubject = PublishSubject.create();
        errorSubject = PublishSubject.create();
        successSubject = BehaviorSubject.create();
    }

    public static <Res extends NetCityHunterBase<?>> LoadingStatusWrapper<Res> create() {
        return new LoadingStatusWrapper<Res>();
    }

    public Observer<Res> createObserver() {
        return new Observer<Res>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                errorSubject.onNext(e);
            }

            @Override
            public void onNext(Res res) {
                // status 0 means the request succeeded on the server side
                if (res.status == 0) {
                    successSubject.onNext(res);
                } else {
                    failureSubject.onNext(res);
                }
            }
        };
    }
}
