/*
 * Holder for the empty-state view; it keeps no child references.
 */
package com.oblarel.view.adapter;

import android.view.View;

public class DraftEmptyHolder extends DraftBoxBaseHolder {

    public DraftEmptyHolder(View v) {
        super(v);
    }
}
