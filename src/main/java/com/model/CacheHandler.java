/*
 * Gives named subfolders of the app's cache directory, creating each one on demand, plus a
 * recursive delete helper.
 */
package com.model;

import android.content.Context;

import java.io.File;

public class CacheHandler {

	/**
	 * The folder is created when missing; the mkdirs result isn't checked.
	 */
	private static File getDir(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static String getSaveAdverCacheDir(Context context) {
		return getDir(context, "advertise").getAbsolutePath();
	}

	public static File getSaveWebImageCacheDir(Context context) {
		return getDir(context, "webimage");
	}

	public static File getRecordCacheDir(Context context) {
		return getDir(context, "record");
	}

	/** 拍照保存的图片文件 */
	public static File getCameraImgPath(Context context) {
		// Each call names a new file after the current time in milliseconds; only the folder is
		// created, not the file.
		return new File(getDir(context, "camera"), System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Children are deleted depth first because File.delete fails on a non-empty folder; for a
	 * plain file listFiles returns null, so the file is simply deleted.
	 */
	public static void deleteDirAndFile(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteDirAndFile(child.getAbsolutePath());
		file.delete();
	}
}
