package com.android.billingclient.api;

import android.content.Context;

/**
 * Stand-in for Google Play Billing's client (not served here). Nothing has been bought through it.
 */
public class BillingClient {

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
