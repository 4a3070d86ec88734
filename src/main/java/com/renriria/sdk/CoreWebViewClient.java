package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared WebViewClient for the Core. This is somewhat unusual. This client handle's some messaging
 * from the Core. For non-Core WebView clients this client should return false and leave the handling
 * to a different client.
 */
public class CoreWebViewClient extends WebViewClient {
    private AdZoneCoreListener listener;

    /**
     * The listener may be null, so every event dispatch checks it first.
     */
    CoreWebViewClient(AdZoneCoreListener listener) {
        this.listener = listener;
    }

    /**
     * Web view client
     * @param view WebView to be checked
     * @param url url
     * @return boolean true if url is handled
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false leaves the load to the WebView.
        if (url == null) {
            return false;
        }

        Uri uri = Uri.parse(url);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "URL Loading A: " + url);
        return didHandleUrl(view, uri);
    }

    /**
     * API 21+ method to intercept and respond to url load request from a WebView
     * @param view WebView to be checked
     * @param request WebResourceRequest
     * @return boolean true if the handler handled the url
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view,
                                            WebResourceRequest request) {
        // Returning false leaves the load to the WebView.
        if (request == null) {
            return false;
        }

        Uri uri = request.getUrl();
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "URL Loading B: " +
            "for request " + request.getUrl() + " : " + request.getMethod() + " : MainFrame: " +request.isForMainFrame() +
              " : Gesture: " + request.hasGesture());
        return didHandleUrl(view, uri);
    }

    /**
     * Handle a finished page load
     * @param view WebView to be checked
     * @param url url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // A finish callback without a view or URL cannot be checked against the Core URL, so it is
        // reported as a load failure with no data.
        if (view == null || url == null) {
            if (listener != null) {
                listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE,null);
            }
            return;
        }

        Uri uri = Uri.parse(url);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "Finished loading page " + uri);
        handleOnPageFinished(view, uri);
    }

    /**
     * API 23+ web view method to respond to load errors
     * @param view WebView to be checked
     * @param request request
     * @param error error
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        super.onReceivedError(view, request, error);

        if (error != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedError for error: " + error.getDescription().toString());
        }

        if (request != null && request.getUrl() != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedError for request " +
                request.getUrl() + " : " + request.getMethod() + " : " + request.isForMainFrame());
            // Only a failure of the Core page or of the bootloader script is reported, as E_30105.
            // Errors on other resources are only logged.
            if (request.getUrl().toString().contains(BootloaderConfig.sharedInstance().getCoreUrl()) ||
                        request.getUrl().toString().contains("bootloader.min.js")) {
                Map<String, Object> data = new HashMap<>();
                data.put("error", AdZoneError.E_30105);
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE,data);
                }
            }
        }
    }

    /**
     * API 23+ web view client method to respond to http request errors
     * @param view WebView to be checked
     * @param request WebResourceRequest
     * @param errorResponse WebResourceResponse
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError (WebView view, WebResourceRequest request,
                                     WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError ");

        if (errorResponse != null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError for error: " + errorResponse.getReasonPhrase().toString());
        }

        // Only an exact, case-insensitive match on the manifest URL is reported, as E_30106. HTTP
        // errors on other resources are only logged.
        if (request != null && request.getUrl() != null
                && AdZoneConfigurations.sharedConfigurations().getManifestUrl().equalsIgnoreCase(request.getUrl().toString())) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "onReceivedHttpError for request " + request.getUrl()
                    + " : " + request.getMethod() + " : " + request.isForMainFrame());
            Map<String, Object> data = new HashMap<>();
            data.put("error", AdZoneError.E_30106);
            if (listener != null) {
                listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE,data);
            }
        }
    }

    /**
     * Helper method. Launches an invocation for the Core to boot up.
     * @param view WebView
     * @param uri Uri to be checked
     */
    void handleOnPageFinished(@Nullable WebView view, @Nullable Uri uri) {
        if (view == null || uri == null) {
            return;
        }

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "fm: handleOnPageFinished , uri = " + uri.toString());
        // This is a substring match, so the Core URL with a query or fragment added still triggers
        // boot. Any other finished page is ignored.
        if (uri.toString().contains(BootloaderConfig.sharedInstance().getCoreUrl())) {  // Core start loading
            JSONObject jsonObject = BootloaderConfig.createBootInput(view.getContext());
            // A null or empty boot input means boot is never invoked. Failure is reported with no
            // error map.
            if (jsonObject == null || jsonObject.length() == 0) {
                if (listener != null) {
                    AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "fm: failed to create input json for adzone boot , uri = ");
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE,null);
                }
                return;
            }
            // The JSON text is inserted as an object literal, for example window.fm.boot({"a":1}).
            FMSDKUtils.evaluateJavascript(String.format("window.fm.boot(%s)", jsonObject.toString()), view, "CoreWebViewClient");
        }
    }

    /**
     * Helper to perform actions when a Uri is clicked.
     * @param view WebView
     * @param uri Uri to be checked
     * @return true if the Uri is one recognized by us and if it was handled.
     */
    boolean didHandleUrl( @Nullable WebView view,
                          @Nullable Uri uri) {
        if (view == null || uri == null) {
            return false;
        }

        AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: didHandleURL  " + uri.toString()
                + " : Scheme " + uri.getScheme());

        // Any scheme that merely contains "fm" is accepted, so both "fm" and "fmsdk" reach the
        // switch. A URL with no host is handed back to the WebView.
        if (!uri.getScheme().contains("fm") || uri.getHost() == null) {
            AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: Unknown scheme for AdZone Core handler" + uri.getScheme());
            return false;
        }

        switch (uri.getHost().toLowerCase()) {
            case "loadsuccess":
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "fm: load succcess");
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADSUCCESS,null);
                }
                return true;

            case "loadfailure":
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "fm: load failure");
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADFAILURE,null);
                }
                return true;
            case "loadadsuccess": {
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient", "fm: load ad succcess");
                Map<String, Object> data = new HashMap<>();
                data.put("identifier", getIdentifier(uri));
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADADSUCCESS, data);
                }
                return true;
            }
            case "loadadfailure": {
                AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "fm: load ad failure");
                Map<String, Object> data = new HashMap<>();
                data.put("identifier", getIdentifier(uri));
                if (listener != null) {
                    listener.onCoreEvent(AdZoneCoreEvent.LOADADFAILURE, data);
                }
                return true;
            }
        }

        // A host under the fm scheme that matches no case is not consumed, so the WebView goes on
        // to load it.
        AdZoneLogger.sharedLogger().debug("CoreWebViewClient",  "fm: AdZone Core encountered unexpected notification " + uri.toString());
        return false;
    }

    /**
     * Get the "identifier" query parameter from a Uri.
     * @param uri Uri to be checked
     * @return the String format identifier
     */
    @Nullable
    String getIdentifier(@Nullable Uri uri) {
        // This returns null when there is no query or the "identifier" value is empty. The ad
        // events then still fire, with "identifier" mapped to null.
        if (uri == null || uri.getQueryParameterNames().size() == 0) {
            return null;
        }

        String identifier = uri.getQueryParameter("identifier");

        if (TextUtils.isEmpty(identifier)) {
            return null;
        }

        return identifier;
    }
}
