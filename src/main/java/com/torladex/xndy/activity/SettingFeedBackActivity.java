/*
 * Sends a signed-in user's feedback text to the feedback/add_new_feedback action. On save,
 * validate checks that the box is not empty, then the trimmed text and the user ID go into a GET
 * URL. SetFeeBack sends that URL off the UI thread, with a loading dialog shown from its
 * constructor. Code "000" in the JSON reply clears the box and thanks the user; any other code
 * shows a busy message.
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
 * 设置-帮助与反馈
 */
public class SettingFeedBackActivity extends BaseActivity implements View.OnClickListener{
	
	
    //编辑框
    private EditText vFeedbackEditText;
	
	private Button vGetcodeButton,mSaveBtn;
	private ImageButton mBackBtn;
	private SettingBindPhoneActivity.TimeCount cTime;
	private String mUid = "";
	private String mText;	
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApplication = (BaseApplication) getApplication();
		
		setContentView(R.layout.activity_setting_feedback);
		mUid = mApplication.UserID();
		// Views, listeners and init run only when a user ID is present; otherwise the screen
		// shows, but its buttons do nothing.
		if(!"".equals(mUid)){
			//----加载视图
			initViews();

			//---加载事件
			initEvents();
			
			//----初始化处理
			init();
			
		}
	}
	
	/**
	 * 加载视图
	 */
	private void initViews() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_setting_back);
		mSaveBtn = (Button) findViewById(R.id.btn_save);
		vFeedbackEditText=(EditText)findViewById(R.id.et_feedback_content);
	}

	/**
	 * 加载事件
	 */
	private void initEvents() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化处理
	 */
	private void init() {	
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setting_back:
				this.finish();
				break;
				
			case R.id.btn_save:
				doSaveProcess();
				break;		
			default:
				break;
		}
		
	}

	private void doSaveProcess(){
		if(validate()){
			//指定Action
			CallWebApi wApi = new CallWebApi(mApplication,"feedback","add_new_feedback");
			// The text is trimmed here, so leading and trailing spaces never reach the server.
			wApi.putParams("content",vFeedbackEditText.getText().toString().trim(), true);
			wApi.putParams("yh_id",mUid, true);

			//获取完整Url
			String callUrl = wApi.buildGetCallUrl();
			//开启新线程提交Url数据
			SetFeeBack SNP=new SetFeeBack();
			SNP.execute(callUrl);		
		}
		
	}
	
	//检测数据
	public boolean validate() {
		boolean b=true;
		mText = null;
		// Emptiness is judged by StringUtils.isNull on the EditText itself; on failure the box
		// gets focus and no request is made.
		if(StringUtils.isNull(vFeedbackEditText)){
			showCustomToast("请填写您的反馈信息");
			vFeedbackEditText.requestFocus();
			b=false;
		}

		return b;
	}  

	
	/**
	 * 异步执行
	 */
	public class SetFeeBack extends AsyncTask<Object, Object, Object>{
		
		public SetFeeBack(){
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
			
			// The reply is parsed only when httpRequesterr accepts it; the dialog is closed either
			// way.
			if(httpRequesterr(result)){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.toString());

					if(jsonObject.getString("code").equals("000")){
						vFeedbackEditText.setText("");

						showCustomToast("提交成功，感谢您宝贵的建议");
					}else{
						showCustomToast("系统忙，请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	

}
