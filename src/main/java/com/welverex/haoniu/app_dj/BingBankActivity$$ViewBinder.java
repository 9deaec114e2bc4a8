/*
 * Connects BingBankActivity's bound fields and click method to its layout. bind looks up each
 * required view by id in source, casts it into the matching target field, and attaches click
 * listeners to tvCodeBB, ll_back and tvBingBankBB that all forward to target.onClick. unbind
 * clears only the four view fields.
 */
package com.welverex.haoniu.app_dj;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class BingBankActivity$$ViewBinder<T extends com.welverex.haoniu.app_dj.BingBankActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.edBankCarBB, "field 'edBankCarBB'");
    target.edBankCarBB = finder.castView(view, R.id.edBankCarBB, "field 'edBankCarBB'");
    view = finder.findRequiredView(source, R.id.edCodeBB, "field 'edCodeBB'");
    target.edCodeBB = finder.castView(view, R.id.edCodeBB, "field 'edCodeBB'");
    // If an id is absent from the layout, findRequiredView fails, and the quoted description names
    // the field or method in the error.
    view = finder.findRequiredView(source, R.id.tvCodeBB, "field 'tvCodeBB' and method 'onClick'");
    target.tvCodeBB = finder.castView(view, R.id.tvCodeBB, "field 'tvCodeBB'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap reaches onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    ((View) finder.findRequiredView(source, R.id.ll_back, "method 'onClick'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    ((View) finder.findRequiredView(source, R.id.tvBingBankBB, "method 'onClick'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are nulled; the click listeners set in bind stay on the views.
    target.tvTitle = null;
    target.edBankCarBB = null;
    target.edCodeBB = null;
    target.tvCodeBB = null;
  }
}
