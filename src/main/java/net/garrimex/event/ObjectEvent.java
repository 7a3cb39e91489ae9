/*
 * Untyped bus event handing any object to BusEvent's constructor.
 */
package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

public class ObjectEvent extends BusEvent {
    public ObjectEvent(Object value) {
        super(value);
    }
}
