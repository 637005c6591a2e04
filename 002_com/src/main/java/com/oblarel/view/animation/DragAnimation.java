/*
 * Plays a vertical TranslateAnimation and, on each frame, reports how far the view's top edge has
 * moved through a range set with setTopRange. It reports this as a 0 to 1 progress to an optional
 * DragView.DropProgressListener. The view's top is read once, in the constructor. The range and
 * listener are read on every frame, so they take effect from the next frame after being set.
 * Without a listener, only the translation runs.
 */
package com.oblarel.view.animation;

import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.controller.DragView;

public class DragAnimation extends TranslateAnimation{
    private int toY;
    private int fromY;
    private int fromX;
    private View view;
    private DragView.DropProgressListener dropProgressListener;
    private int startTop;
    private int endTop;
    /**
     * Layout top of the view at construction time. Each frame's offset is added to it; fromY is
     * not added, so the offset counts from the start of the move.
     */
    private int initialTop;

    public DragAnimation(View view, float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
        this.toY = (int)toY;
        this.fromY = (int)fromY;
        this.fromX = (int)fromX;
        Logger.debug("debug", "toY = " + toY + "; fromY = " + fromY + "; toX = " + toX + "; fromX = " + fromX);
        this.view=view;
        this.initialTop = this.view.getTop();
    }
    
    public void setTopRange(int startTop, int endTop) {
        this.startTop = startTop;
        this.endTop = endTop;
        Logger.debug("debug", "startTop = " + startTop + "; endTop = " + endTop);
    }
    
    public void setDropProgressListener(DragView.DropProgressListener dropProgressListener) {
        this.dropProgressListener = dropProgressListener;
    }
       
    @Override  
    protected void applyTransformation(float interpolatedTime,  
            Transformation t){  
         //每次执行动画时当前已经移动的距离
         int height = (int) (interpolatedTime * (toY - fromY));
         // Progress is the translated top's place within startTop..endTop. With initialTop 100, a
         // 200px move, interpolatedTime 0.5, startTop 100 and endTop 300: top is 200, temp 100,
         // total 200, so progress is 0.5. It is passed through Utility.floorTwoDecimals, then
         // clamped to 0..1.
         if (dropProgressListener != null) {
             int top = initialTop + height;
             float temp = (top - startTop), total = (endTop - startTop);
             float progress = Utility.floorTwoDecimals(temp / total);
             Logger.debug("debug", "x = " + fromX + "; y = " + height + "; top = " + initialTop + "; temp = " + temp +"; progress = " + progress);
             progress = progress > 1.0f ? 1.0f : progress;
             progress = progress < 0.0f ? 0.0f : progress;
         dropProgressListener.onDropProgress(progress);
         }   
        // Calling super still applies the translation matrix after the progress report.
        super.applyTransformation(interpolatedTime, t);
    }
}
