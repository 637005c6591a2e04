/*
 * Holder for the draft list header; it keeps no child references.
 */
package com.oblarel.view.adapter;

import android.view.View;

public class DraftHeaderHolder extends DraftBoxBaseHolder {

    public DraftHeaderHolder(View v) {
        super(v);
    }
}
