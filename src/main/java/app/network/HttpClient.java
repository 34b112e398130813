/*
 * Wraps one shared OkHttp client for asynchronous GET requests: get merges parameters into the URL
 * with buildUrl, queues the call, and hands the body, after ResponseDecoder.decode, to a
 * ResultCallback. Each request carries a string tag so cancelByTag can later find queued or
 * running calls. release cancels everything and drops both the client and the singleton, so the
 * next getInstance starts fresh.
 */
package app.network;

import android.net.Uri;

import app.network.codec.ResponseDecoder;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpClient {
    public static HttpClient instance = null;
    public OkHttpClient client = null;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) instance = new HttpClient();
            }
        }
        return instance;
    }

    public void release() {
        cancelAll();
        client = null;
        instance = null;
    }

    /**
     * Built lazily with a 2-second connect timeout and 5-second read and write timeouts; release
     * sets it back to null.
     */
    public OkHttpClient getClient() {
        if (client != null) return client;
        client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        return client;
    }

    public final Uri buildUrl(final String url, final Map<String, String> params) {
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params == null) return builder.build();
        if (params.size() == 0) return builder.build();
        for (Object key : params.keySet().toArray()) {
            String k, v;
            k = String.valueOf(key);
            v = params.get(key);
            if (v == null) v = "";
            builder.appendQueryParameter(k, v);
        }
        return builder.build();
    }

    public void get(final String url, final Map<String, String> params,
                    String tag, final ResultCallback callback) {
        // A null URL returns without calling the callback at all.
        if (url == null) return;
        final Request.Builder builder = new Request.Builder();
        final String newUrl = buildUrl(url, params).toString();
        // A null tag becomes "" so cancelByTag can always call toString on it.
        final Request request = builder.url(newUrl).get().tag(tag == null ? "" : tag).build();
        final Call call = getClient().newCall(request);
        // Both callbacks run on OkHttp's worker thread, not the Android main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError();
                }
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any failure reading or decoding the body, or an exception thrown by onSuccess
                // itself, is reported through onError.
                try {
                    String result = response.body().string();
                    result = ResponseDecoder.decode(result);
                    if (callback != null) callback.onSuccess(result);
                } catch (Exception e) {
                    if (callback != null) callback.onError();
                    e.printStackTrace();
                } finally {
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        });
    }

    /**
     * Queued calls are cancelled when their tag contains the given text, running calls only on an
     * exact match: tag "home" cancels a queued "home_list" but not a running one.
     */
    public void cancelByTag(String tag) {
        if (tag == null) return;
        try {
            List<Call> calls = getClient().dispatcher().queuedCalls();
            for (Call call : calls) {
                String temp = call.request().tag().toString();
                if (temp.contains(tag)) {
                    call.cancel();
                }
            }
            calls = getClient().dispatcher().runningCalls();
            for (Call call : calls) {
                String temp = call.request().tag().toString();
                if (temp.equals(tag)) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAll() {
        try {
            getClient().dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
