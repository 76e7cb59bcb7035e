/*
 * Asks the user to buy or send roses before chatting. When its view is built it fetches the user's
 * gift info from the server and shows the current rose count. The ShowType string picks between
 * two modes: "SendRose" shows a fixed count from the application and hides the number entry row,
 * and any other value shows that row. Both buttons go to btnClick, which works out a rose count
 * and passes it with the mode and view id to the listener.
 */
package com.torladex.xndy.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragmentinterface.ChartSendRoseFirstDialogClickListener;
import com.torladex.xndy.util.StringUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartSendRoseFirstDialog extends DialogFragment {
	private BaseApplication mApplication;
	private Activity mActivity;
	private int mHeight;
	private int mWidth;

	private ChartSendRoseFirstDialogClickListener mClickListener;
	private View mView;

	/**
	 * Compared against "SendRose" in setCallBack and btnClick; every other value means the
	 * free-entry mode.
	 */
	private String ShowType;
	// region Field Controls ...
	@ViewInject(click = "btnClick", id = R.id.ll_btn_buyrose)
	LinearLayout optBuyText;

	@ViewInject(click = "btnClick", id = R.id.ll_btn_sendrose)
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
	public ChartSendRoseFirstDialog() {
	}

	public ChartSendRoseFirstDialog(BaseApplication mApp,
									Activity mAct,
									ChartSendRoseFirstDialogClickListener clickListener,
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
			// 8/9 of the passed width by a fixed 500 pixels, for example 1080 gives 960; nothing
			// is resized if either size is 0.
			getDialog().getWindow().setLayout(Math.round(mWidth * 8/9), 500);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mView = inflater.inflate(R.layout.chart_sendrose_first_dialog, null);
		FinalActivity.initInjectedView(this, mView);
		// Runs after injection so the text views exist when the asynchronous response arrives.
		getUserMGinfo();
		return mView;
	}
	private void getUserMGinfo(){
		// Builds a GET URL asking the "user" API for this user's gift_info section.
		CallWebApi wApi=new CallWebApi(mApplication,"user","get_user_info");
		wApi.putParams("yh_id", mApplication.UserID(),true);
		wApi.putParams("info_type", "gift_info",true);
		String callUrl=wApi.buildGetCallUrl();
		FinalHttp fh=new FinalHttp();
		fh.get(callUrl, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				setCallBack(t);
			}

		});
	}
	/**
	 * A "000" code means success, and the rose count is read from result.gift_info.boy_mg_count;
	 * any other code shows a centered custom toast with a busy message. A JSON parse error is only
	 * printed, leaving the views unchanged.
	 */
	protected void setCallBack(Object result) {
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			String code = jsonObject.getString("code");
			if (code.equals("000")) {
				String ManRoseCount = jsonObject.getJSONObject("result").getJSONObject("gift_info").getString("boy_mg_count");
				// In SendRose mode the needed count comes from chat_rose_switch_count and the
				// entry row is hidden because the count is fixed.
				if(ShowType.equals("SendRose")){
					tvNeedMgCount.setText("给她送"+mApplication.chat_rose_switch_count()+"朵玫瑰就可以与她永久聊天了！");
					rowSendNumber.setVisibility(View.GONE);
				}else{
					tvNeedMgCount.setText("给她送玫瑰");
					rowSendNumber.setVisibility(View.VISIBLE);
				}
				tvMgCount.setText(ManRoseCount);

			} else {
				LayoutInflater inflater = LayoutInflater.from(mActivity);
				View view = inflater.inflate(R.layout.common_toast, null);
				TextView tv_msg = (TextView) view.findViewById(R.id.toast_text);
				tv_msg.setText("系统忙,请稍后再试");
				Toast toast = new Toast(mActivity);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * In SendRose mode the count is the configured chat_rose_switch_count; otherwise it is the
	 * typed number, for example "3" gives 3, and an entry StringUtils.isNull reports as empty
	 * gives 0.
	 */
	public void btnClick(View v) {
		
		int ckrosenumber;
		if(ShowType.equals("SendRose")){
			ckrosenumber=mApplication.chat_rose_switch_count();
		}else{
			if(StringUtils.isNull(etMgNumber)){
				ckrosenumber=0;
			}else{
				ckrosenumber=Integer.valueOf(etMgNumber.getText().toString());
			}
		}
		// Buy and send share this handler, so the listener tells them apart by the view id.
		mClickListener.onSendRoseBeforChartClick(this, v.getId(), v,ShowType,ckrosenumber);
	}

}
