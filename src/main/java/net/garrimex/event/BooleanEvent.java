/*
 * Bus event typed to Boolean, handing its value to BusEvent.
 */
package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

public class BooleanEvent extends BusEvent<Boolean> {
    public BooleanEvent(Boolean value) {
        super(value);
    }
}
