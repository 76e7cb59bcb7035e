/*
 * Gives fragments the same shared fields and helpers as BaseActivity: application, activity,
 * database access, loading dialog, screen metrics, toasts and the blocking GET. setFields runs
 * from both onAttach and onCreate, so a fragment built with the no-argument constructor still has
 * its fields before it is used. Subclasses supply initViews, initEvents and init, and must set
 * mView before findViewById is called.
 */
package com.torladex.xndy.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.torladex.xndy.dialog.FlippingLoadingDialog;
import com.torladex.xndy.sqlite.DbDataOperation;

/**
 * Base of the tab and list fragments. The tab fragments are built from XML with no arguments,
 * so the fields are also set in onAttach and onCreate.
 */
public abstract class BaseFragment extends Fragment {

	protected BaseApplication mApplication;
	protected Activity mActivity;
	protected Context mContext;
	protected View mView;
	protected FlippingLoadingDialog mLoadingDialog;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected float mDensity;
	protected DbDataOperation DbDataOperation;

	public BaseFragment() {
		super();
	}

	/**
	 * Sets only the three references; setFields later replaces them with the attached activity.
	 */
	public BaseFragment(BaseApplication application, Activity activity, Context context) {
		mApplication = application;
		mActivity = activity;
		mContext = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setFields(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFields(getActivity());
	}

	/**
	 * A null activity leaves every field as it was. The database helper and the dialog are created
	 * only on the first call, so a later call keeps the same instances, while the screen metrics
	 * are read again each time.
	 */
	private void setFields(Activity activity) {
		if (activity == null) {
			return;
		}
		mActivity = activity;
		mContext = activity;
		mApplication = (BaseApplication) activity.getApplication();
		if (DbDataOperation == null) {
			DbDataOperation = new DbDataOperation(activity);
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(activity, "请求提交中");
		}
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		mDensity = metric.density;
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	/**
	 * mView must be assigned by the subclass first; until then this call throws a
	 * NullPointerException.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	protected void showCustomToast(String text) {
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).showCustomToast(text);
		} else if (mActivity != null) {
			// The tabs sit in MainActivity, which is not a BaseActivity: the same toast, shown from here.
			BaseActivity.showCustomToast(mActivity, text);
		}
	}

	/**
	 * Needs setFields to have run with an activity, since mLoadingDialog is created there.
	 */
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

	/**
	 * Same result codes as BaseActivity.httpRequest: the body, "1" for a status other than 200, or
	 * "3" on a connection failure.
	 */
	protected String httpRequest(String url) {
		return BaseActivity.httpGet(url);
	}

	/**
	 * A null result or the codes "1" to "4" give false after a toast; any other result counts as
	 * success.
	 */
	protected boolean httpRequesterr(Object result) {
		String message = BaseActivity.httpErrorMessage(result);
		if (message != null) {
			showCustomToast(message);
			return false;
		}
		return true;
	}
}
