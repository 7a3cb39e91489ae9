package com.utils.network;

import com.hourgames.hazed.PlistReader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetTools {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The AES key of the game's data, from the game's settings ("DataKey").
     */
    public static String tempKey() {
        return PlistReader.getString("DataKey");
    }
}
