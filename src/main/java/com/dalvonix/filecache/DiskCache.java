package com.dalvonix.filecache;

import android.graphics.Bitmap;

import com.dalvonix.util.AWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Files kept in one folder. An entry's expiry time is kept as its file's modification time.
 */
public class DiskCache {
	private static File dir;

	public static void init(File cacheDir) {
		dir = cacheDir;
		dir.mkdirs();
	}

	/** The entry's text, or null when it is absent or expired. */
	public static String get(String key) {
		File file = new File(dir, key);
		if (!file.exists() || file.lastModified() < System.currentTimeMillis()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			AWLog.w(e.toString());
			return null;
		}
	}

	public static void put(String key, byte[] bytes, long seconds) {
		File file = new File(dir, key);
		try {
			Files.write(file.toPath(), bytes);
			file.setLastModified(System.currentTimeMillis() + seconds * 1000);
		} catch (Exception e) {
			AWLog.w(e.toString());
		}
	}

	/** Writes the bitmap to a new file and returns its path; no file is there when it cannot be written. */
	public static String cacheBitmapToSDCard(Bitmap bitmap, String ext) {
		File file = new File(dir, "pic_" + System.currentTimeMillis() + "." + ext);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress("png".equals(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			AWLog.w(e.toString());
		}
		return file.getPath();
	}
}
