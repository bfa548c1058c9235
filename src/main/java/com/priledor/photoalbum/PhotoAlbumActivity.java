/*
 * Lists device images newest first in a grid and lets the user toggle up to Bimp.imgMaxSize of
 * them. Selection is kept by path. The done button appends the chosen paths to Bimp.drr and
 * returns RESULT_OK with an empty intent. Until then, the activity's result is the album-cancel
 * code.
 */
package com.priledor.photoalbum;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.image.ImageLoader;
import com.zc.gdlg.R;
import com.zc.hsxy.BaseActivity;

import java.util.ArrayList;

/**
 * 相册多选：最多 Bimp.imgMaxSize 张，完成时把路径加入 Bimp.drr；返回时带 code=32103（取消）
 */
public class PhotoAlbumActivity extends BaseActivity {

	private ArrayList<String> mPaths = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private BaseAdapter mAdapter;
	private TextView mTvDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		setTitleText(R.string.photoalbum_title);
		// Set at once, so leaving by Back reports the cancel code; the done button overwrites it.
		setResult(RESULT_OK, new Intent().putExtra("code", ChooseImageHelper.ChooseImage_Result_Codo_Album_Cancel));
		mTvDone = (TextView) findViewById(R.id.textview_right_text);
		mTvDone.setVisibility(View.VISIBLE);
		mTvDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends after any paths already in drr, without checking for repeats.
				Bimp.drr.addAll(mSelected);
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		// Needs mTvDone assigned first. With nothing picked and a limit of 9, the button counts 0
		// of 9 and stays disabled.
		updateDone();
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.item_photo_album, parent, false);
				}
				String path = mPaths.get(position);
				ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.image));
				// The overlay shows only for paths in mSelected, so it follows the data rather
				// than the recycled view.
				convertView.findViewById(R.id.view_selected).setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() >= Bimp.imgMaxSize) {
					Toast.makeText(PhotoAlbumActivity.this, getString(R.string.photoalbum_max, Bimp.imgMaxSize), Toast.LENGTH_SHORT).show();
				} else {
					mSelected.add(path);
				}
				updateDone();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void updateDone() {
		mTvDone.setText(getString(R.string.photoalbum_done, mSelected.size(), Bimp.imgMaxSize));
		mTvDone.setEnabled(mSelected.size() > 0);
	}

	private void loadImages() {
		// Reads the DATA column (file path) of external images, ordered by DATE_ADDED descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			mPaths.add(cursor.getString(0));
		}
		cursor.close();
	}
}
