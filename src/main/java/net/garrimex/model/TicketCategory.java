package net.garrimex.model;

/**
 * A ticket's category, also used as the tracking config: which device facts go with each event.
 */
public class TicketCategory {

    private String name;

    private boolean gameVersionEnabled = true;

    private boolean deviceModelEnabled = true;

    private boolean osVersionEnabled = true;

    public String getName() {
        return name;
    }

    public boolean isGameVersionEnabled() {
        return gameVersionEnabled;
    }

    public boolean isDeviceModelEnabled() {
        return deviceModelEnabled;
    }

    public boolean isOsVersionEnabled() {
        return osVersionEnabled;
    }
}
