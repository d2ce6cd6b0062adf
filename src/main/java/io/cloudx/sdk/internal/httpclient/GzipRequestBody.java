/*
 * Wraps bytes that are already gzip-compressed, reporting their size and the original body's media
 * type.
 */
package io.cloudx.sdk.internal.httpclient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public final class GzipRequestBody extends RequestBody {
    /**
     * Kept only to supply contentType.
     */
    public final RequestBody body;
    /**
     * Size of compressedBuffer in bytes, used as the Content-Length.
     */
    public final long compressedDataSize;
    public final Buffer compressedBuffer;

    public GzipRequestBody(RequestBody requestBody, long size, Buffer buffer) {
        this.body = requestBody;
        this.compressedDataSize = size;
        this.compressedBuffer = buffer;
    }

    @Override
    public long contentLength() {
        return this.compressedDataSize;
    }

    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // Writes a clone, so compressedBuffer itself is never drained and the body can be written
        // again with the same bytes.
        bufferedSink.writeAll(this.compressedBuffer.clone());
    }
}
