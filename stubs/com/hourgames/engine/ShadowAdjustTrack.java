package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of AdjustTrack
 * (com.utils.sdk.Adjust): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.sdk.Adjust.AdjustTrack")
public class ShadowAdjustTrack {

    @Implementation
    protected static void initJNI() {
        Engine.record("AdjustTrack.initJNI");
    }
}
