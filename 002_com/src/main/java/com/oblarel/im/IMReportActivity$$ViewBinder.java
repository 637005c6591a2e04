/*
 * Binds the report screen's views to the IMReportActivity fields and wires the report button to
 * reportOnclick. bind looks up each view by id in the source and casts it to the field's type.
 * unbind nulls the same fields so the activity stops holding the views.
 */
package com.oblarel.im;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class IMReportActivity$$ViewBinder<T extends IMReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call fails if the id is not in the layout, and the quoted string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_report, "field 'tv_report' and method 'reportOnclick'");
    target.tv_report = finder.castView(view, R.id.tv_report, "field 'tv_report'");
    // The debouncing listener drops a click that comes right after another, so a quick double tap
    // produces one reportOnclick call and one report.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.reportOnclick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rb_report1, "field 'rb_report1'");
    target.rb_report1 = finder.castView(view, R.id.rb_report1, "field 'rb_report1'");
    view = finder.findRequiredView(source, R.id.rb_report2, "field 'rb_report2'");
    target.rb_report2 = finder.castView(view, R.id.rb_report2, "field 'rb_report2'");
    view = finder.findRequiredView(source, R.id.rb_report3, "field 'rb_report3'");
    target.rb_report3 = finder.castView(view, R.id.rb_report3, "field 'rb_report3'");
    view = finder.findRequiredView(source, R.id.rb_report4, "field 'rb_report4'");
    target.rb_report4 = finder.castView(view, R.id.rb_report4, "field 'rb_report4'");
    view = finder.findRequiredView(source, R.id.rb_report5, "field 'rb_report5'");
    target.rb_report5 = finder.castView(view, R.id.rb_report5, "field 'rb_report5'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // The toolbar field is declared as a plain View, so the found view is stored without a cast.
    target.toolbar = view;
    view = finder.findRequiredView(source, R.id.et_otherreason, "field 'et_otherreason'");
    target.et_otherreason = finder.castView(view, R.id.et_otherreason, "field 'et_otherreason'");
  }

  /**
   * Clears the ten fields that bind set. The click listener stays attached to the tv_report view
   * itself.
   */
  @Override public void unbind(T target) {
    target.iv_back = null;
    target.tv_name = null;
    target.tv_report = null;
    target.rb_report1 = null;
    target.rb_report2 = null;
    target.rb_report3 = null;
    target.rb_report4 = null;
    target.rb_report5 = null;
    target.toolbar = null;
    target.et_otherreason = null;
  }
}
