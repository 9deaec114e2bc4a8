package http;

/**
 * Answer of ApiClient.requestNetHandle, always delivered on the main thread.
 */
public interface ResultListener {

    /**
     * data of the envelope: the string itself, the JSON text of an object or array, or "".
     */
    void onSuccess(String json);

    /**
     * msg of the envelope, or "网络连接失败" when the request itself failed.
     */
    void onFailure(String msg);
}
