/* Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog sends, and to whom. */
package com.facebook.share.model;

import java.io.Serializable;
import java.util.List;

public final class GameRequestContent implements Serializable {
    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private List<String> recipients;
    private List<String> suggestions;
    private String title;
    private String message;
    private String data;
    private String objectId;
    private Filters filters;

    public List<String> getRecipients() {
        return recipients;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            content.suggestions = suggestions;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setData(String data) {
            content.data = data;
            return this;
        }

        public Builder setObjectId(String objectId) {
            content.objectId = objectId;
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.filters = filters;
            return this;
        }

        /**
         * Later setter calls still change the returned object, unlike the SDK's build, which makes
         * a new one.
         */
        public GameRequestContent build() {
            return content;
        }
    }
}
