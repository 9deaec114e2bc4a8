/*
 * Builds a bottom sheet in code: a rounded white card holding a title, a divider and a ListView of
 * the items, and under it a separate rounded cancel button. The window is made transparent, pinned
 * to the bottom and stretched to the screen width, so only the rounded pieces and their padding
 * show. Cancel always dismisses; an item click either goes to the listener from
 * setOnOperItemClickL, which must call dismiss itself if the sheet should close, or, with none
 * set, closes the sheet.
 */
package iosdialog.dialog.widget;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import iosdialog.dialog.listener.OnOperItemClickL;

/**
 * An iOS-style action sheet at the bottom of the screen: an optional title, the items as a list
 * and a separate cancel button. Item clicks go to the OnOperItemClickL; without one an item click
 * just closes the sheet.
 */
public class ActionSheetDialog extends Dialog {

    /**
     * Kept as fields so isTitleShow can hide both after construction.
     */
    private final TextView tvTitle;
    private final View titleLine;
    /**
     * Read at click time, so a listener set after show still applies.
     */
    private OnOperItemClickL onOperItemClickL;

    /**
     * animateView is the view the original sheet animated along with itself; it is not used here.
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        // Feature requests must come before setContentView, which is called at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp times density, truncated: 10 dp at density 2.75 gives 27 px.
        int pad = (int) (10 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(rounded(Color.WHITE, 5 * density));

        tvTitle = new TextView(context);
        tvTitle.setText("提示");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvTitle.setTextColor(Color.parseColor("#8F8F8F"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(pad, pad, pad, pad);
        sheet.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLine = new View(context);
        titleLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Divider lines are 1 px, not 1 dp.
        sheet.addView(titleLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // 48 dp is each item's minimum height and the cancel button's fixed height.
        final int itemHeight = (int) (48 * density);
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(Color.parseColor("#DDDDDD")));
        listView.setDividerHeight(1);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are plain TextViews built here; super.getView is not called, so the layout
                // resource is never inflated and a recycled convertView is always one of these.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                tv.setText(getItem(position));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tv.setTextColor(Color.parseColor("#007AFF"));
                tv.setGravity(Gravity.CENTER);
                tv.setMinHeight(itemHeight);
                return tv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the ListView as parent and the item's index in items as
                // position.
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                } else {
                    dismiss();
                }
            }
        });
        sheet.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(sheet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancel.setTextColor(Color.parseColor("#007AFF"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackground(rounded(Color.WHITE, 5 * density));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // The top margin separates the cancel button from the card.
        cancelParams.topMargin = pad;
        root.addView(cancel, cancelParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the rounded corners and the padding around them
            // show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static GradientDrawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Returns this so it chains after the constructor.
     */
    public ActionSheetDialog isTitleShow(boolean show) {
        tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        titleLine.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Passing null restores closing on item click.
     */
    public void setOnOperItemClickL(OnOperItemClickL listener) {
        onOperItemClickL = listener;
    }
}
