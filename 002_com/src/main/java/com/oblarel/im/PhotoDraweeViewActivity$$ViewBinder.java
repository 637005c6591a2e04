/*
 * Looks up the three views that PhotoDraweeViewActivity marks with @Bind in the inflated layout,
 * casts each to its field type and stores it on the activity, and clears the same fields again on
 * unbind.
 */
package com.oblarel.im;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;

public class PhotoDraweeViewActivity$$ViewBinder<T extends com.oblarel.im.PhotoDraweeViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the id is not in the view
        // tree, so binding only succeeds once the layout holding all three ids has been set.
        view = finder.findRequiredView(source, R.id.loadAnimationView, "field \'loadAnimationView\'");
        target.loadAnimationView = (LoadAnimationView) finder.castView(view, R.id.loadAnimationView, "field \'loadAnimationView\'");
        view = finder.findRequiredView(source, R.id.iv_back, "field \'iv_back\'");
        target.iv_back = (ImageView) finder.castView(view, R.id.iv_back, "field \'iv_back\'");
        view = finder.findRequiredView(source, R.id.photo_drawee_view, "field \'photoDraweeView\'");
        target.photoDraweeView = (PhotoDraweeView) finder.castView(view, R.id.photo_drawee_view, "field \'photoDraweeView\'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to its views; code that reads them
        // after unbind sees null.
        target.loadAnimationView = null;
        target.iv_back = null;
        target.photoDraweeView = null;
    }
}
