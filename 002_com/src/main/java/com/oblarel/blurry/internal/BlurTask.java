/*
 * Blurs a view and hands the drawable to a callback on the UI thread through AsyncTask. The blur
 * itself runs in onPreExecute on the thread that calls execute, and doInBackground only passes the
 * stored result on to onPostExecute. The view and context are held weakly, so a collected view
 * yields a null result instead of being kept alive.
 */
package com.oblarel.blurry.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;

public class BlurTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private WeakReference<View> viewRef;
    private WeakReference<Context> contextRef;
    private Resources resources;

    private BlurFactor factor;
    private Callback callback;
    private BitmapDrawable blurred;

    // 调用blur，并回调
    public static void blurAsync(View view, BlurFactor factor, Callback callback) {
        // AsyncTask requires execute on the UI thread, which is also where the blur runs.
        new BlurTask(view, factor, callback).execute();
    }

    private BlurTask(View view, BlurFactor factor, Callback callback) {
        viewRef = new WeakReference<View>(view);
        contextRef = new WeakReference<Context>(view.getContext());
        // Resources are captured strongly at construction and used to wrap the bitmap later.
        resources = view.getResources();
        this.factor = factor;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = contextRef.get();
        View view = viewRef.get();
        // If either was collected, null is returned and the callback receives null.
        // The view is read on the UI thread, where its drawing state is stable.
        if (context != null && view != null) {
            // Blur.blur may return null, which still yields a drawable, one without a bitmap.
            blurred = new BitmapDrawable(resources, Blur.blur(view, factor));
        }
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // No work happens on the worker thread; it only forwards what onPreExecute stored.
        return blurred;
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmapDrawable) {
        super.onPostExecute(bitmapDrawable);
        // A null callback discards the result.
        if (null != callback) {
            callback.done(bitmapDrawable);
        }
    }

    public interface Callback {
        void done(BitmapDrawable drawable);
    }
}
