/*
 * Sends the app's HTTP calls through one OkHttpClient held in a static field, which the first
 * constructor call builds and getClient exposes. Signed POSTs pass through addSignatureParams,
 * which fills a form with common parameters, a timestamp and a hash. They then go through
 * executeRequest, which posts the form, updates the TimeSync clock offset from the response date
 * header and returns the body as text. getWithQuery sends the same common parameters as a URL
 * query instead. The request methods count, report and rethrow every failure, while the file and
 * bitmap downloads bypass OkHttp and return false or null.
 */
package com.jaltalor.lib.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaltalor.lib.AppContext;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.JsonConverter;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StatsUtils;
import com.jaltalor.lib.utils.TimeSync;
import com.jaltalor.lib.utils.crypto.Hasher;
import com.jaltalor.lib.utils.alog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequester {
    public static String TAG = "RequestLib";
    /**
     * Shared by all instances and static callers. It stays null until the first HttpRequester is
     * constructed, so getClient returns null before then.
     */
    private static OkHttpClient client = null;

    public HttpRequester() {
        initClient();
    }

    private void initClient() {
        // Later instances reuse the existing client. DebugConfig.enabled is read only here, so
        // changing it afterwards does not add or remove the logging interceptor. ClientInterceptor
        // is always added before the logging interceptor.
        if (client == null) {
            OkHttpClient.Builder newClientBuilder = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new ClientInterceptor())
                    .connectTimeout(20, TimeUnit.SECONDS);
            if (DebugConfig.enabled) {
                newClientBuilder.addInterceptor(DebugConfig.createLogInterceptor());
            }
            client = newClientBuilder.build();
        }
    }

    /**
     * Posts a signed form to urlBasic + noncestr, joined as plain text, and returns the body. Any
     * failure is counted as "net_fail", reported and rethrown wrapped, so callers get the original
     * exception as the cause.
     */
    public String sendSignedRequest(String urlBasic, String noncestr, String bus, String actionTag) throws Exception {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            addSignatureParams(urlBasic, noncestr, bus, formBuilder);
            String response = executeRequest(urlBasic + noncestr, formBuilder, actionTag);
            alog.logErrorWithTag(TAG + " response:", response);
            return response;
        } catch (Exception ex) {
            StatsUtils.reportCountEvent("net_fail");
            StatsUtils.reportError(AppContext.getInstance(), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Like sendSignedRequest, but appends extraParams after the signed fields; these extras are
     * not part of the hashed text. Values are turned into text by concatenation, so a null value
     * is sent as "null".
     */
    public String sendSignedRequestWithParams(String urlBasic, String noncestr, String bus, HashMap<String, Object> extraParams, String actionTag) throws Exception {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            addSignatureParams(urlBasic, noncestr, bus, formBuilder);
            if (extraParams != null && extraParams.size() > 0) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue() + "");
                }
            }
            String response = executeRequest(urlBasic + noncestr, formBuilder, actionTag);
            alog.logErrorWithTag(TAG + " response:", response);
            return response;
        } catch (Exception ex) {
            StatsUtils.reportCountEvent("net_fail");
            StatsUtils.reportError(AppContext.getInstance(), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Hashes bus, the current time in milliseconds and a fixed string after sorting them
     * lexicographically, so the hashed text does not depend on the order they were added. Digits
     * sort before letters, so a timestamp always precedes a bus value that starts with a letter.
     * The receiver needs the same bus and timestamp to rebuild the text, so both are sent as
     * "code" and "timestamp". The time is read once so that both uses match exactly.
     */
    private void addSignatureParams(String urlBasic, String noncestr, String bus, FormBody.Builder formBuilder) {
        ArrayList<String> sortData = new ArrayList<String>();
        sortData.add(bus);
        String str = System.currentTimeMillis() + "";
        sortData.add(str);
        sortData.add("SIGNATURE_SECRET_PLACEHOLDER");
        Collections.sort(sortData);
        StringBuilder strBuilder = new StringBuilder();
        for (String item : sortData) {
            strBuilder.append(item);
        }
        String signature = Hasher.hash(strBuilder.toString());
        formBuilder.add("json", JsonConverter.toJsonString(ApiRequests.buildCommonParams(AppContext.getInstance())));
        formBuilder.add("signature", signature);
        formBuilder.add("timestamp", str);

        formBuilder.add("code", bus);

        formBuilder.add("ostype", "2");
        // When no device id has been stored, the field is left out rather than sent empty.
        String deviceId = SpStore.getDefault().getStringOr("device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            formBuilder.add("device_id", deviceId);
        }
        formBuilder.add("installhour", SpStore.getDefault().getHoursSinceInstall() + "");

        alog.logErrorWithTag(TAG + "  Request:", urlBasic + noncestr + formBuilder);
    }

    /**
     * Posts only the common "json" parameters to urlBasic, with no signature, timestamp or device
     * fields. Failures are reported and rethrown like the signed variants.
     */
    public String requestComponent(String urlBasic, String actionTag) throws Exception {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("json", JsonConverter.toJsonString(ApiRequests.buildCommonParams(AppContext.getInstance())));
            alog.logDebug(" componentRequest urlBasic=" + urlBasic);
            String response = executeRequest(urlBasic, formBuilder, actionTag);
            alog.logErrorWithTag(TAG + " response:", response);
            return response;
        } catch (Exception ex) {
            StatsUtils.reportCountEvent("net_fail");
            StatsUtils.reportError(AppContext.getInstance(), ex);
            throw new Exception(ex);
        }
    }



    /**
     * 返回底层的Client
     */
    public static OkHttpClient getClient() {
        // Null until some HttpRequester has been constructed.
        return client;
    }

    /**
     * 下载文件
     */
    public boolean downloadToFile(String urlPath, String downloadDir) {
        // Loads the whole body into memory before touching the file. downloadDir is used as the
        // full target file path, and only its parent folders are created. Returns true only when
        // every step succeeds; any exception is logged and gives false.
        boolean result = false;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            InputStream inputStream = conn.getInputStream();
            byte[] data = readAllBytes(inputStream);
            // 文件保存位置
            File saveDir = new File(downloadDir);
            // A path with no parent makes getParentFile return null; that exception is caught and
            // the method returns false.
            if (!saveDir.getParentFile().exists()) {
                saveDir.getParentFile().mkdirs();
            }
            saveDir.createNewFile();
            FileOutputStream fos = new FileOutputStream(saveDir);
            fos.write(data);
            if (fos != null) {
                fos.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            result = true;
        } catch (Exception ex) {
            alog.logThrowable(ex);
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. The input stream is left for the caller to
     * close.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen = 0;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1) {
            outStream.write(buf, 0, readLen);
        }
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * 创建含基本HTTP请求信息的Builder
     */
    private Request.Builder newRequestBuilder(String actionTag) {
        // Calling removeHeader before addHeader leaves exactly one User-Agent on the builder.
        // executeRequest sets the same tag and header by hand.
        return new Request.Builder()
                .tag(actionTag)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", DeviceInfo.getUserAgent());
    }

    /**
     * 下载图片
     */
    public static Bitmap downloadBitmap(String urlPath) {
        // A null or empty url returns null without connecting. A failed decode or any exception
        // also yields null.
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(urlPath)) {
                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(3000);
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                InputStream inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (Exception ex) {
            alog.logThrowable(ex);
        }
        return bitmap;
    }

    /**
     * Values are converted by concatenation and URL-encoded as UTF-8, keys are not encoded, and
     * the order follows the HashMap. For example, {a=1, b="x y"} gives urlApi?a=1&b=x+y. Unlike
     * executeRequest, this path does not update TimeSync.
     */
    public String getWithQuery(String urlApi, String actionTag) throws Exception {
        StringBuilder sb = new StringBuilder();
        try {
            HashMap<String, Object> values = ApiRequests.buildCommonParams(AppContext.getInstance());
            int index = 0;
            for (String key : values.keySet()) {
                if (index > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s",
                        key,
                        URLEncoder.encode("" + values.get(key), "utf-8")));
                index++;
            }
            String url = String.format("%s?%s", urlApi,  sb.toString());
            Request request = newRequestBuilder(actionTag)
                    .url(url)
                    .build();
            // Blocks the calling thread; string() reads the whole body and closes it.
            return client.newCall(request).execute().body().string();
        } catch (Exception ex) {
            StatsUtils.reportCountEvent("net_fail");
            StatsUtils.reportError(AppContext.getInstance(), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Blocks until the response arrives. The body of any status code, success or not, is returned
     * as text.
     */
    private String executeRequest(String urlApi, FormBody.Builder formBuilder, String actionTag) throws IOException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlApi);
        requestBuilder.tag(actionTag);
        requestBuilder.post(formBuilder.build());
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", DeviceInfo.getUserAgent());
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        // 校时
        String dateStr = response.header("date");
        if (!TextUtils.isEmpty(dateStr)) {
            long currentTimeMillis = System.currentTimeMillis();
            TimeSync.setOffset(Date.parse(dateStr) - currentTimeMillis);
        }
        // Decoded with the platform default charset, which is UTF-8 on Android.
        return new String(response.body().bytes());
    }
}
