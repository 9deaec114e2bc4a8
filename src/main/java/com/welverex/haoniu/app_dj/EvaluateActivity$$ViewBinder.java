/*
 * Wires the evaluation screen's views into its target's fields and click handler, and clears them
 * again. bind finds each view by resource id through the Finder, casts it to the field's type and
 * stores it. The two text views that take clicks also get a listener that forwards to
 * target.onClick. unbind nulls the same eight fields, so bind must run before the target uses them
 * and unbind only after it stops.
 */
package com.welverex.haoniu.app_dj;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EvaluateActivity$$ViewBinder<T extends com.welverex.haoniu.app_dj.EvaluateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // When the id is absent from source, findRequiredView reports an error using this description,
    // which names both the field and the click method.
    view = finder.findRequiredView(source, R.id.tvMingXi, "field 'tvMingXi' and method 'onClick'");
    target.tvMingXi = finder.castView(view, R.id.tvMingXi, "field 'tvMingXi'");
    // DebouncingOnClickListener ignores rapid repeated taps before it calls doClick, so one burst
    // of taps opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvFaPiao, "field 'tvFaPiao' and method 'onClick'");
    target.tvFaPiao = finder.castView(view, R.id.tvFaPiao, "field 'tvFaPiao'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.llComSuccess, "field 'llComSuccess'");
    target.llComSuccess = finder.castView(view, R.id.llComSuccess, "field 'llComSuccess'");
    view = finder.findRequiredView(source, R.id.tvPrice, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tvPrice, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.tvDrivingT, "field 'tvDrivingT'");
    target.tvDrivingT = finder.castView(view, R.id.tvDrivingT, "field 'tvDrivingT'");
    view = finder.findRequiredView(source, R.id.tvDriverNumT, "field 'tvDriverNumT'");
    target.tvDriverNumT = finder.castView(view, R.id.tvDriverNumT, "field 'tvDriverNumT'");
    view = finder.findRequiredView(source, R.id.edEvaluateE, "field 'edEvaluateE'");
    target.edEvaluateE = finder.castView(view, R.id.edEvaluateE, "field 'edEvaluateE'");
    view = finder.findRequiredView(source, R.id.tvEvaE, "field 'tvEvaE'");
    target.tvEvaE = finder.castView(view, R.id.tvEvaE, "field 'tvEvaE'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.tvMingXi = null;
    target.tvFaPiao = null;
    target.llComSuccess = null;
    target.tvPrice = null;
    target.tvDrivingT = null;
    target.tvDriverNumT = null;
    target.edEvaluateE = null;
    target.tvEvaE = null;
  }
}
