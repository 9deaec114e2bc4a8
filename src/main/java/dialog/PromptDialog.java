package dialog;

import android.content.Context;
import android.widget.TextView;

import iosdialog.dialogsamples.extra.CustomBaseDialog;

/**
 * Asks whether to cancel the order. tvLeft ("确定") and tvRight ("取消") carry no listeners;
 * the caller attaches them.
 */
public class PromptDialog extends CustomBaseDialog {

    public TextView tvLeft;
    public TextView tvRight;

    public PromptDialog(Context context) {
        super(context);
        tv_content.setText("确定要取消订单么?");
        tvLeft = tv_cancel;
        tvLeft.setText("确定");
        tvRight = tv_exit;
        tvRight.setText("取消");
    }
}
