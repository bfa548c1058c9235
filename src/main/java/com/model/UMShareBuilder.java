/*
 * Shows a bottom list of share targets and sends the tapped index either to a Umeng share or to
 * caller-supplied favorite and friend handlers. The constructor fills the item list from a string
 * array resource. customSharePlatform appends the optional extra entries, records their indexes
 * and shows the dialog. Click handlers set after that call still take effect, because onItemClick
 * reads the fields only when an item is tapped. The share callbacks report success, failure or
 * cancel with a short toast.
 */
package com.model;

import android.app.Activity;
import android.view.View;

import com.priledor.BottomListDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.util.ToastUtils;
import com.zc.gdlg.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 分享面板：微信、朋友圈、QQ、QQ空间，可带“收藏”和“站内好友”两项；分享走友盟分享（stubs 中的替身）
 */
public class UMShareBuilder implements BottomListDialog.OnItemSelectListener, UMShareListener {
	/**
	 * List indexes 0 to 3 map to these platforms in this order, so the first four names in the
	 * string array resource must follow the same order.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
	private Activity mActivity;
	private JSONObject mData;
	private ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * -1 means the entry is absent; no list index is negative, so -1 never matches a tap.
	 */
	private int mFavoriteIndex = -1;
	private int mFriendIndex = -1;
	private View.OnClickListener mOnFavoriteClick;
	private View.OnClickListener mOnFriendClick;

	public UMShareBuilder(Activity activity) {
		mActivity = activity;
		for (String name : activity.getResources().getStringArray(R.array.umeng_share_platforms))
			mItems.add(name);
	}

	/** 显示分享面板；showFavorite、showFriend 为 1 时带“收藏”“站内好友” */
	public UMShareBuilder customSharePlatform(JSONObject data, int showFavorite, int showFriend) {
		mData = data;
		if (showFavorite == 1) {
			// The extra entry's index is the list size before adding it. With four platform names,
			// favorite gets 4 and friend 5, or friend gets 4 when favorite is off.
			mFavoriteIndex = mItems.size();
			mItems.add(mActivity.getString(R.string.umeng_share_favorite));
		}
		if (showFriend == 1) {
			mFriendIndex = mItems.size();
			mItems.add(mActivity.getString(R.string.umeng_share_friend));
		}
		BottomListDialog dialog = new BottomListDialog(mActivity, mItems);
		dialog.setItemSelectListener(this);
		dialog.show();
		return this;
	}

	public UMShareBuilder setOnFavoriteClick(View.OnClickListener l) {
		mOnFavoriteClick = l;
		return this;
	}

	public UMShareBuilder setOnFriendClick(View.OnClickListener l) {
		mOnFriendClick = l;
		return this;
	}

	@Override
	public void onItemClick(int index) {
		if (index < 0)
			return;
		if (index == mFavoriteIndex) {
			// The handlers receive a null view, so they must not read their argument.
			if (mOnFavoriteClick != null)
				mOnFavoriteClick.onClick(null);
		} else if (index == mFriendIndex) {
			if (mOnFriendClick != null)
				mOnFriendClick.onClick(null);
		} else if (index < PLATFORMS.length) {
			// Only the data's "name" field is shared, as text, or an empty string when no data was
			// set. An index at or past the platform count that is not one of the extras does
			// nothing.
			new ShareAction(mActivity).setPlatform(PLATFORMS[index]).withText(mData == null ? "" : mData.optString("name")).setCallback(this).share();
		}
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		ToastUtils.showShort(R.string.umeng_share_success);
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		ToastUtils.showShort(R.string.umeng_share_fail);
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		ToastUtils.showShort(R.string.umeng_share_cancel);
	}
}
