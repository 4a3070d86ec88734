/* Stand-in for the Facebook SDK's ShareLinkContent: the link a share dialog posts. */
package com.facebook.share.model;

import android.net.Uri;

import java.io.Serializable;

public final class ShareLinkContent implements Serializable {
    private String contentUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl == null ? null : contentUrl.toString();
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
