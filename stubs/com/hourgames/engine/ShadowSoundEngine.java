package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of SoundEngine
 * (com.utils.video): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.video.SoundEngine")
public class ShadowSoundEngine {

    @Implementation
    protected static void initJNI() {
        Engine.record("SoundEngine.initJNI");
    }
}
