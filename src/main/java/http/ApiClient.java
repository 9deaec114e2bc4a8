/*
 * Posts a form to an address on a pool of background threads, unwraps the JSON envelope of the
 * reply and answers a ResultListener through a main-thread Handler. requestNetHandle may show a
 * progress dialog, then on a worker calls post, which writes a url-encoded body via formBody or a
 * multipart one via writeMultipart and reads the reply with readAll; dataText turns data into
 * text. Any exception on that path becomes a NET_ERROR failure. The dialog is built on the calling
 * thread, so a call with loading text belongs on the main thread.
 */
package http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts a form to the back-end on a background thread and answers on the main thread.
 * The answer is the envelope {"code":1,"data":...} or {"code":0,"msg":"..."}.
 */
public class ApiClient {

    /**
     * The one text for every connection, HTTP, reading or parsing failure, so a listener cannot
     * tell those causes apart.
     */
    private static final String NET_ERROR = "网络连接失败";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a thread whenever all are busy and reuses idle ones, so requests never
     * queue; daemon threads never hold up JVM exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ApiClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * A non-empty loadingText shows a progress dialog with that text while the request runs.
     * A java.io.File value in params makes the body multipart/form-data.
     */
    public static void requestNetHandle(Context context, final String url, String loadingText,
                                        final Map<String, Object> params, final ResultListener listener) {
        // Null when no dialog was shown; dismissLoading accepts that.
        final ProgressDialog dialog = showLoading(context, loadingText);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                String result;
                try {
                    String body = post(url, params);
                    JSONObject envelope = JSON.parseObject(body, Feature.OrderedField);
                    // A null parse result takes the same NET_ERROR path as a transport failure.
                    if (envelope == null) {
                        throw new IOException("empty response");
                    }
                    // A missing code reads as 0, and anything but 1 fails: {"code":2,"msg":"x"}
                    // reaches onFailure("x").
                    if (envelope.getIntValue("code") == 1) {
                        ok = true;
                        result = dataText(envelope.get("data"));
                    } else {
                        ok = false;
                        String msg = envelope.getString("msg");
                        result = msg == null ? "" : msg;
                    }
                } catch (Exception e) {
                    ok = false;
                    result = NET_ERROR;
                }
                final boolean success = ok;
                final String answer = result;
                // The dialog is closed even when listener is null.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading(dialog);
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onSuccess(answer);
                        } else {
                            listener.onFailure(answer);
                        }
                    }
                });
            }
        });
    }

    /**
     * A string is passed as is, an object or array as its JSON text, null as "".
     */
    private static String dataText(Object data) {
        // Traced: the string abc gives abc, {"a":1} gives {"a":1}, the number 5 gives 5, null
        // gives "".
        if (data == null) {
            return "";
        }
        if (data instanceof String) {
            return (String) data;
        }
        if (data instanceof JSONObject || data instanceof JSONArray || data instanceof Map
                || data instanceof java.util.Collection) {
            return JSON.toJSONString(data);
        }
        return String.valueOf(data);
    }

    /**
     * Returns the reply text whatever the status; from 400 up it reads the error stream, so an
     * error body still reaches the parser.
     */
    private static String post(String address, Map<String, Object> params) throws IOException {
        // One File anywhere switches the whole body to multipart, with every other value sent as a
        // text part.
        boolean multipart = false;
        if (params != null) {
            for (Object value : params.values()) {
                if (value instanceof File) {
                    multipart = true;
                    break;
                }
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if (multipart) {
                String boundary = "----ApiClient" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                writeMultipart(out, boundary, params);
                out.flush();
                // Closing the stream ends the request body before the response code is asked for.
                out.close();
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Encoded to bytes first so fixed-length mode gets the exact Content-Length;
                // URLEncoder leaves only ASCII, so a=é goes out as a=%C3%A9, 8 bytes.
                byte[] body = formBody(params).getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            }
            int status = conn.getResponseCode();
            // getErrorStream is null when the server sent no body, which becomes an IOException
            // naming the status.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            return readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Pairs follow map iteration order; a null or empty map gives "". Traced: {a="x y", b=null},
     * iterated in that order, gives a=x+y&b=null.
     */
    private static String formBody(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Each entry is one part: a --boundary line, headers, a blank line, the content, CRLF; a
     * closing --boundary-- ends the body. For {k="v"} with boundary B: --B, the name="k"
     * disposition, the text/plain type, blank line, v, then --B--.
     */
    private static void writeMultipart(DataOutputStream out, String boundary, Map<String, Object> params)
            throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (value instanceof File) {
                File file = (File) value;
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                out.write(("Content-Type: " + contentType(file.getName()) + "\r\n\r\n").getBytes("UTF-8"));
                // A missing file throws FileNotFoundException, which requestNetHandle turns into
                // NET_ERROR.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes("UTF-8"));
                out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes("UTF-8"));
                out.write(String.valueOf(value).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * Matches the extension ignoring case: photo.JPG gives image/jpeg, anything unlisted
     * application/octet-stream.
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    /**
     * Decoding once at the end keeps a multi-byte character split across two 4 KB reads whole.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * No dialog without text, without an Activity, or for a finishing or destroyed activity, since
     * a dialog needs a live activity window.
     */
    private static ProgressDialog showLoading(Context context, String text) {
        if (text == null || text.length() == 0 || !(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        // Back and outside touches cannot close it; only the reply's main-thread task does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static void dismissLoading(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The dialog's context may wrap the activity in ContextWrapper layers, peeled here; a
        // destroyed activity's window is gone, so dismissal is skipped.
        Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached.
        }
    }
}
