/*
 * Shows the about screen, with the current-version label followed by the installed app's
 * versionName.
 */
package com.torladex.xndy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.util.ExampleUtil;

/**
 * The about screen: shows the installed version.
 */
public class VersioninfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versioninfo);
		TextView versionText = (TextView) findViewById(R.id.tv_versioncode);
		// ExampleUtil.GetVersion gives "Unknown" when the package lookup fails, so the label still
		// shows.
		versionText.setText(getString(R.string.str_nowversion) + ExampleUtil.GetVersion(this));
	}
}
