package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

/**
 * Raw BusEvent; the int is boxed and handed to the base class.
 */
public class IntEvent extends BusEvent {
    public IntEvent(int value) {
        super(value);
    }
}
