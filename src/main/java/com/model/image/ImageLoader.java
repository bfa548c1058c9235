/*
 * Wraps the Universal Image Loader singleton behind one lazily created instance and adds overloads
 * that build display options on the spot. Each call fetches the library instance again, so the
 * library must be initialized through ImageLoaderConfigs.initImageLoader before any display call.
 */
package com.model.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** 图片加载，基于 Universal Image Loader */
public class ImageLoader {
	private static ImageLoader instance;

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	private com.nostra13.universalimageloader.core.ImageLoader loader() {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	/** 预加载到缓存 */
	public void displayImage(String url) {
		loader().loadImage(url, null);
	}

	public void displayImage(String url, ImageView view) {
		loader().displayImage(url, view);
	}

	public void displayImage(String url, ImageView view, int defaultResId) {
		// The one resource id serves as the loading, empty-URL and failure placeholder, on top of
		// the shared caching base options.
		loader().displayImage(url, view, ImageLoaderConfigs.options().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).build());
	}

	public void displayImage(String url, ImageView view, DisplayImageOptions options) {
		loader().displayImage(url, view, options);
	}

	/** isRound 为 true 时按 radius(dp) 圆角显示 */
	public void displayImage(String url, ImageView view, DisplayImageOptions options, boolean isRound, int radius) {
		// Copies the given options and swaps only the displayer, so caching and placeholders carry
		// over. The radius is in dp: 5 becomes 10 px at density 2.0.
		if (isRound)
			options = new DisplayImageOptions.Builder().cloneFrom(options)
					.displayer(new RoundedBitmapDisplayer(ImageLoaderConfigs.dip(radius))).build();
		loader().displayImage(url, view, options);
	}
}
