/*
 * ListView whose height spans all its rows, by measuring with a huge AT_MOST height instead of the
 * parent's limit.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.widget.ListView;

public class NoScroolListView extends ListView {
	public NoScroolListView(Context context) {
		super(context);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size clear of the two bits MeasureSpec uses for the
		// mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
