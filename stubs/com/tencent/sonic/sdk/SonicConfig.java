/*
 * Stand-in for the Sonic web-cache SDK's engine configuration; it holds no settings.
 */
package com.tencent.sonic.sdk;

public class SonicConfig {

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
