/*
 * Collects the back-end addresses, each built by concatenating a path onto HOST, and a version
 * check that calls one of them. checkVersion sends the app's version name through ApiClient to
 * request_version; its success callback, already on the main thread, compares the returned name
 * with the installed one and either shows an update dialog or sends the caller's Handler the
 * upToDate message.
 */
package http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.AppContext;

/**
 * The back-end's addresses. HOST is the one setting that says where the server runs.
 */
public class AppConfig {

    public static final String HOST = "http://127.0.0.1:18089/";
    /**
     * HOST ends with a slash and API adds api/, so every endpoint below is HOST plus api/ plus its
     * name; request_login, for instance, is HOST + "api/login".
     */
    public static final String API = HOST + "api/";

    /**
     * These three sit directly under HOST, not under API.
     */
    public static final String picUrl = HOST + "upload/";
    public static final String request_UserRule = HOST + "page/agreement";
    public static final String request_chargRule = HOST + "page/chargRule";

    public static final String request_version = API + "version";
    public static final String request_logCode = API + "logCode";
    public static final String request_login = API + "login";
    public static final String request_device = API + "device";
    public static final String request_findUserDetail = API + "findUserDetail";
    public static final String modify_userHead = API + "modifyUserHead";
    public static final String modify_userphone = API + "modifyUserPhone";
    public static final String modify_userName = API + "modifyUserName";
    public static final String request_nearDriver = API + "nearDriver";
    public static final String request_countDriveMoney = API + "countDriveMoney";
    public static final String request_countHelpDriveMoney = API + "countHelpDriveMoney";
    public static final String request_addOrder = API + "addOrder";
    public static final String request_otherAddOrder = API + "otherAddOrder";
    public static final String request_findOrder = API + "findOrder";
    public static final String request_RunningOrder = API + "runningOrder";
    public static final String request_userCancleOrder = API + "userCancleOrder";
    public static final String request_userFindOrder = API + "userFindOrder";
    public static final String request_userDelOrder = API + "userDelOrder";
    public static final String request_orderComment = API + "orderComment";
    public static final String request_payOnLine = API + "payOnLine";
    public static final String request_applyInvoice = API + "applyInvoice";
    public static final String request_applyInvoiceList = API + "applyInvoiceList";
    public static final String request_findUserMoney = API + "findUserMoney";
    public static final String request_bindBankCard = API + "bindBankCard";
    public static final String request_driverWithdrawMoney = API + "driverWithdrawMoney";
    public static final String request_findMsg = API + "findMsg";

    /**
     * Asks the back-end for the latest version. A newer one shows a dialog that opens its
     * download address; otherwise handler gets the message upToDate. showLoading 1 shows
     * "检查更新..." while it runs.
     */
    public static void checkVersion(final Context context, final Handler handler, int showLoading, final int upToDate) {
        Map<String, Object> params = new HashMap<>();
        // The only parameter is the installed version name.
        params.put("versionName", AppContext.getInstance().getVersionName());
        // Any showLoading other than 1 passes "", so ApiClient shows no dialog; its dialog also
        // needs an Activity context.
        ApiClient.requestNetHandle(context, request_version, showLoading == 1 ? "检查更新..." : "", params, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    // json is the envelope's data as text; a missing versionName makes getString
                    // throw, which is caught below, while url and content fall back to "" through
                    // optString.
                    JSONObject object = new JSONObject(json);
                    final String versionName = object.getString("versionName");
                    final String url = object.optString("url");
                    // Ordering is String.compareTo of the two names: "2.0" against "1.5" is
                    // positive, so the dialog appears; equal names give 0 and the handler message.
                    if (versionName.compareTo(AppContext.getInstance().getVersionName()) > 0) {
                        // The negative button has no listener, so it only closes the dialog.
                        new AlertDialog.Builder(context).setTitle("发现新版本:" + versionName)
                                .setMessage(object.optString("content"))
                                .setNegativeButton("以后再说", null)
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hands the returned url to whatever app handles
                                        // ACTION_VIEW for it.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }
                                })
                                .show();
                    } else {
                        handler.sendEmptyMessage(upToDate);
                    }
                } catch (JSONException e) {
                    // Malformed data is answered the same way as an up-to-date version.
                    handler.sendEmptyMessage(upToDate);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
