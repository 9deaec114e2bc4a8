/*
 * Builds a title-less dialog in code: a white card with rounded corners holding a centred message,
 * a one-pixel rule, and a row with the two buttons at equal widths and a one-pixel divider between
 * them. Every size is a dp amount times the screen density, truncated to whole pixels. Both
 * buttons come from one helper, so they share text size, colour, padding and clickability.
 */
package iosdialog.dialogsamples.extra;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons, tv_cancel and tv_exit. The views exist from construction, so they
 * can be filled before or after show(); the caller sets the texts and the click listeners.
 */
public class CustomBaseDialog extends Dialog {

    /**
     * Public so callers set the message text directly; it starts empty.
     */
    public TextView tv_content;
    public TextView tv_cancel;
    public TextView tv_exit;

    public CustomBaseDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform refuses window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // This is the 15dp base padding. At density 2 it is 30px, so the message gets 30px at its
        // sides and 60px above and below.
        int pad = (int) (15 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(5 * density);
        root.setBackground(bg);
        // Keeps the card at least 270dp wide even when the message is short.
        root.setMinimumWidth((int) (270 * density));

        tv_content = new TextView(context);
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_content.setTextColor(Color.parseColor("#333333"));
        tv_content.setGravity(Gravity.CENTER);
        tv_content.setPadding(pad, pad * 2, pad, pad * 2);
        root.addView(tv_content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        tv_cancel = button(context, pad);
        tv_exit = button(context, pad);
        // Width 0 with weight 1 on both buttons splits the row's leftover space evenly, so the
        // buttons stay equal whatever their text.
        buttons.addView(tv_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(tv_exit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // A transparent window background lets the card's rounded corners show instead of the
        // default dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * No listener is set here; setClickable only makes the view respond to touch. The vertical
     * padding uses integer division, so a pad of 30 gives 22px.
     */
    private static TextView button(Context context, int pad) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#007AFF"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
        tv.setClickable(true);
        return tv;
    }
}
