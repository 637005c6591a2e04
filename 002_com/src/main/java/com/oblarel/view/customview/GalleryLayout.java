/*
 * Lays items out in a row where each one after the first overlaps its predecessor by 30% of its
 * own width, and draws them so a chosen item and its neighbours appear on top. addItem is the
 * entry point: it records each item in children with its index, which layout, draw order and
 * getItemView all rely on. reorderDrawingChild builds drawOrder with the chosen item last, and
 * dispatchDraw draws all children normally and then draws drawOrder again over them.
 */
package com.oblarel.view.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryLayout extends ViewGroup
{
    /**
     * Items in the order addItem received them; layout and getItemView index into this list rather
     * than the ViewGroup's own child order.
     */
    ArrayList<View> children = new ArrayList<View>();
    /**
     * Children from bottom to top for the second draw in dispatchDraw; empty until
     * reorderDrawingChild runs.
     */
    ArrayList<View> drawOrder = new ArrayList<View>();
    
    int currentTopChild = -1;

    public GalleryLayout(Context context)
    {
        super(context);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams
    {
        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source)
        {
            super(source);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public LayoutParams(RelativeLayout.LayoutParams source)
        {
            super(source);
        }

        /**
         * Position of the item in insertion order, set by addItem.
         */
        int index;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int left = 0;
        int top = 0;
        View child = null;
        int len = children.size();
        for(int i = 0; i < len; i++){
            child = children.get(i);
            // Each item after the first is pulled left by 30% of its own width and every item is
            // centered vertically; e.g. two 600px items sit at 0 and 420, plus the left padding.
            if(left != 0){
                left = (int) (left - child.getMeasuredWidth() * 0.3F);
            }
            top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
            child.layout(left + getPaddingLeft(), top, left + child.getMeasuredWidth() + getPaddingLeft(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }
    
    public int getCurrentTopChild(){
        return currentTopChild;
    }
    
    public void reorderDrawingChild(int index){
        if(index < 0 || index > getChildCount() - 1)
            return;
        currentTopChild = index;
        drawOrder.clear();

        // The copy is trimmed with removeAll so children keeps its full insertion order.
        ArrayList<View> childrenList = new ArrayList<View>(children);
        drawOrder.add(childrenList.get(index));
        int leftChildIndex = index - 1;
        if(leftChildIndex >= 0){
            drawOrder.add(childrenList.get(leftChildIndex));
        }
        int rightChildIndex = index + 1;
        if(rightChildIndex < getChildCount()){
            drawOrder.add(childrenList.get(rightChildIndex));
        }
        childrenList.removeAll(drawOrder);
        drawOrder.addAll(childrenList);
        // After reversing, the chosen item is drawn last and so on top, with its left neighbour
        // just beneath it, then the right one.
        Collections.reverse(drawOrder);
        String tag = "[";
        for(int i = 0; i < drawOrder.size(); i++){
            tag += ((LayoutParams)drawOrder.get(i).getLayoutParams()).index + ", ";
        }
        // Schedules a redraw so dispatchDraw applies the new order; postInvalidate may be called
        // from any thread.
        postInvalidate();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The normal pass draws every child in child order first; the loop then repaints children
        // in drawOrder so later entries cover earlier ones.
        super.dispatchDraw(canvas);

        int len = drawOrder.size();
        for(int i = 0; i < len; i++){
            drawChild(canvas, drawOrder.get(i), getDrawingTime());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        View child = null;
        int width = 0;
        int len = getChildCount();
        for(int i = 0; i < len; i++){
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if(width == 0){
                width = child.getMeasuredWidth();
            }else{
                // Matches onLayout's overlap: each item after the first adds 70% of its width.
                width += child.getMeasuredWidth() * 0.7F;
            }
        }
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), heightMeasureSpec);
    }
    
    public void addItem(View child, ViewGroup.LayoutParams lp){
        LayoutParams lp1 = new LayoutParams(lp);
        // A per-view id lets the RIGHT_OF rule below name the previous item.
        child.setId(System.identityHashCode(child));
        // index equals the item's position in children, because both grow together in this method.
        lp1.index = getChildCount();
        if(getChildCount() != 0){
            lp1.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount() - 1).getId());
        }
        child.setLayoutParams(lp1);
        addView(child);
        children.add(child);
    }
    
    public View getItemView(int index){
        // Index follows insertion order; an index out of range throws from ArrayList.get.
        return children.get(index);
    }
}
