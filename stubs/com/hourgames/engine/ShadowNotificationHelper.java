package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of NotificationHelper
 * (com.utils.localnotification): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.localnotification.NotificationHelper")
public class ShadowNotificationHelper {

    @Implementation
    protected static void initJNI() {
        Engine.record("NotificationHelper.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.record("NotificationHelper.releaseJNI");
    }
}
