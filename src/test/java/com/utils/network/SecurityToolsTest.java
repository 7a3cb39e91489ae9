/*
 * Covers the network security helpers: AES encryption to Base64 and back with the default key,
 * refusal of keys that cannot be used, uppercase and lowercase MD5 hex, and gzip decompression.
 */
package com.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.utils.tools.GzipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SecurityToolsTest {

    @Test
    public void aesRoundTripsWithTheGameKeyAndRefusesBadKeys() {
        // The JSON holds a non-ASCII name and a space, so the round trip covers multi-byte UTF-8.
        String text = "{\"gold\":120,\"名\":\"x y\"}";
        String sealed = SecurityTools.encryptToBase64(text, null);
        assertNotEquals("", sealed);
        assertEquals(text, SecurityTools.decryptBase64ToString(sealed.getBytes()));

        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), SecurityTools.decryptBase64(sealed.getBytes()));

        // A key that cannot be used yields "" instead of an exception.
        assertEquals("", SecurityTools.encryptToBase64(text, "short key"));
        // These byte arrays give null rather than an exception.
        assertNull(SecurityTools.decryptAes(new byte[16], new byte[16], new byte[8]));
    }

    @Test
    public void digestsUrlCodingAndGzip() throws Exception {
        // md5Hex and md5Encode differ only in the case of the hex for the same input.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityTools.md5Hex("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetTools.md5Encode("abc"));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write("level data".getBytes());
        }
        assertEquals("level data", new String(GzipUtils.decompress(zipped.toByteArray())));
        // Input without a gzip header gives null.
        assertNull(GzipUtils.decompress("plain".getBytes()));
    }
}
