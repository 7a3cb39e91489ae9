/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and turns each response into
 * the type the callback asks for. The public methods build a form, JSON, multipart or GET request,
 * and all of them go through enqueue(). enqueue() either saves the body to a file or converts its
 * text with convert(). Success and every error are posted to the main looper, and errors that the
 * callback does not handle are logged.
 */
package net.garrimex.mvp.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import net.garrimex.api.ApiUrls;
import net.garrimex.mvp.network.http.callback.ResponseCallback;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The SDK's HTTP client. Paths that start with "/" go to ApiUrls.protocol + ApiUrls.domain.
 * Callbacks run on the main thread; a null callback ignores the answer.
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    /**
     * Shared by every request; connecting may take 15 seconds and each read 30 seconds before the
     * call fails with code -1.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return instance;
    }

    static String buildUrl(String path) {
        // A path such as "/faq" becomes protocol + domain + "/faq"; anything else, such as a full
        // URL, is used as given.
        return path.startsWith("/") ? ApiUrls.protocol + ApiUrls.domain + path : path;
    }

    /**
     * Posts the body's keys as form fields.
     */
    public <T> void post(String url, JSONObject body, ResponseCallback<T> callback) {
        postCancelable(url, body, callback);
    }

    /**
     * Same as post, returning the call so that the caller can cancel it.
     */
    public <T> Call postCancelable(String url, JSONObject body, ResponseCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (body != null) {
            // Each value is sent in its string form, so nested objects or arrays go as their JSON
            // text; a null body sends an empty form.
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.add(key, body.optString(key));
            }
        }
        // Cancelling the returned call makes OkHttp report a failure, which reaches the callback's
        // onError with code -1.
        return enqueue(new Request.Builder().url(buildUrl(url)).post(form.build()).build(), callback, null);
    }

    /**
     * Posts the body as a JSON document.
     */
    public <T> void postJson(String url, JSONObject body, ResponseCallback<T> callback) {
        // A null body is sent as the empty JSON object "{}".
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                body == null ? "{}" : body.toString());
        enqueue(new Request.Builder().url(buildUrl(url)).post(requestBody).build(), callback, null);
    }

    /**
     * Uploads the file as the multipart part "file".
     */
    public <T> void upload(String url, File file, ResponseCallback<T> callback) {
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(new Request.Builder().url(buildUrl(url)).post(requestBody).build(), callback, null);
    }

    /**
     * Downloads the URL to the path; the callback gets the path.
     */
    public <T> void downloadFile(String url, String path, ResponseCallback<T> callback) {
        // The result is the target's absolute path, a String, so the callback's T should be
        // String.
        enqueue(new Request.Builder().url(buildUrl(url)).get().build(), callback, new File(path));
    }

    private <T> Call enqueue(Request request, final ResponseCallback<T> callback, final File target) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure or a cancelled call has no HTTP status, so -1 is passed
                // instead.
                deliverError(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 200–299 goes to onError with that status and the server's
                    // reason text.
                    if (!response.isSuccessful()) {
                        deliverError(callback, response.code(), response.message());
                        return;
                    }
                    final Object result;
                    if (target != null) {
                        save(response.body().byteStream(), target);
                        result = target.getAbsolutePath();
                    } else {
                        // The body is read even when there is no callback, and convert then
                        // returns null.
                        result = convert(response.body().string(), callback);
                    }
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void run() {
                                callback.onSuccess((T) result);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A parse or save failure after a successful status reports that status, for
                    // example 200, with the exception's message.
                    deliverError(callback, response.code(), String.valueOf(e.getMessage()));
                } finally {
                    // Closing here releases the connection on every path, including the early
                    // return for an error status.
                    response.close();
                }
            }
        });
        return call;
    }

    private static Object convert(String body, ResponseCallback<?> callback) throws Exception {
        if (callback == null) {
            return null;
        }
        Type type = callback.getResponseType();
        // A parameterized T such as List<Item> is reduced to its raw class List before the choice
        // below.
        Class<?> clazz = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (clazz == String.class || clazz == Object.class) {
            return body;
        } else if (clazz == JSONObject.class) {
            return new JSONObject(body);
        }
        // fromJson returns null for empty or non-object text, so onSuccess can receive null
        // instead of an error.
        return JsonUtils.fromJson(body, clazz);
    }

    private static void save(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Written beside the target first, so that an interrupted download leaves no target file.
        File part = new File(target.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // A failed rename becomes an IOException, which enqueue reports through onError with the
        // response's status.
        if (!part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    private void deliverError(final ResponseCallback<?> callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback's return value decides the logging: when it returns false (the
                // default), or when there is no callback, the error is only logged.
                if (callback == null || !callback.onError(code, message)) {
                    Logger.warn("GarriMex request failed: " + code + " " + message);
                }
            }
        });
    }
}
