// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
package com.qq.e.ads.cfg;

public class VideoOption {

    private final boolean autoPlayMuted;

    private VideoOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
    }

    public boolean getAutoPlayMuted() {
        return autoPlayMuted;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
