package net.garrimex.config.enums;

/**
 * Where the host app is published; CN and IN select the regional server domain.
 */
public enum PublishCountryOrRegion {
    DEFAULT, CN, IN
}
