package com.dalvonix.util;

import com.alibaba.fastjson.JSON;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}

	/** True for text that parses as a JSON object. */
	public static boolean isJson(String s) {
		try {
			return isNotNull(s) && JSON.parseObject(s) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isNotJson(String s) {
		return !isJson(s);
	}

	/**
	 * Asks a host that rewrites images for the given size; other urls, and any url when size is
	 * null, stay as they are.
	 */
	public static String reSizeUrl(String url, String size, String[] hosts) {
		if (isNull(size) || hosts == null) {
			return url;
		}
		for (String host : hosts) {
			if (url.startsWith(host)) {
				return url + (url.contains("?") ? "&" : "?") + "size=" + size;
			}
		}
		return url;
	}

	/** The cache file name of a url: the hex MD5 of the url. */
	public static String url2Path(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public static void cancelTask(android.os.AsyncTask<?, ?, ?> task) {
		if (task != null && task.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
}
