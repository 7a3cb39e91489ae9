/*
 * Bus event typed to Integer, handing the boxed value to BusEvent.
 */
package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

public class IntegerEvent extends BusEvent<Integer> {
    public IntegerEvent(Integer value) {
        super(value);
    }
}
