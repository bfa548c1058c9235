/*
 * Writes compressed image bytes into a photoalbum folder under the JVM temp directory, creating
 * the folder first. deleteDir removes only the files directly inside it and keeps the folder.
 */
package com.priledor.photoalbum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图时压缩后图片的临时目录
 */
public class FileUtils {

	public static String SDPATH = System.getProperty("java.io.tmpdir") + "/photoalbum/";

	public static void saveFile(byte[] data, String fileName) throws IOException {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
