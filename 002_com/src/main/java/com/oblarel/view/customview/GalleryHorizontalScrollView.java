/*
 * Wraps one GalleryLayout in a horizontal scroller and snaps so a single item sits centered.
 * onMeasure pads the inner layout by half the width left beside one item, so the first and last
 * items can reach the center, and scrolling to an item means scrolling to its left edge minus that
 * padding. Each scroll change rescales items by their distance from center and has GalleryLayout
 * draw the nearest one on top. Touches pass through a GestureDetector that records the down x; on
 * release or fling the view moves one item left or right or snaps back, and a tap reports the
 * current position rather than the tapped item.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView which layout items in GalleryLayout
 *
 */
public class GalleryHorizontalScrollView extends HorizontalScrollView
{
    /**
     * The single direct child of the scroller, created in init.
     */
    private GalleryLayout galleryLayout;

    /**
     * Index of the item treated as centered; onLayout scrolls to it whenever bounds change.
     */
    private int currentItem;
    private int sidePadding;
    /**
     * Width of the first item, used as the unit for centering, scaling and the swipe threshold.
     */
    private int itemWidth;
    
    GestureDetector gestureDetector;
    GalleryGestureListener gestureListener;
    
    private OnGalleryItemClickListener itemClickListener;

    public GalleryLayout getContainer()
    {
        return galleryLayout;
    }

    public GalleryHorizontalScrollView(Context context)
    {
        super(context);
        init();
    }

    public GalleryHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setHorizontalScrollBarEnabled(false);
        galleryLayout = new GalleryLayout(getContext());
        // WRAP_CONTENT width lets the inner layout grow wider than the viewport, which gives the
        // scroller room to scroll.
        addView(galleryLayout, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        //允许子控件超出父布局绘制
        setClipChildren(false);
        // Clipping is turned off on both levels so items enlarged by updateItemScales are not cut
        // at their bounds or at the padding.
        setClipToPadding(false);
        galleryLayout.setClipChildren(false);
        galleryLayout.setClipToPadding(false);
        //监听ACTION_UP事件
        gestureDetector = new GestureDetector(getContext(), gestureListener = new GalleryGestureListener());
    }


    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
        // Only on a bounds change: re-center currentItem and refresh scale and draw order for the
        // new sizes.
        if(changed){
            //将当前item滚动到界面中心
            scrollToPosition(currentItem);
            updateItemScales();
            galleryLayout.reorderDrawingChild(currentItem);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemWidth = galleryLayout.getChildAt(0).getMeasuredWidth();
        // Half the viewport left beside one item, e.g. a 1080px view and 600px items give 240px on
        // each side.
        sidePadding = (getMeasuredWidth() - itemWidth) / 2;
        galleryLayout.setPadding(sidePadding, 0, sidePadding, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * 将指定position的item滚动到界面中心
     */
    public void scrollToPosition(int position){
        if(galleryLayout == null){
            currentItem = position;
            return;
        }
        //index小于0或者大于最大可显示数
        if(position < 0 || position >= galleryLayout.getChildCount()){
            return;
        }
        currentItem = position;
        View view = galleryLayout.getItemView(currentItem);
        // With sidePadding on the left, scrolling to the item's left minus that padding puts the
        // item's left edge at sidePadding on screen, which centers it.
        smoothScrollTo(view.getLeft() - galleryLayout.getPaddingLeft(), 0);
    }
    
    /**
     * 获取当前位于界面中心的item下标
     */
    public int getCurrentPosition(){
        return currentItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the detector so onDown records the start x; ACTION_UP is always
        // consumed, and when the detector returns false the listener's onUp chooses where to snap
        // instead of HorizontalScrollView's own fling.
        boolean result = gestureDetector.onTouchEvent(ev);
        if(MotionEvent.ACTION_UP == ev.getActionMasked()){
            if(!result){
                gestureListener.onUp(ev);
            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateItemScales();
    }
    
    /**
     * 根据item在界面中的位置修改显示效果.
     */
    private void updateItemScales(){
        int childCount = galleryLayout.getChildCount();
        for(int i = 0; i < childCount; i++){
            View child = galleryLayout.getChildAt(i);
            GalleryLayout.LayoutParams layoutParams = (GalleryLayout.LayoutParams) child.getLayoutParams();
            int index = layoutParams.index;
            // Pixel distance between the current scroll and the scroll that would center this
            // child; 0 means exactly centered.
            float distance = Math.abs(getScrollX() - child.getLeft() + galleryLayout.getPaddingLeft());
            // Within 0.7 item widths the scale rises linearly to 1.2 at center: 600px items give a
            // 420px window, and distance 210 gives per 0.5 and scale 1.1.
            if(distance <= itemWidth * 0.7F){
                float per = distance / (itemWidth * 0.7F);
                //此处处理item的放大
                float scale = 1 + (1 - per) * 0.2F;
                child.setScaleX(scale);
                child.setScaleY(scale);
                // In the nearer half of that window the child is moved to the top of the draw
                // order, skipped when it already is.
                if(per < 0.5F){
                    if(galleryLayout.getCurrentTopChild() != index){
                        galleryLayout.reorderDrawingChild(index);
                    }
                }
            }else{
                child.setScaleX(1);
                child.setScaleY(1);
            }
        }
    }

    /**
     * 根据速度将item滑动到指定位置
     */
    private void slideByVelocity(float velocity){
        // A positive value (finger moved right) goes to the previous item, otherwise to the next;
        // scrollToPosition ignores indexes past either end.
        if(velocity > 0){
            scrollToPosition(currentItem - 1);
        }else{
            scrollToPosition(currentItem + 1);
        }
    }

    /**
     * Holds the down x to tell swipes from small moves; onUp is not part of the detector interface
     * and is called directly from onTouchEvent.
     */
    class GalleryGestureListener implements GestureDetector.OnGestureListener {
        
        float downX;
        
        public void onUp(MotionEvent ev) {
            float moveDistence = ev.getX() - downX;
            // Moves longer than a quarter of an item width change the item, e.g. 150px for 600px
            // items; shorter ones snap back.
            if(Math.abs(moveDistence) > itemWidth / 4){
                slideByVelocity(moveDistence);
            }else{
                scrollToPosition(currentItem);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            downX = e.getX();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (itemClickListener != null){
                itemClickListener.onGalleryItemClick(getCurrentPosition());
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // vx is positive when velocity and travel since down point the same way; with nonzero
            // travel, a fling that is not positive this way snaps back instead of moving.
            float moveDistence = e2.getX() - downX;
            float vx = (velocityX / moveDistence);
            if(moveDistence != 0 && vx <= 0){
                scrollToPosition(currentItem);
            }else{
                slideByVelocity(velocityX);
            }
            return true;
        }
        
    }

    public interface OnGalleryItemClickListener{
        public void onGalleryItemClick(int position);
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener l){
        this.itemClickListener = l;
    }

}
