/*
 * Encrypts and decrypts UTF-8 text with AES, taking the key and IV from MD5 hashes of the two
 * strings given. The Base64 output has no line breaks.
 */
package com.k1.store.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密, 密文为 Base64 文本<br/>
 * 16字节的 IV 和密钥取自 iv、key 字符串(UTF-8)的 MD5
 */
public class Encrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private String mIv;
	private String mKey;

	public Encrypt(String iv, String key) {
		mIv = iv;
		mKey = key;
	}

	public String encrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		// NO_WRAP keeps the text on one line, so decrypt must decode it with the same flag.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// A new cipher is built for each call, so one instance can be used again and holds no
		// cipher state. The 16-byte MD5 gives AES-128.
		cipher.init(mode, new SecretKeySpec(md5(mKey), "AES"), new IvParameterSpec(md5(mIv)));
		return cipher;
	}

	private static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
	}
}
