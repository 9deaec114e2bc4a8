/*
 * Adds nothing to LinearLayout; both constructors only pass their arguments on.
 */
package self.androidbase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout usable from layout XML.
 */
public class SelfLinearLayout extends LinearLayout {

    public SelfLinearLayout(Context context) {
        super(context);
    }

    /**
     * The (Context, AttributeSet) form is the one that XML inflation calls.
     */
    public SelfLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
