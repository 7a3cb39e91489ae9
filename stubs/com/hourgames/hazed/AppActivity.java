package com.hourgames.hazed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hourgames.engine.Engine;
import com.utils.sdk.CommonSDK;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

/**
 * Stand-in for the game's host activity (not in this repository): a root layout holding
 * {@code gameLayout} with the engine's view, one engine thread ("GLThread") behind
 * {@code glView}/{@code surfaceView}/{@code gameView}/{@code gameThread}, and the {@code handler}
 * that takes the helper layer's codes 8000-8005 (game data unpacking, idle timer). Each message
 * it takes is recorded in {@link Engine}, as the game forwards it to its engine.
 */
public class AppActivity extends Activity {
    public static AppActivity instance;
    public static Handler handler;
    public static boolean hasNotch;
    public static int notchHeight;

    public EngineView glView;
    public EngineView surfaceView;
    public EngineView gameView;
    public Handler gameThread;

    private RelativeLayout rootLayout;
    private HandlerThread engineThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        engineThread = new HandlerThread("GLThread");
        engineThread.start();
        gameThread = new Handler(engineThread.getLooper());
        glView = surfaceView = gameView = new EngineView(this, gameThread);

        FrameLayout gameLayout = new FrameLayout(this);
        gameLayout.setId(R.id.gameLayout);
        gameLayout.addView(glView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(gameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8004) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (msg.what == 8005) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                Engine.record("AppActivity.handler", msg.what, msg.arg1);
            }
        };
    }

    @Override
    protected void onDestroy() {
        engineThread.quitSafely();
        super.onDestroy();
    }

    /** As the game does, results of the screens that the SDKs started (sign-in) go back to them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonSDK.onActivityResult(requestCode, resultCode, data);
    }

    /** The game's host is built against an SDK whose findViewById returns a plain View. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public static boolean isCharging() {
        return ((BatteryManager) instance.getSystemService(Context.BATTERY_SERVICE)).isCharging();
    }

    public void requestPermission(String permission) {
        requestPermissions(new String[]{permission}, 1);
    }

    /** The engine's render view; its work runs on the engine thread. */
    public static class EngineView extends View {
        private final Handler thread;

        EngineView(Context context, Handler thread) {
            super(context);
            this.thread = thread;
        }

        public void runOnGLThread(Runnable task) {
            thread.post(task);
        }

        public void runOnGameThread(Runnable task) {
            thread.post(task);
        }
    }
}
