package com.torladex.xndy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torladex.xndy.R;

/**
 * The loading dialog shown while a request runs: a spinner and a line of text.
 */
public class FlippingLoadingDialog extends Dialog {

	private TextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.Dialog_loading_noDim);
		setContentView(R.layout.common_flipping_loading_diloag);
		mText = (TextView) findViewById(R.id.loadingdialog_htv_text);
		setText(text);
		setCancelable(false);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
