/*
 * Lets a signed-in user change their password. On save, the three fields are checked, the old and
 * new passwords are hashed with StringUtils.md5MatchToPHP, and a GET URL for the
 * user/change_password action is sent from a background AsyncTask. The reply is parsed back on the
 * UI thread: code "000" updates the locally stored password and clears the fields, "002" reports a
 * wrong old password, and anything else shows a busy message. validatePass must run before the
 * request is built, because it is what fills mPwd and mOPwd.
 */
package com.torladex.xndy.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置-修改密码
 */
public class SettingChangePwdActivity extends BaseActivity implements View.OnClickListener {

	//编辑框
	private EditText vInputOldPwdEditText,vInputPwdEditText1,vInputPwdEditText2;
	
	//按钮
	private ImageButton mBackBtn;
	private Button mSaveBtn;
	
	/**
	 * An empty value means no signed-in user; onCreate then skips wiring the views, so the buttons
	 * do nothing.
	 */
	private String mUid = "";
	private String mPwd;
	private String mOPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApplication = (BaseApplication) getApplication();
		
		setContentView(R.layout.activity_setting_change_pwd);
		
		mUid = mApplication.UserID();
		// Views and click listeners are set up only when the user ID is not empty.
		if(!"".equals(mUid)){
			//----加载视图
			initViews();		
			//---加载事件
			initEvents();
			
		}
		
	}
	
	/**
	 * 加载视图
	 */
	private void initViews() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_setting_back);
		mSaveBtn = (Button) findViewById(R.id.btn_save);
		
		vInputOldPwdEditText = (EditText) findViewById(R.id.et_old_pwd);
		vInputPwdEditText1 = (EditText) findViewById(R.id.et_my_new_pwd_1);
		vInputPwdEditText2 = (EditText) findViewById(R.id.et_my_new_pwd_2);
		
	}
	
	/**
	 * 加载事件
	 */
	private void initEvents() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}
	
	/**
	 * 修改密码
	 */
	private void doEditPwdProcess(){
		if(validatePass()){
			
			//指定Action
			CallWebApi wApi = new CallWebApi(mApplication,"user","change_password");
			// Both password parameters carry the hashes left by validatePass, not the typed text.
			wApi.putParams("old_pwd",mOPwd, true);
			wApi.putParams("new_pwd",mPwd, true);
			wApi.putParams("yh_id",mUid, true);

			//获取完整Url
			String callUrl = wApi.buildGetCallUrl();
			//开启新线程提交Url数据
			ChangpwdTask CT=new ChangpwdTask();
			CT.execute(callUrl);			
		}
	}

	/**
	 * 异步执行
	 */
	public class ChangpwdTask extends AsyncTask<Object, Object, Object>{
		
		/**
		 * Runs when the task is created on the UI thread, so the loading dialog is already showing
		 * before execute starts the request.
		 */
		public ChangpwdTask(){
			//显示提交中对话框
			showLoadingDialog("正在提交,请稍后...");
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		
		@Override
		public void onCancelled() {
			dismissLoadingDialog();
			showCustomToast("请求超时");
			super.onCancelled();
		}
		
		@Override
		public void onPostExecute(Object result) {
			dismissLoadingDialog();
			super.onPostExecute(result);
			
			// The reply is parsed only when httpRequesterr accepts it; otherwise the loading
			// dialog is closed and nothing else happens.
			if(httpRequesterr(result)){
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result.toString());


					if(jsonObject.getString("code").equals("000")){
						// The login screen fills in the stored password, so keep the new one.
						DbDataOperation.updateUser(1, null, null, null, vInputPwdEditText2.getText().toString().trim(), null, null, -1, -1, -1, -1, -1, null);
						// Clearing must come after updateUser, because that call reads the confirm
						// field's text; in the reverse order an empty password would be stored.
						vInputOldPwdEditText.setText("");
						vInputPwdEditText1.setText("");
						vInputPwdEditText2.setText("");
						showCustomToast("密码已修改，请不要忘了哦");
						
					}else if(jsonObject.getString("code").equals("002")){
						showCustomToast("原始密码不正确");
					}else{
						showCustomToast("系统忙,请稍后再试");	
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
					showCustomToast("系统忙,请稍后再试");	
				}

			}
		}
	}
	
	//检测数据
	public boolean validatePass() {
		boolean b=false;
		// Both values are reset first, so a failed check never leaves hashes from an earlier
		// successful attempt for doEditPwdProcess to send.
		mPwd = null;
		mOPwd = null;
		String opwd = vInputOldPwdEditText.getText().toString().trim();
		String pwd1 = vInputPwdEditText1.getText().toString().trim();
		String pwd2 = vInputPwdEditText2.getText().toString().trim();

		// Checks run in order and stop at the first failure, which shows a toast and moves focus
		// to that field while b stays false.
		if(StringUtils.isNull(vInputOldPwdEditText)){
			showCustomToast("请填写原密码");
			vInputOldPwdEditText.requestFocus();
		}else if(StringUtils.isNull(vInputPwdEditText1)){
			showCustomToast("请填写新密码");
			vInputPwdEditText1.requestFocus();			
		}else if(StringUtils.isNull(vInputPwdEditText2)){
			showCustomToast("请填写确认密码");
			vInputPwdEditText2.requestFocus();
		}else if(opwd.length()>12 || opwd.length()<6){
			showCustomToast("原密码长度需大于6位，小于12位");
			vInputOldPwdEditText.requestFocus();
		}else if(pwd1.length()>12 || pwd1.length()<6){
			showCustomToast("密码长度需大于6位，小于12位");
			vInputPwdEditText1.requestFocus();
		}else if(pwd2.length()>12 || pwd2.length()<6){
			showCustomToast("确认密码长度需大于6位，小于12位");
			vInputPwdEditText2.requestFocus();
		}else if(!pwd1.equals(pwd2)){
			showCustomToast("两次密码不一致");
			vInputPwdEditText2.requestFocus();
		}else{
			// Only when every check passes are both entries hashed and b set true; pwd2 equals
			// pwd1 at this point, so either one could be hashed.
			mPwd=StringUtils.md5MatchToPHP(pwd2);
			mOPwd=StringUtils.md5MatchToPHP(opwd);
			b=true;
		}
		return b;
	}	
	
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setting_back:
				//返回设置页
				this.finish();
				break;
				
			case R.id.btn_save:
				//保存密码
				doEditPwdProcess();
				break;
			
			default:
				break;
		}
		
	}

}
