package iosdialog.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on an item of an action sheet.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
