/* Stand-in for the Facebook SDK's AppEventsLogger: keeps the events and purchases it is given and writes them to the log. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

/**
 * Each call appends one string to the static logged list, with the parameters sorted by key, and
 * nothing is sent to Facebook, unlike the SDK.
 */
public class AppEventsLogger {
    public static final List<String> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName + " " + text(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName + " " + valueToSum + " " + text(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        log("purchase " + purchaseAmount + " " + currency);
    }

    private static String text(Bundle parameters) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (String key : parameters.keySet()) {
            sorted.put(key, parameters.get(key));
        }
        return sorted.toString();
    }

    private static synchronized void log(String event) {
        logged.add(event);
        Log.i("AppEventsLogger", event);
    }
}
