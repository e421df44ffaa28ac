package com.dalvonix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

	/**
	 * Downloads the image, reporting progress through the task, keeps its bytes in the cache
	 * under url2Path, and returns it, rounded when asked. Returns null when it cannot be had.
	 */
	public static Bitmap getByUrl(String cachePath, String url, boolean round, AsyncTask<?, Float, ?> task, String size) {
		byte[] bytes = HttpUtils.request(url, null, null, task);
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null || task != null && task.isCancelled()) {
			return null;
		}
		try {
			File dir = new File(cachePath);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, Utils.url2Path(url)));
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			AWLog.w(url + " " + e);
		}
		return round ? toRound(bitmap) : bitmap;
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
