/*
 * Wraps Google sign-in, the advertising id and the push token for the host activity. init stores
 * the activity and builds a default sign-in client, and it must run first because every other
 * method uses them. signInWithGoogle launches the sign-in screen under a request code. The host
 * must forward its onActivityResult here so the result reaches CommonSDK.
 */
package com.utils.store;

import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hourgames.hazed.AppActivity;
import com.utils.sdk.CommonSDK;

/**
 * Google sign-in, advertising id and push token for the game. A sign-in answers through
 * CommonSDK.SDK_Login_Callback with the account id, or "" when no account signed in.
 */
public class GoogleLoginHelper {
    private static AppActivity activity;
    private static GoogleSignInClient signInClient;
    /**
     * -1 until a sign-in starts. After that, only results carrying the last requested code are
     * claimed.
     */
    private static int signInRequestCode = -1;

    public static void init(AppActivity host) {
        activity = host;
        signInClient = GoogleSignIn.getClient(host, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
    }

    public static void signInWithGoogle(int requestCode) {
        // Stored before launching so that onActivityResult can recognise the matching result.
        signInRequestCode = requestCode;
        activity.startActivityForResult(signInClient.getSignInIntent(), requestCode);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests return false, leaving them to the host.
        if (requestCode != signInRequestCode) {
            return false;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // getResult is only reached on success, so a failed or cancelled sign-in reports "" and
        // does not throw.
        CommonSDK.SDK_Login_Callback(task.isSuccessful() ? task.getResult().getId() : "");
        return true;
    }

    public static String getAdvertisingId() {
        // This call blocks while it queries Play services, so it must not run on the main thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
    }

    public static String getFcmToken() {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        // getToken is asynchronous. This only reads a task that has already completed; an
        // unfinished task yields "".
        return task.isSuccessful() ? task.getResult() : "";
    }
}
