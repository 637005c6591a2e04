package com.oblarel.view.customview.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one banner page and shows one item in it.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
