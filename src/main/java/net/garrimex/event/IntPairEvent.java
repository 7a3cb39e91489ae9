/*
 * Bus event with an int code and an optional int payload, boxed to Integer.
 */
package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

public class IntPairEvent extends BusEvent<Integer> {
    public IntPairEvent(int code) {
        super(code);
    }

    public IntPairEvent(int code, int data) {
        super(code, data);
    }
}
