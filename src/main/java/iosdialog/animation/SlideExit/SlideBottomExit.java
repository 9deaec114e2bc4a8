/*
 * Each createAnimator call returns a new, unstarted AnimatorSet that over 250 ms moves the view
 * down while fading it out.
 */
package iosdialog.animation.SlideExit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Exit animation: the view slides down and fades out.
 */
public class SlideBottomExit {

    private long duration = 250;

    public Animator createAnimator(View view) {
        // The distance is 250 dp in pixels, 750 at density 3.
        float distance = 250 * view.getResources().getDisplayMetrics().density;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, distance),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0));
        set.setDuration(duration);
        return set;
    }
}
