package com.utils.store;

import com.android.billingclient.api.BillingClient;
import com.hourgames.GameApplication;

/**
 * The game's Google Play store, over Play Billing.
 */
public class GooglePlayStore {
    private final BillingClient billingClient;

    public GooglePlayStore() {
        billingClient = BillingClient.newBuilder(GameApplication.instance.getApplicationContext()).build();
    }
}
