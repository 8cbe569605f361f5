/*
 * An OkHttp interceptor that copies every stored header onto each outgoing request before passing
 * it down the chain. addAll merges headers in and clearHeaders empties the map. The map is shared
 * by every request that goes through this instance, so a change affects every call after it.
 */
package com.ralsadex.net;

import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AuthenticationInterceptor implements Interceptor {

    /**
     * Keys are unique. Adding a name that already exists replaces its value.
     */
    private Map<String, String> headers = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        Set<Map.Entry<String, String>> entries = headers.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // header() replaces any header of the same name already on the original request,
            // rather than adding a second one.
            builder.header(entry.getKey(), entry.getValue());
            // Logs only the header name, not its value.
            Logger.i("headers :" + entry.getKey());
        }

        Request request = builder.build();
        return chain.proceed(request);
    }

    public void clearHeaders() {
        headers.clear();
    }

    /**
     * A null or empty map is ignored. Otherwise the entries merge into the stored map, and
     * existing keys take the new values.
     */
    public void addAll(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty())
            this.headers.putAll(headers);
    }


}
