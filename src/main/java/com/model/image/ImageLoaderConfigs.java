/*
 * Holds the shared display-option presets and sets up the library with them. Every preset except
 * the verify-image one starts from options(), which turns on memory and disk caching and EXIF
 * rotation. The rounded presets convert their corner radius from dp with dip(). initImageLoader
 * sets the library up on each call, with an unlimited disk cache in the app's web image cache
 * directory and the plain preset as the default.
 */
package com.model.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.model.CacheHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderConfigs {
	public static DisplayImageOptions displayImageOptions = options().build();
	/**
	 * A light grey fill takes the picture's place while it loads, when the URL is empty, and when
	 * loading fails.
	 */
	public static DisplayImageOptions displayImageOptionsBg = options()
			.showImageOnLoading(new ColorDrawable(0xFFEEEEEE))
			.showImageForEmptyUri(new ColorDrawable(0xFFEEEEEE))
			.showImageOnFail(new ColorDrawable(0xFFEEEEEE)).build();
	/**
	 * Clips the bitmap to a circle instead of rounding its corners.
	 */
	public static DisplayImageOptions displayImageOptionsRound = options().displayer(new CircleBitmapDisplayer()).build();
	/**
	 * Corner radii for these three presets are 10, 5 and 8 dp.
	 */
	public static DisplayImageOptions displayImageOptionsRoundCenter10 = rounded(10);
	public static DisplayImageOptions displayImageOptionsRoundCenter5 = rounded(5);
	public static DisplayImageOptions displayImageOptionsRoundServices = rounded(8);
	/** 图片验证码：不缓存 */
	public static DisplayImageOptions displayImageOptionsRoundCenterVerifyimage5 = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).displayer(new RoundedBitmapDisplayer(dip(5))).build();

	static DisplayImageOptions.Builder options() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
	}

	private static DisplayImageOptions rounded(int dip) {
		return options().displayer(new RoundedBitmapDisplayer(dip(dip))).build();
	}

	static int dip(int dip) {
		// Rounds dp to whole pixels using the system display density, which needs no Context and
		// so works inside static initializers. For example, 5 dp at density 1.5 gives 7.5, plus
		// 0.5 is 8.0, so 8 px.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static void initImageLoader(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Destroying an already initialized loader first lets a repeated call apply a fresh
		// configuration.
		if (loader.isInited())
			loader.destroy();
		// The application context keeps the loader from holding on to the calling activity.
		loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.diskCache(new UnlimitedDiskCache(CacheHandler.getSaveWebImageCacheDir(context)))
				.defaultDisplayImageOptions(displayImageOptions).build());
	}
}
