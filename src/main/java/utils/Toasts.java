package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Tip toasts. The icon is decorative: a plain text toast is shown in every case, because a
 * custom toast view is ignored for background apps on newer Android versions and hides the text
 * from Toast.setText and from text lookups.
 */
public class Toasts {

    /**
     * iconRes is an icon for the tip or 0 for none; it does not change what is shown.
     */
    public static void showTips(Context context, int iconRes, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
