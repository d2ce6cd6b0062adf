/*
 * Builds the OkHttp logging interceptor, whose output goes to the internal Logger at debug level
 * under the tag "CloudXHttpClient".
 */
package io.cloudx.sdk.internal.httpclient;

import io.cloudx.sdk.LogLevel2;
import io.cloudx.sdk.internal.Logger;
import io.cloudx.sdk.internal.Logger2;

import okhttp3.logging.HttpLoggingInterceptor;

public abstract class HttpLoggingFactory {
    public static final HttpLoggingInterceptor createHttpLoggingInterceptor() {
        return buildLoggingInterceptor();
    }

    public static final HttpLoggingInterceptor buildLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(HttpLoggingFactory::logMessage);
        // The level is chosen once from Logger2's minimum level when the interceptor is built. A
        // later change of that level does not affect an existing interceptor.
        LogLevel2 minLevel = Logger2.Instance.getMinLevel();
        // Any minimum level other than NONE logs full headers and bodies; NONE turns HTTP logging
        // off.
        interceptor.level((minLevel != LogLevel2.NONE)
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        // The Authorization header value is masked in the logged output.
        interceptor.redactHeader("Authorization");
        return interceptor;
    }

    public static final void logMessage(String message) {
        Logger.instance.debug("CloudXHttpClient", message, null);
    }
}
