/*
 * Debug helpers: a lazily created singleton, a static enabled flag, an OkHttp interceptor that
 * logs the method and URL before each call and the status code after it, and host-to-IP
 * resolution.
 */
package com.jaltalor.lib.net;

import com.jaltalor.lib.utils.alog;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 调试配置：请求日志和主机地址解析
 */
public class DebugConfig {
    public static boolean enabled = false;
    private static DebugConfig instance;

    public static synchronized DebugConfig getInstance() {
        if (instance == null) {
            instance = new DebugConfig();
        }
        return instance;
    }

    public static Interceptor createLogInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                alog.logDebug("--> " + request.method() + " " + request.url());
                // If proceed throws, the exception propagates and only the outgoing line has been
                // logged.
                Response response = chain.proceed(request);
                alog.logDebug("<-- " + response.code() + " " + request.url());
                return response;
            }
        };
    }

    /**
     * 主机的IP地址，解析失败时返回null
     */
    public String resolveHost(String host) {
        try {
            // Returns the address that InetAddress resolves for host. An unknown host, or any
            // other failure, is logged and gives null.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            alog.logThrowable(e);
            return null;
        }
    }
}
