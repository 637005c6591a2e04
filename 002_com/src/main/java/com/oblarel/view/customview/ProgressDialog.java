/*
 * Wraps a LoadAnimationView as a loading indicator; show and dismiss act only when its isShown
 * state says the view is hidden or visible.
 */
package com.oblarel.view.customview;

import android.content.Context;

public class ProgressDialog {
    private LoadAnimationView animationView;
    public ProgressDialog(Context context){
        animationView = new LoadAnimationView(context);
    }

    public void show(){
        if(!isShowing()){
            animationView.show();
        }
    }

    public boolean isShowing(){
       return animationView.isShown();
    }

    public void dismiss(){
        if(isShowing()){
            animationView.dismiss();
        }
    }
}
