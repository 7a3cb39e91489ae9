/*
 * Inflates a complete gzip byte array in memory and returns the decompressed bytes.
 */
package com.utils.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    public static byte[] decompress(byte[] inputBytes) {
        byte[] outputByte = null;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(inputBytes);
            GZIPInputStream gzipIn = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int length = -1;
            ByteArrayOutputStream outs = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until the end of the stream. Any failure, including
            // non-gzip or null input, prints the stack trace and returns null.
            while ((length = gzipIn.read(buffer, 0, buffer.length)) != -1) {
                outs.write(buffer, 0, length);
            }
            outputByte = outs.toByteArray();

            outs.flush();
            outs.close();
            gzipIn.close();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return outputByte;
    }
}
