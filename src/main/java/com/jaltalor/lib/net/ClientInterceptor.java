/*
 * OkHttp interceptor that adds a "sid=<value>" Cookie header to each request when SpStore holds a
 * value under encryptFlag.
 */
package com.jaltalor.lib.net;

import android.text.TextUtils;

import com.jaltalor.lib.utils.SpStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 每个请求带上登录会话的 sid cookie
 */
public class ClientInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String sid = SpStore.getDefault().getStringOr(SpStore.encryptFlag, "");
        // If the value is empty or missing, the request continues unchanged with no Cookie header.
        if (!TextUtils.isEmpty(sid)) {
            request = request.newBuilder().addHeader("Cookie", "sid=" + sid).build();
        }
        return chain.proceed(request);
    }
}
