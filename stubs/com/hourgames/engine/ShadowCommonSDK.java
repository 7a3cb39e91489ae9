package com.hourgames.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of the native methods of CommonSDK
 * (com.utils.sdk): records each call in {@link Engine}.
 */
@Implements(className = "com.utils.sdk.CommonSDK")
public class ShadowCommonSDK {

    @Implementation
    protected static void initJNI() {
        Engine.record("CommonSDK.initJNI");
    }

    @Implementation
    protected static void NormalCallToLua(String param0, String param1) {
        Engine.record("CommonSDK.NormalCallToLua", param0, param1);
    }
}
