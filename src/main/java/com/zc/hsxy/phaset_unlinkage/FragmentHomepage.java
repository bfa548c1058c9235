/*
 * Shows the homepage from the cached settings JSON: the homeBanners array goes to the banner view,
 * and homeServices plus campusMore go to the service module view. All of this happens once, in
 * onCreate, after the layout is set. The banner is hidden when the array is missing or empty.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** 首页：设置里的轮播图（homeBanners）和校园服务（homeServices、campusMore） */
public class FragmentHomepage extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unlinkage_homepage);
		JSONObject settings = DataLoader.getInstance().getSettings();
		JSONArray banners = settings.optJSONArray("homeBanners");
		BannerView bannerView = (BannerView) mMainLayout.findViewById(R.id.banner);
		bannerView.setData(banners, null);
		bannerView.setVisibility(banners == null || banners.length() == 0 ? View.GONE : View.VISIBLE);
		((HomepageServiceModuleView) mMainLayout.findViewById(R.id.homepage_service))
				.setData(settings.optJSONArray("homeServices"), settings.optJSONObject("campusMore"));
	}
}
