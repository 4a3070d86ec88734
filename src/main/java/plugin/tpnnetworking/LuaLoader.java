/*
 * Gives Lua scripts an asynchronous HTTP client built on OkHttp. The constructor registers for
 * activity events and builds one shared client, whose dispatcher later serves cancel and onStop;
 * invoke publishes request and cancel to Lua. request reads the URL, the method, a callback and an
 * options table, enqueues the call tagged with a random UUID, and returns that UUID. OkHttp's
 * callback then reports the outcome through dispatchEndedCallback, after optionally streaming the
 * body to a file. When download progress is asked for, a per-request client adds a network
 * interceptor that wraps the body in ProgressResponseBody, which fires progress events while the
 * body is read.
 */
package plugin.tpnnetworking;

import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNActivityListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction, TPNActivityListener {

    /**
     * Built once in the constructor; every request uses it or derives from it with newBuilder,
     * which in OkHttp shares the dispatcher, so cancel and onStop can find calls from both kinds
     * of client.
     */
    private OkHttpClient sharedClient;

    public LuaLoader() {
        // Registering here is what lets onStop receive activity stop events.
        TPNEnvironment.registerActivityListeners(this);
        sharedClient = new OkHttpClient.Builder()
                .addInterceptor(new RedirectInterceptor())
                .build();
    }

    @Keep
    @Override
    public int invoke(LuaState L) {
        // Exposes request and cancel to Lua; each anonymous wrapper forwards the Lua state to the
        // private method of this instance.
        return L.pushModuleTable(new ModuleFunction[] {
                new ModuleFunction("request", new JavaFunction() { public int invoke(LuaState state) { return request(state); } }),
                new ModuleFunction("cancel", new JavaFunction() { public int invoke(LuaState state) { return cancel(state); } }),
        });
    }

    @Override
    public void onStop() {
        if (sharedClient != null) {
            // Cancels every queued and running call on the shared dispatcher when the activity
            // stops; cancelled enqueued calls reach onFailure, so they still produce an ended
            // event with isError true.
            sharedClient.dispatcher().cancelAll();
        }
    }

    //----------------------------------------------------------------------------------------------

    private int request(LuaState L) {
        OkHttpClient client = sharedClient;

        // Lua arguments are 1 URL, 2 HTTP method (compared case-sensitively to GET below), 3
        // callback and an optional 4 options table; checkString raises a Lua error if 1 or 2 is
        // not a string.
        final String url = L.checkString(1);
        final String method = L.checkString(2);
        final LuaCallback listener = LuaCallback.fromLua(L, 3);
        // Random id returned to Lua and attached as the request tag; cancel matches on it.
        final String requestId = UUID.randomUUID().toString();

        RequestBody body = null;
        Map<String, String> headers = new HashMap<>();
        String downloadFile = null;

        // Each getField below pushes one value and the matching pop(1) removes it, which keeps the
        // Lua stack balanced for the next field lookup.
        if (L.isTable(4)) {
            // Get headers.
            L.getField(4, "headers");
            if (! L.isNil(-1)) {
                headers = new HashMap<>(L.checkStringKeysMap(-1, String.class));
            }
            L.pop(1);

            // Get body.
            if (! method.equals("GET")) {
                // The body option is read only for methods other than GET, so a GET never carries
                // a body.
                L.getField(4, "body");
                body = L.isNil(-1)? null : RequestBody.create(MediaType.parse(""), L.checkString(-1));
                L.pop(1);
            }

            // Get progress.
            L.getField(4, "progress");
            if (! L.isNil(-1)) {
                // Any progress value other than the string download leaves progress reporting off.
                if (L.checkString(-1).equals("download")) {
                    final ProgressListener progressListener = new ProgressListener() {
                        @Override public void update(long totalBytes, long totalBytesEstimated, boolean done) {
                            // ProgressListener passes (read, estimated), while
                            // dispatchProgressCallback takes (estimated, transferred), hence the
                            // swapped order.
                            dispatchProgressCallback(listener, requestId, totalBytesEstimated, totalBytes);
                        }
                    };
                    // A network interceptor sees the real response, so wrapping its body here
                    // means progress is counted as onResponse later reads the bytes, not when the
                    // headers arrive.
                    client = sharedClient.newBuilder().addNetworkInterceptor(new Interceptor() {
                        @Override public Response intercept(Interceptor.Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        }
                    }).build();
                }
            }
            L.pop(1);

            // Get response.
            L.getField(4, "response");
            if (! L.isNil(-1)) {
                // Get filename.
                L.getField(-1, "filename");
                downloadFile = L.checkString(-1);
                L.pop(1);
            }
            // Pops the response table, or nil, pushed by the previous getField.
            L.pop(1);
        }

        // OkHttp rejects a null body for methods such as POST or PUT, so an empty body is
        // supplied; a POST with no body option sends zero bytes.
        if (body == null && HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(null, new byte[0]);
        }

        // Submit request.
        final String finalDownloadFile = downloadFile;
        // The callbacks run on OkHttp's worker threads, not on the thread that called request.
        FirebasePerfOkHttpClient.enqueue(client.newCall(new Request.Builder().url(url).method(method, body).headers(Headers.of(headers)).tag(requestId).build()),
            new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    // Network failures report status -1, no headers and the exception text as the
                    // response bytes.
                    dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
                }

                @Override public void onResponse(Call call, Response response) {
                    try {
                        byte [] responseBytes = null;

                        // Handle request with download response
                        if (finalDownloadFile != null) {
                            // Write response body into file, if success.
                            if (response.isSuccessful()) {
                                // Streams the body to the file in 8192-byte chunks rather than
                                // loading it into memory; an existing file at that path is
                                // overwritten.
                                InputStream stream = response.body().byteStream();
                                byte[] buffer = new byte[8192];
                                int n;
                                FileOutputStream output = null;
                                try {
                                    output = new FileOutputStream(finalDownloadFile);
                                    while ((n = stream.read(buffer)) >= 0) {
                                        output.write(buffer, 0, n);
                                    }
                                } catch (IOException e) {
                                    // On a read or write error the partial file is closed and
                                    // deleted, then the exception is rethrown to the outer catch,
                                    // which sends an error event.
                                    if (output != null) output.close();
                                    new File(finalDownloadFile).delete();

                                    throw e;
                                } finally {
                                    stream.close();
                                }

                                // Reached only after a full copy; on this path the event carries
                                // no response bytes, since the data is in the file.
                                output.close();
                            }
                            // Otherwise return the error body.
                            else {
                                // A non-2xx response is not written to the file; its body goes to
                                // Lua instead, so a 404 page leaves any file at that path
                                // untouched.
                                responseBytes = response.body().bytes();
                            }
                        }
                        // Handle request with no download response
                        else {
                            responseBytes = response.body().bytes();
                        }

                        // Dispatch Lua ended callback.
                        dispatchEndedCallback(listener, false, requestId, response.code(), url, response.headers(), responseBytes);
                    } catch (IOException e) {
                        // Covers failures while reading the body or writing the file; reported
                        // like onFailure, so the real status code is replaced by -1.
                        dispatchEndedCallback(listener, true, requestId, -1, url, null, e.toString().getBytes());
                    }
                }
            });

        // Return request ID. This is used to cancel the request if needed.
        L.pushJavaObject(requestId);
        // The request id pushed above is the single return value.
        return 1;
    }

    private int cancel(LuaState L) {
        String requestId = L.checkString(1);

        // Both the queued and the running lists are checked because a call may not have started
        // yet; a finished call is in neither, so cancelling it does nothing.
        for (Call call : sharedClient.dispatcher().queuedCalls()) {
            if (requestId.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : sharedClient.dispatcher().runningCalls()) {
            if (requestId.equals(call.request().tag())) {
                call.cancel();
            }
        }

        return 0;
    }

    private Map<String, String> convertHeadersToMap(Headers headers) {
        Map<String, String> map = new HashMap<>();

        if (headers != null) {
            // Names are lower-cased so Lua can look headers up by one spelling; a repeated header
            // keeps only its last value, so two Set-Cookie headers leave the second. Null, from
            // the failure path, yields an empty map.
            for (int i = 0; i < headers.size(); i ++)
                map.put(headers.name(i).toLowerCase(), headers.value(i));
        }

        return map;
    }

    @NonNull
    private HashMap<String, Object> createNetworkRequestEvent(String requestId, String phase) {
        // Fields shared by ended and progress events; phase tells the Lua callback which kind it
        // received.
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("name", "networkRequest");
        payload.put("phase", phase);
        payload.put("requestId", requestId);

        return payload;
    }

    private void dispatchEndedCallback(LuaCallback listener, boolean isError, String requestId, int statusCode, String url, Headers resHeaders, byte[] resBytes) {
        // Create a Lua event table.
        HashMap<String, Object> event = createNetworkRequestEvent(requestId, "ended");
        event.put("isError", isError);
        event.put("status", statusCode);
        event.put("url", url);
        event.put("responseHeaders", convertHeadersToMap(resHeaders));
        // responseType is text whatever the content type; response holds the raw bytes, or null
        // when the body went to a file.
        event.put("responseType", "text");
        event.put("response", resBytes);

        // Dispatch Lua event to the callback listener.
        listener.invokeWith(event);
    }

    private void dispatchProgressCallback(LuaCallback listener, String requestId, double bytesEstimated, double bytesTransferred) {
        // Create a Lua event table.
        HashMap<String, Object> event = createNetworkRequestEvent(requestId, "progress");
        // bytesEstimated comes from contentLength, which OkHttp gives as -1 when the length is
        // unknown.
        event.put("bytesEstimated", bytesEstimated);
        event.put("bytesTransferred", bytesTransferred);

        // Dispatch Lua event to the callback listener.
        listener.invokeWith(event);
    }

    //----------------------------------------------------------------------------------------------

    interface ProgressListener {
        void update(long totalBytesRead, long totalBytesEstimated, boolean done);
    }

    /**
     * Wraps a response body, forwarding all data unchanged while reporting the running count of
     * bytes read to the listener.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override public long contentLength() {
            return responseBody.contentLength();
        }

        @Override public BufferedSource source() {
            // Wrapped lazily once, so every caller shares one buffered source and the byte count
            // never restarts.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the last; reads of 8192, then 4000, then -1
                    // report 8192, 12192, and 12192 with done true.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    //----------------------------------------------------------------------------------------------

    @Override public void onCreate() {}
    /**
     * Only onStop acts; the other lifecycle hooks are empty.
     */
    @Override public void onStart() {}
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onDestroy() {}
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
