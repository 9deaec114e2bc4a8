/*
 * Binds the eight annotated TextView fields of a PayActivity to the views with matching ids, and
 * clears them again. bind runs each id through the finder, which fails when a required view is
 * absent, then casts the view into the field. unbind nulls the same fields so the activity no
 * longer holds its views. Both lists must stay in step with the @Bind fields declared in
 * PayActivity.
 */
package com.welverex.haoniu.app_dj;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PayActivity$$ViewBinder<T extends PayActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each pair looks up one required view in source and then casts it to the field's type;
        // the description string names the field in any error the finder reports.
        view = finder.findRequiredView(source, R.id.tvPrice, "field 'tvPrice'");
        target.tvPrice = finder.castView(view, R.id.tvPrice, "field 'tvPrice'");
        view = finder.findRequiredView(source, R.id.tvStartTimeP, "field 'tvStartTimeP'");
        target.tvStartTimeP = finder.castView(view, R.id.tvStartTimeP, "field 'tvStartTimeP'");
        view = finder.findRequiredView(source, R.id.tvQiBu, "field 'tvQiBu'");
        target.tvQiBu = finder.castView(view, R.id.tvQiBu, "field 'tvQiBu'");
        view = finder.findRequiredView(source, R.id.tvWaitFeeP, "field 'tvWaitFeeP'");
        target.tvWaitFeeP = finder.castView(view, R.id.tvWaitFeeP, "field 'tvWaitFeeP'");
        view = finder.findRequiredView(source, R.id.tvDriverFeeP, "field 'tvDriverFeeP'");
        target.tvDriverFeeP = finder.castView(view, R.id.tvDriverFeeP, "field 'tvDriverFeeP'");
        view = finder.findRequiredView(source, R.id.tvExtraP, "field 'tvExtraP'");
        target.tvExtraP = finder.castView(view, R.id.tvExtraP, "field 'tvExtraP'");
        view = finder.findRequiredView(source, R.id.tvDrivingT, "field 'tvDrivingT'");
        target.tvDrivingT = finder.castView(view, R.id.tvDrivingT, "field 'tvDrivingT'");
        view = finder.findRequiredView(source, R.id.tvDriverNumT, "field 'tvDriverNumT'");
        target.tvDriverNumT = finder.castView(view, R.id.tvDriverNumT, "field 'tvDriverNumT'");
    }

    @Override public void unbind(T target) {
        // Clears exactly the fields bind assigned, in the same order.
        target.tvPrice = null;
        target.tvStartTimeP = null;
        target.tvQiBu = null;
        target.tvWaitFeeP = null;
        target.tvDriverFeeP = null;
        target.tvExtraP = null;
        target.tvDrivingT = null;
        target.tvDriverNumT = null;
    }
}
