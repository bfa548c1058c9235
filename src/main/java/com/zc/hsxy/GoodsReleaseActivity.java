/*
 * Runs a form that publishes a new listing or edits an existing one, depending on whether a
 * SecondHandEntity.ItemsEntity arrives in the launching intent. The "type" extra decides whether
 * price and trading mode are shown and required. Photos picked through ChooseImageHelper and
 * photos already on the item share one queue, mUploadPhotoQueue, which the grid adapter, the photo
 * viewer and the upload code all read and change. On publish, the fields are validated and
 * confirmed, and each pending photo is uploaded one at a time. taskFinished drives that chain;
 * once no photo is pending, the collected image ids go out with the listing fields in a single
 * publish task.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.priledor.photoalbum.ChooseImageHelper;
import com.priledor.photoview.PhotoViewer;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.adapter.GoodsReleaseEditGridViewAdapter;
import com.zc.hsxy.adapter.MSpinnerAdapter;
import com.zc.hsxy.entity.CampusEntity;
import com.zc.hsxy.entity.EditImageEntity;
import com.zc.hsxy.entity.SecondHandEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsReleaseActivity extends BaseActivity {

	private EditText etGoodsName, etGoodsPrice, etGoodsDesc;
	private EditText etContact, etContactPhone;
	private StaticGridView mStaticGridView;
	private Spinner modeSpinner, mSpCampus;// 交易方式
	private LinearLayout stylePriceLayout, btnMode;

	private GridAdapter mAdapter;
	private ChooseImageHelper mImageHelper;
	/**
	 * Holds the 1-based position of the selected trading-mode spinner entry. It is set only when
	 * nativeCode is 1 and otherwise stays 0.
	 */
	private int transMode = 0;// 交易方式
	/**
	 * Read from the "type" extra, with a default of 1. The value 1 shows the trading-mode and
	 * price section, makes price required and sends tradingType.
	 */
	private int nativeCode;
	private final int DATA_CHANGE_CODE = 0x1002;
	private final int DIALOG_LODING = 0x100;
	/**
	 * When this is non-null the screen is in edit mode, and its id is sent as "id" so the existing
	 * listing is updated.
	 */
	private SecondHandEntity.ItemsEntity mItemsEntity;
	private boolean isEdit = false;
	private List<CampusEntity> mCampusList;
	private String mCampus;
	private int mArticleId;

	private int editUpdateIndex = 0;
	private GoodsReleaseEditGridViewAdapter mEditAdapter;
	private List<EditImageEntity> mEditImageEntities;
	private List<String> editUpdateList;
	private List<String> editImageID;
	private HashMap<String, Object> goodsParams = new HashMap<>();

	private int mUploadIndex = 0;
	/**
	 * Photos shown in the grid, in order. An entry whose image string is non-null still has to be
	 * uploaded; entries whose string is null are skipped by startUpload, and every entry's image
	 * id goes into "imageIds".
	 */
	private ArrayList<EditImageEntity> mUploadPhotoQueue = new ArrayList<>();

	private ArrayList<String> mUpLoadPathList = new ArrayList<>(); // 上传图片的list

	/**
	 * Caps both the number of grid cells and the number of images the picker may still add.
	 */
	private final int photoMaxSize = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_release);
		InitView();
		initData();
	}

	private void InitView() {
		findViewById(R.id.textview_right_text).setVisibility(View.GONE);
		stylePriceLayout = (LinearLayout) findViewById(R.id.goods_release_style_price);
		etGoodsName = (EditText) findViewById(R.id.goods_name);
		btnMode = (LinearLayout) findViewById(R.id.lin_btn_mode);
		modeSpinner = (Spinner) findViewById(R.id.goods_spinner_mode);
		mSpCampus = (Spinner) findViewById(R.id.sp_campus_mode);
		etGoodsPrice = (EditText) findViewById(R.id.goods_price);
		etGoodsDesc = (EditText) findViewById(R.id.goods_detailed);
		etContact = (EditText) findViewById(R.id.goods_contact);
		etContactPhone = (EditText) findViewById(R.id.goods_contact_phone);
		// With no "type" extra the screen behaves as type 1.
		nativeCode = getIntent().getIntExtra("type", 1);
		mItemsEntity = (SecondHandEntity.ItemsEntity) getIntent().getExtras().getSerializable("second_handand_entity");
		if (mItemsEntity != null) {
			isEdit = true;
			mArticleId = mItemsEntity.getId();
		}
		if (isEdit) {
			setTitleText(R.string.text_goods_edit);
		} else {
			setTitleText(R.string.activitygoodsrelease_title);
		}
		// This must run after isEdit is known, because in edit mode it loads the item's existing
		// photos into the queue before the grid adapter is created.
		initStaticGridView();
		if (mImageHelper == null) {
			mImageHelper = new ChooseImageHelper(this, photoMaxSize, false, true, false);
			mImageHelper.setIsCleanBitmap(false);
			mImageHelper.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {

				@Override
				public void operateIamges(ArrayList<EditImageEntity> editImageEntityList) {
					// Newly chosen images are appended to the shared queue, and the loading dialog
					// that startChooseImage opened is dismissed.
					removeDialogCustom();
					mUploadPhotoQueue.addAll(editImageEntityList);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void chooseImage(ArrayList<String> imagePathList) {

				}

				@Override
				public void startChooseImage() {
					showDialogCustom(1001);
				}
			});
		}
	}

	private void initData() {
		String[] strArray = getResources().getStringArray(R.array.goods_release_transaction_mode);
		modeSpinner.setAdapter(new MSpinnerAdapter(GoodsReleaseActivity.this, strArray));
		if (isEdit)
			modeSpinner.setSelection(mItemsEntity.getTradingType() - 1);
		btnMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				modeSpinner.performClick();
			}
		});
		Intent intent = getIntent();
		// The campus list either comes with the intent or is requested from the server. For the
		// server request, taskFinished builds the spinner when TaskOrMethod_ListCampus returns.
		if (intent.hasExtra("campusList")) {
			mCampusList = intent.getParcelableArrayListExtra("campusList");
			List<String> list = new ArrayList<>();
			if (mCampusList != null && !mCampusList.isEmpty()) {
				for (CampusEntity en : mCampusList) {
					list.add(en.getName());
				}
			}
			mSpCampus.setAdapter(new MSpinnerAdapter(GoodsReleaseActivity.this, list.toArray(new String[list.size()])));
			// When editing, the item's stored campus is preselected, as for a loaded list.
			for (int i = 0; isEdit && mCampusList != null && i < mCampusList.size(); i++) {
				if (TextUtils.equals(mItemsEntity.getCampus(), mCampusList.get(i).getCode())) {
					mSpCampus.setSelection(i);
				}
			}
		} else {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ListCampus, null, this);
		}
		findViewById(R.id.lin_btn_mode2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSpCampus.performClick();
			}
		});

		if (1 == nativeCode) {
			stylePriceLayout.setVisibility(View.VISIBLE);
		} else {
			stylePriceLayout.setVisibility(View.GONE);
		}

		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int selectPosition, long id) {
				if (nativeCode == 1) {
					// Position 0 becomes trading type 1, matching the reverse mapping used when
					// editing.
					transMode = selectPosition + 1;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSpCampus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the code by position, so mCampusList must stay in the same order as the
				// names given to the spinner adapter.
				mCampus = mCampusList.get(position).getCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Copies the edited item's text fields into the form. Each server image is wrapped as an
	 * EditImageEntity built from its id and path, and added to the shared queue so it is shown,
	 * counted against the limit and resent in imageIds.
	 */
	private void InflaterData() {
		((EditText) findViewById(R.id.goods_name)).setText(mItemsEntity.getName());
		((EditText) findViewById(R.id.goods_price)).setText(mItemsEntity.getPrice() + "");
		((EditText) findViewById(R.id.goods_detailed)).setText(mItemsEntity.getContent());
		((EditText) findViewById(R.id.goods_contact)).setText(mItemsEntity.getLinkMan());
		((EditText) findViewById(R.id.goods_contact_phone)).setText(mItemsEntity.getPhone());
		mEditImageEntities = new ArrayList<>();
		for (SecondHandEntity.ItemsEntity.ImagesEntity imagesEntity : mItemsEntity.getImages()) {
			mEditImageEntities
					.add(new EditImageEntity(imagesEntity.getId(), imagesEntity.getPath(), true));
		}
		mUploadPhotoQueue.addAll(mEditImageEntities);
		mEditAdapter.setData(mEditImageEntities);
		mEditAdapter.Update();
	}

	/**
	 * Runs the checks in order and stops at the first one that fails, showing a toast. The checks
	 * are name, price (required only for type 1, otherwise "0.00"), description, contact, phone
	 * (also checked with Utils.isMobileNO) and at least one photo. Nothing is sent until the user
	 * confirms the dialog.
	 */
	public void onPublishClick(View view) {
		Resources resources = getResources();
		String name = etGoodsName.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(GoodsReleaseActivity.this,
					resources.getString(R.string.text_qsr) + getResources().getString(R.string.goods_release_name),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String price = etGoodsPrice.getText().toString();
		if (TextUtils.isEmpty(price)) {
			if (nativeCode == 1) {
				Toast.makeText(GoodsReleaseActivity.this, resources.getString(R.string.text_qsr) + getResources().getString(R.string.goods_price),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				price = "0.00";
			}
		}
		// price may be reassigned above, so it is copied to a variable that is never reassigned,
		// which the lambda can capture.
		String publishPrice = price;
		String content = etGoodsDesc.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(GoodsReleaseActivity.this, getResources().getString(R.string.activitygoodsrelease_edittext_content),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String linkMan = etContact.getText().toString();
		if (TextUtils.isEmpty(linkMan)) {
			Toast.makeText(GoodsReleaseActivity.this, getResources().getString(R.string.text_qsrlxr),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = etContactPhone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(GoodsReleaseActivity.this, getResources().getString(R.string.text_qsrlxfs),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Utils.isMobileNO(phone)) {
			Toast.makeText(GoodsReleaseActivity.this, getResources().getString(R.string.text_qsrzqdsjhm),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mUploadPhotoQueue == null || mUploadPhotoQueue.size() < 1) {
			Toast.makeText(GoodsReleaseActivity.this, getResources().getString(R.string.text_qzsxzyztp),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 提交确认提示
		new AlertDialog.Builder(mContext).setCancelable(false).setMessage(R.string.not_modify_after_confirm)
				.setPositiveButton(getResources().getString(R.string.confirm), (dialog,which) -> {
					upload(name, publishPrice, content, linkMan, phone);
					dialog.dismiss();
				}).
				setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	/**
	 * Gathers all request fields into goodsParams for startSend, which adds "imageIds" later.
	 * tradingType is included only for type 1 and id only in edit mode. The loading dialog stays
	 * open until taskFinished removes it.
	 */
	private void upload(String name, String price, String content, String linkMan, String phone) {
		goodsParams.put("name", name);
		if (nativeCode == 1) {
			goodsParams.put("tradingType", transMode);
		}
		if (isEdit) {
			goodsParams.put("id", mArticleId);
		}
		goodsParams.put("price", price);
		goodsParams.put("content", content);
		goodsParams.put("linkMan", linkMan);
		goodsParams.put("phone", phone);
		goodsParams.put("type", nativeCode);
		goodsParams.put("campus", mCampus);
		showDialogCustom(DIALOG_LODING);
		// onPublishClick already requires at least one photo, so this branch normally starts the
		// upload chain.
		if (mUploadPhotoQueue != null && mUploadPhotoQueue.size() > 0) {
			startUpload();
		} else {
			startSend();
		}
	}

	private int uploadImageIndex;

	/**
	 * Finds the first queue entry that still has an image string, records its index and requests
	 * its upload, sending one request at a time. On success, taskFinished clears that entry's
	 * string and calls this again. For example, the queue [server photo, new A, new B] uploads A,
	 * then B, and then calls startSend when none is pending.
	 */
	private void startUpload() {
		boolean isUpload = false;
		for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
			EditImageEntity entity = mUploadPhotoQueue.get(i);
			if (entity.getImageStr() == null) {
				continue;
			}
			isUpload = true;
			uploadImageIndex = i;
			HashMap<String, Object> params = new HashMap<>();
			params.put("imgStr", entity.getImageStr());
			params.put("resourceType", "9");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params, this);
			break;
		}
		if (!isUpload) {
			startSend();
		}
	}

	private void startSend() {
		goodsParams.put("imageIds", getImgIds());
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandandLostPublish, goodsParams, this);
	}

	/**
	 * Joins every queue entry's image id with commas and removes the trailing comma. For example,
	 * ids 12 and 15 give "12,15," and then "12,15". An empty queue gives "".
	 */
	private String getImgIds() {
		String ids = "";
		if (mUploadPhotoQueue == null || mUploadPhotoQueue.size() == 0) {
			return ids;
		}
		for (EditImageEntity imgEntity : mUploadPhotoQueue) {
			ids += imgEntity.getImageId() + ",";
		}
		if (ids.contains(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	private void initStaticGridView() {
		mStaticGridView = (StaticGridView) this.findViewById(R.id.public_gridView);
		if (isEdit) {
			mEditAdapter = new GoodsReleaseEditGridViewAdapter(this);
			InflaterData();
		}
		mAdapter = new GridAdapter(this);
		mStaticGridView.setAdapter(mAdapter);
		mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the last photo are the add cell, which opens the picker. Other
				// positions open the viewer at that photo.
				if (position >= mUploadPhotoQueue.size()) {
					showImgDialog();
				} else {
					showPhotoWithIndex(view, position);
				}
				Utils.removeSoftKeyboard(GoodsReleaseActivity.this);
			}
		});
	}

	/**
	 * Starts the viewer with every index unselected. When it is dismissed, the queue is rebuilt
	 * keeping only indices still mapped to false, so indices marked true or missing from the map
	 * are dropped. The queue is refilled in place because the adapter reads the same list object.
	 */
	private void showPhotoWithIndex(View view, final int index) {
		HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
			selectionMap.put(i, false);
		}

		PhotoViewer _photoViewer = new PhotoViewer(GoodsReleaseActivity.this, index);
		_photoViewer.setOperationPhotos(mUploadPhotoQueue);
		_photoViewer.setInvertSelectionMap(selectionMap);
		_photoViewer.setListener(new PhotoViewer.PhotoViewerListener() {

			@Override
			public void photoViewerDismiss(HashMap<Integer, Boolean> selectionMap) {
				ArrayList<EditImageEntity> newList = new ArrayList<EditImageEntity>();
				for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
					EditImageEntity iae = mUploadPhotoQueue.get(i);
					if (selectionMap.containsKey(i)) {
						if (!selectionMap.get(i)) {
							newList.add(iae);
						}
					}
				}
				GoodsReleaseActivity.this.mUploadPhotoQueue.clear();
				GoodsReleaseActivity.this.mUploadPhotoQueue.addAll(newList);
				GoodsReleaseActivity.this.mAdapter.notifyDataSetChanged();
			}
		});
		_photoViewer.showPhotoViewer(view);
	}

	private void showImgDialog() {
		// Limits the picker to the free slots; for example, with 3 photos queued, at most 5 more
		// can be chosen.
		mImageHelper.setMaxSize(photoMaxSize - mUploadPhotoQueue.size());
		mImageHelper.popPhotoAlbumDialog();
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1; // 选中的位置
		private boolean shape;
		private int screenWidth;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * Adds one cell for the add button until the queue is full. For example, 5 photos give 6
		 * cells, and 8 photos give 8 cells with no add button.
		 */
		public int getCount() {
			if (mUploadPhotoQueue.size() >= photoMaxSize) {
				return photoMaxSize;
			}
			return (mUploadPhotoQueue.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photoalbumitem_published_grid, parent, false);
				// Subtracts 50 dp from the screen width and splits the rest into four square cells
				// per row.
				int param = screenWidth - Utils.dipToPixels(GoodsReleaseActivity.this, 50F);
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(param / 4, param / 4));
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// During StaticGridView's measure pass, the view is returned without binding an image.
			if (((StaticGridView) parent).isOnMeasure) {
				return convertView;
			}

			if (position >= mUploadPhotoQueue.size()) {
				holder.image.setImageBitmap(null);
				holder.image.setBackgroundResource(R.drawable.btn_addpicture);
			} else {

				EditImageEntity ieu = mUploadPhotoQueue.get(position);

				// Remote paths, including those set after upload, go through ImageLoader. Local
				// picks show the bitmap held by the entity.
				if (ieu.getPath().startsWith("http")) {
					ImageLoader.getInstance().displayImage(ieu.getPath(), holder.image);
				} else {
					holder.image.setImageBitmap(ieu.getImageBit());
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * A message with what equal to 1 refreshes the grid.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) { // 通过发送消息来更新界面
				switch (msg.what) {
					case 1:
						mAdapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed to the image helper, so a cancelled camera or album
		// pick adds nothing.
		if (resultCode == RESULT_OK) {
			if (mImageHelper != null) {
				mImageHelper.iamgeHandle(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isLocalData) {
		if (result == null) {
			removeDialogCustom();
			return;
		} else if (result instanceof Error) {
			final Error error = (Error) result;
			removeDialogCustom();
			if (taskType == TaskType.TaskOrMethod_UserUploadPhoto) {
				(new AlertDialog.Builder(mContext)).setMessage(R.string.publish_pic_fail)
						.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
							mUpLoadPathList.clear();
							mUploadIndex = 0;
						}).setPositiveButton(R.string.retry, (dialogInterface, i) -> {
							showDialogCustom(1001);
							mUploadIndex--;
							startUpload();
						}).show();
			} else {
				mUpLoadPathList.clear();
				mUploadIndex = 0;
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();

			}
			return;
		}

		switch (taskType) {
			case TaskOrMethod_ListCampus:
				if (result instanceof JSONObject) {
					JSONObject campusObject = (JSONObject) result;
					JSONArray jsonArray = campusObject.optJSONArray("items");
					// The list is built only once; if it already exists, a later response is
					// ignored.
					if (mCampusList == null) {
						mCampusList = new ArrayList<>();
						List<String> list = new ArrayList<String>();
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							CampusEntity entity = new CampusEntity();
							entity.setCode(jsonArray.optJSONObject(i).optString("code"));
							entity.setName(jsonArray.optJSONObject(i).optString("name"));
							mCampusList.add(entity);
						}
						if (mCampusList != null && !mCampusList.isEmpty()) {
							for (CampusEntity en : mCampusList) {
								list.add(en.getName());
							}
						}
						mSpCampus.setAdapter(new MSpinnerAdapter(GoodsReleaseActivity.this, list.toArray(new String[list.size()])));
						// In edit mode the item's campus is preselected by matching its code
						// against each loaded entry.
						if (mItemsEntity != null) {
							mCampus = mItemsEntity.getCampus();
						}
						if (mCampus != null && mCampusList != null && !mCampusList.isEmpty()) {
							int count = mCampusList.size();
							for (int i = 0; i < count; i++) {
								if (mCampus.equals(mCampusList.get(i).getCode())) {
									mSpCampus.setSelection(i);
								}
							}
						}
					}
				}
				break;
			case TaskOrMethod_UserUploadPhoto:
				if (result instanceof JSONObject) {
					JSONObject item = ((JSONObject) result);
					if (item.has("item")) {
						JSONObject itemObj = item.optJSONObject("item");
						// uploadImageIndex points at the entry whose upload just finished. Storing
						// the server id and path and clearing the string marks it done for the
						// next scan.
						EditImageEntity editImageEntity = mUploadPhotoQueue.get(uploadImageIndex);
						if (editImageEntity != null) {
							editImageEntity.setImageId(itemObj.optString("id"));
							editImageEntity.setImageStr(null);
							editImageEntity.setPath(itemObj.optString("path"));
						}
						startUpload();
					}
				}
				break;
			case TaskOrMethod_SecondHandandLostPublish:
				removeDialogCustom();
				if (result instanceof JSONObject) {
					// Announces the change through EventManager, shows the success toast, and
					// finishes with RESULT_OK 800 ms later.
					EventManager.getInstance().sendMessage(DATA_CHANGE_CODE, "");
					Utils.removeSoftKeyboard(this);
					Toast.makeText(mContext, getResources().getString(R.string.publish_success),
							Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					}, 800);
				} else {
					Toast.makeText(mContext, R.string.publish_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}

	}
}
