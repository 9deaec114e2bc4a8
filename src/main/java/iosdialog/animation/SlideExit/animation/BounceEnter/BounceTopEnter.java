package iosdialog.animation.SlideExit.animation.BounceEnter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Enter animation: the view drops in from above, overshoots a little and settles while fading in.
 */
public class BounceTopEnter {

    private long duration = 500;

    public Animator createAnimator(View view) {
        float distance = 250 * view.getResources().getDisplayMetrics().density;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", -distance, 30, -10, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1));
        set.setDuration(duration);
        return set;
    }
}
