package net.garrimex.core.util.bus.event;

/**
 * Base of the events posted on the EventBus: a code telling subscribers what happened, and an
 * optional payload.
 */
public class BusEvent<T> {
    private int code;
    private T data;

    public BusEvent() {
    }

    public BusEvent(int code) {
        this.code = code;
    }

    public BusEvent(T data) {
        this.data = data;
    }

    public BusEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
