/*
 * Linear layout manager whose onMeasure sizes the RecyclerView to fit its items. Each adapter
 * position is fetched, measured with UNSPECIFIED specs into a shared two-slot array, and then
 * recycled. Sizes add up along the orientation, the cross size comes from item 0, and an EXACTLY
 * spec overrides either total.
 */
package com.oblarel.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrappingRecyclerViewLayoutManager extends LinearLayoutManager {
    /**
     * Scratch output of measureChild, overwritten for each item: slot 0 holds the width and slot 1
     * the height.
     */
    private int[] childSizes = new int[2];


    public WrappingRecyclerViewLayoutManager(Context context) {
        super(context);
    }

    /**
     * 像 linearlayout 一样的排列方式
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;


        // Example, vertical with item heights 40, 60 and 50: height ends at 150 and width is item
        // 0's width; with no items both stay 0.
        for (int i=0;i<getItemCount();i++){
            //逐个测量子项
            measureChild(recycler,i,View.MeasureSpec.makeMeasureSpec(widthSize,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(heightSize,View.MeasureSpec.UNSPECIFIED),childSizes);
            if (getOrientation() == LinearLayoutManager.HORIZONTAL){
                width = width+childSizes[0];
                if (i == 0){
                    height = childSizes[1];
                }
            }else {
                height= height + childSizes[1];
                if (i == 0){
                    width = childSizes[0];
                }
            }
        }
        // AT_MOST and UNSPECIFIED both take the summed size, so an AT_MOST limit is not applied.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position,int widthSpec,int heightSpec,int[] dimensions){
        View child = recycler.getViewForPosition(position);
        if (child != null){
            RecyclerView.LayoutParams p =  (RecyclerView.LayoutParams)child.getLayoutParams();
            // Padding is subtracted, and the child's own width or height from its layout params
            // still shapes the spec it gets.
            child.measure(ViewGroup.getChildMeasureSpec(widthSpec,getPaddingLeft() + getPaddingRight(),p.width),
                    ViewGroup.getChildMeasureSpec(heightSpec,getPaddingTop()+getPaddingBottom(),p.height));
            dimensions[0] = child.getMeasuredWidth();
            dimensions[1] = child.getMeasuredHeight();
            // Hands the view back to the recycler so the layout pass can reuse it.
            recycler.recycleView(child);
        }
    }
}
