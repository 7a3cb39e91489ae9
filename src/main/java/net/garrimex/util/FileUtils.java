/*
 * Helpers for local and remote file access: a read-permission probe for a content Uri, a
 * content-type lookup and image check for URLs, and a streaming download into a file. The I/O
 * methods catch their exceptions and print or log them instead of throwing, so callers learn of
 * failure only through false, null or the file's state.
 */
package net.garrimex.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtils {


    /**
     * Matched by exact, case-sensitive string equality, so a header carrying parameters such as
     * "image/png; charset=x" is not recognised.
     */
    private static final HashSet<String> IMAGE_MIME_TYPES =
            new HashSet<>(Arrays.asList("image/jpeg", "image/png", "image/gif", "image/x-png",
                    "image/x-citrix-pjpeg", "image/x-citrix-gif", "image/pjpeg"));

    /**
     * Same types as the set above minus the two GIF entries.
     */
    private static final HashSet<String> JPG_AND_PNG =
            new HashSet<>(Arrays.asList("image/jpeg", "image/png", "image/x-png", "image/x-citrix-pjpeg", "image/pjpeg"));


    /**
     * Null is skipped, and a close failure is printed rather than thrown, so cleanup in a finally
     * block cannot replace the method's own outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static boolean fileExistsAndReadable(Uri fileUri, Context context) {
        //determine if the uri storage location has a file with read permissions
        boolean doesFileFromUriExistAndCanRead = false;
        ParcelFileDescriptor pfd = null;
        try {
            //Try to get the file
            pfd = context.getContentResolver().openFileDescriptor(fileUri, "r");
            if (pfd != null) {
                doesFileFromUriExistAndCanRead = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //file likely doesn't exist
            Logger.log("doesFileFromUriExistAndCanRead exception " + e.toString());
            return false;
        } finally {
            // The descriptor is only a probe, so it is closed on every path, including the early
            // return from the catch.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return doesFileFromUriExistAndCanRead;
    }

    public static String getContentType(URL url) {
        try {
            // Reading the content type makes the connection fetch the response headers; the result
            // is null when the server sends no type.
            final URLConnection connection = url.openConnection();
            return connection.getContentType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isImageMimeType(String contentType) {
        return IMAGE_MIME_TYPES.contains(contentType);
    }


    public static void downloadToFile(URL url, File file) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // An error at any stage is only printed, so a failure mid-copy leaves a partly written
            // file and the caller must check the file itself.
            input = url.openStream();

            output = new FileOutputStream(file);

            // Copies in 500-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[500];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();//ignore exception
        } finally {
            // Both streams are closed on success and on failure.
            closeQuietly(input);
            closeQuietly(output);
        }
    }
}
