/*
 * Payload-free raw bus event, told apart from others only by class.
 */
package net.garrimex.event;

import net.garrimex.core.util.bus.event.BusEvent;

public class SignalEvent extends BusEvent {
}
