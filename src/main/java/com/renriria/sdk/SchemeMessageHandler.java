package com.renriria.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * MessageHandler for a specific scheme. Should be appended to a MessageHandlerRegistry
 * objects.
 */

public class SchemeMessageHandler {
    Map<String, MessageCallback> handlers;

    SchemeMessageHandler() {
        this.handlers = new HashMap<>();
    }

    /**
     * Register a handler on this scheme.
     * @param command String fm is assumed - this is the command: format is fm://commandname
     * @param handler MessageCallback WebView Uri for the message
     */
    void registerHandler(@NonNull String command,
                         @NonNull MessageCallback handler) {
        if (TextUtils.isEmpty(command) || handler == null) {
            return;
        }

        handlers.put(command.toLowerCase(), handler);
    }

    /**
     * Helper to get the message handler for this scheme.
     * @param command command name
     * @return MessageCallback
     */
    @Nullable
    MessageCallback getHandler(@Nullable String command) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }

        return handlers.get(command.toLowerCase());
    }
}
