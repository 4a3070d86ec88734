/*
 * Bridges messages sent under the "vast" scheme from a WebView to the video listener of one ad
 * request. The static registration method builds one handler instance bound to the request. It
 * pairs each message name with a callback on a SchemeMessageHandler, where each callback delegates
 * to the matching private method, and then adds that map to the given registry. Each private
 * method logs the message and its URI. Most then report a load, failure, playback, completion or
 * companion event to the request's listener when one is set, while the iframe-navigation and "*"
 * handlers only log.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

/**
 * Message handler for the Vast scheme. Provides a static method for
 * registering to an existing MessageHandlerRegistry objects.
 */

public class VastMessageHandler {
    /**
     * Registers the vast scheme handlers on a registry.
     * @param newHandler Registry
     * @param adRequest AdRequest
     * @return boolean
     */
    static boolean registerVastHandler(@Nullable MessageHandlerRegistry newHandler,
                                  @Nullable AdRequest adRequest) {
        AdZoneLogger.sharedLogger().info("vast","Register vast handler");
        // Registration stops before any handler object is built when either argument is null, and
        // the false result tells the caller that nothing was added to the registry.
        if (newHandler == null) {
        	AdZoneLogger.sharedLogger().info("vast","Failed to register vast handler, empty message handler.");
            return false;
        }

        if (adRequest == null) {
        	AdZoneLogger.sharedLogger().info("vast","Failed to register Fractional handler, empty ad request.");
            return false;
        }

        // One instance is shared by every callback below, so all messages from this registration
        // reach the same ad request.
        final VastMessageHandler vastHandler = new VastMessageHandler(adRequest);

        // These define the scheme for this handler.
        SchemeMessageHandler fm = new SchemeMessageHandler();
        // Each name is paired with a callback that ignores the WebView and passes only the URI to
        // the matching private method.
        fm.registerHandler("videodidload",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                    vastHandler.handleVideoDidLoad(uri);
            }
        });
        fm.registerHandler("videodidfailload",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleVideoDidFailLoad(uri);
            }
        });
        fm.registerHandler("videodidplay",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleVideoDidPlay(uri);
            }
        });
        fm.registerHandler("videodidfailplay",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleVideoDidFailPlay(uri);
            }
        });
        fm.registerHandler("videodidfinish",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleVideoDidFinish(uri);
            }
        });

        fm.registerHandler("allowiframenavigation",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleAllowIframeNavigation(uri);
            }
        });

        fm.registerHandler("companiondidshow",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleCompanionDidShow(uri);
            }
        });
        fm.registerHandler("companiondidfail",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleCompanionDidFail(uri);
            }
        });

        // The "*" entry goes to handleFallbackMessage, which only logs the URI, so any message
        // routed to it leaves the ad request and listener untouched.
        fm.registerHandler("*",new MessageCallback<WebView, Uri>() {
            @Override
            public void handle(WebView webView, Uri uri) {
                vastHandler.handleFallbackMessage(uri);
            }
        });

        AdZoneLogger.sharedLogger().debug("vast","Adding Handler for vast " );

        // The map is attached under "vast" only after all nine names have been registered on it.
        newHandler.addSchemeHandler("vast", fm);
        return true;
    }

    /**
     * Request whose listener receives the events, set once by the constructor, which
     * registerVastHandler calls only after its null check.
     */
    private AdRequest adRequest;
    VastMessageHandler(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleVideoDidLoad(@Nullable Uri uri) {
        // The URI is appended to the log line only when present, because the null branch cannot
        // call toString; every handler below repeats this pattern.
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","videodidload handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","videodidload handler " + uri.toString());
        }

        // This handler guards against a null request before use. It marks the request as loaded
        // before notifying the listener, so the listener already sees the loaded state.
        if (adRequest != null) {
            adRequest.markVideoLoaded();

            // The listener is optional and is read through the getter on each message, so a
            // listener set or cleared after registration still takes effect.
            if (adRequest.getVideoRequestListener() !=  null) {
                adRequest.getVideoRequestListener().onVideoLoaded(adRequest);
            }
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleVideoDidFailLoad(@Nullable Uri uri) {
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","videodidfailload handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","videodidfailload handler " + uri.toString());
        }

        if (adRequest.getVideoRequestListener() !=  null) {
            // Load failure is reported with E_30409, and each failure handler below passes its own
            // fixed AdZoneError value to the listener.
            adRequest.getVideoRequestListener().onVideoLoadFailed(adRequest, AdZoneError.E_30409);
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleVideoDidPlay(@Nullable Uri uri) {
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","onVideoDidPlay handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","onVideoDidPlay handler " + uri.toString());
        }

        if (adRequest.getVideoRequestListener() !=  null) {
            adRequest.getVideoRequestListener().onVideoDidPlay(adRequest);
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleVideoDidFailPlay(@Nullable Uri uri) {
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","videodidfailplay handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","videodidfailplay handler " + uri.toString());
        }

        if (adRequest.getVideoRequestListener() != null) {
            // Playback failure uses E_30505, a different value from the load-failure code above.
            adRequest.getVideoRequestListener().onVideoPlaybackError(adRequest, AdZoneError.E_30505);
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleVideoDidFinish(@Nullable Uri uri) {
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","videodidfinish handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","videodidfinish handler " + uri.toString());
        }

        if (adRequest.getVideoRequestListener() != null) {
            // Completion is only forwarded to the listener; unlike handleVideoDidLoad, nothing is
            // marked on the request.
            adRequest.getVideoRequestListener().onVideoCompleted(adRequest);
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleCompanionDidShow(@Nullable Uri uri) {
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","companionDidShow handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","companionDidShow handler " + uri.toString());
        }

        if (adRequest.getVideoRequestListener() != null) {
            adRequest.getVideoRequestListener().onVideoCompanionAdShown(adRequest);
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleAllowIframeNavigation(@Nullable Uri uri) {
        // Only logs: no listener call or request change follows this message.
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","allowiFrameNavigation handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","allowiFrameNavigation handler " + uri.toString());
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleCompanionDidFail(@Nullable Uri uri) {
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","companiondidfail handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","companiondidfail handler " + uri.toString());
        }

        if (adRequest.getVideoRequestListener() != null) {
            // A companion failure is reported with E_30506 through its own listener method,
            // separate from video playback errors.
            adRequest.getVideoRequestListener().onVideoCompanionAdFailed(adRequest, AdZoneError.E_30506);
        }
    }

    /**
     * @param uri Uri to be checked
     */
    private void handleFallbackMessage(@Nullable Uri uri) {

        // Receives messages routed to the "*" entry and only logs them.
        if (uri == null) {
            AdZoneLogger.sharedLogger().debug("vast","onFallbackMessage handler ");
        } else {
            AdZoneLogger.sharedLogger().debug("vast","onFallbackMessage handler " + uri.toString());
        }
    }
}
