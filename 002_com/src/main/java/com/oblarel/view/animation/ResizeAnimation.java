/*
 * Animates a view's layout width and height together by writing interpolated values into its
 * LayoutParams on every frame. Setting them makes the parent lay out the view at each new size,
 * rather than drawing it scaled.
 */
package com.oblarel.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation{ 
  
    private float fromHeight ;
      
    private float toHeight  ;
    
    private float fromWidth ;
    
    private float toWidth  ;
      
    private View  view ;
      
    public ResizeAnimation(View view,float fromWidth, float fromHeight, float toWidth, float toHeight){ 
        this.toHeight=toHeight;
        this.toWidth = toWidth;
        this.fromHeight=fromHeight;
        this.fromWidth = fromWidth;
        this.view=view;
    }  
       
    @Override  
    protected void applyTransformation(float interpolatedTime,  
            Transformation t){  
        // Both sizes use the same linear step: height from 0 to 200 at interpolatedTime 0.5 is
        // 100. The int casts below drop any fraction, so a value of 99.9 becomes 99.
        float height= fromHeight+(toHeight-fromHeight)*interpolatedTime;
        float width = fromWidth + (toWidth - fromWidth) * interpolatedTime;
        ViewGroup.LayoutParams  para=view.getLayoutParams();  
           
        para.height=(int)height;//每次执行动画时的高度 
        para.width=(int)width;
          
        view.setLayoutParams(para);
        super.applyTransformation(interpolatedTime, t);
    }  
}
