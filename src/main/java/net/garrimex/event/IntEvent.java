package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

/**
 * Raw BusEvent; the int becomes the event code, as BusEvent(int) matches it without boxing.
 */
public class IntEvent extends BusEvent {
    public IntEvent(int value) {
        super(value);
    }
}
