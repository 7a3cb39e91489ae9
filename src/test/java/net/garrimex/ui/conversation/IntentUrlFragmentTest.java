/*
 * Opens the support screen on a web page and calls the page's file chooser through the web view's
 * chrome client. It then answers the picker that the chooser starts with a temporary file, and
 * checks that the page's callback receives that file's uri.
 */
package net.garrimex.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import net.garrimex.R;
import net.garrimex.ui.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page's file chooser: storage permission (1001), the picker, and the file handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class IntentUrlFragmentTest {

    @Test
    public void pickedFileReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting read storage up front lets the chooser go straight to the picker without asking
        // for permission first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SupportActivity.class).putExtra("support_mode", 6)
                .putExtra("intent_url", "http://127.0.0.1/form.html");
        Activity activity = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        // Idling runs the work posted during setup, so the web view is in place before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.garrimex_web_view);

        AtomicReference<Uri[]> given = new AtomicReference<>();
        // Passing given::set as the callback keeps whatever uri array the chooser hands back; no
        // chooser parameters are given.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::set, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File picked = File.createTempFile("form", ".txt");
        // Delivering RESULT_OK with the file's uri as data completes the picker, and the
        // assertions expect that uri at index 0 of the callback's array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(given.get());
        assertEquals(picked.getPath(), given.get()[0].getPath());
    }
}
