/*
 * Checks the server for a newer version, asks the user, downloads the package on a background
 * thread and opens the install screen. The check reply's callback sets mVersionName and
 * mDownloadUrl. The notice and download dialogs, the download thread and installApk all read these
 * later, so they depend on the check having succeeded first. The thread never touches views. It
 * posts DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAILED to mHandler, which updates the dialog on the
 * main thread. The thread and installApk both use apkFile(), so they agree on one file path.
 */
package com.torladex.xndy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the server for a newer app version (common/get_latest_version). When the server's
 * version_code is above this package's versionCode the user is asked; the package is then
 * downloaded with a progress dialog and handed to the install screen. Otherwise the user is told
 * the app is current, unless the check runs quietly (UpdateManager1, at start-up).
 */
public class UpdateManager {

	/**
	 * Message codes sent from the download thread to mHandler: a progress update, a finished
	 * download that leads to install, and a failure that shows a toast.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	private String mDownloadUrl;
	private String mVersionName;
	private String mSavePath;
	/**
	 * Percentage from 0 to 100. The download thread writes it just before each DOWNLOAD message,
	 * and the handler reads it.
	 */
	private int progress;
	/** Set when the user cancels: the download thread stops at its next read. */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/** Set for the start-up check: a current app is then not announced. */
	private boolean mQuietWhenCurrent;

	private Handler mHandler;

	public UpdateManager(Context context) {
		this.mContext = context;
		// The handler is bound to the main looper, so dialog and toast calls made from the
		// download thread's messages run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					// mProgress and mDownloadDialog are set in showDownloadDialog before the
					// thread that sends these messages is started.
					mProgress.setProgress(progress);
					break;
				case DOWNLOAD_FINISH:
					mDownloadDialog.dismiss();
					installApk();
					break;
				case DOWNLOAD_FAILED:
					mDownloadDialog.dismiss();
					BaseActivity.showCustomToast(mContext, "下载失败,请稍后再试");
					break;
				}
			}
		};
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate(BaseApplication application) {
		checkUpdate(new CallWebApi(application, "common", "get_latest_version"), false);
	}

	void checkUpdate(CallWebApi wApi, boolean quietWhenCurrent) {
		mQuietWhenCurrent = quietWhenCurrent;
		// The package name is sent as app_code, so the server replies for this package.
		wApi.putParams("app_code", mContext.getPackageName(), true);
		String callUrl = wApi.buildGetCallUrl();
		FinalHttp fh = new FinalHttp();
		// The request is asynchronous. Nothing after this line may rely on the reply, which
		// arrives in CheckVersionCallBack.
		fh.get(callUrl, new CheckVersionCallBack());
	}

	private class CheckVersionCallBack extends AjaxCallBack<Object> {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			try {
				// If the JSON is bad or a key is missing, a JSONException is thrown and only
				// logged, so the user sees nothing. Because "result" is read before "code" is
				// checked, a reply without it ends there whatever its code.
				JSONObject jsonObject = new JSONObject(t.toString());
				JSONObject resultObj = jsonObject.getJSONObject("result");
				if (!jsonObject.getString("code").equals("000")) {
					BaseActivity.showCustomToast(mContext, "系统忙,请稍后再试");
					return;
				}
				int serverVersion = resultObj.getInt("version_code");
				mVersionName = resultObj.getString("version_name");
				mDownloadUrl = resultObj.getString("download_url");
				// Example: server 12 against installed 11 shows the prompt, while 11 or lower
				// counts as current. When the installed code cannot be read it is 0, so any
				// positive server code looks newer.
				if (serverVersion > getVersionCode()) {
					showNoticeDialog();
				} else if (!mQuietWhenCurrent) {
					BaseActivity.showCustomToast(mContext, "已经是最新版本");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** This package's versionCode, 0 when it cannot be read. */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本 " + mVersionName + ", 现在更新吗?");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop checks this flag before each read. Cancelling sends no
				// message, so there is neither a failure toast nor an install.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		// Because the dialog is not cancelable, the back key cannot close it. The cancel button is
		// the only way out, and it also stops the thread.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// mSavePath has to be set before the thread starts, because both the thread and installApk
		// build apkFile() from it.
		mSavePath = Environment.getExternalStorageDirectory() + "/LoveMH/download";
		new Thread(new DownloadApkThread(), "UpdateManager-download").start();
	}

	private File apkFile() {
		// The name comes from the server's version name, so version_name "2.1" gives xndy_2.1.apk.
		// A later download of the same version overwrites it.
		return new File(mSavePath, "xndy_" + mVersionName + ".apk");
	}

	/**
	 * 下载文件线程
	 */
	private class DownloadApkThread implements Runnable {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
				// Timeouts are 10 s to connect and 20 s per read. Exceeding either throws an
				// IOException, which ends in DOWNLOAD_FAILED.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != 200) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					return;
				}
				// This is -1 when the server sends no length. In that case progress stays at 0 and
				// the bar does not move.
				int length = conn.getContentLength();
				new File(mSavePath).mkdirs();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile());
				try {
					int count = 0;
					byte[] buf = new byte[4096];
					while (!cancelUpdate) {
						int numread = is.read(buf);
						// read returns -1 at the end of the stream, and that is treated as a
						// complete download.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
						count += numread;
						// The product is computed as a long so that count * 100 cannot overflow an
						// int on large files. Example: 5,000,000 of 20,000,000 bytes gives 25.
						progress = length > 0 ? (int) ((long) count * 100 / length) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				} finally {
					// Both streams are closed here after completion, cancellation or a failed
					// write.
					fos.close();
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = apkFile();
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(mContext instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(i);
	}
}
