/*
 * Returns the API base URL from the api.base.url system property, or a localhost default when it
 * is unset.
 */
package com.jaltalor.lib.net;

/**
 * 接口和网页的服务器地址，取自系统属性 api.base.url
 */
public class ServerUrls {
    public static final String KEY_API_BASE_URL = "api.base.url";

    public static String getApiBaseUrl() {
        return System.getProperty(KEY_API_BASE_URL, "http://localhost:8080");
    }
}
