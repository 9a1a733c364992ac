/*
 * Groups static helpers for a key/value store in the "egls" SharedPreferences, a plain name=value
 * text format read and written as UTF-8 bytes, recursive deletion and listing, and byte or stream
 * writes that can gunzip first. Property reads run loadPropFile → readByteArray → loadPropData,
 * and writes run savePropFile → savePropData → writeByteIntoFile, which makes missing parent
 * folders through createFileDir. The static spParams map is shared by getSPString and setSPString,
 * but each call reloads it from SharedPreferences first, so nothing carries over from one call to
 * the next. Many failures are only printed, and the readers then return null.
 */
package com.velvorix.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;

import com.velvorix.support.base.GameSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 文件工具类
 *
 */
public class FileUtil {
	
	/** 保存参数时的SP名 */
	private static final String NAME_PREFERENCES_EGLS = "egls";
	
	/** SharedPreferences */
	private static Map<String, String> spParams = null;
	
	/**
	 * 获取SP中存储的字符串值
	 * 
	 * @param context
	 * @param keyName
	 * @param def
	 * @return
	 */
	public static String getSPString(Context context, String keyName, String def) {
		
		SharedPreferences sp = context.getSharedPreferences(NAME_PREFERENCES_EGLS, Context.MODE_PRIVATE);
		spParams = (Map<String, String>) sp.getAll();
		// A missing key returns def; otherwise the stored value's string form is returned.
		return spParams.get(keyName) == null ? def : spParams.get(keyName).toString();
	}
	
	/**
	 * 保存键值对字符串到SP
	 * 
	 * @param context
	 * @param keyName
	 * @param value
	 */
	public static void setSPString(Context context, String keyName, String value) {
	
		SharedPreferences sp = context.getSharedPreferences(NAME_PREFERENCES_EGLS, Context.MODE_PRIVATE);
		// Every stored entry is loaded so the new pair can be merged in and the whole set written
		// back.
		spParams = (Map<String, String>) sp.getAll();
		if (null == spParams) {
			spParams = new HashMap<String, String>();
		}
		spParams.put(keyName, value);
		
		// 保存
		SharedPreferences.Editor editor = sp.edit();
		// The store is cleared and every merged entry is put again, so the saved result holds
		// exactly the keys in spParams.
		editor.clear();
		for (String key : spParams.keySet()) {
			// Each value is written with putString, so an entry that was stored under another type
			// comes back as its string form.
			editor.putString(key, spParams.get(key).toString());
			// commit runs once per key, each time writing synchronously; the first one also
			// applies the clear.
			editor.commit();
		}
		// The map is dropped after saving; the next get or set reloads it.
		spParams = null;
	}
	
	/**
	 * 读取属性文件
	 * 
	 * @param file
	 * @param prop
	 */
	public static void loadPropFile(File file, HashMap<String, String> prop) {
		
		// A null, missing or directory path leaves prop unchanged.
		if (null == file || !file.exists() || !file.isFile()) {
			return;
		}
		
		String filePathString = file.getAbsolutePath();
		// readByteArray returns null on any read error, and then nothing is parsed.
		byte[] data = readByteArray(filePathString);
		if (null != data) {
			loadPropData(data, prop);
		}
	}
	
	/**
	 * 读取属性值
	 * 
	 * @param data
	 * @param prop
	 */
	public static void loadPropData(byte[] data, HashMap<String, String> prop) {
		
		if (data == null) {
			return;
		}
		// sts holds one builder per text line; the name=value split happens in a second pass.
		ArrayList<StringBuilder> sts = new ArrayList<StringBuilder>();
		int i;
		StringBuilder sttmp=new StringBuilder();
		// The bytes are UTF-8 text, the encoding savePropData writes.
		String text = new String(data, Charset.forName("UTF-8"));
		for (i=0; i<text.length(); ++i)
		{
			char c=text.charAt(i);
			// A CR ends the line, and the next character is skipped as the LF of a CRLF pair, which
			// is the break savePropData writes.
			if(c==13)
			{
				++i;
				sts.add(sttmp);
				sttmp=new StringBuilder();
			}
			else if(c==10)
			{
				// A lone LF also ends a line, so LF-only text parses the same way.
				sts.add(sttmp);
				sttmp=new StringBuilder();
			}
			else
			sttmp.append(c);
		}
		// A last line with no break is kept, while a break at the end of the text adds no extra
		// empty line.
		if(sttmp.length()!=0)
			sts.add(sttmp);
		String name, value;
		int size = sts.size();
		for (i = 0; i < size; ++i)
		{
			String st=sts.get(i).toString();
			name = "";
			value = "";
			// The split is at the first '=' only, so "a=b=c" gives name "a" and value "b=c"; a
			// line with no '=' becomes a name with an empty value, and an empty line stores "" →
			// "".
			boolean isName=true;
			int size1=st.length();
			for(int j=0; j<size1; ++j)
			{
				char c=st.charAt(j);
				if(isName)
				{
					if(c=='=')
						isName=false;
					else
						name +=c;
				}
				else
				{
				  value+=c;
				} 
			}
			// Existing entries in prop stay unless a line names them, and a repeated name keeps
			// the value from its last line.
			prop.put(name, value);
		}
	}
	
	/**
	 * 将数据写入文件
	 * 
	 * @param file
	 * @param prop
	 */
	public static void savePropFile(File file, HashMap<String, String> prop) {
		
		// savePropFile only rewrites a file that already exists as a regular file; it never
		// creates one.
		if (null == file || !file.exists() || !file.isFile()) {
			return;
		}
		String absolutePath = file.getAbsolutePath();
		savePropData(absolutePath, prop);
	}
	
	/**
	 * 将数据写入文件
	 * 
	 * @param absolutePath
	 * @param prop
	 */
	public static void savePropData(String absolutePath, HashMap<String, String> prop) {
		
		Set<Entry<String, String>> entries = prop.entrySet();
		StringBuilder text = new StringBuilder();
		Entry<String, String> entry;
		// The order comes from HashMap iteration, so the order of lines in the file is not fixed.
		for(Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext(); )
		{
			entry = iterator.next();
			// Empty keys are skipped, since they could not be told apart from an empty or '='-led
			// line on reading.
			if(entry.getKey().length() == 0)
				continue;
			text.append(entry.getKey());
			text.append('=');
			// A null value is appended as the text "null" and reads back as that string.
			text.append(entry.getValue());
			{
				// CRLF matches loadPropData, which skips the character after each CR.
				text.append("\r\n");
			}
		}
		
		String storeStr = text.toString();
		// writeByteIntoFile replaces the whole file rather than appending.
		writeByteIntoFile(absolutePath, storeStr.getBytes(Charset.forName("UTF-8")));
	}
	
	/**
	 * 递归删除文件或目录
	 * 
	 * @param dirFile
	 * @return
	 */
	public static boolean deleteFile(File dirFile) {
		
		// 基准文件不存在
		if (!dirFile.exists()) {
			// A missing path returns false without touching anything.
			return false;
		}
		
		// 是文件，则直接删除
		if (dirFile.isFile()) {
			return dirFile.delete();
		}
		
		// 处理列出的文件
		for (File file : dirFile.listFiles()) {
			// Children go first because a directory deletes only when empty; their results are
			// ignored, and the final delete below reports whether the whole tree went.
			deleteFile(file);
		}
		return dirFile.delete();
	}
	
	/**
	 * 递归创建文件目录，但是最后一位不作为目录创建
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void createFileDir(File file) throws IOException {
		
		if (file == null) {
			return;
		}
		
		// 文件已经存在，
		if (file.exists()) {
			return;
		}
		
		// A path with no parent, such as a bare name, has nothing to create.
		if (file.getParentFile() == null) {
			return;
		}
		
		// 父文件存在，并且为文件夹类型
		if (file.getParentFile().exists() && file.getParentFile().isDirectory()) {
			// If the parent directory already exists there is nothing to do.
			return;
		}
		
		// 父文件为文件路径--》创建父文件--》再创建本文件的目录
		createFileDir(file.getParentFile());
		// The recursion makes the higher folders first, then mkdir makes the parent. Example: for
		// /a/b/c.txt with only /a present, the call for /a/b returns at once since /a exists, then
		// /a/b is made; c.txt itself is never created.
		file.getParentFile().mkdir();
	}
	
	/**
	 * 删除指定目录下的所有文件
	 * 
	 * @param absoluteFileDir
	 */
	public static void deleteFileInDir(String absoluteFileDir) {
		
		File f = new File(absoluteFileDir);
		if (!f.exists()) {
			return;
		}
		if (!f.isDirectory()) {
			return;
		}
		File[] fs = f.listFiles();
		// Only files directly inside the folder are deleted; subfolders and their contents stay.
		for (int i = 0; i < fs.length; ++i) {
			if (!fs[i].isDirectory()) {
				fs[i].delete();
			}
		}
	}
	
	/**
	 * 获取指定目录下的文件列表
	 * 
	 * @param fileList
	 * @param absoluteFileDir
	 */
	public static void getFilesInDir(ArrayList<File> fileList, String absoluteFileDir) {
		
		File[] allFiles = new File(absoluteFileDir).listFiles();
		// listFiles gives null when the path is not a readable directory, and the list is then
		// left as it was.
		if (allFiles == null)
			return;
		int i = 0;
		File file;
		for (i = 0; i < allFiles.length; i++) {
			file = allFiles[i];
			if (file.isFile()) {
				fileList.add(file);
			} else if (file.isDirectory()) {
				// Subfolders are walked depth-first into the same list; folders themselves are
				// never added.
				getFilesInDir(fileList, file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * 获取指定路径文件大小
	 * 
	 * @param absoluteFilePath
	 *            待获取文件大小的文件路径名
	 * @return 文件大小
	 */
	public static long getFileSize(String absoluteFilePath) {
		
		File file = new File(absoluteFilePath);
		long size = 0;
		// A missing file gives 0, the same as an empty file.
		if (file != null && file.exists()) {
			size = file.length();
		}
		return size;
	}
	
	/**
	 * 相对路径改绝对路径
	 * 
	 * @param filePath
	 * @return
	 */
	public static String absoluteToExternalFileDir(String filePath) {
		
		try {
			// A path containing "<packageName>/files" is only made canonical; any other path is
			// taken as relative to GameSettings.externalFileDir, so "save/a.dat" becomes
			// externalFileDir/save/a.dat.
			if (filePath.contains(GameSettings.packageName + File.separator + "files")) {
				return new File(filePath).getCanonicalPath();
			} 
			return new File(GameSettings.externalFileDir + File.separator + filePath).getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when resolving threw, in which case the input path comes back unchanged.
		return filePath;
	}

	/**
	 * 将字节数据写入文件，不追加、不压缩
	 * 
	 * @param absoluteFilePath
	 * @param data
	 */
	public static void writeByteToFile(String absoluteFilePath, byte[] data) {
		
		writeDataToFile(absoluteFilePath, data, false, false);
	}
	
	/**
	 * 将字节数据流写入文件
	 * 
	 * @param absoluteFilePath
	 *            写入文件的绝对路径
	 * @param data
	 *            字节数据
	 * @param isAppend
	 *            是否追加文件内容
	 * @param isZip
	 *            是否解压写入文件
	 */
	public static void writeDataToFile(String absoluteFilePath, byte[] data, boolean isAppend, boolean isZip) {
		
		if (data == null) {
			// Null data is written as zero bytes, so the file is still created, or emptied when
			// not appending.
			data = new byte[0];
		}
		try {
			// mkdirs 创建路径中不存在的文件夹
			File f = new File(absoluteFilePath);
			if (!f.getParentFile().exists()) {
				// mkdirs creates every missing folder in the parent path, not just the last one.
				f.getParentFile().mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(absoluteFilePath, isAppend);
			try {
				// With isZip set the bytes are gunzipped by GzipUtil before writing, except for
				// paths ending in "apk", which are written as received.
				if (isZip && !(absoluteFilePath.endsWith("apk"))) {
					data = GzipUtil.uncompress(data);
				}
				fos.write(data);
			} finally {
				// The stream is closed even when uncompressing or writing throws.
				fos.close();
			}

		} catch (IOException ex) {
			// Write failures are printed only, so the caller cannot tell whether the file was
			// written.
			ex.printStackTrace();
		}
	}
	
	/**
	 * 传输Assets文件
	 * 
	 * @param afd
	 * @param desAbsoluteFilePath
	 * @param isAppend
	 * @throws IOException
	 */
	public static void transAssetsFiles(AssetFileDescriptor afd, String desAbsoluteFilePath, boolean isAppend)
			throws IOException {
		
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;

		// The input stream covers the whole file that holds the asset, so the copy must start at
		// the asset's own offset.
		fi = afd.createInputStream();
		try {
			fo = new FileOutputStream(new File(desAbsoluteFilePath), isAppend);
			in = fi.getChannel();
			out = fo.getChannel();

			// The asset starts at its offset inside the package file.
			in.transferTo(afd.getStartOffset(), afd.getLength(), out);
		} catch (IOException e) {
			// A failure during the copy is logged and thrown on to the caller.
			e.printStackTrace();
			throw e;
		} finally {
			// fi was opened before the try, so it is closed without a null check.
			fi.close();
			// 目标文件打开失败时，通道和输出流可能未创建
			if (in != null) {
				in.close();
			}
			if (fo != null) {
				fo.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 讲流数据写入目标文件
	 * 
	 * @param inputStream
	 * @param desAbsoluteFilePath
	 * @param isAppend
	 * @param isZip
	 * @throws IOException
	 */
	public static void saveInputStreamToFile(InputStream inputStream, String desAbsoluteFilePath, boolean isAppend, boolean isZip)
			throws IOException {

		if (inputStream == null) {
			// A null stream still goes through writeDataToFile, which creates the file or, when
			// not appending, empties it.
			writeDataToFile(desAbsoluteFilePath, null, isAppend, isZip);
			return;
		}

		// Reading goes on to the end of the stream, whatever available() reports.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int readSize;
		// read returns -1 only at the end of the stream, and each chunk may be shorter than the
		// buffer.
		while ((readSize = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, readSize);
		}
		byte[] data = bos.toByteArray();

		inputStream.close();
		inputStream = null;

		// Decompression and the choice between appending and overwriting are left to
		// writeDataToFile.
		writeDataToFile(desAbsoluteFilePath, data, isAppend, isZip);
	}
	
	/**
	 * 读取文件数据
	 * 
	 * @param absoluteFilePath
	 * @return
	 */
	public static byte[] readByteFromFile(String absoluteFilePath) {
		
		try {
			FileInputStream fis = new FileInputStream(absoluteFilePath);
			try {
				// The buffer is sized from available(), which for a local file stream is the bytes
				// left to read; the loop repeats because one read may fill only part of it.
				int len = fis.available();
				byte[] data = new byte[len];
				int index = 0;
				while (data.length - index != 0) {
					index += fis.read(data, index, data.length - index);
				}
				return data;
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached when the file is missing or a read fails.
		return null;
	}
	
	/**
	 * 功能描述 ：	从asset路径下读取对应文件转化成bytes流
	 * 
	 * @param context		上下文
	 * @param fileName		文件名，默认为assets文件夹下
	 * 
	 * @return
	 */
	public static byte[] readByteFromAssets(Context context, String fileName) {
		
		try {
			InputStream is = context.getAssets().open(fileName);
			try {
				// The size comes from the asset stream's available(), and the loop fills the
				// buffer across partial reads.
				int len = is.available();
				byte[] data = new byte[len];
				int index = 0;
				while (data.length - index != 0) {
					index += is.read(data, index, data.length - index);
				}
				return data;
			} finally {
				is.close();
			}
		} catch (IOException ex) {
			// Any failure, including an asset that does not exist, returns null.
			return null;
		}
	}
	
	/**
	 * 将字节数据写入文件<br>
	 * 
	 * @param absoluteFilePath
	 * @param data
	 */
	private static void writeByteIntoFile(String absoluteFilePath, byte[] data) {
		
		if (data == null) {
			data = new byte[0];
		}
		try {
			// mkdirs 创建路径中不存在的文件夹
			File file = new File(absoluteFilePath);
			// Missing parent folders are made first so that createNewFile can succeed.
			FileUtil.createFileDir(file);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			// The stream opens without append, so earlier content is replaced.
			FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取文件数据，返回字节数组
	 * 
	 * @param filePath
	 * @return
	 */
	private static byte[] readByteArray(String filePath) {
		
		try {
			FileInputStream fis = new FileInputStream(filePath);
			try {
				int len = fis.available();
				byte[] data = new byte[len];
				
				int index = 0;
				while (data.length - index != 0) {
					index += fis.read(data, index, data.length - index);
				}
				
				return data;
			} finally {
				fis.close();
			}
		} catch (IOException ex) {
			// Any failure, including a missing file, returns null, which loadPropFile treats as
			// nothing to load.
			return null;
		}
	}
	
	/**
	 * 拷贝文件
	 * 
	 * @param fromFile
	 * @param toFile
	 */
	private static int copyFile(String fromFile, String toFile) {

		try {
			InputStream fosfrom = new FileInputStream(fromFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// Copying stops when read returns 0 or -1.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			// 关闭输入、输出流
			fosfrom.close();
			// Returns 0 after a full copy and -1 after any exception.
			fosto.close();
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}
}
