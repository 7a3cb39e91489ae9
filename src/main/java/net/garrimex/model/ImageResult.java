/*
 * Carries an image result's URL, file name and time as strings; only the URL has a getter.
 */
package net.garrimex.model;

public class ImageResult {

    private String url;

    private String fileName;

    private String time;

    public String getUrl() {
        return url;
    }

    /**
     * Prints fileName before url, unlike the declaration order.
     */
    @Override
    public String toString() {
        return "ImageResult{" +
                "fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
