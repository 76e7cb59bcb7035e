/*
 * Offers paying for VIP or cancelling before a chat. It inflates its layout, injects the annotated
 * views and sizes the window in onResume when both sizes are positive. Both buttons go to
 * btnClick, which passes the view id, the ShowType given to the constructor and a count of 0 to
 * the listener.
 */
package com.torladex.xndy.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.fragmentinterface.ChartVipFirstDialogClickListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChartVipFirstDialog extends DialogFragment {
	private BaseApplication mApplication;
	private Activity mActivity;
	private int mHeight         = 0;
	private int mWidth          = 0;

	private ChartVipFirstDialogClickListener mClickListener;
	private View mView;

	/**
	 * Set once in the constructor and passed unchanged to the listener on every click.
	 */
	private String ShowType;
	// region Field Controls ...
	@ViewInject(click = "btnClick", id = R.id.ll_btn_payvip)
	LinearLayout optBuyText;

	@ViewInject(click = "btnClick", id = R.id.ll_btn_quxiao)
	LinearLayout optSendText;

	@ViewInject(id = R.id.tv_my_mgcount)
	TextView tvMgCount;
	@ViewInject(id = R.id.tv_needmgcount)
	TextView tvNeedMgCount;
	
	@ViewInject(id=R.id.ll_row_sendnumber)
	LinearLayout rowSendNumber;
	
	@ViewInject(id=R.id.et_mg_number)
	EditText etMgNumber;
	// endregion

	// The system re-creates a shown dialog through this one, without the values it needs;
	// onCreate then closes it.
	public ChartVipFirstDialog() {
	}

	public ChartVipFirstDialog(BaseApplication mApp,
							   Activity mAct,
							   ChartVipFirstDialogClickListener clickListener,
							   int width,
							   int height,
							   String showType) {
		super();
		mApplication = mApp;
		mActivity = mAct;
		mClickListener = clickListener;
		mHeight = height;
		mWidth = width;
		ShowType=showType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mClickListener == null) {
			dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHeight>0 && mWidth>0){
			// 8/9 of the passed width by a fixed 500 pixels, for example 1080 gives 960.
			getDialog().getWindow().setLayout(Math.round(mWidth * 8/9), 500);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mView = inflater.inflate(R.layout.chart_vip_first_dialog, null);
		FinalActivity.initInjectedView(this, mView);

		return mView;
	}
	/**
	 * Pay and cancel share this handler; the listener tells them apart by id, and the count passed
	 * is always 0.
	 */
	public void btnClick(View v) {

		int ckrosenumber = 0;
		mClickListener.onVipBeforChartClick(this, v.getId(), v, ShowType,ckrosenumber);
	}

}
