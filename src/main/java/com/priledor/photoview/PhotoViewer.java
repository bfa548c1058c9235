/*
 * Shows images full screen in a popup ViewPager, taken from mOperationPhotos when set, or else
 * from mImgList. Data and listener must be set before showPhotoViewer, since the pager reads them
 * through getCount and bindImage. With operation photos, a checkbox marks pages in mSelectionMap
 * by index. The map given to setInvertSelectionMap is the same object the checkbox writes to, and
 * the listener gets it when the popup closes.
 */
package com.priledor.photoview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.util.Utils;
import com.zc.gdlg.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全屏看图：可左右翻页；待发布的图片（setOperationPhotos）可标记删除，关闭时把标记交给监听
 */
public class PhotoViewer {

	private Context mContext;
	private int mIndex;
	private ArrayList<EditImageEntity> mOperationPhotos;
	private ArrayList<String> mImgList;
	/**
	 * Keys are page indexes. Pages that were only viewed can hold false, so readers must check the
	 * value, not just the key.
	 */
	private HashMap<Integer, Boolean> mSelectionMap = new HashMap<Integer, Boolean>();
	private PhotoViewerListener mListener;

	public interface PhotoViewerListener {
		void photoViewerDismiss(HashMap<Integer, Boolean> selectionMap);
	}

	public PhotoViewer(Context context, int startIndex) {
		mContext = context;
		mIndex = startIndex;
	}

	public void setOperationPhotos(ArrayList<EditImageEntity> photos) {
		mOperationPhotos = photos;
	}

	public void setInvertSelectionMap(HashMap<Integer, Boolean> selectionMap) {
		mSelectionMap = selectionMap;
	}

	public void setListener(PhotoViewerListener listener) {
		mListener = listener;
	}

	/** 网络地址或Base64图片 */
	public void setBase64Url(String image) {
		// Replaces any earlier list with a one-element list.
		mImgList = new ArrayList<String>();
		mImgList.add(image);
	}

	public void setOnlineImgList(ArrayList<String> urls) {
		mImgList = urls;
	}

	private int getCount() {
		// Operation photos win: 3 of them give 3 whatever mImgList holds, and neither set gives 0.
		return mOperationPhotos != null ? mOperationPhotos.size() : (mImgList == null ? 0 : mImgList.size());
	}

	private void bindImage(ImageView imageView, int position) {
		String path = mOperationPhotos != null ? mOperationPhotos.get(position).getPath() : mImgList.get(position);
		// Paths starting with "http" load over the network. Otherwise an operation photo uses its
		// held bitmap, and a plain list entry is decoded as Base64.
		if (path != null && path.startsWith("http")) {
			ImageLoader.getInstance().displayImage(path, imageView);
		} else if (mOperationPhotos != null) {
			imageView.setImageBitmap(mOperationPhotos.get(position).getImageBit());
		} else {
			imageView.setImageBitmap(Utils.getBitMapByBase64(path));
		}
	}

	public void showPhotoViewer(View anchor) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_photo_viewer, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		final TextView tvIndex = (TextView) view.findViewById(R.id.textview_index);
		final CheckBox cbDelete = (CheckBox) view.findViewById(R.id.checkbox_delete);
		// The delete checkbox only exists for operation photos.
		cbDelete.setVisibility(mOperationPhotos != null ? View.VISIBLE : View.GONE);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PhotoViewer.this.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bindImage(imageView, position);
				// Tapping the picture closes the popup, which fires the dismiss listener.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// mIndex changes before setChecked, because setChecked fires the checkbox
				// listener, which writes under mIndex. For example, leaving a marked page 1 for
				// unmarked page 2 stores 2 to false.
				mIndex = position;
				// Page 0 of 3 reads "1/3".
				tvIndex.setText((position + 1) + "/" + getCount());
				Boolean selected = mSelectionMap.get(position);
				cbDelete.setChecked(selected != null && selected);
			}
		};
		viewPager.addOnPageChangeListener(pageListener);
		cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSelectionMap.put(mIndex, isChecked);
			}
		});
		viewPager.setCurrentItem(mIndex, false);
		// Called directly so the counter and checkbox are filled for the start page even if
		// setCurrentItem fires no page change, as when the start index is 0.
		pageListener.onPageSelected(mIndex);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.photoViewerDismiss(mSelectionMap);
				}
			}
		});
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
