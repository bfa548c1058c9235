/*
 * Lets a FragmentActivity get images from the camera or from PhotoAlbumActivity, optionally crop
 * one in the system crop screen, and hand the results to a ChooseedImageListener as Base64 JPEG
 * strings or EditImageEntity objects. popPhotoAlbumDialog, startCamera or startAlbum starts an
 * activity for result, and the host must pass its onActivityResult arguments to iamgeHandle. With
 * canEdit, iamgeHandle starts a crop whose result comes back through iamgeHandle again; otherwise
 * it scales every picked image on a worker thread. getImageToView delivers on the UI thread, then
 * clearResoure empties the lists, the static Bimp fields and the temporary files.
 */
package com.priledor.photoalbum;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.common.helper.PermissionsHelper;
import com.priledor.PhotoAlbumDialog;
import com.zc.gdlg.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ChooseImageHelper {

    private FragmentActivity context;

    /**
     * Request codes that iamgeHandle matches against; the album screen also reports a cancel by
     * putting 32103 in its "code" extra.
     */
    private static final int ChooseImage_Result_Codo_Album=32100;
    private static final int  ChooseImage_Result_Codo_Camera=32101;
    private static final int  ChooseImage_Result_Codo_Crop=32102;
    public static final int ChooseImage_Result_Codo_Album_Cancel=32103;

    /**
     * Crop target crop.jpg, recreated by each crop and deleted in clearResoure.
     */
    private File outputImage;//裁剪头像文件

    /**
     * File the camera app writes into; it gets a new name per capture and is deleted in
     * clearResoure.
     */
    private File takePhotoFile;//新拍照片

    /**
     * Camera output URI; iamgeHandle reads it again when the camera result arrives.
     */
    private Uri userImageUri;
    private Uri newUri;//新剪切出图片文件

   /**
    * Copied into Bimp.imgMaxSize just before the album screen opens.
    */
   private int maxSize=1;//最多选多少张

   private PhotoAlbumDialog photoAlbumDialog;

   private int selectedSize=0;
    private ChooseedImageListener chooseedImage;

    /**
     * Bound in pixels for the longer side in scaleimage.
     */
    private float imageMaxWidth=800f;

    /**
     * isUnShowCamera hides the dialog's camera item, canShowPhoto sends scaled images to
     * operateImages instead of photos, canEdit crops instead of scaling, and isCleanBitmap keeps
     * each scaled bitmap in Bimp.bmp.
     */
    private boolean isUnShowCamera=false;
    private boolean canShowPhoto=false;
    private boolean canEdit=true;
    private boolean isCleanBitmap=true;

    private ArrayList<String> photos=new ArrayList<>();

    private ArrayList<EditImageEntity> operateImages=new ArrayList<>();


    public void setChooseedImage(ChooseedImageListener chooseedImage) {
        this.chooseedImage = chooseedImage;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setIsCleanBitmap(boolean isCleanBitmap){
        this.isCleanBitmap=isCleanBitmap;
    }

    public ChooseImageHelper(FragmentActivity context,int maxSize,boolean isUnShowCamera,boolean canShowPhoto,boolean canEdit){
        this.context=context;
        this. maxSize=maxSize;
        this. isUnShowCamera=isUnShowCamera;
        this.canShowPhoto=canShowPhoto;
        this.canEdit=canEdit;
    }

    /**
     * Keeps the field defaults: one image, camera item shown, crop on, Base64 output.
     */
    public ChooseImageHelper(FragmentActivity context){
        this.context=context;
    }

    /**
     * Shows the menu only after camera permission is granted; a refusal opens the settings alert
     * instead.
     */
    public void popPhotoAlbumDialog(){

        PermissionsHelper.verifyCameraPermissions(context, new PermissionsHelper.PermissionsListener() {
            @Override
            public void verifyResult(boolean isAgree, boolean isPop) {
                if (isAgree){
                    showAlbumDialog();
                }else {
                    PermissionsHelper.alertCameraSetting(context);
                }
            }
        });
    }

    public void startAlbum(){
        popChoosePhotoType(false);
    }

    public void startCamera(){
        popChoosePhotoType(true);
    }

    /**
     * The dialog and its listener are built on first use and reused afterwards.
     */
    private void showAlbumDialog(){
        if (photoAlbumDialog==null){
            photoAlbumDialog = new PhotoAlbumDialog(context);

            if (isUnShowCamera){
                photoAlbumDialog.isShowCamera(false);
            }

            photoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int itemId) {
                    switch (itemId) {

                        case R.id.dialog_item1://第一个菜单
                            popChoosePhotoType(true);
                            break;

                        case R.id.dialog_item2://第二个菜单
                            popChoosePhotoType(false);

                            break;

                        case R.id.dialog_item3://第三个菜单
                            photoAlbumDialog.cancel();
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        photoAlbumDialog.show();
    }

    /**
     * true starts the camera, false the album screen.
     */
    private void popChoosePhotoType(boolean bl){
        if (bl){//拍照
            // A millisecond timestamp name gives each capture its own file.
            takePhotoFile=new File(tempCameraFile(),new Date().getTime()+".jpg");

            try {

                userImageUri = createUri(takePhotoFile);

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The grants let the camera app write through a FileProvider content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                //将拍照结果保存至userImageUri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, userImageUri);
                context.startActivityForResult(intent, ChooseImage_Result_Codo_Camera);

            } catch (Exception e) {
                // On failure this is only logged and no activity starts, so iamgeHandle is never
                // called for it.
                Log.d("ddd====",e.getLocalizedMessage());
            }

        }else {//相册
            // The album screen is started only after the limit is set; clearBimp later resets it
            // to 9.
            Bimp.imgMaxSize=maxSize;
            Intent intent = new Intent(context, PhotoAlbumActivity.class);
            context.startActivityForResult(intent, ChooseImage_Result_Codo_Album);
        }
    }

    private Uri createUri(File file ){
        Uri desUri ;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            desUri = Uri.fromFile(file);
        } else {
            desUri = FileProvider
                    .getUriForFile(context.getBaseContext(), context.getPackageName()
                            + ".root_file_provider", file);
        }

        return desUri;
    }

    /**
     * Uses the app's external "camera" files directory when storage is mounted, else the internal
     * cache, plus a subfolder named by R.string.app_dirsname that is created if absent.
     */
    private File tempCameraFile() {
        File tempFileCamera;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tempFileCamera = context.getExternalFilesDir("camera");

        } else {
            tempFileCamera = context.getCacheDir();
        }


        File file = new File(tempFileCamera, context.getResources().getString(R.string.app_dirsname));
        if (!file.exists()) {
            file.mkdirs();
        }
       return file;
    }

    /**
     * Returns false when the request code belongs to this helper and was taken over (or
     * cancelled), true for any other code or if starting the worker thread throws.
     */
    public boolean iamgeHandle(int requestCode, int resultCode, Intent data) {

        if (data!=null){
            if (requestCode==ChooseImage_Result_Codo_Album){
               // Only an album result that carries data can signal a cancel.
               int code = data.getIntExtra("code",0);
               if (code==ChooseImage_Result_Codo_Album_Cancel){
                   clearResoure();
                   return false;
               }
            }
        }


        switch (requestCode) {
            // Crop result: the cropped file at newUri is read, JPEG-compressed at quality 80,
            // Base64-encoded and delivered; any exception means nothing is delivered.
            case ChooseImage_Result_Codo_Crop:
                if (newUri!=null){
                    Bitmap  bitmap= null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),newUri);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        String imageStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        photos.add(imageStr);
                        getImageToView();
                    } catch (Exception e) {

                    }
                }
                return false;
            case ChooseImage_Result_Codo_Camera:
            case ChooseImage_Result_Codo_Album:
                try {

                    // Decoding and scaling run off the UI thread, so the method returns before any
                    // result exists.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (canEdit) {

                                if (requestCode == ChooseImage_Result_Codo_Album) {
                                    // Only the first album selection is cropped.
                                    File file = new File(Bimp.drr.get(0));
                                    actionAndroidCrop(createUri(file));
                                } else {
                                    actionAndroidCrop(userImageUri);
                                }

                            } else {
                                // The listener hears startChooseImage on the UI thread before
                                // scaling starts.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chooseedImage.startChooseImage();
                                    }
                                });

                                if (requestCode == ChooseImage_Result_Codo_Album) {
                                    // Every selected album path is scaled in order into the result
                                    // lists.
                                    for (String s : Bimp.drr) {
                                        File file = new File(s);
                                        scaleimage(createUri(file));

                                    }
                                } else {
                                    scaleimage(userImageUri);
                                }

                                // Delivery happens once, after all images are scaled.
                                getImageToView();
                            }

                        }
                    }).start();
                    return false;

                } catch (Exception e) {

                }
                break;

        }

        return true;

    }

    /**
     * Both factors equal the same ratio, so the aspect is kept; for 1600x1200, w = 800/1600 = 0.5
     * and h = (800*0.75)/1200 = 0.5, giving 800x600, while images whose longer side is at most 800
     * keep a scale of 1.
     */
    private void scaleimage(Uri uri) {

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

            float height = (float) bitmap.getHeight();
            float weight = (float) bitmap.getWidth();
            float max=height>weight?height:weight;

            Matrix matrix = new Matrix();
            float w=1;
            float h=1;
            // 长边超过imageMaxWidth时按比例缩小
            if (max>imageMaxWidth){
                if (height>weight){
                    h=imageMaxWidth/height;
                    w=((imageMaxWidth*(weight/height))/weight);
                }else{
                    w=imageMaxWidth/weight;
                    h=((imageMaxWidth*(height/weight))/height);
                }
            }
            matrix.postScale(w, h);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) weight, (int) height, matrix, true);
            if (isCleanBitmap){
                Bimp.bmp.add(bitmap);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            String imageStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // With canShowPhoto the bitmap, its Base64 and the URI path go into an
            // EditImageEntity; otherwise only the Base64 string is kept.
            if (canShowPhoto){
                EditImageEntity editImageEntity=new EditImageEntity(0,uri.getPath(),true);
                editImageEntity.setImageBit(bitmap);
                editImageEntity.setImageStr(imageStr);
                operateImages.add(editImageEntity);
            }else {
                photos.add(imageStr);
            }

        } catch (Exception e) {
            // A failing image is logged and skipped, and the others still go through.
            Log.d("imageScaleError====",e.getLocalizedMessage());
        }


    }

    /**
     * photos wins whenever it is non-empty; otherwise operateImages is delivered, even if empty.
     */
    private void getImageToView () {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chooseedImage!=null){
                    if (photos.size()>0){
                        chooseedImage.chooseImage(photos);
                    }else {
                        chooseedImage.operateIamges(operateImages);
                    }

                }
                // This runs right after the callback and clears the very lists passed to it, so a
                // listener must copy them to keep them.
                clearResoure();
            }
        });

    }

    private void clearResoure(){

        try {

            // Clearing before replacing empties any list reference already handed out.
            if (operateImages!=null && operateImages.size()!=0){
               operateImages.clear();
               operateImages=new ArrayList<>();
            }

            if (photos!=null && photos.size()!=0){
                photos.clear();
                photos=new ArrayList<>();
            }

            clearBimp();

            if (outputImage!=null && outputImage.exists()){
                outputImage.delete();
            }

            if (takePhotoFile!=null && takePhotoFile.exists()){
                takePhotoFile.delete();
            }

        } catch (Exception e) {
            Log.d("clearResoureError=====",e.getLocalizedMessage());
        }
    }

    /**
     * Resets the static Bimp selection state so the next pick starts empty with a limit of 9.
     */
    public void clearBimp(){

        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<String>();
        }
        if (Bimp.bmp.size() != 0) {
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<Bitmap>();
        }

        if (Bimp.base64Arr.size()!=0){
            Bimp.base64Arr.clear();
            Bimp.base64Arr=new ArrayList<>();
        }

        Bimp.max = 0;
        Bimp.imgMaxSize=9;
        FileUtils.deleteDir();
    }


    /**
     * 开启系统裁剪图片
     */
    private void actionAndroidCrop(Uri sourceUri) {
        File imageTakePhoto=tempCameraFile();
        // The crop always writes to the same file name, so an older crop.jpg is deleted first.
        outputImage = new File(imageTakePhoto, "crop.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        newUri = createUri(outputImage);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The crop app writes to newUri, which the grant reaches only through the clip data.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("image");

        // 设置数据uri和类型为图片类型
        intent.setDataAndType(sourceUri, "image/*");
        // 显示View为可裁剪的
        intent.putExtra("crop", true);
        //设置图片输出缩放
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Asks for a square 180x180 crop.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("noFaceDetection", true);
        // With return-data false the crop app writes to the output URI instead of returning the
        // bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("output", newUri);
        intent.setClipData(ClipData.newRawUri("output", newUri));
        try {
            context.startActivityForResult(intent, ChooseImage_Result_Codo_Crop);

        } catch (Exception e) {
            Log.d("ddd====",e.getLocalizedMessage());
        }
        // The album selection is cleared as soon as the crop starts, so the crop's result reaches
        // iamgeHandle with empty Bimp lists.
        clearBimp();
    }

    public interface ChooseedImageListener{
        void chooseImage(ArrayList<String> base64);
        void operateIamges(ArrayList<EditImageEntity> editImageEntities);
        void startChooseImage();
    }

}
