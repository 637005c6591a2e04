/*
 * Inflates the given layout against parent without attaching it and binds the holder's annotated
 * views and listeners with ButterKnife. bindData is left to subclasses, and getContext returns the
 * inflated view's context.
 */
package com.oblarel.im.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class CommonViewHolder<T> extends RecyclerView.ViewHolder {

    public CommonViewHolder(Context context, ViewGroup parent, int layout) {
        super(LayoutInflater.from(context).inflate(layout, parent, false));
        ButterKnife.bind(this, itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    abstract public void bindData(T data);
}
