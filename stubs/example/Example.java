/*
 * The README's start (not part of the SDK): does the game host's part under Robolectric and no
 * more. It starts the support server's replacement (stubs/server), builds the AppActivity
 * stand-in, calls GarriMexTrack.InitSDK() and then the calls named in -Dexample.call, separated
 * by ";". A call is a static method of the game's helper layer with its arguments as words or
 * JSON values ("showFAQs", "showSingleFAQ 101", "CommonTools.Gelib_SysVersion",
 * "AppDataManager.setUserLanguage cn"; without a class it is GarriMexTrack's), a host setting
 * of the SDK ("AppConfig.networkCheckEnabled true"), or one of the host's and the agent's acts
 * on the open screen: "open <support_mode>", "tap <text or view id>", "type <text>" (into the
 * first input), "pull" (pull to refresh), "chooser" (a web page's file input), "pick <file.png
 * or clip.mp4>" (the file the picker returns), "cancel" (the started screen returns no result),
 * "rate N" (the player's N stars on the rating sheet), "back" (a dialog, else the screen, else
 * the game's back key), and the agent's "agent <text>", "agentImage <text>", "withdraw" (its
 * last message) and "closeTicket". A tap on a view that is not enabled or not clickable does
 * nothing, as for a finger.
 * After each call it prints what the call returned, the Intents it started, the screen that is
 * open with its visible texts, a toast that appeared, and what reached the engine stand-in; at
 * the end, what the server received. Selected only by name:
 * mvn -B test -Dtest=Example -Dexample.call=showFAQs
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.utils.sdk.CommonSDK;
import com.utils.sdk.garrimex.GarriMexTrack;
import com.utils.tools.AppDataManager;
import com.utils.tools.DeviceInfo;
import com.utils.uploadpic.PictureSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.garrimex.api.ApiUrls;
import net.garrimex.ui.SupportActivity;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.SupportServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example {
    /** The SDK's screen that is open, if any. */
    private static Activity screen;
    private static ActivityController<? extends Activity> screenController;
    /** The time of the agent's last message, which "withdraw" takes back. */
    private static long agentTime;
    /** The toasts shown so far. */
    private static int toasts;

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
            // The player has allowed the game to read pictures and files.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The game's own start-up: device facts, language setting and the SDK bridge.
            DeviceInfo.init();
            AppDataManager.initLanguageSetting();
            CommonSDK.init();
            // With -Dexample.init=later the game's first show call starts the SDK's init.
            boolean initLater = "later".equals(System.getProperty("example.init"));
            if (!initLater) {
                GarriMexTrack.InitSDK();
                awaitInit();
            }
            System.out.println("\n== InitSDK: " + (GarriMexTrack.IsInited() ? "done" : "not done"));
            printEngineCalls();

            for (String step : call.split(";")) {
                System.out.println("== " + step.trim());
                Object result = invoke(step.trim(), game, server);
                if (initLater) {
                    // The show call made before init is kept until init finishes.
                    awaitInit();
                }
                if (result != null) {
                    System.out.println("Returned: " + result);
                }
                screen = show(game, server);
            }
            settle(null, server);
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

    /** Runs one call: a host or agent act, or a static method of the helper layer. */
    private static Object invoke(String call, Activity game, SupportServer server) throws Exception {
        String[] words = call.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String uid = server.lastUser();
        switch (words[0]) {
            case "open":
                game.startActivity(new Intent(game, SupportActivity.class).putExtra("support_mode", Integer.parseInt(rest)));
                return null;
            case "tap":
                View view = first(front(game), v -> v.isShown()
                        && (v instanceof TextView && rest.contentEquals(((TextView) v).getText()) || rest.equals(idName(v))));
                while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view != null && (!view.isEnabled() || !view.isClickable())) {
                    // A finger gets nothing from a disabled or unclickable view.
                    return "not enabled or not clickable, nothing happens: " + rest;
                }
                return view != null && view.performClick() ? null : "nothing to tap: " + rest;
            case "rate":
                // The player's finger on the Nth star of the rating sheet's bar.
                RatingBar bar = (RatingBar) first(front(game), v -> v instanceof RatingBar && v.isShown());
                if (bar == null) {
                    return "no rating sheet";
                }
                float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                        * (Integer.parseInt(rest) - 0.25f) / bar.getNumStars();
                long now = SystemClock.uptimeMillis();
                bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
                bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
                return null;
            case "type":
                EditText input = (EditText) first(front(game), v -> v instanceof EditText && v.isShown());
                input.requestFocus();
                idle(300);
                input.setText(rest);
                return null;
            case "pull":
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(first(front(game), v -> v instanceof SwipeRefreshLayout))).onRefresh();
                return null;
            case "chooser":
                // The web page's file input asks for a file.
                WebView web = (WebView) first(front(game), v -> v instanceof WebView);
                shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                        uris -> System.out.println("The page got: " + Arrays.toString(uris)), null);
                return null;
            case "pick":
            case "cancel":
                // The player picks a file in the picker that the screen started, or the started
                // screen comes back without a result, as the sign-in stand-in does.
                Activity waiting = screen != null ? screen : game;
                Intent picker = shadowOf(waiting).getNextStartedActivityForResult().intent;
                if (words[0].equals("pick")) {
                    shadowOf(waiting).receiveResult(picker, Activity.RESULT_OK, picked(picker, new File(game.getCacheDir(), rest)));
                } else {
                    shadowOf(waiting).receiveResult(picker, Activity.RESULT_CANCELED, null);
                }
                closeIfFinishing();
                return null;
            case "back":
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing()) {
                    shown.onBackPressed();
                    return null;
                }
                // The SDK's screen, else the game, which hands its back key to its Lua.
                (screen != null ? screen : game).onBackPressed();
                closeIfFinishing();
                return null;
            case "agent":
                agentTime = server.agentSays(uid, rest);
                return null;
            case "agentImage":
                agentTime = server.agentSends(uid, rest, "shot.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
                return null;
            case "withdraw":
                return server.withdraw(uid, agentTime);
            case "closeTicket":
                server.closeTicket(uid);
                return null;
            default:
        }
        JSONTokener tokens = new JSONTokener(call);
        String name = String.valueOf(tokens.nextValue());
        List<Object> args = new ArrayList<>();
        while (tokens.nextClean() != 0) {
            tokens.back();
            args.add(tokens.nextValue());
        }
        Class<?> owner = GarriMexTrack.class;
        if (name.contains(".")) {
            owner = helperClass(name.substring(0, name.indexOf('.')));
            name = name.substring(name.indexOf('.') + 1);
        }
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                return method.invoke(null, values);
            }
        }
        if (args.size() == 1) {
            // A host setting, such as "AppConfig.networkCheckEnabled true".
            Field field = owner.getField(name);
            field.set(null, convert(args.get(0), field.getType()));
            return null;
        }
        throw new IllegalArgumentException(owner.getSimpleName() + " has no call " + name + " of " + args.size() + " arguments");
    }

    /** The picker's answer: the file, a small image or clip, as the picker that was started returns it. */
    private static Intent picked(Intent picker, File file) throws Exception {
        if (file.getName().endsWith(".png")) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        }
        if (picker.getComponent() == null || !picker.getComponent().getClassName().startsWith("com.luck.picture.lib.")) {
            return new Intent().setData(Uri.fromFile(file));
        }
        // The picture selector's screens return the picture as they cropped and compressed it.
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setCut(true);
        media.setCutPath(file.getPath());
        media.setCompressed(true);
        media.setCompressPath(file.getPath());
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }

    private static void awaitInit() throws InterruptedException {
        for (int i = 0; i < 100 && !GarriMexTrack.IsInited(); i++) {
            idle(100);
        }
    }

    /** A screen that has finished closes as the system would close it. */
    private static void closeIfFinishing() {
        if (screen != null && screen.isFinishing()) {
            screenController.pause().stop().destroy();
            screen = null;
        }
    }

    private static Class<?> helperClass(String name) throws ClassNotFoundException {
        for (String pkg : new String[]{"com.utils.tools", "com.utils.localnotification", "com.utils.video", "com.utils.network",
                "com.utils.sdk", "com.utils.sdk.facebook", "com.utils.sdk.Adjust", "com.utils.sdk.garrimex", "net.garrimex.api"}) {
            try {
                return Class.forName(pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static Object convert(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** The views in front: a pop-up or dialog that shows, else the SDK's screen, else the game. */
    private static View front(Activity game) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return (screen != null ? screen : game).getWindow().getDecorView();
    }

    /** A view's id as named in the layout, such as garrimex_btn_send. */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first view in the tree, depth first, that the test accepts. */
    private static View first(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints the Intents started since the last call, opens the SDK's screen, and prints what is shown. */
    private static Activity show(Activity game, SupportServer server) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        idle(300);
        Intent intent;
        Activity open = screen;
        while ((intent = app.getNextStartedActivity()) != null || (intent = shadowOf(game).getNextStartedActivity()) != null
                || (screen != null && (intent = shadowOf(screen).getNextStartedActivity()) != null)) {
            String started = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
            if (started.equals(SupportActivity.class.getName()) || started.equals(PictureSelectorActivity.class.getName())) {
                screenController = Robolectric.buildActivity(Class.forName(started).asSubclass(Activity.class), intent).create().visible().start()
                        .postCreate(null).resume();
                open = screenController.get();
            } else {
                System.out.println("Started: " + intent);
            }
        }
        if (open != null) {
            List<String> texts = settle(open, server);
            System.out.println("Screen: " + open.getClass().getSimpleName() + fragments(open)
                    + ", support_mode " + open.getIntent().getIntExtra("support_mode", 0));
            for (String text : texts) {
                System.out.println("  " + text);
            }
        } else {
            settle(null, server);
        }
        List<String> gameTexts = new ArrayList<>();
        texts(game.getWindow().getDecorView(), gameTexts);
        if (!gameTexts.isEmpty()) {
            System.out.println("Game screen: " + gameTexts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("Dialog: " + dialog.getClass().getSimpleName() + " " + texts);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            // The toast that appeared last: a custom view's text, else the toast's text.
            toasts = ShadowToast.shownToastCount();
            View custom = ShadowToast.getLatestToast().getView();
            View label = custom != null ? first(custom, v -> v instanceof TextView) : null;
            System.out.println("Toast: " + (label != null ? ((TextView) label).getText() : ShadowToast.getTextOfLatestToast()));
        }
        printEngineCalls();
        return open;
    }

    /** What reached the engine, the alarms set, and the events of the stand-in services, since the last call. */
    private static void printEngineCalls() {
        printNew("Engine", Engine.calls());
        List<String> alarms = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarms.add("at " + new Date(alarm.getTriggerAtMs()) + " " + shadowOf(alarm.operation).getSavedIntent());
        }
        if (!alarms.isEmpty()) {
            System.out.println("Alarms: " + alarms);
        }
        printNew("Facebook event", AppEventsLogger.getLoggedEvents());
        printNew("Adjust event", Adjust.getTrackedEvents());
    }

    private static final Map<String, Integer> shown = new HashMap<>();

    private static void printNew(String kind, List<String> all) {
        for (String item : all.subList(shown.getOrDefault(kind, 0), all.size())) {
            System.out.println(kind + ": " + item);
        }
        shown.put(kind, all.size());
    }

    /** Runs the main thread's work for the given time, while the SDK's threads and the server answer. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The main thread's clock goes on with the real one, so delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits until the screen's texts and the server's log stay the same for a second; returns the texts. */
    private static List<String> settle(Activity activity, SupportServer server) throws InterruptedException {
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
            ShadowWebView web = shadowOf((WebView) view);
            out.add("WebView: " + (web.getLastLoadDataWithBaseURL() != null
                    ? web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").trim() : web.getLastLoadedUrl()));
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
        if (!(activity instanceof FragmentActivity)) {
            return "";
        }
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

    /** What the server received, oldest first. */
    private static List<String> received(SupportServer server) {
        List<String> requests = new ArrayList<>();
        for (SupportServer.Request request : server.received(null)) {
            requests.add(request.toString());
        }
        return requests;
    }
}
