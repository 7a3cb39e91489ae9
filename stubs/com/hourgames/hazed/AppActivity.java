package com.hourgames.hazed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.utils.sdk.CustomSDK;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

/**
 * Stand-in for the game's host activity (not in this repository): a root layout holding
 * {@code gameLayout} with the engine's view, one engine thread ("GLThread") behind
 * {@code glView}/{@code surfaceView}/{@code gameView}/{@code gameThread}, and the {@code handler}
 * that takes the helper layer's codes 8000-8005 (game data unpacking, idle timer). Each message
 * it takes is recorded in {@link Engine}, as the game forwards it to its engine. As the game's
 * host does, it hands its lifecycle, its back key and the results of the screens that the SDKs
 * started to the SDK bridge ({@link CustomSDK}, {@link CommonSDK}).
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
        CustomSDK.GetInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomSDK.GetInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CustomSDK.GetInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomSDK.GetInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomSDK.GetInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CustomSDK.GetInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        CustomSDK.GetInstance().onDestroy();
        engineThread.quitSafely();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CustomSDK.GetInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CustomSDK.GetInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CustomSDK.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The back key goes to the game's Lua, which decides whether to leave. */
    @Override
    public void onBackPressed() {
        CustomSDK.GetInstance().Call_Exit();
    }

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
