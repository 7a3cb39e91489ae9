package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK (ads attribution, not served here): how much the SDK logs.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
