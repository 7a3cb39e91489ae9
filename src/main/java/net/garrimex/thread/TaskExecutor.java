/*
 * Abstracts running a task in the background, either directly or relayed on to the main thread.
 */
package net.garrimex.thread;

public interface TaskExecutor {

    void executeAndPostResult(Runnable runnable);

    void execute(Runnable runnable);
}
