package net.garrimex.common.network.state.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers questions about the device's network, through the context given to register.
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();
    private Context context;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void register(Context context) {
        this.context = context.getApplicationContext();
    }

    private NetworkInfo activeNetwork() {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    /**
     * True while a connection is being set up and is not usable yet.
     */
    public boolean isBusy() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnectedOrConnecting() && !info.isConnected();
    }

    /**
     * "wifi", "mobile", another type's name in lower case, or "none".
     */
    public String getType() {
        NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase();
    }
}
