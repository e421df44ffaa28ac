package com.dalvonix.conf;

import android.app.Application;

import com.dalvonix.util.ImageDownloader;

import java.util.Locale;

/**
 * The app's settings that the config (SpeedTestService) sets.
 */
public class AWConf extends Application {
	private String[] picasaGFWHosts;
	private String[] redditHosts;
	private String imageUploadUrl;
	private String[] badditHosts;
	private int[] badditPorts;
	private int sendCheckUpdate;
	private String fastHost;
	private int bodyTextLimit;

	public String getClientTag() {
		return "dalvonix";
	}

	public String getClientLang() {
		return Locale.getDefault().getLanguage();
	}

	public void initPicasaGFWHosts(String[] hosts) {
		picasaGFWHosts = hosts;
	}

	public void initRedditHosts(String[] hosts) {
		redditHosts = hosts;
	}

	public String[] getRedditHosts() {
		return redditHosts;
	}

	/** The image hosts that resize on request; the image downloader uses them from now on. */
	public void initRewrite_img_hosts(String[] hosts) {
		ImageDownloader.init(getCacheDir().getPath(), hosts);
	}

	public void initImageUploadUrl(String url) {
		imageUploadUrl = url;
	}

	public String getImageUploadUrl() {
		return imageUploadUrl;
	}

	public void initBadditHosts(String[] hosts) {
		badditHosts = hosts;
	}

	public void initBadditPorts(int[] ports) {
		badditPorts = ports;
	}

	public void initSendCheckUpdate(int send) {
		sendCheckUpdate = send;
	}

	public void initFastHost(String host) {
		fastHost = host;
	}

	/** The fastest forum host, or null before the config has been read. */
	public String getFastHost() {
		return fastHost;
	}

	public void initBodyTextLimit(int limit) {
		bodyTextLimit = limit;
	}
}
