/*
 * Builds a cached MD5-based key, hex-encodes MD5 digests and holds a lazily created WeChat API
 * instance. A static initializer fills a package-to-value map from ten pairs of string resources,
 * so AppContext must already exist when the class loads. The first call to buildSignKey fixes the
 * key for the rest of the process. getWxApi registers the API on first use through registerWxApi,
 * using an app id looked up under the type "msg_wx_api".
 */
package com.privevio.dzjianqian1.util;

import android.content.Context;
import android.text.TextUtils;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.jaltalor.lib.AppContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.LinkedHashMap;

public class WxApiHelper {

    /**
     * Insertion-ordered; if two resource keys are equal, the later put overwrites the earlier
     * value.
     */
    private static LinkedHashMap<String, String> signatureMap = new LinkedHashMap<String, String>();
    public static byte[] cachedKey = null;


    static {

        signatureMap.clear();

        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka1), AppContext.getInstance().getResources().getString(R.string.sum1));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka2), AppContext.getInstance().getResources().getString(R.string.sum2));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka3), AppContext.getInstance().getResources().getString(R.string.sum3));

        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka4), AppContext.getInstance().getResources().getString(R.string.sum4));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka5), AppContext.getInstance().getResources().getString(R.string.sum5));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka6), AppContext.getInstance().getResources().getString(R.string.sum6));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka7), AppContext.getInstance().getResources().getString(R.string.sum7));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka8), AppContext.getInstance().getResources().getString(R.string.sum8));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka9), AppContext.getInstance().getResources().getString(R.string.sum9));
        signatureMap.put(AppContext.getInstance().getResources().getString(R.string.pka10), AppContext.getInstance().getResources().getString(R.string.sum10));
    }

    public static byte[] buildSignKey(String signature, int signatureLength, String packageName) {
        // Once set, the same key is returned whatever arguments later calls pass.
        if (cachedKey != null)
            return cachedKey;
        StringBuffer key = new StringBuffer();
        if (signature != null)
            key.append(signature);
        key.append(signatureLength).append(packageName).append("mMcShCsTr");
        // The built string is always at least 10 characters long, because the length contributes
        // at least one digit and the suffix has nine, so substring(1, 9) cannot fail. For example,
        // signature null, length 0 and package "a.b" give "0a.bmMcShCsTr", whose characters 1 to 8
        // are "a.bmMcSh".
        key = new StringBuffer(md5Hex(key.toString().substring(1, 9).getBytes()));
        // The 32-character lowercase hex digest becomes 32 bytes.
        cachedKey = key.toString().getBytes();
        return cachedKey;
    }

    public final static String md5Hex(byte[] bytes) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] digestBytes = messageDigest.digest();
            char resultArr[] = new char[digestBytes.length * 2];
            int i = 0;
            char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            for (byte b : digestBytes) {
                // The byte is sign-extended to an int before shifting, so the mask keeps only the
                // high nibble; byte 0xAB gives 'a', then 'b'.
                resultArr[i++] = hex[(b >>> 4) & 0xf];
                resultArr[i++] = hex[b & 0xf];
            }
            result = new String(resultArr);
        } catch (Exception ignored) {
        }
        // Returns null if the digest cannot be created.
        return result;
    }


    public static void registerWxApi(Context context) {
        String appId = ComponentImpl.getDefault().getStrByType(context,"","msg_wx_api");
        // With no app id, wxApi keeps its previous value, which may be null.
        if (!TextUtils.isEmpty(appId)) {
            wxApi = WXAPIFactory.createWXAPI(context, appId);
            wxApi.registerApp(appId);
        }
    }

    private static IWXAPI wxApi;

    public static IWXAPI getWxApi() {
        // Registration is retried on every call while wxApi is null, so this can still return
        // null.
        if (wxApi == null) {
            registerWxApi(AppContext.getInstance());
        }
        return wxApi;
    }


}
