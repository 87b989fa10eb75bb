/*
 * Sends asynchronous form POSTs through one shared OkHttpClient and delivers every result on the
 * main thread. postFormRequest builds the form from the caller's map plus deviceid, resolves the
 * address through resolveUrl, then enqueues the call. Outcomes from OkHttp's callback thread go
 * through deliverSuccess or deliverFailure, which both post to mMainHandler. Non-2xx responses,
 * body read errors and invalid addresses all arrive as requestFailure. An exception thrown inside
 * requestSuccess is caught and logged rather than reaching the caller.
 */
package com.lz.localgamebkzs.utils.HTTPUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lz.localgamebkzs.App;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：表单 POST（OkHttp 异步），每个请求都带上 deviceid，结果回到主线程。
 * <p>
 * 设置：Java 系统属性 lz.server（例如 http://127.0.0.1:8765）存在时，所有请求的
 * scheme、host、port 换成它的，路径与参数保持不变；不设置时按原地址请求。
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * 服务器地址重定向的系统属性名
     */
    public static final String PROPERTY_SERVER = "lz.server";

    private static volatile HttpUtil instance;

    /**
     * One client serves every request, with 15-second connect, read and write timeouts.
     */
    private final OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
     * request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface DataCallBack {
        /**
         * Allowed to throw; deliverSuccess catches and logs anything thrown.
         */
        void requestSuccess(String result) throws Exception;

        /**
         * request is null when the address could not be parsed, because no Request was ever built.
         */
        void requestFailure(Request request, IOException e);
    }

    private HttpUtil() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 按 lz.server 改写地址；没有设置（或设置的值不是合法地址）时原样返回。
     * 地址本身不合法时返回 null。
     */
    public static HttpUrl resolveUrl(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        String server = System.getProperty(PROPERTY_SERVER);
        if (TextUtils.isEmpty(server)) {
            return httpUrl;
        }
        // The property value is trimmed first. A value that still fails to parse is logged and
        // ignored, and the original address is used.
        HttpUrl serverUrl = HttpUrl.parse(server.trim());
        if (serverUrl == null) {
            Log.e(TAG, "lz.server 不是合法地址: " + server);
            return httpUrl;
        }
        // serverUrl.port() gives the scheme's default port when the property names none. For
        // example, an https server given without a port sends requests to 443 on that host, while
        // keeping the original path and query.
        return httpUrl.newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build();
    }

    /**
     * @param context  用于取设备id，可为 null（此时用 App）
     * @param url      请求地址
     * @param params   表单参数，可为 null
     * @param tag      请求标记，可为空
     * @param callBack 结果回调（主线程），可为 null
     */
    public void postFormRequest(Context context, String url, Map<String, String> params, String tag, final DataCallBack callBack) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys are skipped and null values are sent as empty strings.
                if (entry.getKey() == null) {
                    continue;
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                formBuilder.add(entry.getKey(), value);
            }
        }
        Context ctx = context != null ? context : App.getInstance();
        // deviceid is added after the caller's fields. A caller who also passes deviceid produces
        // two fields with that name, since FormBody keeps duplicates.
        formBuilder.add("deviceid", SharedPreferencesUtil.getInstance(ctx).getDeviceId());

        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            // 地址不合法：直接按失败回调
            final IOException e = new IOException("无效的请求地址: " + url);
            Log.e(TAG, e.getMessage());
            // Posted rather than called directly, so an invalid address fails asynchronously on
            // the main thread like any other failure.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.requestFailure(null, e);
                    }
                }
            });
            return;
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(httpUrl)
                .post(formBuilder.build());
        // A null or empty tag leaves the request untagged.
        if (!TextUtils.isEmpty(tag)) {
            requestBuilder.tag(tag);
        }
        final Request request = requestBuilder.build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(request, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // Any code outside 200-299 becomes a failure whose message holds the code and
                    // URL, for example "HTTP 500" followed by the address.
                    if (!response.isSuccessful()) {
                        deliverFailure(request, new IOException("HTTP " + response.code() + " " + request.url()), callBack);
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    // A missing body is delivered as an empty string.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverFailure(request, e, callBack);
                    return;
                } finally {
                    // The finally block closes the response on every path, including the early
                    // return for a failed status.
                    response.close();
                }
                // Runs after the response is closed; that is safe because the body has already
                // been read into a string.
                deliverSuccess(body, callBack);
            }
        });
    }

    private void deliverSuccess(final String result, final DataCallBack callBack) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                try {
                    callBack.requestSuccess(result);
                } catch (Exception e) {
                    Log.e(TAG, "requestSuccess 处理出错: " + result, e);
                }
            }
        });
    }

    private void deliverFailure(final Request request, final IOException e, final DataCallBack callBack) {
        // Logged on the calling thread, which is OkHttp's for network failures and the main thread
        // for none of these paths; only delivery is posted.
        Log.e(TAG, "请求失败: " + request.url() + " " + e);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.requestFailure(request, e);
                }
            }
        });
    }
}
