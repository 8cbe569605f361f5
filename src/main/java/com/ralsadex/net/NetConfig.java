package com.ralsadex.net;

import com.squareup.okhttp.Interceptor;

import java.util.List;

/**
 * Where a service is reached: its base URL, the folder of the shared HTTP cache (null or empty
 * keeps the current cache) and interceptors added to the shared client.
 */
public class NetConfig {

    private final String baseUrl;
    private final String cacheDir;
    private final List<Interceptor> interceptors;

    public NetConfig(String baseUrl, String cacheDir, List<Interceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.cacheDir = cacheDir;
        this.interceptors = interceptors;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
