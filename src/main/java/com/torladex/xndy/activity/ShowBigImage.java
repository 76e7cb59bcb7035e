/*
 * Shows one chat image full screen, either from a local file or by downloading it. When the
 * Istomsg extra is 1, the file name comes from the LocalImage extra; otherwise it is the part of
 * msg_content after its last "/". An existing file is decoded and shown directly. A missing file
 * instead gets a spinning loading icon, with a Picasso download from WEB_ROOT_URL plus msg_content
 * laid over it that falls back to R.drawable.head on error. Any touch closes the screen.
 */
package com.torladex.xndy.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.util.ImageUtils;
import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.Constant;
import com.torladex.xndy.view.UserPhotosImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowBigImage extends BaseActivity {
	private Bitmap bitmap;

	private RotateAnimation loadingAnimationCtip;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置动画效果
		loadingAnimationCtip = new RotateAnimation(360f, 0f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		loadingAnimationCtip.setDuration(2000); // 设置动画持续时间
		loadingAnimationCtip.setFillAfter(true); // 保持动画结束效果
		// -1 is Animation.INFINITE, so the spin repeats for as long as the view is shown.
		loadingAnimationCtip.setRepeatCount(-1);
		loadingAnimationCtip.setInterpolator(new LinearInterpolator());

		// The layout is built in code rather than from a resource, and it becomes the content view
		// only after one of the branches below has filled it.
		final RelativeLayout itemLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		itemLayout.setLayoutParams(mLayoutParams);

		final String msg_content = getIntent().getStringExtra("msg_content");
		final String small_img = getIntent().getStringExtra("small_img"); // 缩略图
		final String LocalImage = getIntent().getStringExtra("LocalImage");
		int Istomsg = getIntent().getIntExtra("Istomsg", 0);
		if (Istomsg == 1) {
			// 本地的照片
			String PathString = Constant.IMAGESFOLDER_PATH + LocalImage; // 原图

			File file = new File(PathString);
			
				if (file.exists() && file.isFile()) {
					final UserPhotosImageView photoView = new UserPhotosImageView(
							this);
					// The screen width and height are passed to the decoder as the bounds for the
					// bitmap.
					Bitmap bitmap = ImageUtils.decodeScaleImage(PathString, mScreenWidth, mScreenHeight);
					photoView.setImageBitmap(bitmap);
					itemLayout.addView(photoView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);

				} else {

					
					ImageView itemCtip = new ImageView(this);

					RelativeLayout.LayoutParams yParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					yParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					itemCtip.setLayoutParams(yParams);

					itemCtip.setImageResource(R.drawable.ic_loading_msgplus_01);
					itemCtip.startAnimation(loadingAnimationCtip);

					// The photo view is added after the spinner and fills the layout, so it is
					// drawn above the spinner.
					itemLayout.addView(itemCtip);
					// 网络加载图片
					
					final UserPhotosImageView photoView = new UserPhotosImageView(
							this);
					// The download URL is built from msg_content even in this branch, not from
					// LocalImage.
					Picasso.with(this)
							.load(mApplication.WEB_ROOT_URL + msg_content)
							.error(R.drawable.head).into(photoView);
					itemLayout.addView(photoView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				}
		} else {
			// For "upload/img/a.jpg", lastIndex is 10 and fileName is "a.jpg"; with no "/",
			// lastIndex is -1 and the whole string is used.
			int lastIndex = msg_content.trim().lastIndexOf("/");
			String fileName = msg_content.substring(lastIndex + 1);
			String PathString = Constant.IMAGESFOLDER_PATH + fileName; // 原图

			File file = new File(PathString);
			if (file.exists() && file.isFile()) {

				final UserPhotosImageView photoView = new UserPhotosImageView(
						this);
				Bitmap bitmap = ImageUtils.decodeScaleImage(PathString, mScreenWidth, mScreenHeight);
				photoView.setImageBitmap(bitmap);
				itemLayout.addView(photoView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			} else {
				ImageView itemCtip = new ImageView(this);
				RelativeLayout.LayoutParams yParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				yParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				itemCtip.setLayoutParams(yParams);
				itemCtip.setImageResource(R.drawable.ic_loading_msgplus_01);
				itemCtip.startAnimation(loadingAnimationCtip);
				itemLayout.addView(itemCtip);
				// 网络加载图片
				final UserPhotosImageView photoView = new UserPhotosImageView(
						this);
				Picasso.with(this)
						.load(mApplication.WEB_ROOT_URL + msg_content)
						.error(R.drawable.head).into(photoView);
				itemLayout.addView(photoView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
		}
		setContentView(itemLayout);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event that reaches the activity closes the viewer and is reported as handled.
		finish();
		return true;
	}
}
