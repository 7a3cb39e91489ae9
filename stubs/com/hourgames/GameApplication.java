package com.hourgames;

import android.app.Application;

/**
 * Stand-in for the game's Application class (not in this repository): it only publishes itself
 * as {@link #instance}, which the helper layer reads for an application context.
 * Robolectric creates it through robolectric.properties ({@code application=}).
 */
public class GameApplication extends Application {
    public static GameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
