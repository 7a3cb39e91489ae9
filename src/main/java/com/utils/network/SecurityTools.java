/*
 * Provides AES encryption and decryption, Base64 and URL wrappers around them, an uppercase MD5
 * hex digest, and URL encode and decode helpers. The string helpers use NetTools.tempKey() as the
 * key when none is given. They use a fixed 16-byte IV, which puts AES in CBC mode, and pass their
 * data through encryptAes or decryptAes. Failures are logged through Logger and come back as null
 * for byte results or an empty string for string results instead of being thrown.
 */
package com.utils.network;

import android.util.Base64;

import com.utils.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityTools {

	/**
	 * A key of 16, 24 or 32 bytes selects AES-128, -192 or -256, and any other length returns
	 * null. A 16-byte iv selects CBC mode, a null iv selects ECB, and any other iv length returns
	 * null. A wrong key or bad padding makes doFinal throw, which is logged and gives null.
	 */
	public static byte[] decryptAes(byte[] src, byte[] key, byte[] iv) {
		if (null == key || !(key.length == 16 || key.length == 24 || key.length == 32)) {
			Logger.disPlay("SecurityTools", "key's bit length is not 128/192/256");
			return null;
		}

		if (null != iv && iv.length != 16) {
			Logger.disPlay("SecurityTools", "iv's bit length is not 16");
			return null;
		}

		try {
			SecretKeySpec keySpec = null;
			Cipher cipher = null;
			if (null != iv) {
				keySpec = new SecretKeySpec(key,"AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			}else{
				keySpec = new SecretKeySpec(key,"AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
			}
			return cipher.doFinal(src);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}
		return null;
	}


	/**
	 * Base64-decodes src, then decrypts it with AES-CBC using the bytes of NetTools.tempKey() as
	 * the key. Those default-charset bytes must number 16, 24 or 32, or the result is null.
	 */
	public static byte[] decryptBase64(byte[] src) {
		byte[] result = null;
		try {
			byte[] encrypted = Base64.decode(src, Base64.DEFAULT);
			byte[] key = NetTools.tempKey().getBytes();
			byte[] iv = "gamever933445527".getBytes();
			result = decryptAes(encrypted, key, iv);
		} catch(NullPointerException npe) {
			Logger.catchError("SecurityTools", npe);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}
		return result;
	}

	public static String decryptBase64ToString(byte[] src){
		String result = "";
		try {
			byte[] encrypted = Base64.decode(src, Base64.DEFAULT);
			byte[] key = NetTools.tempKey().getBytes();
			byte[] iv = "gamever933445527".getBytes();
			// If decryptAes returns null, this String constructor throws NullPointerException,
			// which is caught and leaves result as the empty string.
			result = new String(decryptAes(encrypted, key, iv),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.catchError("SecurityTools", e);
		} catch(NullPointerException npe) {
			Logger.catchError("SecurityTools", npe);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}
		// A plaintext that reads exactly null is also returned as the empty string.
		return (result.equals("null") ? "" : result);
	}

	/**
	 * Encrypts with AES-CBC, Base64-encodes without line breaks, then URL-encodes so the result
	 * fits in a query string. A null or empty strKey falls back to NetTools.tempKey().
	 */
	public static String encryptForUrl(String src, String strKey) {
		String strDest = "";
		if(strKey == null || strKey.length() == 0) {
			strKey = NetTools.tempKey();
		}
		try {
			byte[] key = strKey.getBytes();
			byte[] iv = "gamever933445527".getBytes();
			byte[] dest = encryptAes(src.getBytes(), key, iv);
			strDest = Base64.encodeToString(dest, Base64.NO_WRAP);
			strDest = urlEncode(strDest);

		} catch(NullPointerException npe) {
			Logger.catchError("SecurityTools", npe);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}

		return (strDest.equals("null") ? "" : strDest);
	}

	public static String encryptToBase64(String src, String strKey) {
		String strDest = "";
		if(strKey == null || strKey.length() == 0) {
			strKey = NetTools.tempKey();
		}

		try {
			byte[] key = strKey.getBytes();
			byte[] iv = "gamever933445527".getBytes();
			byte[] dest = encryptAes(src.getBytes(), key, iv);
			strDest = Base64.encodeToString(dest, Base64.NO_WRAP);

		} catch(NullPointerException npe) {
			Logger.catchError("SecurityTools", npe);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}

		return (strDest.equals("null") ? "" : strDest);
	}

	/**
	 * Encrypt-mode counterpart of decryptAes with the same key and iv length checks, except that
	 * rejected lengths return null without logging.
	 */
	public static byte[] encryptAes(byte[] src, byte[] key, byte[] iv) {
		if (null == key || !(key.length == 16 || key.length == 24 || key.length == 32)) {
			return null;
		}

		if (null != iv && iv.length != 16) {
			return null;
		}

		try {
			SecretKeySpec keySpec = null;
			Cipher cipher = null;
			if(null != iv) {
				keySpec = new SecretKeySpec(key,"AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			}else{
				keySpec = new SecretKeySpec(key,"AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			}
			return cipher.doFinal(src);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}
		return null;
	}

	public static String md5Hex(String src) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
			return "";
		}

		byte[] srcBuf = null;
		// Each char is narrowed to its low 8 bits, so ASCII text hashes as its ASCII bytes, e.g.
		// 'A' becomes 0x41.
		char[] chars = src.toCharArray();
		srcBuf = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			srcBuf[i] = (byte) chars[i];
		}
		byte[] resultBuf = md5.digest(srcBuf);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < resultBuf.length; i++) {
			int value = resultBuf[i] & 0xff;
			// Pads single-digit bytes so each byte gives two characters, e.g. 0x0A gives 0a. The
			// 16-byte digest therefore yields 32 characters.
			if (value < 16)
				sb.append("0");
			sb.append(Integer.toHexString(value));
		}
		return sb.toString().toUpperCase();
	}

	public static String urlDecode(String src){
		String result = src;
		try {
			// If decoding throws, the input is returned unchanged.
			result = URLDecoder.decode(src);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}
		return result;
	}

	public static String urlEncode(String src) {
		String result = src;
		try {
			result = URLEncoder.encode(src);
		} catch (Exception e) {
			Logger.catchError("SecurityTools", e);
		}
		// URLEncoder writes a space as + and has already turned a literal + into %2B, so this swap
		// is unambiguous: a b+c becomes a+b%2Bc, then a%20b%2Bc.
		result = result.replaceAll("\\+", "%20");
		return result;
	}
}
