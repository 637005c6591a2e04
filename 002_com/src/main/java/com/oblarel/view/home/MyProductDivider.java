/*
 * Item decoration for a RecyclerView with a linear layout that leaves a fixed 50-pixel gap after
 * every item and paints that gap white. getItemOffsets reserves the space below each item in
 * vertical lists, or to its right in horizontal ones, and onDraw fills exactly that space. Both
 * therefore rely on the same orientation and dividerSize.
 */
package com.oblarel.view.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyProductDivider extends RecyclerView.ItemDecoration {
    private Paint paint;
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * In pixels, as Rect offsets and Canvas coordinates are, so the gap does not scale with screen
     * density.
     */
    private int dividerSize = 50;//分割线的高度

    /**
     * Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted; any other orientation throws
     * IllegalArgumentException.
     */
    public MyProductDivider(Context context, int orientation, int resourceId) {
        this.orientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("\u8bf7\u4f20\u5165\u6b63\u786e\u7684\u53c2\u6570");
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置分割线的颜色
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * onDraw paints beneath the items; a vertical list gets horizontal bars and a horizontal list
     * gets vertical ones.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalLines(c, parent);
        } else {
            drawVerticalLines(c, parent);
        }
    }

    /**
     * 通过设置Outrect的值，来设定每一个item的边距
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            //只需要设定下边距即可~上下框中间就出现间隙了
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * Mirror of drawHorizontalLines: each bar runs the list's inner height and starts just past
     * the child's right edge plus its right margin.
     */
    private void drawVerticalLines(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Each bar spans the list's inner width and starts at the child's bottom plus its bottom
     * margin. For a child ending at y=300 with an 8-pixel margin, the bar covers y=308 to y=358.
     */
    private void drawHorizontalLines(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
