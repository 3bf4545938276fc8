/*
 * Sends form-encoded POSTs through one OkHttpClient shared by all instances and hands each outcome
 * to a Handler on the context's main looper. post flattens the parameter map into a FormBody and
 * enqueues the call. A 2xx status goes to onSuccess with the URL as action, while any other status
 * goes to onFailure with the body as the exception message.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp {
    private static final OkHttpClient sClient = new OkHttpClient();
    private final Handler mHandler;

    private OkHttp(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public static OkHttp getInstance(Context context) {
        // Each call builds a new instance with its own Handler; only the client is shared.
        return new OkHttp(context);
    }

    public void post(final String url, OkHttpParams params, boolean showLoading, final OKHttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value is sent as an empty field; other values go through String.valueOf.
            body.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        sClient.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body here, on OkHttp's thread, before the result
                // is handed to the main looper.
                final String res = response.body().string();
                final boolean ok = response.isSuccessful();
                mHandler.post(() -> {
                    if (ok) {
                        callback.onSuccess(res, url);
                    } else {
                        callback.onFailure(new IOException(res));
                    }
                });
            }
        });
    }
}
