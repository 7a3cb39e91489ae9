/*
 * Logging entry points used throughout these tools; every method has an empty body, so calls such
 * as Logger.error from AppDataManager return without recording anything.
 */
package com.utils.tools;

public class Logger {
    public static void verbose(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void error(String tag, Exception ex) {
    }

    public static void warn(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void disPlay(String tag, String message) {
    }

    public static void catchError(String tag, Exception ex) {
    }
}
