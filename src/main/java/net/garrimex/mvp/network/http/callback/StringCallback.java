package net.garrimex.mvp.network.http.callback;

/**
 * Callback of a request whose answer is text or JSON.
 */
public abstract class StringCallback<T> extends ResponseCallback<T> {
}
