/*
 * Routes activity results back to the callback that started each request. getInstance gives one
 * helper per Activity instance, kept in a static map keyed by class name plus hashCode.
 * startActivityForResult2 starts the target from the fragment's host activity and registers the
 * listener under the request code. The host must forward its onActivityResult here, which removes
 * the matching listener and calls it once.
 */
package com.oblarel.view.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;

/**
 * 启动一个Activity并等待返回结果
 */
public class OpenActivityForResultHelper {
    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }
    private ArrayMap<Integer, ResultListener> resultListeners;

    private static ArrayMap<String, OpenActivityForResultHelper> instances = new ArrayMap<>();

    public static OpenActivityForResultHelper getInstance(Activity activity) {
        // Appending hashCode gives two live instances of the same Activity class separate helpers.
        String key = activity.getClass().getName() + activity.hashCode();
        OpenActivityForResultHelper instance = instances.get(key);
        if(instance == null) {
            instance = new OpenActivityForResultHelper();
            instances.put(key, instance);
        }
        return instance;
    }

    private OpenActivityForResultHelper() {
        resultListeners = new ArrayMap<>();
    }

    /**
     * 启动一个Activity并等待返回结果
     * @param androidXFragment 打开Activity时所处的androidXFragment
     * @param requestCode 请求code
     * @param intent 启动Activity的intent
     */
    public void startActivityForResult2(Fragment androidXFragment, int requestCode, Intent intent, ResultListener listener) {
        Activity act = androidXFragment.getActivity();
        if(act != null) {
            act.startActivityForResult(intent, requestCode);
            // When the fragment has no activity, nothing is started or registered. Reusing a
            // request code replaces the earlier listener.
            resultListeners.put(requestCode, listener);
        }
    }

    public void startActivityForResult2(android.app.Fragment systemFragment, int requestCode, Intent intent, ResultListener listener) {
        Activity act = systemFragment.getActivity();
        if(act != null) {
            act.startActivityForResult(intent, requestCode);
            resultListeners.put(requestCode, listener);
        }
    }

    /**
     * Pending callbacks are dropped, so results arriving afterwards find no listener.
     */
    public void clearListeners() {
        if (resultListeners != null) {
            resultListeners.clear();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removal makes each listener fire at most once; results with unregistered codes are
        // ignored.
        ResultListener listener = resultListeners.remove(requestCode);
        if(listener != null) {
            listener.onResult(requestCode, resultCode, data);
        }
    }
}
