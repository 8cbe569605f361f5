/*
 * Builds Retrofit service proxies on one shared, lazily created OkHttpClient, and caches each
 * proxy by interface name and base URL. When a service is first built, its config may set a disk
 * cache directory and add interceptors. These change the shared client and so affect every
 * service. Every Retrofit built here uses Gson conversion and RxJava call adapters.
 */
package com.ralsadex.net;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class RetrofitUtil {

    /**
     * Created on first need by initOkHttpClient. Every method here that touches the client calls
     * that first when the client is null.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * Maps the interface's canonical name plus the base URL to a service proxy.
     */
    private static HashMap<String, Object> apiServiceMap = new HashMap<>();

    public static <S> S getService(Class<S> tServiceClass, NetConfig config) {
        // Throws for a null class, a null config, or a null or empty base URL.
        if (tServiceClass == null || config == null || TextUtils.isEmpty(config.getBaseUrl())) {
            throw new NullPointerException("api service | config | baseUrl is null");
        }
        // For example, class com.a.Api with base URL U gives the key "com.a.ApiU". The same
        // interface with another base URL gets its own proxy.
        String key = tServiceClass.getCanonicalName() + config.getBaseUrl();
        Object apiService = apiServiceMap.get(key);
        // Only a cache miss builds a Retrofit. The cache directory and interceptors of a later
        // config with the same key are never applied.
        if (apiService == null) {
            apiService = createRetrofit(config).create(tServiceClass);
            apiServiceMap.put(key, apiService);
        }
        return (S) apiService;
    }

    public static void setCacheDir(Context context) {
        // A null context leaves the cache unchanged.
        if (context != null) {
            File httpCacheDirectory = new File(context.getCacheDir(), "HttpCache");
            // 100 * 1024 * 1024 = 104,857,600 bytes. Each call closes the previous Cache and
            // installs a new one over the same HttpCache folder.
            Cache cache = new Cache(httpCacheDirectory, 100 * 1024 * 1024);
            if (mOkHttpClient == null) {
                initOkHttpClient();
            }
            try {
                // A failed close is only printed, and the new cache is still installed.
                if (mOkHttpClient.getCache() != null) mOkHttpClient.getCache().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOkHttpClient.setCache(cache);
        }
    }

    /**
     * Does the same as the Context overload, but for a plain path string and with no null check.
     */
    public static void setCacheDir(String dir) {
        File httpCacheDirectory = new File(dir, "HttpCache");
        Cache cache = new Cache(httpCacheDirectory, 100 * 1024 * 1024);
        if (mOkHttpClient == null) {
            initOkHttpClient();
        }
        try {
            if (mOkHttpClient.getCache() != null) mOkHttpClient.getCache().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOkHttpClient.setCache(cache);
    }

    public static void addInterceptor(Interceptor interceptor) {
        if (mOkHttpClient == null) initOkHttpClient();
        // contains uses equals, so the same instance is never added twice by this method.
        if (!mOkHttpClient.interceptors().contains(interceptor)) {
            mOkHttpClient.interceptors().add(interceptor);
        }
    }

    public static void addInterceptor(List<Interceptor> interceptors) {
        if (mOkHttpClient == null) initOkHttpClient();
        if (interceptors != null && !interceptors.isEmpty()) {
            // Removing first means that interceptors already present move to the end instead of
            // being added a second time.
            mOkHttpClient.interceptors().removeAll(interceptors);
            mOkHttpClient.interceptors().addAll(interceptors);
        }
    }

    /**
     * Applies config settings to the shared client before building, so they take effect for all
     * services, not only this one.
     */
    private static Retrofit createRetrofit(NetConfig config) {
        if (mOkHttpClient == null) {
            initOkHttpClient();
        }
        if (!TextUtils.isEmpty(config.getCacheDir())) {
            setCacheDir(config.getCacheDir());
        }
        if (config.getInterceptors() != null && !config.getInterceptors().isEmpty()) {
            addInterceptor(config.getInterceptors());
        }
        return new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(config.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static void initOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.e(message);
            }
        });
        // One instance is registered as both a network and an application interceptor, so it runs
        // at both levels of the chain.
        Interceptor rewriteCacheControlInterceptor = new CacheInterceptor();
        mOkHttpClient = new OkHttpClient();
        //设置缓存
        mOkHttpClient.networkInterceptors().add(rewriteCacheControlInterceptor);
        mOkHttpClient.interceptors().add(rewriteCacheControlInterceptor);
        // Logging comes after the cache interceptor in the application list, so it sees the
        // request after that interceptor has handled it.
        mOkHttpClient.interceptors().add(loggingInterceptor);
        //设置超时
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

}
