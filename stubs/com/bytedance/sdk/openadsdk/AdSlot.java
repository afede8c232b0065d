// Stand-in for the Pangle (CSJ) ad SDK's AdSlot (com.pangle.cn:ads-sdk-pro, vendor repository
// only): what an ad request asks for, made with its Builder.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    String codeId;
    boolean supportDeepLink;
    int adCount = 1;
    /** Express view size in dp; a height of 0 leaves it to the ad. */
    float expressViewAcceptedWidth;
    float expressViewAcceptedHeight;
    /** Image size in px. */
    int imgAcceptedWidth;
    int imgAcceptedHeight;

    private AdSlot() {
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewAcceptedWidth = width;
            slot.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
