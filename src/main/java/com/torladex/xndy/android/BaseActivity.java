package com.torladex.xndy.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torladex.xndy.R;
import com.torladex.xndy.dialog.FlippingLoadingDialog;
import com.torladex.xndy.sqlite.DbDataOperation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of every screen: the shared application, the local database, the screen size, toasts,
 * the loading dialog and the blocking GET that the screens' AsyncTasks run.
 */
public class BaseActivity extends Activity {

	public static BaseApplication mApplication;
	protected DbDataOperation DbDataOperation;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		DbDataOperation = new DbDataOperation(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
	}

	/** Shows text in the common_toast layout. */
	public void showCustomToast(String text) {
		showCustomToast(this, text);
	}

	/** The common_toast layout with the text, for screens and helpers alike. */
	public static void showCustomToast(Context context, String text) {
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void defaultFinish() {
		super.finish();
	}

	/**
	 * Blocking GET, run from doInBackground. Returns the body, or an error code: "1" for a status
	 * other than 200, "3" when the connection fails.
	 */
	protected String httpRequest(String url) {
		return httpGet(url);
	}

	/** False, with a toast, when the result is missing or one of httpRequest's error codes. */
	protected boolean httpRequesterr(Object result) {
		String message = httpErrorMessage(result);
		if (message != null) {
			showCustomToast(message);
			return false;
		}
		return true;
	}

	static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200) {
				return "1";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "3";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String httpErrorMessage(Object result) {
		if (result == null) {
			return "网络连接失败,请稍后再试";
		}
		String code = result.toString();
		if (code.equals("1") || code.equals("2") || code.equals("4")) {
			return "服务器忙,请稍后再试";
		}
		if (code.equals("3")) {
			return "网络连接失败,请稍后再试";
		}
		return null;
	}
}
