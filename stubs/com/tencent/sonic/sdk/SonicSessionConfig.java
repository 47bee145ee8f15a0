/*
 * Stand-in for the Sonic web-cache SDK's session configuration.
 */
package com.tencent.sonic.sdk;

/**
 * Carries only the local-server flag, while the Sonic SDK's session config also holds timeouts and
 * other settings.
 */
public class SonicSessionConfig {
    boolean supportLocalServer;

    public static class Builder {
        private final SonicSessionConfig config = new SonicSessionConfig();

        public Builder setSupportLocalServer(boolean supportLocalServer) {
            config.supportLocalServer = supportLocalServer;
            return this;
        }

        public SonicSessionConfig build() {
            return config;
        }
    }
}
