/*
 * Exposes Facebook app event logging and deferred app links to Lua scripts through JNLua. Each
 * public method takes a LuaState, reads its arguments from the stack by position, and returns how
 * many results it pushed back. initAppEvents fills the two name maps that getPreDefinedEvents and
 * getEventParameters push, so those getters give empty maps until it has run. fetchDeferredAppLink
 * answers later through a Lua callback, passing the link's target Uri broken into a map of its
 * parts.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.love2d.android.LuaCallback;

public class LuaAppEvents {
    private final AppEventsLogger logger;
    /**
     * Maps short Lua-side names to Facebook event name strings; this map and eventParameters are
     * filled only by initAppEvents.
     */
    private Map<String, String> preDefinedEvents = new HashMap<>();
    private Map<String, String> eventParameters = new HashMap<>();

    public LuaAppEvents(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Converts a {@link Uri} to a {@code Map} that can be used by JNLua.
     */
    private Map<String, Object> uriToMap(final Uri uri) {
        // A Uri part that is absent is stored as a null value under its key.
        final HashMap<String, Object> attributes = new HashMap<>();

        attributes.put("scheme", uri.getScheme());
        attributes.put("host", uri.getHost());
        attributes.put("path", uri.getPath());
        attributes.put("query", uri.getQuery());
        attributes.put("fragment", uri.getFragment());
        attributes.put("original", uri.toString());

        // getPort returns -1 when the Uri has no explicit port, so the port key is left out rather
        // than set to -1.
        final int port = uri.getPort();
        if (port != -1) {
            attributes.put("port", port);
        }

        return attributes;
    }

    public int getPreDefinedEvents(LuaState L) {
        L.pushJavaObject(preDefinedEvents);
        return 1;
    }

    public int getEventParameters(LuaState L) {
        L.pushJavaObject(eventParameters);
        return 1;
    }

    /**
     * A second call puts the same key and value pairs again, so the maps end up unchanged; it
     * pushes nothing, hence the zero return.
     */
    public int initAppEvents(LuaState L) {
        eventParameters.put("contentData", "fb_content");
        eventParameters.put("contentType", "fb_content_type");
        eventParameters.put("contentId", "fb_content_id");
        eventParameters.put("currency", "fb_currency");
        eventParameters.put("numItems", "fb_num_items");
        eventParameters.put("paymentInfoAvailable", "fb_payment_info_available");
        eventParameters.put("success", "fb_success");
        eventParameters.put("registrationMethod", "fb_registration_method");
        eventParameters.put("level", "fb_level");
        eventParameters.put("maxRatingValue", "fb_max_rating_value");
        eventParameters.put("searchString", "fb_search_string");
        eventParameters.put("description", "fb_description");

        preDefinedEvents.put("viewedContent", "fb_mobile_content_view");
        preDefinedEvents.put("unlockedAchievement", "fb_mobile_achievement_unlocked");
        preDefinedEvents.put("spentCredits", "fb_mobile_spent_credits");
        preDefinedEvents.put("searchedContent", "fb_mobile_search");
        preDefinedEvents.put("rated", "fb_mobile_rate");
        preDefinedEvents.put("initCheckoutEvent", "fb_mobile_initiated_checkout");
        preDefinedEvents.put("completedTutorial", "fb_mobile_tutorial_completion");
        preDefinedEvents.put("completedRegistration", "fb_mobile_complete_registration");
        preDefinedEvents.put("addToWishlist", "fb_mobile_add_to_wishlist");
        preDefinedEvents.put("addToCart", "fb_mobile_add_to_cart");
        preDefinedEvents.put("addPaymentInfo", "fb_mobile_add_payment_info");
        preDefinedEvents.put("achievedLevel", "fb_mobile_level_achieved");
        return 0;
    }

    public int trackWithValue(LuaState L) {
        // Expects the event name, a numeric value and a parameter bundle at stack positions 1 to
        // 3.
        final String eventName = L.checkString(1);
        final Double value = L.checkNumber(2);
        final Bundle params = L.checkBundle(3);
        logger.logEvent(eventName, value.doubleValue(), params);
        return 0;
    }

    public int track(LuaState L) {
        final String eventName = L.checkString(1);
        final Bundle params = L.checkBundle(2);
        logger.logEvent(eventName, params);
        return 0;
    }

    public int logPurchase(LuaState L) {
        final double value = L.checkNumber(1);
        final String currency = L.checkString(2);
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 9.99 stays 9.99
        // instead of its long binary expansion; Currency.getInstance throws
        // IllegalArgumentException for a code it does not recognise as ISO 4217, such as lowercase
        // usd.
        logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency));
        return 0;
    }

    public int fetchDeferredAppLink(LuaState L) {
        // Trimming or padding the stack to exactly one slot drops extra arguments and leaves nil
        // when none was given, which checkType then rejects.
        L.setTop(1);
        L.checkType(1, LuaType.FUNCTION);
        final LuaCallback callback = LuaCallback.fromLua(L, 1);

        // The handler runs after this method has already returned 0, so Lua only sees the result
        // through the callback.
        AppLinkData.fetchDeferredAppLinkData(TPNEnvironment.getActivity().getApplicationContext(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null) {
                    callback.invokeWith(uriToMap(appLinkData.getTargetUri()));
                } else {
                    // With no deferred link, the callback is invoked with no arguments.
                    callback.invokeWith();
                }
            }
        });
        
        return 0;
    }
}
