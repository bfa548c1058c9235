/*
 * One shop cell for the hot-shops strip: inflates view_shop_new_item into this FrameLayout and
 * exposes its logo, mask, rest icon and name views as public fields so the caller fills and
 * toggles them.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * 热门商家条中的一家店：logo、店名，休息时盖上遮罩和休息图标
 */
public class ShopNewItemView extends FrameLayout {
	public ImageView mImgView;
	public View goods_mask;
	public ImageView imgShadow;
	public TextView mTvView;

	public ShopNewItemView(Context context) {
		super(context);
		View.inflate(context, R.layout.view_shop_new_item, this);
		mImgView = (ImageView) findViewById(R.id.iv_shop_logo);
		goods_mask = findViewById(R.id.view_goods_mask);
		imgShadow = (ImageView) findViewById(R.id.iv_close);
		mTvView = (TextView) findViewById(R.id.tv_shop_name);
	}

	/**
	 * Forwards to the standard setOnClickListener, so the whole cell becomes the click target.
	 */
	public void setOnclickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
