/*
 * OkHttp interceptor that rebuilds every request with a fixed Accept type, a fixed SDK version and
 * the app id from AppConfig, then passes it down the chain.
 */
package com.EldaLio.net.api;

import com.EldaLio.config.AppConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's headers to every API request.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under the same name instead of adding a second
        // one.
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-Sdk-Version", "3.4")
                .header("X-App-Id", AppConfig.appId)
                .build();
        return chain.proceed(request);
    }
}
