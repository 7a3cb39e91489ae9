package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): routes activity results to
 * logins and shares. No Facebook screen is ever opened here, so no result is one of theirs.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
