/*
 * Declares uploading a photo from bytes or a file path, returning a Pic, and reading a file's
 * size.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.bean.Pic;

public interface PhotoMethods {
	public Pic uploadPhoto(byte[] bytes);

	public Pic uploadPhoto(String path, long sizeLimit);
	
	public Pic uploadPhoto(String path, long size,int quality);

	public Pic uploadPhoto(String path, int quality);

	public long getFileSize(final String path);
}
