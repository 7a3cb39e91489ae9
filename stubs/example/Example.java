/*
 * The README's start (not part of the SDK): does the game host's part under Robolectric and no
 * more. It starts the support server's replacement (stubs/server), builds the AppActivity
 * stand-in, calls GarriMexTrack.InitSDK() and then the call named in -Dexample.call (for example
 * "showFAQs", "showConversation", "showFAQSection s1", "showSingleFAQ 101",
 * 'UpdateUserInfo {"userID":"u1","userName":"Ann","serverID":"7","tags":"vip"} {}'), and prints
 * the screen that opened with its visible texts, what reached the engine stand-in and what the
 * server received. Selected only by name: mvn -B test -Dtest=Example -Dexample.call=showFAQs
 */
package example;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;
import com.utils.sdk.garrimex.GarriMexTrack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.api.ApiUrls;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.SupportServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        String call = System.getProperty("example.call", "showFAQs");
        SupportServer server = new SupportServer().start();
        try {
            // The game names its own support domain (GarriMexTrack); this machine's proxy setting
            // sends its plain HTTP requests to the server replacement.
            String[] hostPort = server.domain().split(":");
            System.setProperty("http.proxyHost", hostPort[0]);
            System.setProperty("http.proxyPort", hostPort[1]);
            ApiUrls.protocol = "http://";

            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            // The game's task, with its activity at the base and on top.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = task.topActivity = game.getComponentName();
            ActivityManager tasks = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(tasks).setTasks(Collections.singletonList(task));
            GarriMexTrack.InitSDK();
            for (int i = 0; i < 100 && !GarriMexTrack.IsInited(); i++) {
                idle(100);
            }
            System.out.println("\n== InitSDK: " + (GarriMexTrack.IsInited() ? "done" : "not done"));

            System.out.println("== " + call);
            invoke(call);
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 30 && app.peekNextStartedActivity() == null; i++) {
                idle(100);
            }
            Intent intent = app.getNextStartedActivity();
            if (intent == null) {
                System.out.println("No screen opened.");
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                List<String> texts = settle(activity, server);
                System.out.println("Screen: " + screen.getSimpleName() + fragments(activity)
                        + ", support_mode " + intent.getIntExtra("support_mode", 0));
                for (String text : texts) {
                    System.out.println("  " + text);
                }
            }
            settle(null, server);
            System.out.println("== Engine stand-in received:");
            for (String engineCall : Engine.calls()) {
                System.out.println("  " + engineCall);
            }
            System.out.println("== Server received:");
            for (String request : received(server)) {
                System.out.println("  " + request);
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    /** Calls GarriMexTrack's static method of that name with the words or JSON values that follow. */
    private static void invoke(String call) throws Exception {
        JSONTokener tokens = new JSONTokener(call);
        String name = String.valueOf(tokens.nextValue());
        List<String> args = new ArrayList<>();
        while (tokens.nextClean() != 0) {
            tokens.back();
            args.add(String.valueOf(tokens.nextValue()));
        }
        for (Method method : GarriMexTrack.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                method.invoke(null, args.toArray());
                return;
            }
        }
        throw new IllegalArgumentException("GarriMexTrack has no call " + name + " of " + args.size() + " arguments");
    }

    /** Runs the main thread's work for the given time, while the SDK's threads and the server answer. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the screen's texts and the server's log stay the same for a second; returns the texts. */
    private static List<String> settle(Activity activity, SupportServer server) throws Exception {
        List<String> last = null;
        long stable = System.currentTimeMillis();
        for (int i = 0; i < 100 && System.currentTimeMillis() - stable < 1000; i++) {
            idle(100);
            List<String> now = new ArrayList<>();
            if (activity != null) {
                texts(activity.getWindow().getDecorView(), now);
            }
            List<String> state = new ArrayList<>(now);
            state.addAll(received(server));
            if (!state.equals(last)) {
                last = state;
                stable = System.currentTimeMillis();
            }
        }
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.add(view.getClass().getSimpleName() + ": " + text);
            }
        } else if (view instanceof WebView) {
            out.add("WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The visible fragments, outermost first. */
    private static String fragments(Activity activity) {
        StringBuilder names = new StringBuilder();
        List<Fragment> level = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        while (!level.isEmpty()) {
            List<Fragment> next = new ArrayList<>();
            for (Fragment fragment : level) {
                if (fragment.isVisible()) {
                    names.append(" > ").append(fragment.getClass().getSimpleName());
                    next.addAll(fragment.getChildFragmentManager().getFragments());
                }
            }
            level = next;
        }
        return names.toString();
    }

    /** What the server received on the SDK's paths (ApiUrls). */
    private static List<String> received(SupportServer server) throws Exception {
        List<String> requests = new ArrayList<>();
        for (Field field : ApiUrls.class.getFields()) {
            Object path = field.get(null);
            if (path instanceof String && ((String) path).startsWith("/")) {
                for (SupportServer.Request request : server.received((String) path)) {
                    requests.add(request.toString());
                }
            }
        }
        return requests;
    }
}
