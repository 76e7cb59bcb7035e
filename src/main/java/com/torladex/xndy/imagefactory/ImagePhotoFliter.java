/*
 * Keeps the activity and root view given to it for the image filter page, and defines no other
 * behaviour.
 */
package com.torladex.xndy.imagefactory;

import android.app.Activity;
import android.view.View;

/**
 * 图片滤镜页 (暂未启用)
 */
public class ImagePhotoFliter {

	private Activity mActivity;
	private View mRoot;

	public ImagePhotoFliter(Activity activity, View root) {
		mActivity = activity;
		mRoot = root;
	}
}
