/*
 * A separate singleton with its own search word, so values set here never reach SearchObservable's
 * observers. Notifications pass String.class and the word, created lazily under the class lock.
 */
package com.oblarel.observer.observable;

import com.oblarel.observer.Observer;

/**
 * 搜索被观察者
 */
public class SearchProductObservable extends BaseObservable<String> {
    private static SearchProductObservable instance;

    private SearchProductObservable() {
        super();
    }

    @Override
    protected void notifyObserver(Observer o, String searchWord) {
        o.onDataChanged(String.class, searchWord);
    }

    public static synchronized SearchProductObservable getInstance() {
        if (instance == null) {
            instance = new SearchProductObservable();
        }
        return instance;
    }
}
