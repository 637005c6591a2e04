/*
 * Lazily created singleton that passes each added search text to the SearchObservable singleton
 * through setDataAndForceNotify.
 */
package com.oblarel.observer.helper;

import com.oblarel.observer.observable.SearchObservable;

public class SearchObserverHelper {
    private static SearchObserverHelper instance;

    private SearchObserverHelper() {}

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SearchObserverHelper getInstance() {
        if (instance == null) {
            instance = new SearchObserverHelper();
        }

        return instance;
    }

    /**
     * 添加搜索内容
     */
    public void addSearchText(String text) {
        SearchObservable.getInstance().setDataAndForceNotify(text);
    }

}
