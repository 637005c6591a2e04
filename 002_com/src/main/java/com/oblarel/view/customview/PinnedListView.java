package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.bean.CountryCode;

/**
 * A list of countries grouped by first letter. The cover view pinned above it shows the letter of
 * the group at the top; the index bar beside it jumps to a letter's group.
 */
public class PinnedListView extends ListView implements AbsListView.OnScrollListener {

    private TextView coverTextView;

    public PinnedListView(Context context) {
        this(context, null);
    }

    public PinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setCoverTextView(TextView coverTextView) {
        this.coverTextView = coverTextView;
    }

    public void setTipScrollBar(TipScrollBar tipScrollBar) {
        tipScrollBar.setOnLetterTouchListener(new TipScrollBar.OnLetterTouchListener() {
            @Override
            public void onLetterTouched(String letter) {
                ListAdapter adapter = getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof CountryCode && letter.equalsIgnoreCase(((CountryCode) item).getFirstLetter())) {
                        setSelection(i);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = getAdapter();
        if (coverTextView != null && adapter != null && firstVisibleItem < adapter.getCount()) {
            Object item = adapter.getItem(firstVisibleItem);
            if (item instanceof CountryCode) {
                coverTextView.setText(((CountryCode) item).getFirstLetter());
            }
        }
    }
}
