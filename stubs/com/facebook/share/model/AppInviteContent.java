/* Stand-in for the Facebook SDK's AppInviteContent: what an app invite dialog sends. */
package com.facebook.share.model;

import java.io.Serializable;

public final class AppInviteContent implements Serializable {
    private String applinkUrl;
    private String previewImageUrl;

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) {
            content.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            content.previewImageUrl = previewImageUrl;
            return this;
        }

        /**
         * Later setter calls still change the returned object, unlike the SDK's build, which makes
         * a new one.
         */
        public AppInviteContent build() {
            return content;
        }
    }
}
