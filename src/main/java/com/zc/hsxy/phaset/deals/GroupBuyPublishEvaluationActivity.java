/*
 * Lets the user rate a group-buy order with stars, write review text, attach up to eight photos
 * and submit the review. Submit checks the rating and the text, shows a progress dialog, then
 * uploads queued photos one at a time. startUpload sends the first entry that still holds image
 * data, and taskFinished stores the returned id and path on that entry and calls startUpload
 * again; when nothing is left pending, startSend posts the review. The grid adapter, the photo
 * viewer and the upload code all read and edit the same mUploadPhotoQueue.
 */
package com.zc.hsxy.phaset.deals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.RatingBarView;
import com.priledor.photoalbum.ChooseImageHelper;
import com.priledor.photoview.PhotoViewer;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupBuyPublishEvaluationActivity extends BaseActivity {

	/**
	 * Star count set by the rating listener; 0 means not yet rated, and submit refuses it.
	 */
	private int mStarNuml = 0;
	private StaticGridView mStaticGridView;
	private RatingBarView mBarView;
	private ChooseImageHelper imageHelper;
	private GridAdapter mAdapter;
	/**
	 * Caps both the number of images the picker allows and the number of grid cells.
	 */
	private final int photoMaxSize = 8;// 图片选择最大数量
	/**
	 * An entry whose image string is non-null is still waiting to upload; after upload it holds a
	 * server id and path and its string is null.
	 */
	private ArrayList<EditImageEntity> mUploadPhotoQueue = new ArrayList<EditImageEntity>();
	/**
	 * Entry whose upload is in flight; taskFinished writes the server reply back to this index, so
	 * only one upload runs at a time.
	 */
	private int uploadImageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		setTitleText(R.string.groupbuying_publish_evaluate);
		RatingBarView barView = (RatingBarView) findViewById(R.id.ratingbar);
		barView.setOnRatingListener(new RatingBarView.OnRatingListener() {

			public void onRating(Object sender, int num) {
				mStarNuml = num;
			}
		});
		TextView submit = (TextView) findViewById(R.id.textview_submit);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rating is checked before the text, so an unrated, empty review only reports the
				// missing rating.
				if (mStarNuml == 0) {
					Toast.makeText(GroupBuyPublishEvaluationActivity.this, R.string.stores_goods_evaluate_mes_grade, Toast.LENGTH_SHORT).show();
				} else {
					if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_evaluation)).getText().toString())) {
						Toast.makeText(GroupBuyPublishEvaluationActivity.this, R.string.stores_goods_evaluate_mes_review, Toast.LENGTH_SHORT).show();
					} else {
						// The dialog stays up across all uploads and the send; taskFinished
						// removes it on error or on final success.
						showDialogCustom(1001);
						if (mUploadPhotoQueue != null && mUploadPhotoQueue.size() > 0) {
							startUpload();
						} else {
							startSend();
						}
					}
				}
			}
		});
		initStaticGridView();
	}

	/*
	 * 发送评价
	 */
	private void startSend() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// A missing orderId extra sends 0.
		data.put("id", this.getIntent().getLongExtra("orderId", 0));
		data.put("evaluate", mStarNuml);
		data.put("content", ((EditText) findViewById(R.id.et_evaluation)).getText().toString());
		// Runs only after every upload has finished, so each entry already carries its server id.
		data.put("imgIds", getImgIds());
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingEvaluateOrders, data, this);
	}

	private void startUpload() {
		boolean result = false;
		// Skips entries already uploaded, so a retry after a failure resumes at the first pending
		// photo. With three photos of which two succeeded, this picks index 2.
		for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
			EditImageEntity obj = mUploadPhotoQueue.get(i);
			if (obj.getImageStr() == null) {
				continue;
			}
			uploadImageIndex = i;
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("imgStr", obj.getImageStr());
			data.put("resourceType", "6");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, data, this);
			result = true;
			break;
		}
		// Also reached on the first call if every entry somehow has a null image string.
		if (!result) {// 所有图片都上传完成
			startSend();
		}
	}

	private void initStaticGridView() {
		this.mStaticGridView = (StaticGridView) findViewById(R.id.gridviePics);
		this.mAdapter = new GridAdapter(this);
		this.mStaticGridView.setAdapter(mAdapter);
		this.mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions past the list are the trailing add cell that getCount appends.
				if (pos >= mUploadPhotoQueue.size()) {
					showImgDialog();
				} else {
					showPhotoWithIndex(view, pos);
				}
				Utils.removeSoftKeyboard(GroupBuyPublishEvaluationActivity.this);
			}
		});
	}

	private void showPhotoWithIndex(View v, int index) {
		// Every photo starts unmarked; the viewer flips entries to true for those the user
		// removes.
		HashMap<Integer, Boolean> invertSelectionMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
			invertSelectionMap.put(i, false);
		}
		PhotoViewer photoViewer = new PhotoViewer(this, index);
		photoViewer.setOperationPhotos(mUploadPhotoQueue);
		photoViewer.setInvertSelectionMap(invertSelectionMap);
		photoViewer.setListener(new PhotoViewer.PhotoViewerListener() {
			public void photoViewerDismiss(HashMap<Integer, Boolean> selSet) {
				ArrayList<EditImageEntity> selList = new ArrayList<EditImageEntity>();
				for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
					EditImageEntity obj = mUploadPhotoQueue.get(i);
					// Keeps only entries the viewer returned as false; an index missing from the
					// returned map is dropped too. With marks {0:false, 1:true, 2:false}, photos 0
					// and 2 remain.
					if (selSet.containsKey(i) && selSet.get(i) == false) {
						selList.add(obj);
					}
				}
				mUploadPhotoQueue.clear();
				mUploadPhotoQueue.addAll(selList);
				mAdapter.notifyDataSetChanged();
			}
		});
		photoViewer.showPhotoViewer(v);
	}

	private void showImgDialog() {
		// Created once and reused, so onActivityResult can hand camera or album results to the
		// same helper.
		if (imageHelper == null) {
			imageHelper = new ChooseImageHelper(GroupBuyPublishEvaluationActivity.this, photoMaxSize, false, true, false);
			imageHelper.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {
				public void startChooseImage() {
					showDialogCustom(1001);
				}

				public void operateIamges(final ArrayList<EditImageEntity> images) {
					removeDialogCustom();
					mUploadPhotoQueue.addAll(images);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void chooseImage(ArrayList<String> imageArr) {

				}
			});

		}
		imageHelper.popPhotoAlbumDialog();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded; a null helper means the picker was never opened.
		if (resultCode == RESULT_OK) {
			if (imageHelper != null) {
				imageHelper.iamgeHandle(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Joins the ids with commas and trims the final comma, so ids 11 and 12 give "11,12". An empty
	 * queue gives an empty string.
	 */
	private String getImgIds() {
		String imgIds = "";
		if (mUploadPhotoQueue == null || mUploadPhotoQueue.size() == 0) {
			return imgIds;
		}
		for (EditImageEntity obj : mUploadPhotoQueue) {
			imgIds += obj.getImageId() + ",";
		}
		if (imgIds.contains(",")) {
			imgIds = imgIds.substring(0, imgIds.length() - 1);
		}
		return imgIds;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivityStore(this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object object, boolean flag) {
		super.taskFinished(taskType, object, flag);
		// A null result just closes the progress dialog and leaves the form as it was.
		if (object == null) {
			removeDialogCustom();
			return;
		}
		if (object instanceof Error) {
			removeDialogCustom();
			// A failed photo upload offers a retry that restarts the dialog and resumes from the
			// first pending entry; other failures show the error message.
			if (taskType == TaskType.TaskOrMethod_UserUploadPhoto) {
				try {
					new AlertDialog.Builder(this).setMessage(R.string.publish_pic_fail).setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showDialogCustom(1001);
									startUpload();
								}
							}).show();
				} catch (Exception e) {
					System.out.println(e.toString());
				}

			} else {
				Toast.makeText(GroupBuyPublishEvaluationActivity.this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		switch (taskType) {
			case TaskOrMethod_UserUploadPhoto:
				if (object instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) object;
					if (jsonObject.has("item")) {
						jsonObject = jsonObject.optJSONObject("item");
						EditImageEntity obj = mUploadPhotoQueue.get(uploadImageIndex);
						if (obj != null) {
							obj.setImageId(jsonObject.optString("id"));
							// Clearing the image string marks this entry as uploaded, so the next
							// startUpload moves on to the following one.
							obj.setImageStr(null);
							obj.setPath(jsonObject.optString("path"));
						}
						startUpload();
					}
				}
				break;
			case TaskOrMethod_GroupBuyingEvaluateOrders:
				removeDialogCustom();
				Toast.makeText(GroupBuyPublishEvaluationActivity.this, getResources().getString(R.string.vote_commit_success), Toast.LENGTH_SHORT).show();
				// Closes the screen one second after the success toast, returning RESULT_OK to the
				// caller.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				};
				handler.postDelayed(runnable, 1000);
				break;

			default:
				break;
		}
	}

	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;
		private int screenWidth;

		public GridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		@Override
		public int getCount() {
			// Three photos give four cells, three images plus the add cell; at eight photos the
			// add cell is gone and the count stays at eight.
			if (mUploadPhotoQueue.size() >= photoMaxSize) {
				return photoMaxSize;
			}
			return mUploadPhotoQueue.size() + 1;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public class ViewHolder {
			public ImageView image;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photoalbumitem_published_grid, parent, false);
				// Square cells, a quarter of the screen width less 50dp. A 1080 px screen at 3x
				// density gives (1080 - 150) / 4 = 232 px.
				int wh = (screenWidth - Utils.dipToPixels(GroupBuyPublishEvaluationActivity.this, 50)) / 4;
				android.widget.AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(wh, wh);
				convertView.setLayoutParams(layoutParams);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The bitmap is cleared because a recycled view may still show an earlier photo.
			if (position >= mUploadPhotoQueue.size()) {
				holder.image.setImageBitmap(null);
				holder.image.setBackgroundResource(R.drawable.btn_addpicture);
			} else {
				EditImageEntity obj = mUploadPhotoQueue.get(position);
				// Uploaded entries with a web path load through ImageLoader; local picks show
				// their in-memory bitmap.
				if (obj.getPath().startsWith("http")) {
					ImageLoader.getInstance().displayImage(obj.getPath(), holder.image);
				} else {
					holder.image.setImageBitmap(obj.getImageBit());
				}
			}
			return convertView;
		}
	}
}
