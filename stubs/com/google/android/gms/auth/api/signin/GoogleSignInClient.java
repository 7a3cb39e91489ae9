package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's client (Google Play services, not served here): hands out the
 * sign-in screen's Intent. No such screen is installed here, so no sign-in happens.
 */
public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }
}
