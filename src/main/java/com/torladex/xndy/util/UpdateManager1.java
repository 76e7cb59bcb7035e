package com.torladex.xndy.util;

import android.content.Context;

import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;

/**
 * The version check MainActivity runs at start-up: as UpdateManager, with the user's id, but it
 * says nothing when the app is current.
 */
public class UpdateManager1 extends UpdateManager {

	public UpdateManager1(Context context) {
		super(context);
	}

	public void checkUpdate(String uid, BaseApplication application) {
		CallWebApi wApi = new CallWebApi(application, "common", "get_latest_version");
		wApi.putParams("yh_id", uid, true);
		checkUpdate(wApi, true);
	}
}
