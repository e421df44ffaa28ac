/*
 * Shows network images in ImageView instances, using a file cache under a shared directory. init
 * must run first, because every download reads the static cachePath and host list it sets.
 * download rewrites the URL by size and cancels any older task bound to the same view. It then
 * places a transparent DownloadedDrawable in the view, which holds a weak reference to a new
 * BitmapDownloaderTask, and executes that task. The task decodes the cached file if one exists,
 * otherwise it calls ImageUtil.getByUrl. Its result is applied only while the view's drawable
 * still points to that same task, and the CallBack hears start, progress and the final status.
 */
package com.dalvonix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * 显示网络图片的工具类
 */
public class ImageDownloader {

	private static final String LOG_TAG = "VendorDownload";
	
	/**
	 * start is sent from onPreExecute; succ or faild come from onPostExecute; cancel is sent for a
	 * null view, a null URL or a cancelled task.
	 */
	public enum Status { 
		succ, faild, cancel ,start
	}
	
	/**
	 * Both fields are null until init runs and are shared by all downloads.
	 */
	static String cachePath;
	static String[]  reWirte_image_hosts;
	
	private ImageDownloader() {}
	
	/**
	 * <b>description :</b>先调用的初始化
	 * @param cachePath
	 * @param reWirte_image_hosts
	 */
	public static void init(String cachePath,String[] reWirte_image_hosts){
		ImageDownloader.cachePath = cachePath;
		ImageDownloader.reWirte_image_hosts = reWirte_image_hosts;
	}

	/**
	 * 改变状态
	 * @param callBack
	 * @param status
	 */
	private static void changeDownloaderStatus(CallBack callBack, Status status) {
		if (callBack != null) {
			callBack.onDownloadStatusChange(status);
		}
	}
	
	/**
	 * * <b>description :</b><br>
	 * <p>
	 *普通的显示<br>
	 * @param url 图片地址
	 * @param imageView iv
	 * @param size 缩放尺寸
	 * @param round   是否需要变圆
	 * @param callBack 回调
	 * @param position 调试用
	 * </p>
	 */
	public static void download(String url, ImageView imageView,String size,boolean round,CallBack callBack,String position) {
		if (imageView == null) {
			if (callBack != null) {
				changeDownloaderStatus(callBack, Status.cancel);
			}
			return;
		}
		
		// Clearing the drawable also unbinds any pending task, so its later result fails the
		// identity check in onPostExecute and is dropped.
		if (url == null) {
			imageView.setImageDrawable(null);
			if (callBack != null) {
				changeDownloaderStatus(callBack, Status.cancel);
			}
			return;
		}
		
		//按尺寸改写图片地址
		url = Utils.reSizeUrl(url, size, reWirte_image_hosts);
		// This returns false only when a task for the same URL already owns the view, so a
		// repeated request keeps that task.
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView,round, callBack,position, size);
			// The drawable is the only link from view to task; cancelPotentialDownload and
			// onPostExecute both find the task through it.
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageView.setImageDrawable(downloadedDrawable);
			imageView.setMinimumHeight(156);
			task.execute(url);
		}
	}
	
	/**
	 * The task's url is set only in doInBackground, so a task that has not reached that step has a
	 * null url and is cancelled even for the same address. Example: the view's task holds "a.jpg"
	 * and the request is "b.jpg", so that task is cancelled and true is returned.
	 */
	public static boolean cancelPotentialDownload(String url, ImageView imageView) {
		AWLog.w(url);
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if (bitmapUrl == null || (!bitmapUrl.equals(url))) {
				AWLog.d( "cancel task :"+bitmapDownloaderTask.position );
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null when the view is null, when its drawable is not a DownloadedDrawable (for
	 * example an applied bitmap), or when the weak reference has been cleared.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

    /*自定义的ColorDrawable*/
	private static class DownloadedDrawable extends ColorDrawable {

		/**
		 * The reference is weak, so the drawable does not keep a finished task reachable.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.argb(0, 0, 0, 0));
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * <b>description :</b>
	 *<br>异步处理图片的方法
	 * <p>
	 * <li> 先读取本地缓存文件: BitmapFactory.decodeStream( buf );
	 * <li> 否则下载: ImageUtil.getByUrl();
	 * </p>
	 * <br><b>param </b>url  网络地址
	 * <p>
	 * <br><b>param</b> size 展示的大小
	 * </p>
	 */
	static class BitmapDownloaderTask extends AsyncTask<String, Float, Bitmap> {
		private TextView tv_percent;
		private String url;
		private boolean round;
		private final WeakReference<ImageView> imageViewReference;
		private CallBack callBack;
		private String position;
		private String size;
		/**
		 * 传进来imageview引用,和回调
		 * @param imageView
		 * @param callBack
		 *            下载状态回调
		 */
		public BitmapDownloaderTask(ImageView imageView, boolean round,CallBack callBack,String position, String size) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.callBack = callBack;
			this.round = round;
			this.position = position;
			this.size = size;
		}
		
		
		@Override
		protected void onPreExecute() {
			AWLog.d( "BitmapDownloaderTask start:"+getWorkdQueueNumber()+"\t postion:"+this.position );
			if(callBack!=null) changeDownloaderStatus(callBack,Status.start);
		}


		@Override
		protected void onProgressUpdate(Float... progress) {
			if (callBack != null && progress!=null) {
				// Example: progress 0.456 becomes 45.6, which rounds half up to 46.
				float percent = new BigDecimal(progress[0]*100).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
				callBack.downloadProgress(percent);
			}
		}

		
		@Override
		protected Bitmap doInBackground(String... params) {

			AWLog.d( "BitmapDownloaderTask do:"+getWorkdQueueNumber()+"\t postion:"+this.position );
			// Recording the URL here is what lets cancelPotentialDownload compare a running task
			// against a new request.
			url = params[0];
			if (isCancelled()) {
				return null;
			}
			/*		通过URL来获取路径		*/
			String bitmapPath = Utils.url2Path(url);
			File bitmapFile = new File(cachePath,bitmapPath);
			
			// An exception while reading is logged and the code falls through to the network
			// fetch; a null decode result is returned as is.
			if (bitmapFile.exists()) {
				try (FileInputStream file_input_stream = new FileInputStream(bitmapFile)) {
                    BufferedInputStream buf = new BufferedInputStream( file_input_stream );
                    return BitmapFactory.decodeStream( buf );
				} catch (Exception e) {
					Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + bitmapPath, e);
				}
			}
			return ImageUtil.getByUrl( cachePath, url, round, this,size );
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			AWLog.d( "BitmapDownloaderTask end:"+getWorkdQueueNumber()+"\t postion:"+this.position  );
			// Execution continues after this block, so a view that is still bound gets a null
			// bitmap and the callback also receives faild.
			if (isCancelled()) {
				bitmap = null;
				changeDownloaderStatus(callBack, Status.cancel);
			}
			
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// A null or rebound view yields a different task (or null), so stale results never
				// overwrite a view now serving another request.
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(bitmap);
					if (callBack != null) {
						if (bitmap == null) {
							changeDownloaderStatus(callBack, Status.faild);
						} else {
							changeDownloaderStatus(callBack, Status.succ);
						}
					}
				}
			}
		}
	}

	public static interface CallBack {
		public abstract void downloadProgress(float progress);
		
		/**
		 * <b>description :</b>改变下载状态的回调函数
		 * <br><b>param </b>状态
		 */
		public abstract void onDownloadStatusChange(Status status);
	}
	
	
	/**
	 * <b>description :</b>skip返回0时通过read跳过一个字节,直到跳够或到达流末尾
	 */
	private static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// Example: n=10, and in.skip returns 0, so one byte is read and the total becomes 1;
			// the loop then asks for 9 more, stopping early only at end of stream.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped); // FilterInputStream inner
				if (bytesSkipped == 0L) {
					  int b = read(); // FilterInputStream inner
					  if (b < 0) {
						  break;  // we reached EOF
					  } else {
						  bytesSkipped = 1; // we read one byte
					  }
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
