/*
 * Stand-in for the Sonic web-cache SDK's session: once its client is ready, the client loads the
 * session's URL. Nothing is cached, so the result is always a first load.
 */
package com.tencent.sonic.sdk;

public class SonicSession {
    public static final int SONIC_RESULT_CODE_FIRST_LOAD = 1000;

    private final String url;
    private final SonicSessionConfig config;
    private SonicSessionClient sessionClient;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (sessionClient != null) {
            return false;
        }
        sessionClient = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    public int getFinalResultCode() {
        return SONIC_RESULT_CODE_FIRST_LOAD;
    }

    void onClientReady() {
        sessionClient.loadUrl(url, null);
    }
}
