/*
 * Encrypts data of any length with an RSA public key and PKCS1 padding by splitting it into blocks
 * the key can hold.
 */
package com.velvorix.support.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具类
 */
public class RSAUtil {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** PKCS1 填充占用的字节数 */
	private static final int PADDING_SIZE = 11;

	/**
	 * 用公钥分段加密：数据按密钥长度减去填充切成块，逐块加密后依次拼接，每块密文长度等于密钥长度
	 * 
	 * @param data 待加密数据
	 * @param key X.509 编码的公钥
	 * @param isBase64Key true：key 是 Base64 文本（如 VELVORIX_TRACK_KEY 的值）；false：key 是原始 DER 字节
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKeyForSpilt(byte[] data, byte[] key, boolean isBase64Key) throws Exception {
		byte[] keyBytes = isBase64Key ? Base64.decode(key, Base64.DEFAULT) : key;
		RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// Block size is the modulus length in bytes minus 11: a 2048-bit key gives 256 - 11 = 245,
		// so 500 bytes split into 245, 245 and 10, producing 3 blocks and 768 output bytes.
		int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - PADDING_SIZE;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			// doFinal resets the cipher after each block, so one instance serves all blocks; empty
			// data skips the loop and returns an empty array.
			bos.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return bos.toByteArray();
	}
}
