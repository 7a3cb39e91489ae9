/*
 * Every logger writes to one static list through a synchronized log, with the parameter keys
 * sorted, so events from any logger read back in one order.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): app events are recorded
 * here, as "name value {key=value, ...}", instead of being sent.
 */
public class AppEventsLogger {
    private static final List<String> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(logged);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        log(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
    }

    private static synchronized void log(String eventName, Double valueToSum, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName);
        if (valueToSum != null) {
            event.append(' ').append(valueToSum);
        }
        event.append(" {");
        if (parameters != null) {
            String separator = "";
            for (String key : new TreeSet<>(parameters.keySet())) {
                event.append(separator).append(key).append('=').append(parameters.get(key));
                separator = ", ";
            }
        }
        logged.add(event.append('}').toString());
    }
}
