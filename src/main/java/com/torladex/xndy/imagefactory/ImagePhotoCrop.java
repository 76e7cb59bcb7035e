/*
 * Loads an image from a file path, shrunk to fit a target size, into the crop page's image view.
 * It can then rotate the image in 90-degree steps and cut out its centred square. init must run
 * first; until it has produced a bitmap, Rotate does nothing and cropAndSave returns null.
 */
package com.torladex.xndy.imagefactory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torladex.xndy.R;

/**
 * 图片裁剪页: 显示图片, 可旋转, 确认时裁出居中的正方形
 */
public class ImagePhotoCrop {

	private Activity mActivity;
	private View mRoot;
	private ImageView mCivDisplay;
	private ProgressBar mPbProgressBar;
	private Bitmap mBitmap;

	public ImagePhotoCrop(Activity activity, View root) {
		mActivity = activity;
		mRoot = root;
		mCivDisplay = (ImageView) root.findViewById(R.id.imagefactory_crop_civ_display);
		mPbProgressBar = (ProgressBar) root.findViewById(R.id.imagefactory_crop_pb_progressbar);
	}

	/**
	 * 载入图片, 缩小到不超过w×h后显示
	 */
	public void init(String path, int w, int h) {
		mPbProgressBar.setVisibility(View.VISIBLE);
		// A null result, from a null path or an unreadable file, clears the displayed image.
		mBitmap = decodeScaled(path, w, h);
		mCivDisplay.setImageBitmap(mBitmap);
		mPbProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 顺时针旋转90度
	 */
	public void Rotate() {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Each call builds a new bitmap from the current one, so four calls bring the image back
		// to its starting orientation.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
				matrix, true);
		mCivDisplay.setImageBitmap(mBitmap);
	}

	/**
	 * 裁出当前图片居中的正方形
	 * 
	 * @return 裁剪后的图片, 没有图片时为null
	 */
	public Bitmap cropAndSave() {
		if (mBitmap == null) {
			return null;
		}
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		int size = Math.min(width, height);
		// For example, a 1000×750 image gives size 750 and a top-left corner at (125, 0).
		return Bitmap.createBitmap(mBitmap, (width - size) / 2, (height - size) / 2, size, size);
	}

	private static Bitmap decodeScaled(String path, int w, int h) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass only reads the size; a file it cannot read as an image gives null here.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (w > 0 && h > 0) {
			// The sample size doubles while half of it still fits. For a 3000×3000 file and a
			// 1000×1000 target, 1500 ≥ 1000 gives 2, then 750 stops the loop.
			while (options.outWidth / (sample * 2) >= w || options.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		// The sampled 1500×1500 bitmap gives scale 1000/1500 ≈ 0.67, so it is resized to
		// 1000×1000. A bitmap already within the target is returned as decoded.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		int sw = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int sh = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, sw, sh, true);
	}
}
