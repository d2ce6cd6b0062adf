/*
 * Network interceptor that gzips outgoing request bodies in memory. It sends them with matching
 * Content-Encoding and Content-Length headers. Requests with no body, or with any Content-Encoding
 * already set, pass through untouched.
 */
package io.cloudx.sdk.internal.httpclient;

import java.io.IOException;

import kotlin.io.CloseableKt;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestInterceptor implements Interceptor {
    public final RequestBody compressBody(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        // Data written to gzipSink is compressed into buffer.
        BufferedSink gzipSink = Okio.buffer(new GzipSink(buffer));
        try {
            BufferedSink gzipStream = gzipSink;
            body.writeTo(gzipStream);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(gzipSink, th);
                throw th2;
            }
        }
        // Closing is what flushes the gzip trailer into buffer. So buffer.size() is only the full
        // compressed length after this call.
        CloseableKt.closeFinally(gzipSink, null);
        long compressedDataSize = buffer.size();
        return new GzipRequestBody(body, compressedDataSize, buffer);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody originalBody = originalRequest.body();
        if (originalBody == null) {
            return chain.proceed(originalRequest);
        }
        String str = originalRequest.header("Content-Encoding");
        // An existing Content-Encoding means the body is already encoded, so compressing again
        // would corrupt it.
        if (str != null) {
            return chain.proceed(originalRequest);
        }
        RequestBody compressedBody = compressBody(originalBody);
        // Content-Length is set from the compressed size so the header and the bytes written by
        // GzipRequestBody agree. The method is kept.
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .header("Content-Length", String.valueOf(compressedBody.contentLength()))
                .method(originalRequest.method(), compressedBody)
                .build();
        return chain.proceed(compressedRequest);
    }
}
