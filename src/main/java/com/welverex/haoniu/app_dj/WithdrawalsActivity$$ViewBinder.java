/*
 * Connects WithdrawalsActivity's annotated view fields to views found in the source, and routes
 * four clickable views to the activity's single onClick(View) handler. bind must run before any of
 * those fields is read. unbind clears the seven field references. Each lookup is required, so a
 * layout without one of these ids fails during bind instead of leaving a null field. Clicks pass
 * through DebouncingOnClickListener, which collapses a rapid repeat click into one.
 */
package com.welverex.haoniu.app_dj;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WithdrawalsActivity$$ViewBinder<T extends WithdrawalsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvMoneyWD, "field 'tvMoneyWD'");
    target.tvMoneyWD = finder.castView(view, R.id.tvMoneyWD, "field 'tvMoneyWD'");
    view = finder.findRequiredView(source, R.id.tvBankWD, "field 'tvBankWD'");
    target.tvBankWD = finder.castView(view, R.id.tvBankWD, "field 'tvBankWD'");
    view = finder.findRequiredView(source, R.id.edMoneyWD, "field 'edMoneyWD'");
    target.edMoneyWD = finder.castView(view, R.id.edMoneyWD, "field 'edMoneyWD'");
    view = finder.findRequiredView(source, R.id.edCodeWD, "field 'edCodeWD'");
    target.edCodeWD = finder.castView(view, R.id.edCodeWD, "field 'edCodeWD'");
    // tvCodeW is both kept as a field and wired for clicks, so the activity can toggle its
    // clickability on the same view that fires onClick.
    view = finder.findRequiredView(source, R.id.tvCodeW, "field 'tvCodeW' and method 'onClick'");
    target.tvCodeW = finder.castView(view, R.id.tvCodeW, "field 'tvCodeW'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit'");
    target.tvSubmit = finder.castView(view, R.id.tv_submit, "field 'tvSubmit'");
    // ll_back, tvWithDrawals and ll_right get a listener but no field, so nothing needs clearing
    // for them in unbind.
    view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvWithDrawals, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_right, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are nulled here; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvMoneyWD = null;
    target.tvBankWD = null;
    target.edMoneyWD = null;
    target.edCodeWD = null;
    target.tvCodeW = null;
    target.tvSubmit = null;
  }
}
