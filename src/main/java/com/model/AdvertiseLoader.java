/*
 * Background task that downloads the image at params[0] into the advertise cache folder and then
 * stores the URL in preferences. The result is true only if both the download and the rename
 * succeed.
 */
package com.model;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** 下载启动页广告图到 CacheHandler.getSaveAdverCacheDir()/advertise.jpg，成功后保存其地址 */
public class AdvertiseLoader extends AsyncTask<String, Void, Boolean> {
	private Context mContext;

	public AdvertiseLoader(Context context) {
		// The application context is kept, so the task holds no reference to an activity.
		mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(CacheHandler.getSaveAdverCacheDir(mContext) + "/advertise.jpg");
		// Writing to a .tmp file and renaming it afterwards means advertise.jpg never holds a
		// partly downloaded image.
		File temp = new File(file.getPath() + ".tmp");
		try {
			InputStream in = new URL(params[0]).openStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			if (!temp.renameTo(file))
				return false;
			// The download URL is saved, not the local file path.
			SharedPreferenceHandler.saveAdvertisePath(mContext, params[0]);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the partial temp file is removed and false is returned.
			temp.delete();
			return false;
		}
	}
}
