/*
 * Decompresses a whole gzip byte array into memory and returns the bytes.
 */
package com.velvorix.support.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip工具类
 */
public class GzipUtil {

	/**
	 * 解压gzip数据
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 at end of stream, which stops the loop; at most 1024 bytes are copied
		// per pass.
		while ((n = gis.read(buffer)) > 0) {
			bos.write(buffer, 0, n);
		}
		gis.close();
		return bos.toByteArray();
	}
}
