/*
 * Turns a page key into a full server URL on the API base and tags it with the common request
 * parameters and the current time. Unknown or empty keys yield an empty string with nothing
 * appended.
 */
package com.privevio.dzjianqian1.jsbridge;

import android.text.TextUtils;

import com.privevio.dzjianqian1.mvp.view.ContextView;
import com.jaltalor.lib.net.ApiRequests;
import com.jaltalor.lib.net.ServerUrls;
import com.jaltalor.lib.utils.JsonConverter;
import com.jaltalor.lib.utils.StringUtils;

public class UrlResolver {

    private ContextView host;

    public UrlResolver(ContextView host) {
        this.host = host;
    }

    public String resolveUrl(String key) {
        String url = "";

        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "ForwardFrag":
                    url = ServerUrls.getApiBaseUrl() + "/app/forward/forward";
                    break;

                case "MyFrag":
                    url = ServerUrls.getApiBaseUrl() + "/app/cash/index";
                    break;

                case "MoneyFrag":
                    url = ServerUrls.getApiBaseUrl() + "/app/index/index.shtml";
                    break;

                case "InvitationFrag":
                    url = ServerUrls.getApiBaseUrl() + "/app/invite/index";
                    break;
                default:
                    //忽略;
                    break;

            }
        }

        // Parameters are appended only to a resolved URL, so callers can check the result for
        // emptiness to spot an unknown key.
        return !TextUtils.isEmpty(url) ? appendParams(url) : url;
    }

    private String appendParams(String url) {
        // The common parameters are built from the host's context, serialized to JSON, and sent as
        // one "json" query value. The timestamp changes on every call, and an existing value of
        // either parameter is replaced rather than duplicated.
        String json = JsonConverter.toJsonString(ApiRequests.buildCommonParams(host.getContext()));

        url = StringUtils.appendOrReplaceParam(url, "json", json);
        url = StringUtils.appendOrReplaceParam(url, "timestamp", System.currentTimeMillis() + "");


        return url;
    }
}
