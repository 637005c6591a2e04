/*
 * Animates a view's layout width from one value to another by rewriting its LayoutParams on each
 * frame. The super constructor gets the two widths as x scale factors with y fixed at 1, but no
 * scale matrix is applied, because super.applyTransformation is never called.
 */
package com.oblarel.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public class CustomScaleAnimation extends ScaleAnimation{ 
  
    private float fromScale ;
      
    private float toScale  ;
      
    private View  view ;
      
    public CustomScaleAnimation(View view,float fromScale, float toScale){ 
        super(fromScale,toScale,1.0f,1.0f);
          
        this.fromScale=fromScale;
          
        this.toScale=toScale;
          
        this.view=view;
    }  
       
    @Override  
    protected void applyTransformation(float interpolatedTime,  
            Transformation t){  
           
        // Linear interpolation between the widths: from 100 to 300 at interpolatedTime 0.25 gives
        // 150, which the int cast below truncates.
        float width= fromScale+(toScale-fromScale)*interpolatedTime;  
           
        ViewGroup.LayoutParams  para=view.getLayoutParams();  
           
        para.width=(int)width;//每次执行动画时的宽度  
          
        view.setLayoutParams(para);        
    }  
}
