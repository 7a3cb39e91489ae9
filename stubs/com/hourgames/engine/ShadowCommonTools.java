/*
 * Each method here only records its call in Engine and does nothing more; the portrait's bytes are
 * logged as their count alone.
 */
package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of CommonTools
 * (com.utils.tools): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.tools.CommonTools")
public class ShadowCommonTools {

    @Implementation
    protected static void initJNI() {
        Engine.record("CommonTools.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.record("CommonTools.releaseJNI");
    }

    @Implementation
    protected static void callLuaOnPause() {
        Engine.record("CommonTools.callLuaOnPause");
    }

    @Implementation
    protected static void callLuaOnResume() {
        Engine.record("CommonTools.callLuaOnResume");
    }

    @Implementation
    protected static void callLuaOnAlertViewCanceled(int iTag) {
        Engine.record("CommonTools.callLuaOnAlertViewCanceled", iTag);
    }

    @Implementation
    protected static void callLuaPressBack() {
        Engine.record("CommonTools.callLuaPressBack");
    }

    @Implementation
    protected static void UploadCustomizedPortrait(byte[] portraitBytes) {
        Engine.record("CommonTools.UploadCustomizedPortrait", portraitBytes);
    }
}
