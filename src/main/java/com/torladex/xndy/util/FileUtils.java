package com.torladex.xndy.util;

import android.os.Environment;

import java.io.File;

/**
 * External storage checks and file/folder helpers for the app's cache folders.
 */
public class FileUtils {

	/**
	 * True when external storage is mounted read-write.
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the folder and any missing parents. An existing folder is left as it is.
	 */
	public static void createDirFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * A file is deleted. For a folder, everything inside it is deleted, subfolders included, but
	 * the folder itself is kept. A missing path is ignored.
	 */
	public static void delAllFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				delAllFile(child.getAbsolutePath());
			}
			child.delete();
		}
	}
}
