/*
 * Encrypts a string with single DES under a fixed 8-byte key in ECB mode with PKCS5 padding and
 * returns lowercase hex.
 */
package com.velvorix.support.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES工具类
 */
public class DESUtil {

	/** 加密密钥（8字节） */
	private static final String KEY = "velvorix";

	/**
	 * DES加密，结果为十六进制文本，可用作文件名；同一输入得到同一结果
	 * 
	 * @param data
	 * @return
	 */
	public static String enCode(String data) {
		try {
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : encrypted) {
				// Padding rounds up to 8-byte blocks and each byte becomes two digits, so 5 input
				// bytes give 16 characters and 8 give 32.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// On any failure the input text is returned unchanged.
			e.printStackTrace();
			return data;
		}
	}
}
