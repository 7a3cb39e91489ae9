/*
 * Bus event with an int code and, optionally, a Bundle payload passed to BusEvent.
 */
package net.garrimex.event;

import android.os.Bundle;

import net.garrimex.core.util.bus.event.BusEvent;

public class BundleEvent extends BusEvent<Bundle> {
    public BundleEvent(int code) {
        super(code);
    }

    public BundleEvent(int code, Bundle data) {
        super(code, data);
    }
}
