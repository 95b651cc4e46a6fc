/*
 * Computes MD5 digests as 32-character lowercase hex: of a string, of a file read in fixed-size
 * chunks, or of each file in a directory keyed by path. Failures in hashing or reading answer null
 * instead of throwing.
 */
package com.lantano.sns.im.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * MD5工具类
 * 
 */
public class MD5Util {

	/** 要处理的缓冲区长度 */
	private static final int BUFFER_LENGTH = 1024;

	/**
	 * 返回MD5加密的字符串
	 * 
	 * @param str
	 *            需要加密的字符串
	 * @return 加密后的字符串
	 */
	public final static String getMd5Str(String str) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// The bytes come from the platform's default charset, so non-ASCII text can hash
			// differently between platforms; a null str throws here and is answered with null
			// below.
			byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so the mask keeps only the high nibble: for
				// 0xAB, 0xFFFFFFAB >>> 4 & 0xf is 0xA, giving 'A' then 'B', lowercased to "ab".
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
				buf[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(buf).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 字符串的MD5值，32位小写十六进制；null时返回null
	 */
	public static String encodeByMD5(String str) {
		return getMd5Str(str);
	}

	public static void main(String[] args) {
		for (int i = 0; i < 10; i++) {
			long time1 = System.currentTimeMillis();
			System.out.println(getFileMD5(new File("/Users/sampleuser/Downloads/用户数据清单.xlsx")));
			System.out.println(System.currentTimeMillis() - time1);
		}
		
	}

	/**
	 * 计算文件MD5值
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileMD5(File file) {
		// 判断是否是文件
		if (!file.isFile()) {
			return null;
		}
		byte buffer[] = new byte[BUFFER_LENGTH];
		int len = 0;
		// 消息摘要，用来计算MD5值
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
				while ((len = in.read(buffer, 0, BUFFER_LENGTH)) != -1) {
					md.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return toHex(md.digest());
	}

	/**
	 * byte数组转换成16进制字符串
	 * 
	 * @param bts
	 * @return
	 */
	private static String toHex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				// Pads one-digit bytes so each byte takes two characters: 0x05 gives "5", stored
				// as "05".
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * 计算文件夹MD5值
	 * 
	 * @param file
	 * @param listChild
	 *            ;true递归子目录中的文件
	 * @return
	 */
	public static Map<String, String> getDirMD5(File file, boolean listChild) {
		if (!file.isDirectory()) {
			return null;
		}
		// 获取文件的MD5值
		Map<String, String> map = new HashMap<String, String>();
		String md5;
		File files[] = file.listFiles();
		// listFiles answers null on an I/O error, which gives an empty map rather than the null a
		// non-directory gets.
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			// Without listChild a subdirectory goes to getFileMD5, which answers null for it, so
			// it is left out; keys are paths built on the given directory's path.
			if (f.isDirectory() && listChild) {
				map.putAll(getDirMD5(f, listChild));
			} else {
				md5 = getFileMD5(f);
				if (md5 != null) {
					map.put(f.getPath(), md5);
				}
			}
		}
		return map;
	}
}
