/*
 * Links a list of CountryCode rows to two helpers. The first is a cover text that follows the
 * first letter of the top visible row as the list scrolls. The second is a TipScrollBar; once
 * setTipScrollBar is called, touching a letter on it makes the list jump. The list listens to its
 * own scrolling, and both paths read letters through letterAt.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.bean.CountryCode;

/**
 * The country list: a cover text over its top shows the first letter of the group in view, and
 * a touch on the letter index scrolls to the first country of that letter.
 */
public class PinnedListView extends ListView implements AbsListView.OnScrollListener, TipScrollBar.OnLetterTouchListener {
    private TextView coverTextView;

    public PinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setCoverTextView(TextView coverTextView) {
        this.coverTextView = coverTextView;
    }

    public void setTipScrollBar(TipScrollBar tipScrollBar) {
        tipScrollBar.setOnLetterTouchListener(this);
    }

    private String letterAt(int position) {
        ListAdapter adapter = getAdapter();
        // Returns null for an out-of-range position, a missing adapter or a row that is not a
        // CountryCode, so the callers below need no checks of their own.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        Object item = adapter.getItem(position);
        return item instanceof CountryCode ? ((CountryCode) item).getFirstLetter() : null;
    }

    @Override
    public void onLetterTouched(String letter) {
        ListAdapter adapter = getAdapter();
        // Scans linearly from the top and selects the first row whose letter matches, ignoring
        // case. A letter with no rows leaves the list where it is.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (letter.equalsIgnoreCase(letterAt(i))) {
                setSelection(i);
                return;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        String letter = letterAt(firstVisibleItem);
        // A null letter keeps the letter already shown instead of clearing the text.
        if (coverTextView != null && letter != null) {
            coverTextView.setText(letter);
        }
    }
}
