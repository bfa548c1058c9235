/*
 * Keeps image-picking state in static lists shared across screens. drr collects chosen paths.
 * revitionImageSize appends to bmp and base64Arr together, so equal indexes refer to the same
 * image. imgMaxSize caps how many pictures the album screen lets the user pick.
 */
package com.priledor.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 选图的共享状态：所选路径、压缩后的位图与Base64
 */
public class Bimp {

	public static int max = 0;
	public static int imgMaxSize = 9;
	public static ArrayList<String> drr = new ArrayList<String>();
	public static ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
	public static ArrayList<String> base64Arr = new ArrayList<String>();

	private static final int MAX_SIDE = 1000;

	/**
	 * 按长边不超过1000像素缩小，JPEG(80)压缩，位图加入bmp，Base64加入base64Arr；拍照的按EXIF转正
	 */
	public static Bitmap revitionImageSize(String path, boolean fromCamera) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the long side stays above 1000. A 4000x3000 photo goes 4000,
		// 2000, then 1000, giving sample 4 and about 1000x750 pixels. An unreadable file reports
		// -1 sizes and keeps sample 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("decode fail: " + path);
		}
		if (fromCamera) {
			int degree = 0;
			// Only camera shots are turned; orientations other than 90, 180 or 270 leave the
			// degree at 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] data = baos.toByteArray();
		// The timestamp prefix keeps copies of files with the same name apart in the temp folder.
		FileUtils.saveFile(data, System.currentTimeMillis() + "_" + new File(path).getName());
		bmp.add(bitmap);
		// Base64.DEFAULT puts line breaks into the encoded text.
		base64Arr.add(Base64.encodeToString(data, Base64.DEFAULT));
		return bitmap;
	}
}
