/* Stand-in for daimajia swipe's item manager of a RecyclerSwipeAdapter (not served): it knows the SwipeLayout of
   each bound row. A row view bound again starts closed; in Single mode a row that opens closes the others. */
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.LinkedHashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> layouts = new LinkedHashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layouts.add(layout)) {
            layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    if (mode == Attributes.Mode.Single) {
                        for (SwipeLayout other : layouts) {
                            if (other != opened && other.isOpen()) {
                                other.close(true, true);
                            }
                        }
                    }
                }
            });
        }
        layout.close(false, false);
    }

    public void closeAllItems() {
        for (SwipeLayout layout : layouts) {
            if (layout.isOpen()) {
                layout.close(true, true);
            }
        }
    }
}
