/*
 * Builds an alert in code and lets chained setters restyle the existing views in place, while show
 * and dismiss can animate the content root. show cancels any running animation, resets the root's
 * position and alpha, sizes the window to widthScale of the screen width and starts showAnim.
 * dismiss, given an exit animation and a live window and host, marks the dialog as dismissing and
 * closes the window only when the animation ends; otherwise it closes at once. show, dismiss,
 * isShowing and cancelRunning share running and dismissing, so a show during a pending exit
 * cancels that exit instead of being closed by it.
 */
package iosdialog.dialog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import iosdialog.animation.SlideExit.SlideBottomExit;
import iosdialog.animation.SlideExit.animation.BounceEnter.BounceTopEnter;
import iosdialog.dialog.listener.OnBtnClickL;

/**
 * An iOS-style alert: optional title, a message and one or two buttons, all built in code.
 * The setters chain. The left (first) button runs the first OnBtnClickL, the right (second)
 * button the second; a button without a listener just closes the dialog.
 */
public class NormalDialog extends Dialog {

    public TextView tv_title;
    public TextView tv_content;
    public TextView tv_btn_left;
    public TextView tv_btn_right;

    private final float density;
    private final LinearLayout root;
    private final View lineHorizontal;
    private final View lineVertical;
    /**
     * Kept so bgColor and cornerRadius change the drawable already set on root.
     */
    private final GradientDrawable background;

    /**
     * Always 1 or 2 after btnNum; btnText uses it as the modulus for nextBtnText.
     */
    private int btnNum = 2;
    /** The button the next single btnText call names. */
    private int nextBtnText;
    /**
     * Share of screen width: on a 1080 px screen 0.88 gives 950 px, the int cast dropping the
     * fraction of 950.4.
     */
    private float widthScale = 0.88f;
    private BounceTopEnter showAnim;
    private SlideBottomExit dismissAnim;
    private Animator running;
    /**
     * True from the start of an exit animation until it ends or is cancelled.
     */
    private boolean dismissing;
    private OnBtnClickL leftListener;
    private OnBtnClickL rightListener;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = context.getResources().getDisplayMetrics().density;
        int pad = dp(15);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(5));
        root.setBackground(background);

        tv_title = new TextView(context);
        tv_title.setText("温馨提示");
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_title.setTextColor(Color.BLACK);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(pad, pad, pad, 0);
        root.addView(tv_title, matchWrap());

        tv_content = new TextView(context);
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_content.setTextColor(Color.parseColor("#383838"));
        tv_content.setGravity(Gravity.CENTER_VERTICAL);
        tv_content.setPadding(pad, pad, pad, pad);
        // Keeps a short message from collapsing the dialog to the button row.
        tv_content.setMinHeight(dp(68));
        root.addView(tv_content, matchWrap());

        lineHorizontal = new View(context);
        lineHorizontal.setBackgroundColor(Color.parseColor("#DCDCDC"));
        root.addView(lineHorizontal, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        tv_btn_left = button(context, "取消");
        tv_btn_right = button(context, "确定");
        lineVertical = new View(context);
        lineVertical.setBackgroundColor(Color.parseColor("#DCDCDC"));
        // Zero width with weight 1 splits the row evenly around the 1 px line; once the right
        // button and line are gone the left one takes the whole row.
        buttons.addView(tv_btn_left, new LinearLayout.LayoutParams(0, dp(45), 1));
        buttons.addView(lineVertical, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(tv_btn_right, new LinearLayout.LayoutParams(0, dp(45), 1));
        root.addView(buttons, matchWrap());

        // A set listener replaces closing, so it must call dismiss itself if the dialog should
        // close.
        tv_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        tv_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Rounds to nearest: dp(15) at density 1.5 is 22.5 + 0.5, giving 23.
     */
    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(Color.parseColor("#007AFF"));
        tv.setGravity(Gravity.CENTER);
        tv.setClickable(true);
        return tv;
    }

    public void setLeftText(String text) {
        tv_btn_left.setText(text);
    }

    public void setRightText(String text) {
        tv_btn_right.setText(text);
    }

    public NormalDialog isTitleShow(boolean show) {
        tv_title.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public NormalDialog bgColor(int color) {
        background.setColor(color);
        return this;
    }

    /**
     * Corner radius in dp.
     */
    public NormalDialog cornerRadius(float radius) {
        background.setCornerRadius(dp(radius));
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        tv_content.setGravity(gravity);
        return this;
    }

    public NormalDialog contentTextColor(int color) {
        tv_content.setTextColor(color);
        return this;
    }

    /**
     * Text size in sp.
     */
    public NormalDialog contentTextSize(float size) {
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public NormalDialog content(String content) {
        tv_content.setText(content);
        return this;
    }

    public NormalDialog dividerColor(int color) {
        lineHorizontal.setBackgroundColor(color);
        lineVertical.setBackgroundColor(color);
        return this;
    }

    /**
     * Sizes in sp, in button order (left, right).
     */
    public NormalDialog btnTextSize(float... sizes) {
        // Extra sizes are ignored; one size changes only the left button.
        for (int i = 0; i < sizes.length && i < 2; i++) {
            buttonAt(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[i]);
        }
        return this;
    }

    /**
     * Colours in button order (left, right).
     */
    public NormalDialog btnTextColor(int... colors) {
        for (int i = 0; i < colors.length && i < 2; i++) {
            buttonAt(i).setTextColor(colors[i]);
        }
        return this;
    }

    /**
     * Background of a button while pressed.
     */
    public NormalDialog btnPressColor(int color) {
        // Each button gets its own StateListDrawable; the empty state set matches every state, so
        // it must follow the pressed entry to let pressed win.
        for (int i = 0; i < 2; i++) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
            states.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            buttonAt(i).setBackground(states);
        }
        return this;
    }

    /**
     * 1 shows only the left button, 2 both.
     */
    public NormalDialog btnNum(int num) {
        // Clamped: 0 or less gives 1, 3 or more gives 2; nextBtnText resets so the next single
        // btnText names the left button.
        btnNum = num < 1 ? 1 : Math.min(num, 2);
        boolean two = btnNum == 2;
        tv_btn_right.setVisibility(two ? View.VISIBLE : View.GONE);
        lineVertical.setVisibility(two ? View.VISIBLE : View.GONE);
        nextBtnText = 0;
        return this;
    }

    /**
     * Several texts name the buttons in order. A single text names the next button: successive
     * calls fill the left button, then the right one, then start over.
     */
    public NormalDialog btnText(String... texts) {
        // Traced with two buttons: btnText("A"), btnText("B"), btnText("C") set left A, right B,
        // then left C. With one button (0 + 1) % 1 is 0, so each single text names the left one.
        if (texts.length == 1) {
            buttonAt(nextBtnText).setText(texts[0]);
            nextBtnText = (nextBtnText + 1) % btnNum;
        } else {
            // Texts past the second are ignored; a second text still sets the right button even
            // while it is hidden.
            for (int i = 0; i < texts.length && i < 2; i++) {
                buttonAt(i).setText(texts[i]);
            }
            nextBtnText = 0;
        }
        return this;
    }

    /**
     * Dialog width as a share of the screen width.
     */
    public NormalDialog widthScale(float scale) {
        // Read only in show, so it takes effect at the next show.
        widthScale = scale;
        return this;
    }

    /**
     * Null turns the enter animation off; dismissAnim works the same for the exit.
     */
    public NormalDialog showAnim(BounceTopEnter anim) {
        showAnim = anim;
        return this;
    }

    public NormalDialog dismissAnim(SlideBottomExit anim) {
        dismissAnim = anim;
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        // No listeners clears both; one sets the left button's and clears the right's.
        leftListener = listeners.length > 0 ? listeners[0] : null;
        rightListener = listeners.length > 1 ? listeners[1] : null;
    }

    private TextView buttonAt(int index) {
        return index == 0 ? tv_btn_left : tv_btn_right;
    }

    @Override
    public void show() {
        // Runs before super.show so an exit still playing is stopped and its end callback finds
        // dismissing false.
        cancelRunning();
        dismissing = false;
        // An exit animation leaves the root moved down and transparent; this reset makes a reshow
        // start in place.
        root.setTranslationY(0);
        root.setAlpha(1);
        super.show();
        Window window = getWindow();
        if (window != null) {
            int screen = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setLayout((int) (screen * widthScale), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (showAnim != null) {
            // A new animator per show, kept in running so dismiss or a later show can cancel it.
            running = showAnim.createAnimator(root);
            running.start();
        }
    }

    /**
     * False from the moment dismiss is called, even while the exit animation still plays.
     */
    @Override
    public boolean isShowing() {
        return super.isShowing() && !dismissing;
    }

    /**
     * Plays the exit animation, if any, and closes the window when it ends.
     */
    @Override
    public void dismiss() {
        // A second dismiss while the exit plays is ignored.
        if (dismissing) {
            return;
        }
        cancelRunning();
        // Closes at once without an exit animation, when the window is not up (super.isShowing
        // skips the dismissing flag) or when the host activity is finishing or destroyed.
        if (dismissAnim == null || !super.isShowing() || hostFinishing()) {
            super.dismiss();
            return;
        }
        dismissing = true;
        running = dismissAnim.createAnimator(root);
        running.addListener(new AnimatorListenerAdapter() {
            // Guards against onAnimationEnd arriving more than once for this animator.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (done) {
                    return;
                }
                done = true;
                // False here means cancelRunning stopped this exit for a new show, so the window
                // stays open.
                if (dismissing) {
                    dismissing = false;
                    running = null;
                    try {
                        // Calls Dialog.dismiss directly; the override would see dismissing false
                        // and start the exit animation again.
                        NormalDialog.super.dismiss();
                    } catch (IllegalArgumentException e) {
                        // The host window is already gone.
                    }
                }
            }
        });
        running.start();
    }

    private void cancelRunning() {
        if (running != null) {
            Animator animator = running;
            // Cleared before cancel, so end callbacks triggered by cancel find no current
            // animator.
            running = null;
            // Ending a pending exit must not close a dialog that is being shown again.
            dismissing = false;
            animator.cancel();
        }
    }

    /**
     * Follows ContextWrapper layers to an Activity; with no Activity found the host counts as not
     * finishing.
     */
    private boolean hostFinishing() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
