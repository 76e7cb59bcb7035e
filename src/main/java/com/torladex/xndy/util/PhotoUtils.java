package com.torladex.xndy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torladex.xndy.imagefactory.ImagePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the gallery, the camera and the crop screen, and saves cropped photos. The request codes
 * match the callers' onActivityResult: 0 gallery, 1 camera, 2 crop.
 */
public class PhotoUtils {

	public static final int REQUEST_SELECT_PHOTO = 0;
	public static final int REQUEST_TAKE_PICTURE = 1;
	public static final int REQUEST_CROP_PHOTO = 2;

	/** Photos taken with the camera and cropped photos are saved here. */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory()
			+ "/LoveMH/Images/";

	/**
	 * A bitmap at least this many pixels on its shorter side is "large": large enough to go
	 * through the crop screen. Callers reject a smaller one as too small (上传的图片太小).
	 */
	public static final int LARGE_MIN_SIDE = 200;

	/** JPEG quality used when saving. */
	private static final int JPEG_QUALITY = 90;

	/**
	 * Opens the image picker; the result comes back as request code 0 with the image Uri.
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
	}

	/**
	 * Opens the camera, which writes the picture to a new jpg under IMAGE_PATH; the result comes
	 * back as request code 1 with no data. Returns that jpg's path.
	 */
	public static String takePicture(Activity activity) {
		FileUtils.createDirFile(IMAGE_PATH);
		String path = IMAGE_PATH + newFileName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
		return path;
	}

	/**
	 * True when bitmap is not null and both its width and height are at least LARGE_MIN_SIDE.
	 */
	public static boolean bitmapIsLarge(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		return bitmap.getWidth() >= LARGE_MIN_SIDE && bitmap.getHeight() >= LARGE_MIN_SIDE;
	}

	/**
	 * Opens the crop screen on the image at path. The result comes back to activity as request
	 * code 2, with the cropped file's path in the "path" extra.
	 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImagePhotoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra(ImagePhotoActivity.TYPE, ImagePhotoActivity.CROP);
		activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	/**
	 * Same as cropPhoto: the photo-album screen's entry to the crop screen.
	 */
	public static void gotoPhoto(Context context, Activity activity, String path) {
		cropPhoto(context, activity, path);
	}

	/**
	 * Saves bitmap as a jpg under IMAGE_PATH with a time-based name and returns its path, or null
	 * when bitmap is null or the file cannot be written.
	 */
	public static String savePhotoToSDCard(Bitmap bitmap) {
		if (bitmap == null || !FileUtils.isSdcardExist()) {
			return null;
		}
		FileUtils.createDirFile(IMAGE_PATH);
		String path = IMAGE_PATH + newFileName();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.close();
			out = null;
			if (!written) {
				new File(path).delete();
				return null;
			}
			return path;
		} catch (IOException e) {
			new File(path).delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// Nothing more to do.
				}
			}
		}
	}

	/**
	 * "IMG_yyyyMMdd_HHmmss_SSS.jpg" from the current time.
	 */
	private static String newFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
		return "IMG_" + format.format(new Date()) + ".jpg";
	}
}
