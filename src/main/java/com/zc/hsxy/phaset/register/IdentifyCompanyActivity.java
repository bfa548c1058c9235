/*
 * Runs company verification: the user enters a name, an ID number, a company name and an
 * organization code, and supplies three photos (ID front, ID back, business license). Each photo
 * comes from the album or the camera, is processed by Bimp, and its base64 string is stored in
 * mImgUrlMap under slot 1, 2 or 3, where mImgType says which slot was tapped. On submit,
 * startUpload and taskFinished upload the slots one at a time, driven by mUploadIndex, and keep
 * each returned path. After slot 3, startIdentify sends every field and the three paths as one
 * JSON string. The static Bimp lists are shared with the album screens, so they are cleared before
 * each pick and again on destroy.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.helper.PermissionsHelper;
import com.google.gson.Gson;
import com.priledor.PhotoAlbumDialog;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 企业认证
 */

public class IdentifyCompanyActivity extends BaseActivity {


    /**
     * Created on the first image tap, then reused for every later tap, so its listener is attached
     * only once.
     */
    PhotoAlbumDialog mPhotoAlbumDialog;

    /**
     * Server paths returned by the upload chain for slots 1, 2 and 3. When all three are
     * non-empty, submit skips uploading and verifies at once.
     */
    String mImageFrontUrl;
    String mImageReverseUrl;
    String mImageLicenseUrl;
    //上传图片的顺序
    int mUploadIndex = 0;
    /**
     * Slot (1 to 3) of the image area tapped last. onActivityResult uses it as the key for the
     * picked photo and to choose which preview to fill.
     */
    int mImgType = 0;
    /**
     * 1 - 正面
     * 2 - 反面
     * 3 - 营业执照
     */
    HashMap<Integer, String> mImgUrlMap = new HashMap<>();

    /**
     * Every slot is seeded with an empty string, so mImgUrlMap.get returns "" rather than null
     * until a photo is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_company);
        setTitleText(R.string.identify_company);
        mImgUrlMap.put(1, "");
        mImgUrlMap.put(2, "");
        mImgUrlMap.put(3, "");

        //根据屏幕宽算出身份证区域的高
        int heightSfz = (int) ((mScreenWidth - Utils.dipToPixels(this, 30.0f)) / 2.0f / 1.45f);
        // The ID row is (screen width − 30dp) / 2 / 1.45 tall. For example, at 1080px wide and
        // density 3, 30dp is 90px, so (1080 − 90) / 2 / 1.45 ≈ 341px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.group_img_sfz).getLayoutParams();
        params.height = heightSfz;
        findViewById(R.id.group_img_sfz).setLayoutParams(params);
        //算出营业执照区域的高
        heightSfz = (int) ((mScreenWidth - Utils.dipToPixels(this, 20.0f)) / 2.4f);
        // The license area is (screen width − 20dp) / 2.4 tall. At 1080px wide and density 3 this
        // is (1080 − 60) / 2.4 = 425px.
        params = (LinearLayout.LayoutParams) findViewById(R.id.group_yyzz).getLayoutParams();
        params.height = heightSfz;
        findViewById(R.id.group_yyzz).setLayoutParams(params);

    }

    /**
     * Maps the tapped area to its slot; any other id leaves mImgType as it was. The picker opens
     * only once camera permission is granted, otherwise the settings prompt is shown.
     */
    public void onImgClick(View v) {
        switch (v.getId()) {
            case R.id.group_sfz_zheng:
                mImgType = 1;
                break;
            case R.id.group_sfz_fan:
                mImgType = 2;
                break;
            case R.id.group_yyzz:
                mImgType = 3;
                break;
        }

        PermissionsHelper.verifyCameraPermissions(this, new PermissionsHelper.PermissionsListener() {
            @Override
            public void verifyResult(boolean result, boolean restart) {
                if (result) {
                    showImgDialog();
                } else {
                    PermissionsHelper.alertCameraSetting(IdentifyCompanyActivity.this);
                }
            }
        });


    }

    private void showImgDialog() {
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(mContext);
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int id) {
                    switch (id) {
                        //从相册选择
                        case R.id.dialog_item2:
                            //清除缓存
                            cleanBimp();
                            // Must come after cleanBimp, which resets the limit to 9; this limits
                            // the album to a single image.
                            Bimp.imgMaxSize = 1;
                            Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
                            // Request code 10010 is matched in onActivityResult as the album
                            // branch.
                            startActivityForResult(intent, 10010);
                            break;
                        //拍照
                        case R.id.dialog_item1:
                            //清除缓存
                            cleanBimp();
                            //指定图片路径
                            File mImgFile = CacheHandler.getCameraImgPath(mContext);
                            // Kept in a field because the camera writes to the file given through
                            // EXTRA_OUTPUT; onActivityResult reads the photo back from this path
                            // under request code 10011.
                            mCameraPath = mImgFile.getAbsolutePath();
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.createUri(mImgFile));
                            startActivityForResult(openCameraIntent, 10011);

                            break;
                        case R.id.dialog_item3:
                            // The third item only closes the dialog and leaves all slots
                            // untouched.
                            mPhotoAlbumDialog.cancel();
                            break;
                    }
                }
            });
        }
        mPhotoAlbumDialog.show();

    }

    /**
     * 认证
     *
     * @param v
     */
    public void onIdentifyClick(View v) {
        // The four text fields are checked in order, and only the hint for the first empty one is
        // shown.
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.edt_xm)).getText().toString())) {
            Toast.makeText(mContext, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.edt_sfz)).getText().toString())) {
            Toast.makeText(mContext, R.string.identify_sfz_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.edt_company_name)).getText().toString())) {
            Toast.makeText(mContext, R.string.identify_company_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.edt_company_code)).getText().toString())) {
            Toast.makeText(mContext, R.string.identify_company_code_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        //已经上传了图片
        if (!Utils.isTextEmpty(mImageFrontUrl) && !Utils.isTextEmpty(mImageReverseUrl) && !Utils.isTextEmpty(mImageLicenseUrl)) {
            // The paths from an earlier complete upload chain are reused, and verification starts
            // directly.
            showDialogCustom(1002);
            startIdentify();
            return;
        }

        // The slots are checked in order front, back, license; a slot still holding its seeded ""
        // counts as missing.
        if (Utils.isTextEmpty(mImgUrlMap.get(1))) {
            Toast.makeText(mContext, R.string.identify_img_zheng_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(mImgUrlMap.get(2))) {
            Toast.makeText(mContext, R.string.identify_img_fan_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(mImgUrlMap.get(3))) {
            Toast.makeText(mContext, R.string.identify_img_yyzz_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        // This loading dialog stays open through the whole upload chain; taskFinished removes it
        // on a null reply, on an error or when verification returns.
        showDialogCustom(1002);

        //开始上传图片
        // Every submit starts again from slot 1, whatever an earlier chain left in the counter.
        mUploadIndex = 0;
        startUpload();
    }

    /**
     * mUploadIndex is pre-incremented, so after a reset to 0 the first call sends slot 1. The new
     * value names the slot whose reply taskFinished expects, and that reply triggers the next
     * call.
     */
    private void startUpload() {
        ++mUploadIndex;
        HashMap<String, Object> params = new HashMap<>();
        params.put("imgStr", mImgUrlMap.get(mUploadIndex));
        params.put("resourceType", "25");
        // The reply comes back through taskFinished with caller TaskOrMethod_UserUploadPhoto.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params, this);
    }

    /**
     * Reads the text fields again at send time and needs all three path fields set. It is reached
     * either after slot 3 is uploaded or from a resubmit with stored paths.
     */
    private void startIdentify() {
        //图片上传完毕开始认证
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", 4);
        params.put("name", ((EditText) findViewById(R.id.edt_xm)).getText().toString());
        params.put("sfzh", ((EditText) findViewById(R.id.edt_sfz)).getText().toString());
        params.put("companyName", ((EditText) findViewById(R.id.edt_company_name)).getText().toString());
        params.put("organizationCode", ((EditText) findViewById(R.id.edt_company_code)).getText().toString());
        params.put("imageFront", mImageFrontUrl);
        params.put("imageReverse", mImageReverseUrl);
        params.put("imageLicense", mImageLicenseUrl);
        params.put("userId", SharedPreferenceHandler.getXPSUserId(mContext));

        HashMap<String, Object> params2 = new HashMap<>();
        // The whole map is serialized by Gson into one JSON string under the single key "data".
        params2.put("data", new Gson().toJson(params));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params2, this);

    }


    /**
     * Resets the static picker state that the album screens share. Each list is cleared and
     * replaced only when it is non-empty. max goes back to 0 and imgMaxSize to 9, so a caller that
     * needs a single image must lower the limit after this call.
     */
    private void cleanBimp() {
        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<>();
        }

        if (Bimp.bmp.size() != 0) {
            //清空bitmap
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<>();
        }
        if (Bimp.base64Arr.size() != 0) {
            //清空base64数组
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<>();
        }
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;

        //清除该目录下的图片
        FileUtils.deleteDir();
    }

    /**
     * Clears the shared Bimp state and cached files so the next screen that uses the album starts
     * empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanBimp();
    }

    //缓存相机拍照图片的地址
    String mCameraPath;

    /**
     * Only RESULT_OK is handled, so a cancelled pick or shot leaves the current slot and preview
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //相册
                case 10010:
                    // The album returns its choice in Bimp.drr. Entry 0 is processed, and its
                    // base64 form is then read from Bimp.base64Arr at index 0.
                    try {
                        // A compression failure is logged and leaves the slot as it was.
                        Bimp.revitionImageSize(Bimp.drr.get(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    // A newer pick for the same slot replaces the older base64 string.
                    mImgUrlMap.put(mImgType, Bimp.base64Arr.get(0));

                    switch (mImgType) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_sfz_zheng), ImageLoaderConfigs.displayImageOptions);
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_sfz_fan), ImageLoaderConfigs.displayImageOptions);
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_yyzz), ImageLoaderConfigs.displayImageOptions);
                            break;
                    }

                    break;

                //拍照
                case 10011:
                    // The camera branch processes mCameraPath with true as the second argument,
                    // while the album branch passes false.
                    try {
                        //处理照片，压缩
                        Bimp.revitionImageSize(mCameraPath, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    // Stored under the slot set when the area was tapped, exactly as in the album
                    // branch.
                    mImgUrlMap.put(mImgType, Bimp.base64Arr.get(0));

                    switch (mImgType) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_sfz_zheng), ImageLoaderConfigs.displayImageOptions);
                            break;
                        case 2:
                            ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_sfz_fan), ImageLoaderConfigs.displayImageOptions);
                            break;
                        case 3:
                            ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_yyzz), ImageLoaderConfigs.displayImageOptions);
                            break;
                    }
                    break;


            }
        }
    }

    /**
     * A null reply only closes the loading dialog. An upload error offers Cancel or Retry, any
     * other error shows its message, and success either advances the upload chain or completes
     * verification.
     */
    @Override
    public void taskFinished(TaskType caller, Object object, boolean previousRequestSuccess) {
        super.taskFinished(caller, object, previousRequestSuccess);
        if (object == null) {
            removeDialogCustom();
            return;
        }
        if (object instanceof Error) {
            removeDialogCustom();
            if (caller == TaskType.TaskOrMethod_UserUploadPhoto) {
                new AlertDialog.Builder(mContext)
                        .setCancelable(false)
                        .setMessage(R.string.publish_pic_fail)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel drops every stored path and the counter, so the next
                                // submit uploads all three slots again.
                                mImageFrontUrl = "";
                                mImageReverseUrl = "";
                                mImageLicenseUrl = "";
                                mUploadIndex = 0;

                            }
                        })
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //重新上传当前图片
                                showDialogCustom(1001);
                                // Moving back one step undoes the pre-increment in startUpload, so
                                // the same slot is resent. For example, a failure on slot 2 takes
                                // the index from 2 to 1, and startUpload brings it back to 2.
                                --mUploadIndex;
                                startUpload();
                            }
                        })
                        .show();
            } else {
                Toast.makeText(mContext, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (caller) {
            case TaskOrMethod_UserVerifyUserType:
                // The refresh request below passes no listener, so its result never reaches this
                // method.
                removeDialogCustom();
                //更新用户信息

                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                // Shows the server's "msg" in a dialog that cannot be cancelled; only Confirm
                // closes the screen, returning RESULT_OK to IdentifySelectActivity2.
                new AlertDialog.Builder(mContext)
                        .setMessage(((JSONObject) object).optString("msg"))
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
                break;
            case TaskOrMethod_UserUploadPhoto:
                // The chain advances only on a JSONObject that has "item"; any other reply ends
                // the chain here.
                if (object instanceof JSONObject) {
                    JSONObject jObj = (JSONObject) object;
                    if (jObj.has("item")) {
                        JSONObject jItem = jObj.optJSONObject("item");
                        // The returned path is stored in the field for the slot just sent.
                        // optString gives "" when "path" is absent.
                        switch (mUploadIndex) {
                            case 1:
                                mImageFrontUrl = jItem.optString("path");
                                break;
                            case 2:
                                mImageReverseUrl = jItem.optString("path");
                                break;
                            case 3:
                                mImageLicenseUrl = jItem.optString("path");
                                break;
                        }

                        // After slot 3, verification starts; otherwise startUpload sends the next
                        // slot.
                        if (mUploadIndex == 3)
                            startIdentify();
                        else
                            startUpload();

                    }
                }
                break;
        }

    }
}
