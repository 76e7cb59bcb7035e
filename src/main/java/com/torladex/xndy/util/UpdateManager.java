package com.torladex.xndy.util;

import android.content.Context;

import com.torladex.xndy.android.BaseApplication;

/**
 * Checks the server for a newer app version.
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate(BaseApplication application) {
		// filled by the update-check issue
	}
}
