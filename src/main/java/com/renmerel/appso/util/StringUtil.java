/*
 * Small string helpers: an MD5 hex digest, UTF-8 Base64 encoding, and trimming blank text to null.
 */
package com.renmerel.appso.util;

import android.text.TextUtils;
import android.util.Base64;

import com.renmerel.appso.core.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

	public static String md5(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset. A null origin throws
			// NullPointerException, which is not caught.
			byte[] bs = md.digest(origin.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bs.length; i++) {
				int b = 0xFF & bs[i];
				// Setting bit 8 forces three hex digits, so substring(1, 3) keeps two with a
				// leading zero: byte 0x0A gives 0x10A, then "10a", then "0a".
				b |= 0x100;
				sb.append(Integer.toHexString(b).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.AppLog.logError("string_util", "生成 md5 字符串时出现异常=> " + e.getMessage());
		}
		return "";
	}

	public static String base64Encode(String data) {
		String result = "";
		try {
			// Base64.DEFAULT wraps long output and ends it with a newline. Null data throws
			// NullPointerException.
			result = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			Logger.AppLog.logError("string_util", "进行 base64 加密时出现异常=>" + e.getMessage());
		}
		return result;
	}

	/**
	 * 去掉首尾空白, 如果结果为 null 或 空字符串, 返回 null
	 */
	public static String trimToNull(String orig) {
		String result = null;
		if (null != orig) {
			result = orig.trim();
			if (TextUtils.isEmpty(result)) {
				result = null;
			}
		}
		return result;
	}
}
