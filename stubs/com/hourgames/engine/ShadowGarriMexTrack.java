package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of GarriMexTrack
 * (com.utils.sdk.garrimex): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.sdk.garrimex.GarriMexTrack")
public class ShadowGarriMexTrack {

    @Implementation
    protected static void initJNI() {
        Engine.record("GarriMexTrack.initJNI");
    }
}
