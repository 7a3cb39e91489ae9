/*
 * Lazily creates one ThreadExecutor and shares it, so all callers queue work on the same
 * background thread.
 */
package net.garrimex.thread;

public class AsyncExecutors {

    public static TaskExecutor getExecutor() {
        return Holder.instance;
    }

    private static class Holder {
        static final TaskExecutor instance = new ThreadExecutor("GarriMex-cm-api-exec");
    }
}
