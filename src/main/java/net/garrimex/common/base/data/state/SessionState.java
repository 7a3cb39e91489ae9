package net.garrimex.common.base.data.state;

import net.garrimex.util.RateLimiter;

/**
 * Guards the SDK's entry points against repeated taps.
 */
public class SessionState {
    private static final SessionState instance = new SessionState();

    public static SessionState getInstance() {
        return instance;
    }

    /**
     * True when the previous entry came less than a second ago.
     */
    public boolean isBusy() {
        return !RateLimiter.isAllowed();
    }
}
