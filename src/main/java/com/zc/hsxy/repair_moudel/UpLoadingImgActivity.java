/*
 * Base for repair screens that attach photos. The chosen images live in Bimp's static lists: drr
 * holds paths, bmp holds bitmaps, base64Arr holds encoded data, and max counts the paths already
 * processed. The grid shows the thumbnails plus an add cell, which opens a camera-or-album dialog.
 * onActivityResult feeds new paths to GridAdapter.update for compression. A subclass calls
 * startUpload; each reply appends a server path and starts the next image until all are sent, and
 * then startSend runs. Bimp is cleared on create and on destroy.
 */
package com.zc.hsxy.repair_moudel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.model.DataLoader;
import com.model.TaskType;
import com.priledor.PhotoAlbumDialog;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.base.TaskActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 带选图上传的报修界面基类：所选图片放在 Bimp 中，startUpload 逐张上传(TaskOrMethod_UserUploadPhoto)，
 * 路径记入 mUpLoadPathList，全部传完后调用 startSend
 */
public abstract class UpLoadingImgActivity extends TaskActivity {
	/**
	 * REQUEST_CAMERA is used both as the permission request code and as the camera activity
	 * request code.
	 */
	private static final int REQUEST_ALBUM = 0x201, REQUEST_CAMERA = 0x202;
	/**
	 * Entry i is the server path for Bimp.base64Arr[i]. Its size is therefore the index of the
	 * next image to upload.
	 */
	protected List<String> mUpLoadPathList = new ArrayList<String>();
	/**
	 * This value is sent with every upload. The subclass sets it before calling startUpload.
	 */
	protected String mUploadingResourceType;
	protected GridAdapter mAdapter;
	protected StaticGridView mGridView;
	/**
	 * Kept as a field so onActivityResult can find the file the camera wrote to.
	 */
	private File mCameraFile;

	public abstract void startSend();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bimp is static, so images left by another screen are cleared before super.onCreate
		// builds this one.
		clearBimp();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBimp();
	}

	private void clearBimp() {
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.base64Arr.clear();
		// Resetting max lets update process from the first path again.
		Bimp.max = 0;
	}

	/**
	 * 上传下一张还没有路径的图片
	 */
	protected void startUpload() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The index is the number already uploaded. With 2 paths stored, base64Arr[2] is sent
		// next.
		params.put("imgStr", Bimp.base64Arr.get(mUpLoadPathList.size()));
		params.put("resourceType", mUploadingResourceType);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean onCache) {
		if (type == TaskType.TaskOrMethod_UserUploadPhoto && result instanceof JSONObject) {
			JSONObject item = ((JSONObject) result).optJSONObject("item");
			// A reply without item ends the chain. The paths already uploaded stay in the list, so
			// calling startUpload again resumes at the first missing image.
			if (item == null) {
				removeDialogCustom();
				return;
			}
			mUpLoadPathList.add(item.optString("path"));
			// With 3 images, the third reply makes the size 3, which is not below 3, so startSend
			// runs.
			if (mUpLoadPathList.size() < Bimp.base64Arr.size()) {
				startUpload();
			} else {
				startSend();
			}
			return;
		}
		// Other task types, and upload replies that are not JSONObjects, go to the parent handler.
		super.taskFinished(type, result, onCache);
	}

	protected void initStaticGridView() {
		// The subclass must set mGridView and mAdapter before calling this.
		mGridView.setNumColumns(mAdapter.mColums);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener((parent, view, position, id) -> {
			// Positions past the bitmaps are the add cell; tapping a thumbnail does nothing.
			if (position >= Bimp.bmp.size()) {
				showPhotoAlbumDialog();
			}
		});
	}

	private void showPhotoAlbumDialog() {
		PhotoAlbumDialog dialog = new PhotoAlbumDialog(this);
		dialog.setItemSelectListener(viewId -> {
			if (viewId == R.id.dialog_item1) {
				// Without the permission this tap only asks for it, and nothing in this class
				// opens the camera after it is granted.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
					return;
				}
				// The file name comes from the current time in milliseconds. mkdirs makes sure the
				// camera folder exists before the camera writes to it.
				mCameraFile = new File(getExternalFilesDir("camera"), System.currentTimeMillis() + ".jpg");
				mCameraFile.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// The authority is the package name plus ".root_file_provider", and it must match
				// a FileProvider declared for this app.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".root_file_provider", mCameraFile));
				startActivityForResult(intent, REQUEST_CAMERA);
			} else if (viewId == R.id.dialog_item2) {
				// Tells the album how many more it may pick. With a limit of 9 and 4 chosen, that
				// is 5.
				Bimp.imgMaxSize = mAdapter.mImgMaxSize - Bimp.drr.size();
				startActivityForResult(new Intent(this, PhotoAlbumActivity.class), REQUEST_ALBUM);
			} else {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results that arrive before the subclass made an adapter, are
		// ignored.
		if (resultCode != RESULT_OK || mAdapter == null) {
			return;
		}
		// The camera path is added to drr here. For the album only update runs, and it processes
		// whatever drr now holds beyond Bimp.max.
		if (requestCode == REQUEST_CAMERA && mCameraFile != null && mCameraFile.exists()) {
			Bimp.drr.add(mCameraFile.getPath());
			mAdapter.update(true);
		} else if (requestCode == REQUEST_ALBUM) {
			mAdapter.update();
		}
	}

	/**
	 * 已选图片加一个添加格（未满 mImgMaxSize 时）
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The defaults are 9 images in 4 columns. Subclasses change them through the setters.
		 */
		private int mImgMaxSize = 9;
		private int mColums = 4;

		public GridAdapter(Context context) {
			mContext = context;
		}

		public void setImgMaxSize(int imgMaxSize) {
			mImgMaxSize = imgMaxSize;
		}

		public void setColums(int colums) {
			mColums = colums;
		}

		public void update() {
			update(false);
		}

		/**
		 * 把 Bimp.drr 中新加的图片压缩进 Bimp.bmp / Bimp.base64Arr
		 */
		private void update(boolean fromCamera) {
			// Bimp.max advances past each path, so no path is compressed twice. A path that throws
			// IOException is skipped but still counted.
			for (; Bimp.max < Bimp.drr.size(); Bimp.max++) {
				try {
					Bimp.revitionImageSize(Bimp.drr.get(Bimp.max), fromCamera);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One add cell follows the bitmaps, up to the limit. With 3 bitmaps there are 4 cells.
			// With 9 bitmaps and a limit of 9 there are 9 cells and no add cell.
			return Math.min(Bimp.bmp.size() + 1, mImgMaxSize);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cells are square. For example, on a 1080px screen at 3x density: (1080 - 120) /
				// 4 = 240px.
				int size = (mScreenWidth - Utils.dipToPixels(mContext, 40)) / mColums;
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			if (position < Bimp.bmp.size()) {
				imageView.setImageBitmap(Bimp.bmp.get(position));
			} else {
				imageView.setImageResource(R.drawable.btn_addpicture);
			}
			return imageView;
		}
	}
}
