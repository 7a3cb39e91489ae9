/*
 * Holds a video reply's code, message and data string; only data has a getter.
 */
package net.garrimex.model;

public class VideoResult {

    private int code;

    private String msg;

    private String data;

    public String getData() {
        return data;
    }

    /**
     * Exposes code and msg in logs, since they have no getters.
     */
    @Override
    public String toString() {
        return "VideoResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
