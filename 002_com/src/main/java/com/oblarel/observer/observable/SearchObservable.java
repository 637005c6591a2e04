/*
 * Singleton observable for a search word. getInstance lazily creates it under the class lock, and
 * observers receive String.class with the word on each notification.
 */
package com.oblarel.observer.observable;

import com.oblarel.observer.Observer;

/**
 * 搜索被观察者
 */
public class SearchObservable extends BaseObservable<String> {
    private static SearchObservable instance;

    private SearchObservable() {
        super();
    }

    @Override
    protected void notifyObserver(Observer o, String searchWord) {
        o.onDataChanged(String.class, searchWord);
    }

    public static synchronized SearchObservable getInstance() {
        if (instance == null) {
            instance = new SearchObservable();
        }
        return instance;
    }
}
