package net.garrimex.mvp.network.http.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives one HTTP response on the main thread, converted to T: the body text for String, the
 * parsed object for JSONObject, else the model that JsonUtils.fromJson fills.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T response);

    /**
     * @return true when the error is handled here; otherwise HttpClient logs it
     */
    public boolean onError(int code, String message) {
        return false;
    }

    /**
     * T as the subclass names it; String when it names none.
     */
    public Type getResponseType() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return String.class;
    }
}
