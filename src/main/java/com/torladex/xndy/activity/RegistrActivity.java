/*
 * Runs the sign-up screen, which has two paths. On the phone path, a code is sent to the number,
 * the 6-digit code is checked, and the phone, code and password go on to RegistrStepTwoActivity.
 * On the other path, nickname, password, birthday and sex are checked and an account is created
 * directly, then MainActivity opens. Each request is built by CallWebApi as a GET URL and run by
 * an AsyncTask whose JSON "code" field picks the outcome. The validators fill mPhone, mCode,
 * mPass, mUserName and mBirthday, and the tasks read those fields later. mCodeSentPhone and the
 * date fields come from earlier callbacks, so their order matters.
 */
package com.torladex.xndy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseProgressDialog;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.dialog.TureOrFalseDialogFragment;
import com.torladex.xndy.fragment.AppTerms;
import com.torladex.xndy.fragment.DatePickerFragment;
import com.torladex.xndy.fragmentinterface.DateCallBackListener;
import com.torladex.xndy.fragmentinterface.TrueOrFalseCallBackListener;
import com.torladex.xndy.util.StringUtils;
import com.torladex.xndy.util.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrActivity extends BaseActivity implements View.OnClickListener, DateCallBackListener, TrueOrFalseCallBackListener{

	private String mPath;
	private ImageView mIvUserPhoto;
	private Bitmap mUserPhoto;
	private RegistrStepTwoActivity.HttpMultipartPost post1;
	private Dialog dialog;

	private Button vBackButton;
	private Button vGetcodeButton;
	private Button vNextButton;
	private Button vBackOneButton;
	private Button vSubmitButton;
	private EditText vPhoneEditText;
	private EditText vInputcodeEditText;
	private EditText vPasswordEditText;
	private EditText vUsernameEditText;
	private EditText vNicknameEditText;
	private TextView vBirthdayTextView;
	private RadioGroup vSexGroupRadioGroup;
	private RadioButton vSexRBfemale;
	private RadioButton vSexRBmale;
	private ImageView vAvatarImage;
	private CheckBox vAgreeCheckBox;
	private TextView vTermsTextView;
	private TextView vTologinTextView;

	/**
	 * Empty until a send-code request returns "000", when it takes the phone number that was sent.
	 * validateCode treats the empty string as "no code requested yet".
	 */
	private String mCodeSentPhone = "";
	private String mCode;
	private String mUserName;
	private String mNickname;
	private String mPass;
	private String mPhone;
	private String mBirthday;
	/**
	 * mYear, mMonth and mDay are set only by onDateCallBack and feed the age check in
	 * validateBirthday. They stay 0 until a date is picked.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Holds "0" until a sex radio button is tapped: "1" means male and "2" means female.
	 * validateSex rejects registration while the value is still "0".
	 */
	private String mSex = "0";
	private String mTakePicturePath;
	private TimeCount cTime;
	private TureOrFalseDialogFragment mDialogWin;
	private BaseProgressDialog mBackDialog;
	/**
	 * Set after the sex-warning dialog has been shown once, so later taps on either radio button
	 * change mSex without showing the dialog again.
	 */
	private boolean ShowSexDialog = false;

	/**
	 * Mark ids passed to TureOrFalseDialogFragment and returned in onTrueCallBack/onFalseCallBack,
	 * so one listener can tell which dialog answered.
	 */
	private static final int MARK_DROP_REG = 11;
	private static final int MARK_ADD_AVATAR =12;
	private static final int MARK_SET_SEX = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registr);
		
		// Keeps the soft keyboard closed when the screen opens, even though the first field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        initViews();
        initEvents();
        
        // Hands this activity to mApplication.addActivity after the views and listeners are ready.
        mApplication.addActivity(this);
	}
	
	private void initEvents() {
		// Paint.setFlags replaces the whole flag set rather than adding to it, so these two labels
		// keep only the underline flag.
		vTermsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	
		vTologinTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);	
		vBackButton.setOnClickListener(this);
		vGetcodeButton.setOnClickListener(this);
		vNextButton.setOnClickListener(this);
		vTermsTextView.setOnClickListener(this);
		vTologinTextView.setOnClickListener(this);
		vBirthdayTextView.setOnClickListener(this);
		vSexRBfemale.setOnClickListener(this);
		vSexRBmale.setOnClickListener(this);
		
		// A 60-second countdown that ticks every second. It is created here once and started only
		// when a code is sent successfully.
		cTime = new TimeCount(60000, 1000);
	}
	
	private void initViews() {
		vBackButton = (Button) findViewById(R.id.btn_back);
		vPhoneEditText = (EditText) findViewById(R.id.et_userphone);
		vGetcodeButton = (Button) findViewById(R.id.btn_sendcode);
		vInputcodeEditText = (EditText) findViewById(R.id.et_inputcode);
		vPasswordEditText = (EditText) findViewById(R.id.et_pserpassword);
		vAgreeCheckBox = (CheckBox) findViewById(R.id.cb_acceptterm);
		vNextButton = (Button) findViewById(R.id.btn_nextstep);
		vTermsTextView = (TextView) findViewById(R.id.tv_acceptterm);
		vTologinTextView = (TextView) findViewById(R.id.tv_tologin);
		vUsernameEditText = (EditText) findViewById(R.id.et_username);
		vBirthdayTextView = (TextView) findViewById(R.id.tv_userbirthday);
		vSexGroupRadioGroup = (RadioGroup) findViewById(R.id.rg_userSex);
		vSexRBfemale = (RadioButton) findViewById(R.id.rb_sex_female);
		vSexRBmale = (RadioButton) findViewById(R.id.rb_sex_male);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_sendcode:
				doCheckPhoneProcess();
				break;
			case R.id.btn_nextstep:
				// The phone path is taken only when StringUtils.isNull reports neither the phone
				// field nor the code field as null. The break inside the if stops the case from
				// falling into doRegProcess, which runs otherwise.
				if (!StringUtils.isNull(vPhoneEditText) && !StringUtils.isNull(vInputcodeEditText)) {
					doNextProcess();
					break;
				}
				doRegProcess();
				break;
			case R.id.tv_userbirthday:
				selectBirthday(v);
				break;
			case R.id.rb_sex_female:
				initSexDialog();
				// initSexDialog runs before mSex is set, so the first tap both shows the warning
				// and records the choice.
				mSex = "2";
				break;
			case R.id.rb_sex_male:
				initSexDialog();
				mSex = "1";
				break;
			case R.id.tv_acceptterm:
				popOutTerms(v);
				break;
			case R.id.tv_tologin:
				Intent mIntentLogin = new Intent(this, LoginActivity.class);
				startActivity(mIntentLogin);
				break;
			default:
				break;
		}
	}

	private void initSexDialog() {
		if(! ShowSexDialog) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Sizes the dialog from the screen. For example, on a 1080x1920 display, height 1920/3
			// = 640 and width 1080*4/5 = 864. Integer division happens before Math.round, so any
			// remainder is dropped.
			int mWidth = metric.widthPixels;
			int mHeight = metric.heightPixels;

			mDialogWin = new TureOrFalseDialogFragment(
					RegistrActivity.this,
					Math.round(mHeight / 3),
					Math.round(mWidth * 4 / 5),
					"选择性别",
					"注册成功后性别不能更改哦!",
					"确认",
					"",
					MARK_SET_SEX);
			mDialogWin.show(getFragmentManager(), "popUpSexWin");
			ShowSexDialog = true;
		}
	}

	private void doRegProcess() {
		// The && chain stops at the first failing check, so only one toast appears at a time, and
		// later fields keep their old cached values.
		if (validateUserName() && validatePass() && validateBirthday() && validateSex()) {
			// channel code bundled with the build in assets/channel.txt
			String channel;
			try {
				// Reads the whole asset in one read using available() as the size and decodes it
				// as GB2312. Text that is empty or only whitespace gives an empty channel.
				InputStream is = getAssets().open("channel.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer, "GB2312");
				if (text.trim().length() > 0) {
					channel = text.trim();
				} else {
					channel = "";
				}
			} catch (IOException e) {
				// Any IOException, such as a missing channel.txt, is rethrown unchecked instead of
				// being reported to the user.
				throw new RuntimeException(e);
			}

			CallWebApi wApi = new CallWebApi(mApplication, "reg", "reg_user_without_phone");

			// Only the hashed form of the trimmed password goes into the request; mPass itself
			// keeps the plain text.
			String MD5PWD = StringUtils.md5MatchToPHP(mPass);
			wApi.putParams("user_pwd", MD5PWD, true);
			wApi.putParams("sex", mSex, true);
			wApi.putParams("niki_name", mUserName, true);
			wApi.putParams("birthday", mBirthday, true);
			// Appending "" turns the numeric location fields into strings for putParams.
			wApi.putParams("longitude", mApplication.mLongitude + "", false);
			wApi.putParams("latitude", mApplication.mLatitude + "", false);
			wApi.putParams("login_province", mApplication.mProvince, false);
			wApi.putParams("login_city", mApplication.mCity, false);
			wApi.putParams("more_config", "1", true);
			wApi.putParams("c_code", channel, false);
			wApi.putParams("package", getPackageName(), false);

			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The value from TelephonyManager.getDeviceId is sent as the "equipment" parameter.
			String szImei = TelephonyMgr.getDeviceId();

			wApi.putParams("equipment", szImei, false);
			String callUrl = wApi.buildGetCallUrl();
			RegTask reg = new RegTask();
			reg.execute(callUrl);
		}
	}

	public boolean validateSex() {
		boolean valid = true;
		if (mSex.equals("0")) {
			showCustomToast("请选择性别");
			valid = false;
		}
		return valid;
	}

	public boolean validateBirthday() {
		boolean valid = true;
		// mBirthday is cleared first, so it is non-null only after this check passes.
		mBirthday = null;
		if (StringUtils.isNull(vBirthdayTextView)) {
			showCustomToast("请填写生日");
			vBirthdayTextView.requestFocus();
			valid = false;
		} else if (TextUtils.getAge(mYear, mMonth, mDay) < 18) {
			showCustomToast("您的年龄还未满18岁哦");
			valid = false;
		} else {
			String Birthday = vBirthdayTextView.getText().toString().trim();
			mBirthday = Birthday;
		}
		return valid;
	}

	public boolean validatePhone() {
		boolean valid = true;
		// mPhone is cleared first and set only when StringUtils.isMobile accepts the trimmed text.
		// doCheckPhoneProcess and doNextProcess send mPhone only after this returns true.
		mPhone = null;
		if (StringUtils.isNull(vPhoneEditText)) {
			showCustomToast("请填写手机号码");
			vPhoneEditText.requestFocus();
			valid = false;
		} else {
			String phone = vPhoneEditText.getText().toString().trim();

			if (StringUtils.isMobile(phone)) {
				mPhone = phone;
			} else {
				showCustomToast("手机号码格式不正确");
				vPhoneEditText.requestFocus();
				valid = false;
			}
		}
		return valid;
	}

	public boolean validateUserName() {
		boolean valid = true;
		mUserName = null;
		if (StringUtils.isNull(vUsernameEditText)) {
			showCustomToast("请填写昵称");
			vUsernameEditText.requestFocus();
			valid = false;
		} else {
			String user = vUsernameEditText.getText().toString().trim();
			// Accepts lengths 4 to 14 inclusive, as counted by StringUtils.length. For example, 3
			// is too short and 15 is too long.
			if (StringUtils.length(user) < 4) {
				showShortToast("昵称长度太短！");
				vUsernameEditText.requestFocus();
				valid = false;
			} else if (StringUtils.length(user) > 14) {
				showShortToast("昵称长度太长！");
				vUsernameEditText.requestFocus();
				valid = false;
			} else {
				mUserName = user;
			}
		}
		return valid;
	}

	public boolean validateCode() {
		boolean valid = true;
		mCode =null;

		if (StringUtils.isNull(vInputcodeEditText)) {
			showCustomToast("请填写验证码");
			vInputcodeEditText.requestFocus();
			valid = false;
		} else {
			String Code = vInputcodeEditText.getText().toString().trim();
			// Any earlier successful send satisfies this check, whatever number was entered then.
			if ("".equals(mCodeSentPhone)) {
				showCustomToast("请获取验证码");
				valid = false;
			} else if (Code.length() > 6 || Code.length() < 6) {
				showCustomToast("验证码长度必须为6位");
				valid = false;
			} else {
				mCode = Code;
			}
		}
		return valid;
	}

	public boolean validatePass() {
		boolean valid = true;
		mPass = null;
		if (StringUtils.isNull(vPasswordEditText)) {
			showCustomToast("请填写密码");
			vPasswordEditText.requestFocus();
			valid = false;
		} else {
			String Pass = vPasswordEditText.getText().toString().trim();
			// Accepts a trimmed password of 6 to 12 characters inclusive, so "abc12" (5) fails and
			// "abc123" (6) passes.
			if (Pass.length() > 12 || Pass.length() < 6) {
				showCustomToast("密码长度大于6位，小于12位");
				vPasswordEditText.requestFocus();
				valid = false;

			} else {
				StringUtils.md5MatchToPHP(Pass);
				mPass = Pass;
			}
		}
		return valid;
	}

	private void doCheckPhoneProcess(){
		if (validatePhone()) {
			// Asks the server to send a code to mPhone. CheckPhoneSendCodeTask starts the
			// countdown when the reply is "000".
			CallWebApi wApi = new CallWebApi(mApplication, "reg", "check_phone_sendcode");
			wApi.putParams("user_phone", mPhone, true);
			String callUrl = wApi.buildGetCallUrl();
			CheckPhoneSendCodeTask CPSC = new CheckPhoneSendCodeTask();
			CPSC.execute(callUrl);
		}
	}

	private void doNextProcess(){
		// Validation order is phone, then code, then password, so mPhone, mCode and mPass are all
		// set before the task reads them in its success branch.
		if (validatePhone() && validateCode() && validatePass()) {
			CallWebApi wApi = new CallWebApi(mApplication, "reg", "check_phone_matchcode");
			wApi.putParams("user_phone", mPhone, true);
			wApi.putParams("code", mCode, true);
			String callUrl = wApi.buildGetCallUrl();
			CheckPhoneMatchCodeTask CPMC = new CheckPhoneMatchCodeTask();
			CPMC.execute(callUrl);

		}
	}


	private void popOutTerms(View v) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mWidth = metric.widthPixels;
		int mHeight = metric.heightPixels;

		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The terms dialog uses half the screen height and four fifths of its width, worked out
		// the same way as the sex dialog.
		final AppTerms mAppTerms = new AppTerms(Math.round(mHeight / 2), Math.round(mWidth * 4 / 5));
		mAppTerms.show(getFragmentManager(), "appTerms");
	}

	private void selectBirthday(View v) {
		int mY = 0;
		int mM = 0;
		int mD = 0;

		String mDate = vBirthdayTextView.getText().toString();
		// Reopening the picker parses the "y-m-d" text written by onDateCallBack back into
		// numbers. Empty text passes 0, 0, 0 to DatePickerFragment.
		if (!mDate.equals("")) {
			String[] mTmp = mDate.split("-");
			Log.i("test_mDate", "split");
			mY = Integer.parseInt(mTmp[0]);
			mM = Integer.parseInt(mTmp[1]);
			mD = Integer.parseInt(mTmp[2]);
		}
		DatePickerFragment fragment = new DatePickerFragment(this, mY, mM, mD);
		fragment.show(getFragmentManager(), "datePicker");
	}
	
	@Override
	public void onDateCallBack(int year, int month, int day) {
		// Writes the date without zero padding. For example, year 1990, month 5, day 3 shows
		// "1990-5-3", which selectBirthday splits on "-" again.
		vBirthdayTextView.setText(
				year + "-" + month + "-" + day);
		vBirthdayTextView.setTextColor(getResources().getColor(R.color.text_dark));
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	@Override
	public void onTrueCallBack(int markId) {
		switch(markId) {
			case MARK_DROP_REG:
				// Confirming the drop-registration dialog closes the dialog and the whole screen,
				// while confirming the sex dialog only closes the dialog.
				mDialogWin.dismiss();
				finish();
				break;
			case MARK_SET_SEX:
				mDialogWin.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFalseCallBack(int markId) {
		// Cancelling either marked dialog just closes it, and the screen stays open.
		switch (markId) {
			case MARK_DROP_REG:
				mDialogWin.dismiss();
				break;
			case MARK_SET_SEX:
				mDialogWin.dismiss();
				break;
		}
	}
	
	public class CheckPhoneSendCodeTask extends AsyncTask<Object, Object, Object> {
		/**
		 * The loading dialog opens in the constructor, which runs on the UI thread before execute.
		 * Both onCancelled and onPostExecute close it.
		 */
		public CheckPhoneSendCodeTask(){
			showLoadingDialog("正在发送验证码,请稍后...");
		}
		
		@Override
		protected Object doInBackground(Object... params) {

			// The URL comes in as the first execute argument, and the raw response string is
			// handed to onPostExecute.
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
			// The JSON is parsed only when httpRequesterr accepts the result. A JSONException is
			// only logged, so a malformed reply gives the user no message.
			if (httpRequesterr(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (jsonObject.getString("code").equals("000")) {
						// On "000" the resend button is locked by the countdown, and the number is
						// recorded so validateCode will accept a code.
						cTime.start();
						mCodeSentPhone = mPhone;
					} else if (jsonObject.getString("code").equals("001")) {
						showCustomToast("请填写手机号码");
					} else if (jsonObject.getString("code").equals("002")) {
						showCustomToast("手机号码不合法");
					} else if (jsonObject.getString("code").equals("003")) {
						showCustomToast("手机号码已被注册");
					} else if (jsonObject.getString("code").equals("004")) {
						showCustomToast("验证码发送失败，请重新获");
					} else {
						showCustomToast("系统忙请稍后再试");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public class CheckPhoneMatchCodeTask extends AsyncTask<Object, Object, Object> {
		public CheckPhoneMatchCodeTask(){
			showLoadingDialog("正在验证手机号,请稍后...");
		}
		
		@Override
		protected Object doInBackground(Object... params) {

			String strResult = httpRequest(params[0].toString());
			
			return strResult;
		}
		
		@Override
		public void onCancelled() {
			dismissLoadingDialog();
			showCustomToast("系统忙，请稍后再试");
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			dismissLoadingDialog();
			super.onPostExecute(result);
			if (httpRequesterr(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.toString());
					if(jsonObject.getString("code").equals("000")){
						
						// Passes the phone, the 6-digit code and the plain trimmed password to the
						// second step, then closes this screen with defaultFinish.
						Intent mIntent = new Intent(RegistrActivity.this, RegistrStepTwoActivity.class);
				        mIntent.putExtra("Phone", mPhone);
				        mIntent.putExtra("Code", mCode);
				        mIntent.putExtra("Pass", mPass);
				        
						startActivity(mIntent);
						defaultFinish();
					} else if (jsonObject.getString("code").equals("001")) {
						showCustomToast("请填写验证码");
					}else if(jsonObject.getString("code").equals("002")){
						showCustomToast("验证码填写不正确");
					}else{
						showCustomToast("系统忙,请稍后再试");
					}
					
					
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public class RegTask extends AsyncTask<Object, Object, Object> {
		public RegTask(){
			showLoadingDialog("正在注册,请稍后...");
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
			if (httpRequesterr(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if(jsonObject.getString("code").equals("000")){

						// getString and getInt throw JSONException for a missing key. That jumps
						// to the catch, which shows the busy toast and skips the user update and
						// navigation.
						JSONObject object =jsonObject.getJSONObject("result");

						String yh_id=object.getString("yh_id");
						String niki_name=object.getString("niki_name");
						String user_phone=object.getString("user_phone");
						String avatar_small=object.getString("avatar_small");
						String avatar=object.getString("avatar");
						int user_type=object.getInt("user_type");
						int sex=object.getInt("sex");
						int chat_rose_switch_count=object.getInt("chat_rose_switch_count");
						int set_price_when_sendvideo=object.getInt("set_price_when_sendvideo");
                        int boy_chart_condition=object.getInt("boy_chart_condition");

						// The parsed user fields and the plain mPass are passed to
						// DbDataOperation.updateUser, and the chat rose switch count is kept on
						// mApplication.
						DbDataOperation.updateUser(1,yh_id,niki_name,user_phone,mPass,avatar,avatar_small,sex,user_type,1,boy_chart_condition,set_price_when_sendvideo,null);
						mApplication.mChat_rose_switch_count = chat_rose_switch_count;

						String rIAPP_PAYMENT_KEY = object.getString("IAPP_PAYMENT_KEY");
						// Each payment or URL setting replaces the value on mApplication only when
						// the server sent a non-empty string. An empty string leaves the earlier
						// value in place.
						if(rIAPP_PAYMENT_KEY != null && !rIAPP_PAYMENT_KEY.isEmpty()) {
							mApplication.IAPP_PAYMENT_KEY = rIAPP_PAYMENT_KEY;
						}

						String rIAPP_PUBLIC_KEY = object.getString("IAPP_PUBLIC_KEY");
						if(rIAPP_PUBLIC_KEY != null && !rIAPP_PUBLIC_KEY.isEmpty()) {
							mApplication.IAPP_PUBLIC_KEY = rIAPP_PUBLIC_KEY;
						}

						String rIAPP_PAYMENT_APP_NAME = object.getString("IAPP_PAYMENT_APP_NAME");
						if(rIAPP_PAYMENT_APP_NAME != null && !rIAPP_PAYMENT_APP_NAME.isEmpty()) {
							mApplication.IAPP_PAYMENT_APP_NAME = rIAPP_PAYMENT_APP_NAME;
						}

						String rIAPP_PAYMENT_APP_ID = object.getString("IAPP_PAYMENT_APP_ID");
						if(rIAPP_PAYMENT_APP_ID != null && !rIAPP_PAYMENT_APP_ID.isEmpty()) {
							mApplication.IAPP_PAYMENT_APP_ID = rIAPP_PAYMENT_APP_ID;
						}

						String rIAPP_PAYMENT_WARES_ID = object.getString("IAPP_PAYMENT_WARES_ID");
						if(rIAPP_PAYMENT_WARES_ID != null && !rIAPP_PAYMENT_WARES_ID.isEmpty()) {
							mApplication.IAPP_PAYMENT_WARES_ID = rIAPP_PAYMENT_WARES_ID;
						}

						String rIAPP_PAYMENT_NOTIFYURL = object.getString("IAPP_PAYMENT_NOTIFYURL");
						if(rIAPP_PAYMENT_NOTIFYURL != null && !rIAPP_PAYMENT_NOTIFYURL.isEmpty()) {
							mApplication.IAPP_PAYMENT_NOTIFYURL = rIAPP_PAYMENT_NOTIFYURL;
						}

						String rWEB_ROOT_URL = object.getString("WEB_ROOT_URL");
						if(rWEB_ROOT_URL != null && !rWEB_ROOT_URL.isEmpty()) {
							mApplication.WEB_ROOT_URL = rWEB_ROOT_URL;
						}

						// MainActivity starts only after the user record and settings above are
						// stored, and this screen then finishes.
						Intent mIntentReg = new Intent(RegistrActivity.this, MainActivity.class);
				        
						startActivity(mIntentReg);
						defaultFinish();
					} else if (jsonObject.getString("code").equals("001")) {
						showCustomToast("手机号没有填写");
					}
					else if (jsonObject.getString("code").equals("003")) {
						showCustomToast("手机号已经存");
					} else if (jsonObject.getString("code").equals("004")) {
						showCustomToast("昵称已被注册，请换个再试");
					} else {
						showCustomToast("系统忙,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showCustomToast("系统忙,请稍后再试");
				}
			}
		}
	}
	
	/**
	 * Locks the send-code button during the countdown and unlocks it when the countdown ends. The
	 * start call in CheckPhoneSendCodeTask runs it again for each successful send.
	 */
	public class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label, click ability and blue background once the 60 seconds
			// run out.
			vGetcodeButton.setText(R.string.str_getcheckcode);
			vGetcodeButton.setClickable(true);
			vGetcodeButton.setBackgroundResource(R.drawable.selector_common_blue);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			vGetcodeButton.setClickable(false);
			vGetcodeButton.setBackgroundResource(R.drawable.selector_common_gray);
			// Shows the whole seconds left in front of the resend label. For example, 59400 ms
			// left shows 59.
			vGetcodeButton.setText(millisUntilFinished / 1000 + getString(R.string.str_getcheckcodeagain));
		}
	}

}
