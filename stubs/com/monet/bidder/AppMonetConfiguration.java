// Stand-in for AppMonet's init settings: the application id.
package com.monet.bidder;

public class AppMonetConfiguration {
    final String applicationId;

    AppMonetConfiguration(String applicationId) {
        this.applicationId = applicationId;
    }

    public static class Builder {
        private String applicationId;

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder disableBannerListener(boolean disable) {
            return this;
        }

        public AppMonetConfiguration build() {
            return new AppMonetConfiguration(applicationId);
        }
    }
}
