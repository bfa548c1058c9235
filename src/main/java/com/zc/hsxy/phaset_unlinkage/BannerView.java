/*
 * Image carousel: setData installs a fresh PagerAdapter over the given array. Each page is a new
 * center-cropped ImageView loaded through ImageLoader, and tapping it opens the item with
 * openNativeOrThirdWeb.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;

import org.json.JSONArray;
import org.json.JSONObject;

/** 轮播图：每项 {"image", "name", "url" 或 "nativeCode"...}，点击用 openNativeOrThirdWeb 打开 */
public class BannerView extends FrameLayout {
	ViewPager mViewPager;
	JSONArray mDataList;
	/** 轮播位置（3：商城） */
	int mType;

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setType(int type) {
		mType = type;
	}

	public void setData(JSONArray data, JSONArray moreType) {
		mDataList = data;
		// A new adapter on each call discards the old pages, so setData can be called on every
		// refresh.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Null data gives zero pages instead of failing.
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The identity check works because instantiateItem returns the page view itself as
				// the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final JSONObject item = mDataList.optJSONObject(position);
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A null entry still yields a page, but a blank one without a click handler.
				if (item != null) {
					ImageLoader.getInstance().displayImage(item.optString("image"), imageView, ImageLoaderConfigs.displayImageOptionsBg);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DataLoader.getInstance().openNativeOrThirdWeb(getContext(), item, false);
						}
					});
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view added in instantiateItem, so off-screen pages are not kept.
				container.removeView((View) object);
			}
		});
	}
}
