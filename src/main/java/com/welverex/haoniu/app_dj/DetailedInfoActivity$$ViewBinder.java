/*
 * Connects the views of the DetailedInfoActivity layout to that activity's fields, and later
 * releases them. bind looks up each view by its id through the finder and casts it into the
 * matching field. For ll_back and tvPayServiceDI it also attaches a debouncing listener that
 * forwards to the activity's onClick. unbind nulls the same fourteen fields, so the activity holds
 * no view references afterwards.
 */
package com.welverex.haoniu.app_dj;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import self.androidbase.views.SelfLinearLayout;

/**
 * The type bound T may be DetailedInfoActivity or any subclass, since every field it writes is
 * declared there.
 */
public class DetailedInfoActivity$$ViewBinder<T extends com.welverex.haoniu.app_dj.DetailedInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description text when the id is absent from the layout. The
    // wording records that this view feeds both a field and the click method.
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onClick'");
    // castView checks that the found view fits the field's declared type, here SelfLinearLayout.
    target.llBack = finder.castView(view, R.id.ll_back, "field 'llBack'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still
    // pending. This keeps a double tap from closing the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both click views send the same onClick, which tells them apart by view id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ll_top, "field 'llTop'");
    target.llTop = finder.castView(view, R.id.ll_top, "field 'llTop'");
    view = finder.findRequiredView(source, R.id.tvPriceDI, "field 'tvPriceDI'");
    target.tvPriceDI = finder.castView(view, R.id.tvPriceDI, "field 'tvPriceDI'");
    view = finder.findRequiredView(source, R.id.tvDetialDI, "field 'tvDetialDI'");
    target.tvDetialDI = finder.castView(view, R.id.tvDetialDI, "field 'tvDetialDI'");
    view = finder.findRequiredView(source, R.id.tvPayType, "field 'tvPayType'");
    target.tvPayType = finder.castView(view, R.id.tvPayType, "field 'tvPayType'");
    view = finder.findRequiredView(source, R.id.tvPayPriceDI, "field 'tvPayPriceDI'");
    target.tvPayPriceDI = finder.castView(view, R.id.tvPayPriceDI, "field 'tvPayPriceDI'");
    // This is the second view that is wired for clicks. Tapping it opens the page with the billing
    // rule.
    view = finder.findRequiredView(source, R.id.tvPayServiceDI, "field 'tvPayServiceDI' and method 'onClick'");
    target.tvPayServiceDI = finder.castView(view, R.id.tvPayServiceDI, "field 'tvPayServiceDI'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Binds the layout's root container, so the activity holds a reference to its root view.
    view = finder.findRequiredView(source, R.id.activity_detailed_info, "field 'activityDetailedInfo'");
    target.activityDetailedInfo = finder.castView(view, R.id.activity_detailed_info, "field 'activityDetailedInfo'");
    view = finder.findRequiredView(source, R.id.tvQiBuDI, "field 'tvQiBuDI'");
    target.tvQiBuDI = finder.castView(view, R.id.tvQiBuDI, "field 'tvQiBuDI'");
    view = finder.findRequiredView(source, R.id.tvWaitFeeDI, "field 'tvWaitFeeDI'");
    target.tvWaitFeeDI = finder.castView(view, R.id.tvWaitFeeDI, "field 'tvWaitFeeDI'");
    view = finder.findRequiredView(source, R.id.tvDriverFeeDI, "field 'tvDriverFeeDI'");
    target.tvDriverFeeDI = finder.castView(view, R.id.tvDriverFeeDI, "field 'tvDriverFeeDI'");
    view = finder.findRequiredView(source, R.id.tvExtraDI, "field 'tvExtraDI'");
    target.tvExtraDI = finder.castView(view, R.id.tvExtraDI, "field 'tvExtraDI'");
    view = finder.findRequiredView(source, R.id.tvDriverDesDI, "field 'tvDriverDesDI'");
    target.tvDriverDesDI = finder.castView(view, R.id.tvDriverDesDI, "field 'tvDriverDesDI'");
  }

  @Override
  public void unbind(T target) {
    target.llBack = null;
    target.tvTitle = null;
    target.llTop = null;
    target.tvPriceDI = null;
    target.tvDetialDI = null;
    target.tvPayType = null;
    target.tvPayPriceDI = null;
    target.tvPayServiceDI = null;
    target.activityDetailedInfo = null;
    target.tvQiBuDI = null;
    target.tvWaitFeeDI = null;
    target.tvDriverFeeDI = null;
    target.tvExtraDI = null;
    target.tvDriverDesDI = null;
  }
}
