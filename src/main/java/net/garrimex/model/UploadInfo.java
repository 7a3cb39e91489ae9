/*
 * Pairs an upload's stored path with its size as a long, both read-only.
 */
package net.garrimex.model;

public class UploadInfo {

    private String path;

    private long size;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
