package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (Google Play services, not served here). Its answer is "not signed
 * in": a sign-in result names an account only when the result Intent carries one under
 * {@link #EXTRA_ACCOUNT_ID}, which only a test's own call puts there.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
    /** Status code of a result that holds no signed-in account. */
    public static final int SIGN_IN_REQUIRED = 4;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new Task<>(null, new Exception(SIGN_IN_REQUIRED + ": not signed in"));
        }
        return new Task<>(new GoogleSignInAccount(id), null);
    }
}
