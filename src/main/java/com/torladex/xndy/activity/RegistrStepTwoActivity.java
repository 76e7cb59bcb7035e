/*
 * Runs the second registration screen. It collects a nickname, sex, birthday and avatar, then
 * sends them with the phone number and password from the first step as one multipart upload. Click
 * and dialog callbacks fill the activity's fields, and photo results come back through
 * onActivityResult into setUserPhoto. doRegProcess checks every input, then starts
 * HttpMultipartPost. On success, its onPostExecute stores the new user, copies server settings
 * into the application object and opens MainActivity.
 */
package com.torladex.xndy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseProgressDialog;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.dialog.TureOrFalseDialogFragment;
import com.torladex.xndy.fragment.DatePickerFragment;
import com.torladex.xndy.fragmentinterface.DateCallBackListener;
import com.torladex.xndy.fragmentinterface.TrueOrFalseCallBackListener;
import com.torladex.xndy.util.CustomMultipartEntity;
import com.torladex.xndy.util.FileUtils;
import com.torladex.xndy.util.PhotoUtils;
import com.torladex.xndy.util.StringUtils;
import com.torladex.xndy.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, date-picker callback and yes/no dialog callback, so all the
 * screen's events arrive at the methods below.
 */
public class RegistrStepTwoActivity extends BaseActivity implements View.OnClickListener, DateCallBackListener,
		TrueOrFalseCallBackListener {
	/**
	 * Set only by onDateCallBack; mYear stays 0 until a date is picked, and validateBirthday reads
	 * that as "no birthday".
	 */
	private int mYear, mMonth, mDay;
	private String mBirthday;
	private EditText vNicknameEditText;
	private Button vBackOneButton;
	private RadioGroup vSexGroupRadioGroup;
	private RadioButton vSexRBfemale, vSexRBmale;
	private TextView vBirthdayTextView;
	private Button vSubmitButton;
	/**
	 * mSex starts at "0", meaning not chosen; the radio buttons set "1" for male and "2" for
	 * female. mPhone, mCode and mPass come from the starting intent.
	 */
	private String mNickname, mSex = "0", mPhone, mCode, mPass;
	private ImageView vAvatarImage;
	private ImageView mIvUserPhoto;
	private Bitmap mUserPhoto;
	/**
	 * mPath holds the chosen avatar file and is what gets uploaded. mTakePicturePath is the camera
	 * output path, saved before the camera starts so onActivityResult can read it.
	 */
	private String mPath, mTakePicturePath;
	private Dialog dialog;
	/**
	 * One dialog reference is shared by the drop, avatar and sex dialogs; the callbacks dismiss
	 * whichever one was shown last.
	 */
	private TureOrFalseDialogFragment mDialogWin;
	private BaseProgressDialog mBackDialog;
	private HttpMultipartPost post1;
	/**
	 * Becomes true after the sex warning has been shown once, so tapping either radio button again
	 * skips the dialog.
	 */
	private boolean ShowSexDialog = false;

	/**
	 * Mark ids passed to each dialog and returned in onTrueCallBack/onFalseCallBack to tell the
	 * three dialogs apart.
	 */
	private static final int MARK_DROP_REG = 11;
	private static final int MARK_ADD_AVATAR = 12;
	private static final int MARK_SET_SEX = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registr_steptwo);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 一进来不跳出键盘
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The starting intent must carry extras, or getExtras() returns null and these reads
		// throw.
		mPhone = extras.getString("Phone");
		mCode = extras.getString("Code");
		mPass = extras.getString("Pass");
		initViews();
		initEvents();
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		vBackOneButton.setOnClickListener(this);
		vAvatarImage.setOnClickListener(this);
		vBackOneButton.setOnClickListener(this);
		vBirthdayTextView.setOnClickListener(this);
		vSubmitButton.setOnClickListener(this);
		vSexRBfemale.setOnClickListener(this);
		vSexRBmale.setOnClickListener(this);
	}

	private void initViews() {
		vBackOneButton = (Button) findViewById(R.id.bt_two_back);
		vAvatarImage = (ImageView) findViewById(R.id.iv_replaceavatar);
		vNicknameEditText = (EditText) findViewById(R.id.tv_usernickname);
		vBirthdayTextView = (TextView) findViewById(R.id.tv_userbirthday);
		vSexGroupRadioGroup = (RadioGroup) findViewById(R.id.rg_userSex);
		vSexRBfemale = (RadioButton) findViewById(R.id.rb_sex_female);
		vSexRBmale = (RadioButton) findViewById(R.id.rb_sex_male);
		vSubmitButton = (Button) findViewById(R.id.btn_finish_register);
		// Uses the same view id as vAvatarImage, so both fields refer to one ImageView: the tap
		// target is also where the picked photo is drawn.
		mIvUserPhoto = (ImageView) findViewById(R.id.iv_replaceavatar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_two_back:
			initBackDialog();
			break;
		case R.id.tv_userbirthday:
			selectBirthday(v);
			break;

		// The dialog appears on the first tap only; the sex value is updated on every tap.
		case R.id.rb_sex_female:
			initSexDialog();
			mSex = "2";
			break;
		case R.id.rb_sex_male:
			initSexDialog();
			mSex = "1";
			break;
		case R.id.iv_replaceavatar:
			addphoto();
			break;

		case R.id.btn_finish_register:

			// No break follows, so control falls into default, which only breaks.
			doRegProcess();

		default:
			break;
		}
	}

	private void initBackDialog() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mWidth = metric.widthPixels; // 屏幕宽度（像素）
		int mHeight = metric.heightPixels; // 屏幕高度（像素）
		// Integer division sizes the dialog before rounding; on a 1080x1920 screen it is 1920/3 =
		// 640 high and 1080*4/5 = 864 wide.
		mDialogWin = new TureOrFalseDialogFragment(this, Math.round(mHeight / 3), Math.round(mWidth * 4 / 5), "提示",
				"确认要放弃注册么?", "确定", "取消", MARK_DROP_REG);
		mDialogWin.show(getFragmentManager(), "popUpDropWin");
	}

	private void initSexDialog() {
		if (!ShowSexDialog) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int mWidth = metric.widthPixels; // 屏幕宽度（像素）
			int mHeight = metric.heightPixels; // 屏幕高度（像素）
			mDialogWin = new TureOrFalseDialogFragment(this, Math.round(mHeight / 3), Math.round(mWidth * 4 / 5),
					"选择性别", "注册成功后性别不能更改哦!", "确认", "", MARK_SET_SEX);
			mDialogWin.show(getFragmentManager(), "popUpSexWin");
			ShowSexDialog = true;
		}
	}

	/**
	 * The positive button ("手机相册", the album) and the negative button ("相机拍照", the camera) are
	 * handled by onTrueCallBack and onFalseCallBack under MARK_ADD_AVATAR.
	 */
	public void addphoto() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mWidth = metric.widthPixels; // 屏幕宽度（像素）
		int mHeight = metric.heightPixels; // 屏幕高度（像素）
		mDialogWin = new TureOrFalseDialogFragment(this, Math.round(mHeight / 3), Math.round(mWidth * 4 / 5), "设置头像",
				"请选择头像设置方式", "手机相册", "相机拍照", MARK_ADD_AVATAR);
		mDialogWin.show(getFragmentManager(), "popUpAvatarWin");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Album and camera results both decode the file. An image that bitmapIsLarge flags goes to
		// the cropper, and its result comes back under REQUEST_CROP_PHOTO with the new file path
		// in the "path" extra.
		switch (requestCode) {
		// 处理返回到此Activity的相册的返回数据

		case PhotoUtils.REQUEST_SELECT_PHOTO:
			if (data != null && resultCode == RESULT_OK) {
				if (data.getData() != null) {
					if (!FileUtils.isSdcardExist()) {
						showCustomToast("SD卡不可用,请检查");
						return;
					}
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							String path = cursor.getString(column_index);
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							if (PhotoUtils.bitmapIsLarge(bitmap)) {
								PhotoUtils.cropPhoto(RegistrStepTwoActivity.this, RegistrStepTwoActivity.this, path);
								// Returning here leaves the current avatar unchanged until the
								// crop result arrives.
								return;
							}
							setUserPhoto(bitmap, path);
						}
					}
				}
			}
			break;
		// 处理拍照返回的数据
		case PhotoUtils.REQUEST_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// Relies on onFalseCallBack having stored the camera output path before the camera
				// was launched.
				String path = getTakePicturePath();
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (PhotoUtils.bitmapIsLarge(bitmap)) {
					PhotoUtils.cropPhoto(RegistrStepTwoActivity.this, RegistrStepTwoActivity.this, path);
					return;
				}
				setUserPhoto(bitmap, path);
			}
			break;
		case PhotoUtils.REQUEST_CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				if (path != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						setUserPhoto(bitmap, path);
					}
				}
			}
			break;
		}
	}

	/**
	 * 设置用户头像
	 * 
	 * @param bitmap
	 *            用户头像Bitmap 当未空时，设为默认
	 */
	public void setUserPhoto(Bitmap bitmap, String path) {
		// Clearing the path first means a failed decode also drops any earlier avatar, so
		// validatePhotoPath fails until a new photo is set.
		mPath = "";
		if (bitmap != null) {
			mUserPhoto = bitmap;
			mIvUserPhoto.setImageBitmap(mUserPhoto);
			mPath = path;
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
			mIvUserPhoto.setImageResource(R.drawable.avatarupload);
		}
	}

	public String getTakePicturePath() {
		return mTakePicturePath;
	}

	private void doRegProcess() {

		// The && chain stops at the first failing check, so only one toast appears per tap, in the
		// order nickname, birthday, avatar, sex.
		if (validateUserName() && validateBirthday() && validatePhotoPath() && validateSex()) {

			String channel = "";
			try {
				// Reads the whole channel.txt asset as GB2312 text; a blank file leaves channel as
				// "". The buffer is sized from available(), and a single read fills it.
				InputStream is = getAssets().open("channel.txt");
				int size = is.available();

				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				// Convert the buffer into a string.
				String text = new String(buffer, "GB2312");
				if (text.trim().length() > 0) {
					channel = text.trim();
				}
			} catch (IOException e) {
				// Any failure to open or read the asset is rethrown unchecked, which ends the
				// registration attempt with a crash instead of a toast.
				throw new RuntimeException(e);
			}

			CallWebApi wApi = new CallWebApi(mApplication, "reg", "reg_user_by_phone");
			wApi.putParams("user_phone", mPhone, true);
			// Only the hashed password is sent; the plain mPass is kept for the local user record
			// written after success.
			String MD5PWD = StringUtils.md5MatchToPHP(mPass);
			wApi.putParams("user_pwd", MD5PWD, true);
			wApi.putParams("sex", mSex, true);
			wApi.putParams("niki_name", mNickname, true);
			wApi.putParams("birthday", mBirthday, true);
			wApi.putParams("longitude", mApplication.mLongitude + "", false);
			wApi.putParams("latitude", mApplication.mLatitude + "", false);
			wApi.putParams("login_province", mApplication.mProvince, false);
			wApi.putParams("login_city", mApplication.mCity, false);
			wApi.putParams("more_config", "1", true);
			wApi.putParams("c_code", channel, false);

			// The device id from TelephonyManager is sent as the equipment parameter.
			TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId();
			wApi.putParams("equipment", szImei, false);

			// The request parameters go into this URL; the multipart body built by
			// HttpMultipartPost carries only the avatar file part.
			String callUrl = wApi.buildGetCallUrl();
			post1 = new HttpMultipartPost(this, mPath, callUrl);
			post1.execute();
		}

	}

	/**
	 * 输入验证（昵称是否有效）
	 * 
	 * @return
	 */
	public boolean validateUserName() {
		boolean flag = false;
		mNickname = null;
		if (StringUtils.isNull(this.vNicknameEditText)) {
			showCustomToast("请填写昵称");
			vNicknameEditText.requestFocus();
		} else {
			String Nickname = vNicknameEditText.getText().toString().trim();
			// Length is measured after trim and must be 3 to 9 characters: "ab" fails, "abc"
			// passes, and a 10-character name fails.
			if (Nickname.length() > 2 && Nickname.length() < 10) {
				mNickname = Nickname;
				flag = true;
			} else {
				showCustomToast("昵称长度大于2位，小于10位");
				vNicknameEditText.requestFocus();
			}
		}
		return flag;
	}

	/**
	 * 输入验证（头像是否上传）
	 * 
	 * @return
	 */
	public boolean validatePhotoPath() {
		boolean flag = false;
		// Both null and the "" left by setUserPhoto count as no avatar.
		if (mPath == null || mPath.isEmpty()) {
			showCustomToast("请上传头像");
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validateSex() {
		boolean flag = false;
		// Still "0" means neither radio button was ever tapped.
		if (mSex.equals("0")) {
			showCustomToast("请选择性别");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 输入验证（生日是否有效）
	 * 
	 * @return
	 */
	public boolean validateBirthday() {
		boolean flag = false;
		mBirthday = null;
		// mYear == 0 catches the case where the text view holds something but no date has come
		// back from the picker.
		if (StringUtils.isNull(this.vBirthdayTextView) || mYear == 0) { // 为空
			showCustomToast("请填写生日");
			vBirthdayTextView.requestFocus();
		} else {
			// Someone whose computed age is 17 is stopped here; on success the displayed text, not
			// the int fields, becomes the birthday sent to the server.
			if (TextUtils.getAge(mYear, mMonth, mDay) < 18) {
				showCustomToast("您的年龄还未满18岁哦");
			} else {
				String Birthday = vBirthdayTextView.getText().toString().trim();
				mBirthday = Birthday;
				flag = true;
			}
		}
		return flag;
	}

	private void selectBirthday(View v) {
		int mY = 0, mM = 0, mD = 0;

		String mDate = (String) vBirthdayTextView.getText();
		// When the text is not the placeholder string, it is the "year-month-day" form written by
		// onDateCallBack, so "1990-5-3" splits into 1990, 5, 3 to seed the picker. Otherwise the
		// picker gets zeros.
		if (!mDate.equals(getString(R.string.str_inputbirthday))) {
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
		// Numbers are joined without zero padding, so 1990, 5, 3 shows as "1990-5-3";
		// selectBirthday parses this exact format back.
		vBirthdayTextView.setText(year + "-" + month + "-" + day);
		vBirthdayTextView.setTextColor(getResources().getColor(R.color.text_dark));

		mYear = year;
		mMonth = month;
		mDay = day;
	}

	@Override
	public void onTrueCallBack(int markId) {
		switch (markId) {
		case MARK_DROP_REG:
			mDialogWin.dismiss();
			finish();
			break;
		case MARK_ADD_AVATAR:
			// 打开相册
			mDialogWin.dismiss();
			PhotoUtils.selectPhoto(RegistrStepTwoActivity.this);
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
		switch (markId) {
		case MARK_DROP_REG:
			mDialogWin.dismiss();
			break;
		case MARK_ADD_AVATAR:
			// 拍照
			mTakePicturePath = PhotoUtils.takePicture(RegistrStepTwoActivity.this);
			mDialogWin.dismiss();
			break;
		case MARK_SET_SEX:
			mDialogWin.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 类 : HttpPost的扩展实现类 任务：上传文件
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

		/**
		 * The context is stored but not read in the shown code; the task calls the enclosing
		 * activity's loading, toast and navigation methods directly.
		 */
		private Context context;
		private String filePath;
		private String Url;

		/**
		 * Total bytes of the multipart body, used as the denominator for upload progress.
		 */
		private long totalSize;

		public HttpMultipartPost(Context context, String filePath, String filePathurl) {
			this.context = context;
			this.filePath = filePath;
			Url = filePathurl;
		}

		/**
		 * Runs on the UI thread before the upload, so the loading dialog is up while
		 * doInBackground runs.
		 */
		@Override
		protected void onPreExecute() {
			showLoadingDialog("正在注册,请稍后...");
		}

		/**
		 * Returns the response body as text, or null if building the entity, sending it or reading
		 * the reply throws; onPostExecute treats null as a network failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Url);

			try {
				// Progress is the share of bytes sent, scaled to 0–100: 25000 of 100000 bytes
				// publishes 25.
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// 更新进度条的进度,num是已经上传的字节数
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
				// We use FileBody to transfer an image
				multipartContent.addPart("avatar", new FileBody(new File(filePath)));
				// Taken after the avatar part is added and before sending, so the progress
				// division has the real body length.
				totalSize = multipartContent.getContentLength();
				// Send it
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				// The exception is only printed, and serverResponse stays null.
				e.printStackTrace();
			}

			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Every path dismisses the loading dialog; the JSON is read only for a non-null result
			// that httpRequesterr accepts.
			if (result != null) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				if (httpRequesterr(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result.toString());
						// "000" is success. "001", "003" and "004" map to the missing-phone,
						// phone-exists and nickname-taken messages, and any other code shows the
						// busy message.
						if (jsonObject.getString("code").equals("000")) {
							JSONObject object = jsonObject.getJSONObject("result");
							String yh_id = object.getString("yh_id");
							String niki_name = object.getString("niki_name");
							String user_phone = object.getString("user_phone");
							String avatar_small = object.getString("avatar_small");
							String avatar = object.getString("avatar");
							int user_type = object.getInt("user_type");
							int sex = object.getInt("sex");
							int chat_rose_switch_count = object.getInt("chat_rose_switch_count");
							int set_price_when_sendvideo = object.getInt("set_price_when_sendvideo");
							int boy_chart_condition = object.getInt("boy_chart_condition");

							// Writes the returned account to the local user store, together with
							// the plain password from the first step.
							DbDataOperation.updateUser(1, yh_id, niki_name, user_phone, mPass,
									avatar, avatar_small, sex, user_type, 1, boy_chart_condition,
									set_price_when_sendvideo, null);
							mApplication.mChat_rose_switch_count = chat_rose_switch_count;

							// Each server setting replaces the application's value only when it is
							// non-empty, so an empty string keeps the previous value. A missing
							// key makes getString throw into the catch below.
							String rIAPP_PAYMENT_KEY = object.getString("IAPP_PAYMENT_KEY");
							if (rIAPP_PAYMENT_KEY != null && !rIAPP_PAYMENT_KEY.isEmpty()) {
								mApplication.IAPP_PAYMENT_KEY = rIAPP_PAYMENT_KEY;
							}
							String rIAPP_PUBLIC_KEY = object.getString("IAPP_PUBLIC_KEY");
							if (rIAPP_PUBLIC_KEY != null && !rIAPP_PUBLIC_KEY.isEmpty()) {
								mApplication.IAPP_PUBLIC_KEY = rIAPP_PUBLIC_KEY;
							}
							String rIAPP_PAYMENT_APP_NAME = object.getString("IAPP_PAYMENT_APP_NAME");
							if (rIAPP_PAYMENT_APP_NAME != null && !rIAPP_PAYMENT_APP_NAME.isEmpty()) {
								mApplication.IAPP_PAYMENT_APP_NAME = rIAPP_PAYMENT_APP_NAME;
							}
							String rIAPP_PAYMENT_APP_ID = object.getString("IAPP_PAYMENT_APP_ID");
							if (rIAPP_PAYMENT_APP_ID != null && !rIAPP_PAYMENT_APP_ID.isEmpty()) {
								mApplication.IAPP_PAYMENT_APP_ID = rIAPP_PAYMENT_APP_ID;
							}
							String rIAPP_PAYMENT_WARES_ID = object.getString("IAPP_PAYMENT_WARES_ID");
							if (rIAPP_PAYMENT_WARES_ID != null && !rIAPP_PAYMENT_WARES_ID.isEmpty()) {
								mApplication.IAPP_PAYMENT_WARES_ID = rIAPP_PAYMENT_WARES_ID;
							}
							String rIAPP_PAYMENT_NOTIFYURL = object.getString("IAPP_PAYMENT_NOTIFYURL");
							if (rIAPP_PAYMENT_NOTIFYURL != null && !rIAPP_PAYMENT_NOTIFYURL.isEmpty()) {
								mApplication.IAPP_PAYMENT_NOTIFYURL = rIAPP_PAYMENT_NOTIFYURL;
							}
							String rWEB_ROOT_URL = object.getString("WEB_ROOT_URL");
							if (rWEB_ROOT_URL != null && !rWEB_ROOT_URL.isEmpty()) {
								mApplication.WEB_ROOT_URL = rWEB_ROOT_URL;
							}

							// Opens the main screen and finishes this one, so back navigation does
							// not return to registration.
							Intent mIntentReg = new Intent(RegistrStepTwoActivity.this, MainActivity.class);
							startActivity(mIntentReg);
							defaultFinish();
						} else if (jsonObject.getString("code").equals("001")) {
							showCustomToast("手机号没有填写");
						} else if (jsonObject.getString("code").equals("003")) {
							showCustomToast("手机号已经存在");
						} else if (jsonObject.getString("code").equals("004")) {
							showCustomToast("昵称已被注册，请换个再试");
						} else {
							showCustomToast("系统忙,请稍后再试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON, or any required field missing from the reply, ends here
						// with the busy message.
						showCustomToast("系统忙,请您稍后再试");
					}
				}
			} else {
				dismissLoadingDialog();
				showCustomToast("网络连接失败,请稍后再试");
			}

		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Registration request without an avatar upload: it takes a URL as its first argument, and on
	 * success opens MainActivity without storing any user data locally.
	 */
	public class RegUserByPhone extends AsyncTask<Object, Object, Object> {
		public RegUserByPhone() {
			// The loading dialog is shown when the task is constructed, on the constructing
			// thread, not when it executes.
			showLoadingDialog("正在注册,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] must be given; its toString() is the URL passed to httpRequest.
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}

		@Override
		public void onCancelled() {
			// On cancellation the dialog is hidden and the user is told the request timed out.
			dismissLoadingDialog();
			showCustomToast("请求超时");
			super.onCancelled();

		}

		@Override
		public void onPostExecute(Object result) {
			// Unlike HttpMultipartPost, the dialog is dismissed and the result is passed to
			// httpRequesterr even when the result is null.
			dismissLoadingDialog();
			super.onPostExecute(result);
			if (httpRequesterr(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (jsonObject.getString("code").equals("000")) {
						Intent mIntentReg = new Intent(RegistrStepTwoActivity.this, MainActivity.class);
						startActivity(mIntentReg);
						defaultFinish();
					} else if (jsonObject.getString("code").equals("001")) {
						showCustomToast("手机号没有填写");
					} else if (jsonObject.getString("code").equals("003")) {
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
}
