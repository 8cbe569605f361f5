package com.ralsadex.net;

import com.ralsadex.widget.BaseApplication;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Lets the shared HTTP cache keep every answer for a minute, and answers from the cache, however
 * old, while the phone is offline.
 */
public class CacheInterceptor implements Interceptor {

    private static final int MAX_AGE = 60;
    private static final int MAX_STALE = 60 * 60 * 24 * 28;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean connected = NetUtil.isConnected(BaseApplication.getContext());
        if (!connected) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        Response response = chain.proceed(request);
        String cacheControl = connected ? "public, max-age=" + MAX_AGE
                : "public, only-if-cached, max-stale=" + MAX_STALE;
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl)
                .build();
    }
}
