/*
 * Keeps one shared value of type T and a list of observers. setData and setDataAndForceNotify
 * store the value, then notifyObservers passes a task to CrashApplication.runOnUIThread, and that
 * task calls the subclass's notifyObserver for each registered observer.
 */
package com.oblarel.observer.observable;

import com.oblarel.CrashApplication;
import com.oblarel.observer.Observer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseObservable<T> {
    protected List<Observer> observers;
    protected T data;

    public BaseObservable() {
        observers = new ArrayList<>();
    }

    public void registerObserver(Observer o) {
        if (o != null) {
            synchronized (this) {
                // Duplicates are ignored, so registering the same observer twice still gives one
                // callback per notification.
                if (!observers.contains(o)) {
                    observers.add(o);
                }
            }
        } else {
            throw new NullPointerException("观察者不能为空");
        }
    }

    public synchronized void removeObserver(Observer o) {
        observers.remove(o);
    }

    public void notifyObservers() {
        CrashApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Observer[] array;
                // The list is copied under the same lock that register and remove use, so
                // observers can register or remove during callbacks without disturbing this loop.
                synchronized (BaseObservable.this) {
                    array = new Observer[observers.size()];
                    observers.toArray(array);
                }
                for (Observer o : array) {
                    notifyObserver(o, data);
                }
            }
        });
    }

    public synchronized void setData(T data) {
        // While no value is stored, any argument, even null, is stored and notifies. After that,
        // equals decides: setting "a" twice notifies once.
        if (this.data == null) {
            this.data = data;
            notifyObservers();
        } else if (!this.data.equals(data)) {
            this.data = data;
            notifyObservers();
        }
    }

    public synchronized void setDataAndForceNotify(T data) {
        this.data = data;
        notifyObservers();
    }

    abstract protected void notifyObserver(Observer o, T data);
}
