package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of FacebookTools
 * (com.utils.sdk.facebook): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.sdk.facebook.FacebookTools")
public class ShadowFacebookTools {

    @Implementation
    protected static void initJNI() {
        Engine.record("FacebookTools.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.record("FacebookTools.releaseJNI");
    }

    @Implementation
    protected static void OnGetFacebookUserID(String id, String email, String name) {
        Engine.record("FacebookTools.OnGetFacebookUserID", id, email, name);
    }

    @Implementation
    protected static void OnShareFacebookSucc() {
        Engine.record("FacebookTools.OnShareFacebookSucc");
    }
}
