package utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welverex.haoniu.app_dj.R;

/**
 * Tip toasts: the text, with its icon beside it where one is given.
 */
public class Toasts {

    /**
     * iconRes is an icon for the tip or 0 for none: a plain text toast.
     */
    public static void showTips(Context context, int iconRes, String text) {
        if (iconRes == 0) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_tips, null);
        ((ImageView) view.findViewById(R.id.ivTips)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.tvTips)).setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
