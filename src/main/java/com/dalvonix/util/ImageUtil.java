package com.dalvonix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/**
	 * Downloads the image, reporting progress through the task, keeps its bytes in the cache
	 * under url2Path, and returns it, rounded when asked. Returns null when it cannot be had.
	 */
	public static Bitmap getByUrl(String cachePath, String url, boolean round, AsyncTask<?, Float, ?> task, String size) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] bytes = HttpUtils1.read(conn.getInputStream(), conn.getContentLength(), task);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null || task != null && task.isCancelled()) {
				return null;
			}
			if (cachePath != null) {
				File dir = new File(cachePath);
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, Utils.url2Path(url)));
				out.write(bytes);
				out.close();
			}
			return round ? toRound(bitmap) : bitmap;
		} catch (Exception e) {
			AWLog.w(url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The bitmap cut to a circle. */
	static Bitmap toRound(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return out;
	}
}
