/*
 * Performs one HTTP request off the calling thread and reports the outcome through an optional
 * callback. Builder collects the URL, method, headers, timeouts, parser and callback. execute
 * builds the request and calls start, which schedules a RequestTask on the shared coroutine task
 * manager. That task runs sendRequest: it appends the query parameters, opens the connection
 * through openConnection (which follows redirects itself), and maps the status to success or
 * error. A 200 body is parsed when a parser is set. The executor and executorTask fields hold the
 * scheduled task so that cancel can stop it.
 */
package io.bidmachine.rendering.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.bidmachine.rendering.model.AdError2;
import io.bidmachine.util.CommonUtils;
import io.bidmachine.util.Utils;
import io.bidmachine.util.network.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    public enum HttpMethod {
        Get("GET"), Post("POST");

        public final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Decodes the whole body as UTF-8 text. transform receives the complete byte array that
     * BaseResponseParser read.
     */
    public static class StringResponseParser extends BaseResponseParser {
        @Override
        public Object transform(Object data) {
            return toText((byte[]) data);
        }

        public String toText(byte[] bytes) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public interface ResponseParser {
        Object parse(URLConnection connection) throws IOException;
    }

    public interface ResponseTransformer {
        Object transform(Object bytes);
    }

    /**
     * Reads the entire response stream into memory before transforming it, so a subclass only has
     * to turn a byte array into a result. The finally block flushes and closes both streams
     * quietly, so a failed read still releases them. The exception then propagates to sendRequest,
     * which reports it as an error.
     */
    public abstract static class BaseResponseParser implements ResponseParser, ResponseTransformer {

        @Override
        public Object parse(URLConnection connection) throws IOException {
            InputStream stream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                stream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                TimeParser.copyStream(stream, outputStream);
                byte[] bytes = outputStream.toByteArray();
                return transform(bytes);
            } finally {
                CommonUtils.flushQuietly(outputStream);
                CommonUtils.closeQuietly(outputStream);
                CommonUtils.closeQuietly(stream);
            }
        }
    }

    public static class Builder {

        public final String url;
        public final HttpMethod method;
        public final Map<String, String> headers;
        public final Map<String, String> queryParams;

        public Integer connectTimeout;
        public Integer readTimeout;
        public ResponseParser parser;
        public ResponseCallback callback;

        /**
         * Both maps start empty and are passed to the request by reference. Timeouts, parser and
         * callback stay null unless they are set.
         */
        public Builder(String url, HttpMethod method) {
            this.url = url;
            this.method = method;
            headers = new HashMap<>();
            queryParams = new HashMap<>();
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public HttpRequest build() {
            // The listener and config arguments are passed as null, and the constructor does not
            // keep them anyway.
            return new HttpRequest(url, method, headers, queryParams, connectTimeout, readTimeout, null, null, parser, callback);
        }

        /**
         * Schedules the request at once on the default executor. The returned request can be used
         * to cancel it.
         */
        public HttpRequest execute() {
            HttpRequest request = build();
            request.start();
            return request;
        }

        public Builder setCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setParser(ResponseParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * A null or empty user agent adds no User-Agent header.
         */
        public Builder setUserAgent(String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                addHeader("User-Agent", userAgent);
            }
            return this;
        }
    }

    public static final io.bidmachine.util.taskmanager.TaskManager defaultExecutor = new io.bidmachine.util.taskmanager.coroutine.CoroutineTaskManager();

    public final String url;
    public final HttpMethod method;
    public final ResponseParser parser;
    public final Integer connectTimeout;
    public final Integer readTimeout;
    public final Map<String, String> queryParams;
    public final Map<String, String> headers;

    public final ResponseCallback callback;

    public HttpRequest(
            String url,
            HttpMethod method,
            Map<String, String> headers,
            Map<String, String> queryParams,
            Integer connectTimeout,
            Integer readTimeout,
            RequestListener listener,
            RequestConfig config,
            ResponseParser parser,
            ResponseCallback callback) {
        this.url = url;
        this.method = method;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.parser = parser;
        this.headers = headers;
        this.queryParams = queryParams;
        this.callback = callback;
    }

    public final String appendQuery(String url, Map<String, String> params) {
        if (params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    public final HttpURLConnection openConnection(String url) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection connection = null;
        try {
            // Automatic redirects are off, so a 3xx response reaches the switch below unchanged.
            // Caches are bypassed for every request.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.getValue());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null or negative timeout leaves the connection's default in place, while zero is
            // passed through.
            if (connectTimeout != null && connectTimeout >= 0) {
                connection.setConnectTimeout(connectTimeout);
            }
            if (readTimeout != null && readTimeout >= 0) {
                connection.setReadTimeout(readTimeout);
            }
            // Reading the response code sends the request here. The connection returned to
            // sendRequest already carries its status.
            int code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_USE_PROXY:
                case 307:
                case 308:
                    // Redirects are followed manually, only to a valid Location
                    String redirection = connection.getHeaderField("Location");
                    // An empty or invalid Location ends the chain. The 3xx connection itself is
                    // then returned, and sendRequest reports it as an error.
                    if (!TextUtils.isEmpty(redirection) && Utils.isValidUrl(redirection)) {
                        HttpUtils.disconnect(connection);
                        // Each hop reuses this request's method, headers and timeouts, because
                        // openConnection reads them from fields rather than from arguments.
                        return openConnection(redirection);
                    }
                    break;
            }
            return connection;
        } catch (Throwable ex) {
            // Any failure, including one in a later redirect hop, disconnects the partly set-up
            // connection before the exception is rethrown.
            HttpUtils.disconnect(connection);
            throw ex;
        }
    }

    public io.bidmachine.util.taskmanager.TaskManager executor;
    public io.bidmachine.rendering.utils.taskmanager.Task executorTask;

    /**
     * Clearing both fields leaves the request with no scheduled task, so a later cancel does
     * nothing.
     */
    public final void reset() {
        executor = null;
        executorTask = null;
    }

    public final void notifyError(AdError2 error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    public final void notifySuccess(Object data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * Runs on the executor thread. Statuses 200 and 204 count as success; a 200 response with no
     * parser, and any 204, report null data. Every other status, including a redirect that was not
     * followed, becomes an error such as "Server response code - 404 Not Found". The connection is
     * disconnected on every path.
     */
    public final void sendRequest() {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(appendQuery(url, queryParams));
            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    if (parser != null) {
                        try {
                            Object result = parser.parse(connection);
                            notifySuccess(result);
                        } catch (Throwable ex) {
                            notifyError(AdError2.fromThrowable(ex));
                        }
                    } else {
                        notifySuccess(null);
                    }
                    break;
                case HttpURLConnection.HTTP_NO_CONTENT:
                    notifySuccess(null);
                    break;
                default:
                    notifyError(new AdError2("Server response code - " + responseCode + " " + connection.getResponseMessage()));
                    break;
            }
        } catch (Throwable ex) {
            notifyError(AdError2.fromThrowable(ex));
        } finally {
            HttpUtils.disconnect(connection);
        }
    }

    /**
     * Copies both fields into locals before checking them, then clears the fields whether or not a
     * task was cancelled.
     */
    public void cancel() {
        io.bidmachine.util.taskmanager.TaskManager executor = this.executor;
        io.bidmachine.rendering.utils.taskmanager.Task executorTask = this.executorTask;
        if (executor != null && executorTask != null) {
            executor.cancel(executorTask);
        }
        reset();
    }

    public void start() {
        executeOn(defaultExecutor);
    }

    /**
     * Cancels any earlier run first, so the fields always track only the latest scheduled task. If
     * scheduling itself throws, the error goes to the callback instead of to the caller.
     */
    public void executeOn(io.bidmachine.util.taskmanager.TaskManager executor) {
        cancel();
        this.executor = executor;
        this.executorTask = new RequestTask();
        try {
            executor.execute(executorTask);
        } catch (Throwable throwable) {
            notifyError(AdError2.fromThrowable(throwable));
        }
    }

    /**
     * Declared as an inner class so that running the task calls sendRequest on this request's
     * fields.
     */
    public class RequestTask extends io.bidmachine.rendering.utils.taskmanager.Task {
        @Override
        public void runTask() {
            sendRequest();
        }
    }

    public interface RequestListener {

    }

    public interface RequestConfig {

    }

    /**
     * onSuccess receives the parser's result, or null for a 204 response or a 200 response without
     * a parser.
     */
    public interface ResponseCallback {
        void onSuccess(Object data);

        void onError(AdError2 error);
    }

}
