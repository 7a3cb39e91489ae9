package net.garrimex.mvp.network.http.callback;

/**
 * Callback of an upload, answered with the server's result object.
 */
public abstract class ResultCallback<T> extends ResponseCallback<T> {
}
