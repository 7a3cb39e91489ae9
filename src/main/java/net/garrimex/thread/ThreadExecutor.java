/*
 * Runs tasks on its own started HandlerThread, one at a time in posting order, and can relay a
 * task to the main looper.
 */
package net.garrimex.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadExecutor implements TaskExecutor {
    private Handler mainHandler;
    private Handler backgroundHandler;

    public ThreadExecutor(String name) {
        HandlerThread backgroundThread = new HandlerThread(name);
        backgroundThread.start();
        this.backgroundHandler = new Handler(backgroundThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void executeAndPostResult(final Runnable task) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                // The wrapper runs on the background thread only to post, so the task itself runs
                // on the main thread after every task queued before it in the background has
                // finished.
                mainHandler.post(task);
            }
        };
        execute(wrapper);
    }

    @Override
    public void execute(Runnable task) {
        backgroundHandler.post(task);
    }
}
