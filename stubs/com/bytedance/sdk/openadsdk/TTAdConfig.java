// Stand-in for the Pangle (CSJ) ad SDK's TTAdConfig (com.pangle.cn:ads-sdk-pro, vendor repository
// only): the SDK's set-up, made with its Builder.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    String appId;
    int[] directDownloadNetworkType;
    String data;
    boolean allowShowNotify;
    boolean debug;
    boolean supportMultiProcess;
    TTCustomController customController;

    private TTAdConfig() {
    }

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkType) {
            config.directDownloadNetworkType = networkType;
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            config.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder customController(TTCustomController customController) {
            config.customController = customController;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
