package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of MovieEngine
 * (com.utils.video): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.video.MovieEngine")
public class ShadowMovieEngine {

    @Implementation
    protected static void initJNI() {
        Engine.record("MovieEngine.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.record("MovieEngine.releaseJNI");
    }
}
