/*
 * Edits the user's QQ and WeChat accounts and whether each of QQ, WeChat and the phone number is
 * shared. The current values arrive as a JSON string in the usercontactObj intent extra and fill
 * the fields and toggles. Each toggle's listener keeps an int flag, 1 when checked and 0 when not,
 * which doSaveProcess sends with the accounts to save_new_contact. On a 000 reply, backtoParent
 * returns SAVE_FROM_CONTACTEDIT to the caller. Tapping the phone number opens the phone-binding
 * screen instead of editing it here.
 */
package com.torladex.xndy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragment.TagMe;
import com.torladex.xndy.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

//修改联系方式编辑
public class MyContactEditActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private ImageButton mSaveBtn;
	private TextView mTvPhone;
	private EditText mEtqq;
	private EditText mEtwx;
	private ToggleButton mTbtqq;
	private ToggleButton mTbtwx;
	private ToggleButton mTbtPhone;
	private String mJsonStr;
	/**
	 * iQQ, iWX and iPhone hold 1 or 0, start at 0, and change only through the toggle listeners.
	 */
	private int iQQ;
	private int iWX;
	private int iPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		setContentView(R.layout.activity_my_contact_edit);
		initViews();
		initEvents();
		// init runs after initEvents so the listeners are already attached when initDefalutValue
		// sets the toggles. setChecked(true) then fires a listener, which sets that flag to 1.
		init();
	}

	private void initViews() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_nicknameedit_back);
		mSaveBtn = (ImageButton) findViewById(R.id.ib_save_nickname);
		mTvPhone = (TextView) findViewById(R.id.tv_my_phone);
		mEtqq = (EditText) findViewById(R.id.et_my_qq);
		mEtwx = (EditText) findViewById(R.id.et_my_wx);
		mTbtqq = (ToggleButton) findViewById(R.id.tbt_public_qq);
		mTbtwx = (ToggleButton) findViewById(R.id.tbt_public_wx);
		mTbtPhone = (ToggleButton) findViewById(R.id.tbt_public_phone);
	}

	private void initEvents() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mTvPhone.setOnClickListener(this);
		mTbtqq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					iQQ = 1;
				} else {
					iQQ = 0;
				}
			}
		});
		mTbtwx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					iWX = 1;
				} else {
					iWX = 0;
				}
			}
		});
		mTbtPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					iPhone = 1;
				} else {
					iPhone = 0;
				}
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		// The contact values come from the launching intent, not from a server request on this
		// screen.
		mJsonStr = intent.getExtras().getString("usercontactObj");
		initDefalutValue(mJsonStr);
	}

	private void initDefalutValue(String mJsonStr) {
		try {
			JSONObject usercontactObj = new JSONObject(mJsonStr.toString());
			// All six keys are read before any view is set. A missing key throws JSONException and
			// leaves every field and toggle in its layout state, and the exception is only logged.
			String weixin_account = usercontactObj.getString("weixin_account");
			String share_weixin = usercontactObj.getString("share_weixin");
			String share_qq = usercontactObj.getString("share_qq");
			String qq_account = usercontactObj.getString("qq_account");
			String share_phone = usercontactObj.getString("share_phone");
			String user_phone = usercontactObj.getString("user_phone");
			mTvPhone.setText(user_phone);
			mEtwx.setText(weixin_account);
			mEtqq.setText(qq_account);
			// Any value other than "1" unchecks the toggle. setChecked(false) on a toggle that is
			// already unchecked fires no listener, so the flag keeps its initial 0.
			if (share_weixin.equals("1")) {
				mTbtwx.setChecked(true);
			} else {
				mTbtwx.setChecked(false);
			}
			if (share_qq.equals("1")) {
				mTbtqq.setChecked(true);
			} else {
				mTbtqq.setChecked(false);
			}
			if (share_phone.equals("1")) {
				mTbtPhone.setChecked(true);
			} else {
				mTbtPhone.setChecked(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nicknameedit_back:
				finish();
				break;
			case R.id.ib_save_nickname:
				doSaveProcess();
				break;
			// The phone number isn't edited on this screen. The binding screen is opened, and this
			// screen stays underneath it.
			case R.id.tv_my_phone:
				Intent pIntent = new Intent(MyContactEditActivity.this, SettingBindPhoneActivity.class);
				startActivity(pIntent);
				break;
			default:
				break;
		}
	}

	private void doSaveProcess() {
		String qq=mEtqq.getText().toString().trim();
        String wx = mEtwx.getText().toString().trim();
        // When the field isn't empty, QQ must be 5 to 16 characters after trimming: "1234" is
        // rejected and "12345" passes. Focus moves back to the field so the user can correct it.
        if (!StringUtils.isNull(mEtqq)) {
			if (qq.length() < 5||qq.length()>16) {
				showCustomToast("qq长度大于5位，小于16位");
				mEtqq.requestFocus();
				return;
			}
		}
        // WeChat has only an upper limit, 30 characters after trimming.
        if(!StringUtils.isNull(mEtwx)){
			if(wx.length()>30){
	        	showCustomToast("微信的长度不能超过30个位");
	        	mEtwx.requestFocus();
				return;
			}
		}
        
		CallWebApi wApi = new CallWebApi(mApplication, "user", "save_new_contact");
		wApi.putParams("yh_id", mApplication.UserID(), true);
		wApi.putParams("qq_account", mEtqq.getText().toString(), false);
		wApi.putParams("weixin_account", mEtwx.getText().toString(), false);
		// Each flag is sent as "1" or "0".
		wApi.putParams("share_qq", iQQ + "", true);
		wApi.putParams("share_weixin", iWX + "", true);
		wApi.putParams("share_phone", iPhone + "", true);
		String callUrl = wApi.buildGetCallUrl();
		SaveTask LT = new SaveTask();
		LT.execute(callUrl);
	}
	
    /**
     * 返回给上一个窗口
     */
    public void backtoParent(){
		Intent data = new Intent();  
		// The empty intent carries no data, so the caller sees only the SAVE_FROM_CONTACTEDIT
		// result code. The back button finishes without this, so in that case the caller gets the
		// default result.
		setResult(TagMe.SAVE_FROM_CONTACTEDIT, data);  
    	this.finish(); 
    }
    
  //保存联系方式过程
    public class SaveTask extends AsyncTask<Object, Object, Object>{
	   
    	public SaveTask() {
    		showLoadingDialog("正在提交,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onCancelled() {
			// When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute.
			// Dismissing the dialog here as well keeps it from staying up.
			dismissLoadingDialog();
			showCustomToast("请求超时");
			super.onCancelled();
		}
		@Override
		public void onPostExecute(Object result) {
			dismissLoadingDialog();
			super.onPostExecute(result);
			// A JSONException is only logged and shows no toast; the dialog has already been
			// dismissed by then.
			if (httpRequesterr(result)) {
				try {
					JSONObject jo = new JSONObject(result.toString());
					if (jo.getString("code").equals("000")) {
						showCustomToast("修改成功");
						backtoParent();
					} else {
						showCustomToast("系统忙,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
