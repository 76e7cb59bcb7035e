/*
 * Lets the user edit a profile's base information (birthday, height, weight, education, marriage,
 * job, monthly income, hobbies and character) and submit it to the web API. The launching intent
 * supplies the current values as a JSON string under "usermoreObj", which fills each row, and
 * empty fields get fixed default keys. Tapping a row opens a picker fragment seeded with that
 * row's current key, and the matching callback method writes the chosen key and text back into the
 * row. Saving reads every row's key back out, builds a GET call URL and sends it on a background
 * task, returning a result code to the caller on success.
 */
package com.torladex.xndy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragment.DatePickerFragment;
import com.torladex.xndy.fragment.EducationPickerFragment;
import com.torladex.xndy.fragment.HeightPickerFragment;
import com.torladex.xndy.fragment.HobbiesPickerFragment;
import com.torladex.xndy.fragment.IncomeMonthPickerFragment;
import com.torladex.xndy.fragment.JobPickerFragment;
import com.torladex.xndy.fragment.MarriagePickerFragment;
import com.torladex.xndy.fragment.NaturePickerFragment;
import com.torladex.xndy.fragment.TagMe;
import com.torladex.xndy.fragment.WightPickerFragment;
import com.torladex.xndy.fragmentinterface.DateCallBackListener;
import com.torladex.xndy.fragmentinterface.EducationCallBackListener;
import com.torladex.xndy.fragmentinterface.HeightCallBackListener;
import com.torladex.xndy.fragmentinterface.HobbiesCallBackListener;
import com.torladex.xndy.fragmentinterface.IncomeMonthCallBackListener;
import com.torladex.xndy.fragmentinterface.JobCallBackListener;
import com.torladex.xndy.fragmentinterface.MarriageCallBackListener;
import com.torladex.xndy.fragmentinterface.NatureCallBackListener;
import com.torladex.xndy.fragmentinterface.WightCallBackLinster;
import com.torladex.xndy.util.ExampleUtil;
import com.torladex.xndy.view.HashTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all rows and as the callback target for every picker, so each
 * picker reports straight back into this activity's fields.
 */
public class MyBaseinfoEditActivity extends BaseActivity implements
		View.OnClickListener, HeightCallBackListener, DateCallBackListener,
		WightCallBackLinster, EducationCallBackListener,
		MarriageCallBackListener, JobCallBackListener,
		IncomeMonthCallBackListener, HobbiesCallBackListener,
		NatureCallBackListener {
	private ImageButton mBackBtn = null;
	private ImageButton mSaveBtn = null;
	private TextView mBirthdayTextView = null;
	/**
	 * Each HashTextView row holds a key beside its shown text; saving sends the key, not the text,
	 * so the two can differ, e.g. key "172" with text "172cm".
	 */
	private HashTextView mHeightTextView = null;
	private HashTextView mWightTextView = null;
	private HashTextView mEducationHashTextView = null;
	private HashTextView mMarriageHashTextView = null;
	private HashTextView mJobHashTextView = null;
	private HashTextView mIncomeHashTextView = null;
	private HashTextView mHobbiesHashTextView = null;
	private HashTextView mNatureHashTextView = null;

	private LinearLayout mOptBirthday = null;
	private LinearLayout mOptHeight = null;
	private LinearLayout mOptWight = null;
	private LinearLayout mOptEducation = null;
	private LinearLayout mOptMarriage = null;
	private LinearLayout mOptJob = null;
	private LinearLayout mOptIncome = null;
	private LinearLayout mOptHobbies = null;
	private LinearLayout mOptNature = null;

	/**
	 * Set in init from the intent extras and used once to fill the rows.
	 */
	private String mJsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mApplication is needed later by doSaveProcess, both to build the API call and to read
		// the user id.
		mApplication = (BaseApplication) getApplication();
		setContentView(R.layout.activity_my_baseinfo_edit);
		// initViews must run before initEvents and init, since both dereference the view fields it
		// fills; init comes last so the rows exist when the defaults are written.
		initViews();
		initEvents();
		init();
	}

	private void initViews() {
		// Each option row is a LinearLayout paired with a text view; the casts fail if the layout
		// gives these ids other view types.
		mBackBtn = (ImageButton) findViewById(R.id.btn_baseinfo_back);
		mSaveBtn = (ImageButton) findViewById(R.id.ib_baseinfo_save);
		mOptBirthday = (LinearLayout) findViewById(R.id.ll_info_birthday);
		mBirthdayTextView = (TextView) findViewById(R.id.tv_info_birthday);

		mOptHeight = (LinearLayout) findViewById(R.id.ll_info_height);
		mHeightTextView = (HashTextView) findViewById(R.id.htv_info_height);
		mOptWight = (LinearLayout) findViewById(R.id.ll_info_wight);
		mWightTextView = (HashTextView) findViewById(R.id.htv_info_wight);
		mOptEducation = (LinearLayout) findViewById(R.id.ll_info_education);
		mEducationHashTextView = (HashTextView) findViewById(R.id.htv_info_education);
		mOptMarriage = (LinearLayout) findViewById(R.id.ll_info_marriage);
		mMarriageHashTextView = (HashTextView) findViewById(R.id.htv_info_marriage);
		mOptJob = (LinearLayout) findViewById(R.id.ll_info_job);
		mJobHashTextView = (HashTextView) findViewById(R.id.htv_info_job);
		mOptIncome = (LinearLayout) findViewById(R.id.ll_info_income);
		mIncomeHashTextView = (HashTextView) findViewById(R.id.htv_info_income);
		mOptHobbies = (LinearLayout) findViewById(R.id.ll_info_hobbies);
		mHobbiesHashTextView = (HashTextView) findViewById(R.id.htv_info_hobbies);
		mOptNature = (LinearLayout) findViewById(R.id.ll_info_nature);
		mNatureHashTextView = (HashTextView) findViewById(R.id.htv_info_nature);

	}

	private void initDefalutValue(String mJsonStr) {
		try {
			JSONObject usermoreObj = new JSONObject(mJsonStr.toString());
			// All nine getString reads run before any row is touched, so one missing key throws
			// JSONException and leaves every row as the layout defined it.
			String birthday = usermoreObj.getString("birthday");
			String height = usermoreObj.getString("height");
			String weight = usermoreObj.getString("weight");
			String income = usermoreObj.getString("income");
			String job = usermoreObj.getString("job");
			String intersts = usermoreObj.getString("intersts");
			String marriage = usermoreObj.getString("marriage");
			String education = usermoreObj.getString("education");
			String character = usermoreObj.getString("character");

			mBirthdayTextView.setText(birthday);
			// An empty height falls back to key "165"; otherwise the key is the raw value and the
			// text appends the unit, so "172" gives key "172" and text "172cm".
			if (ExampleUtil.isEmpty(height)) {
				mHeightTextView.setHashKeyAndText("165", "165cm");
			} else {
				mHeightTextView.setHashKeyAndText(height, height + "cm");
			}

			if (ExampleUtil.isEmpty(weight)) {

				mWightTextView.setHashKeyAndText("50", "50kg");
			} else {
				mWightTextView.setHashKeyAndText(weight, weight + "kg");
			}
			// Single-choice fields keep the stored code as the key and look the label up in the
			// listener's static map; empty values use a fixed default code (education "3",
			// marriage "1", job "2", income "2").
			if (ExampleUtil.isEmpty(education)) {
				String hKey = "3";
				mEducationHashTextView.setHashKeyAndText(hKey,
						EducationCallBackListener.map.get(hKey));
			} else {
				mEducationHashTextView
						.setHashKeyAndText(education,
								EducationCallBackListener.map.get(education));
			}
			if (ExampleUtil.isEmpty(marriage)) {
				String aKey = "1";
				mMarriageHashTextView.setHashKeyAndText(aKey,
						MarriageCallBackListener.map.get(aKey));
			} else {
				mMarriageHashTextView.setHashKeyAndText(marriage,
						MarriageCallBackListener.map.get(marriage));
			}
			if (ExampleUtil.isEmpty(job)) {
				String jKey = "2";
				mJobHashTextView.setHashKeyAndText(jKey,
						JobCallBackListener.map.get(jKey));
			} else {
				mJobHashTextView.setHashKeyAndText(job,
						JobCallBackListener.map.get(job));
			}
			if (ExampleUtil.isEmpty(income)) {
				String iKey = "2";
				mIncomeHashTextView.setHashKeyAndText(iKey,
						IncomeMonthCallBackListener.map.get(iKey));
			} else {
				mIncomeHashTextView.setHashKeyAndText(income,
						IncomeMonthCallBackListener.map.get(income));
			}
			// multi-value fields are stored joined with "_#_"
			if (ExampleUtil.isEmpty(intersts)) {
				String oKey[] = { "02", "04", "05" };
				mHobbiesHashTextView.setHashKeyAndTextMultiple(oKey,
						HobbiesCallBackListener.map);
			} else {
				// For example "01_#_03" splits into keys "01" and "03"; the labels come from the
				// map, so the row's text is rebuilt from the codes alone.
				String oKey[] = intersts.split("_#_");
				mHobbiesHashTextView.setHashKeyAndTextMultiple(oKey,
						HobbiesCallBackListener.map);
			}
			if (ExampleUtil.isEmpty(character)) {
				String nKey[] = { "01", "02", "05" };
				mNatureHashTextView.setHashKeyAndTextMultiple(nKey,
						NatureCallBackListener.map);
			} else {
				String nKey[] = character.split("_#_");
				mNatureHashTextView.setHashKeyAndTextMultiple(nKey,
						NatureCallBackListener.map);
			}
		} catch (JSONException e) {
			// A parse failure is only logged, and the screen stays open with whatever the rows
			// already hold.
			e.printStackTrace();
		}

	}

	private void initEvents() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mOptBirthday.setOnClickListener(this);
		mOptHeight.setOnClickListener(this);
		mOptWight.setOnClickListener(this);
		mOptEducation.setOnClickListener(this);
		mOptMarriage.setOnClickListener(this);
		mOptJob.setOnClickListener(this);
		mOptIncome.setOnClickListener(this);
		mOptHobbies.setOnClickListener(this);
		mOptNature.setOnClickListener(this);
	}

	private void init() {
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		try {
			// getExtras returns null when the intent has no extras, and getString returns null for
			// a missing key; either causes a NullPointerException inside this try, which is
			// caught, so the screen opens with unfilled rows.
			mJsonStr = extras.getString("usermoreObj");
			initDefalutValue(mJsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to its own select method; these ids must match those wired in
		// initEvents, and any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_baseinfo_back:
			finish();
			break;
		case R.id.ib_baseinfo_save:
			doSaveProcess();
			break;
		case R.id.ll_info_birthday:
			selectBirthday(v);
			break;
		case R.id.ll_info_height:
			selectHeight(v);
			break;
		case R.id.ll_info_wight:
			selectWight(v);
			break;
		case R.id.ll_info_education:
			selectEducation(v);
			break;
		case R.id.ll_info_marriage:
			selectMarriage(v);
			break;
		case R.id.ll_info_job:
			selectJob(v);
			break;
		case R.id.ll_info_income:
			selectIncome(v);
			break;
		case R.id.ll_info_hobbies:
			selectHobbies(v);
			break;
		case R.id.ll_info_nature:
			selectNature(v);
			break;
		default:
			break;
		}
	}

	private void doSaveProcess() {
		CallWebApi wApi = new CallWebApi(mApplication, "user",
				"save_new_moreinfo");
		// cols_strings lists the same nine column names as the putParams calls that follow, so the
		// two must be changed together.
		wApi.putParams(
				"cols_strings",
				"birthday,weight,height,education,job,marriage,income,intersts,character",
				true);
		wApi.putParams("yh_id", mApplication.UserID(), true);
		// The "" + prefix turns the CharSequence or key into a String; a null key becomes the text
		// "null".
		wApi.putParams("birthday", "" + mBirthdayTextView.getText(), true);

		wApi.putParams("weight", "" + mWightTextView.getHashKey(), true);
		wApi.putParams("height", "" + mHeightTextView.getHashKey(), true);
		wApi.putParams("education", "" + mEducationHashTextView.getHashKey(),
				true);
		wApi.putParams("job", "" + mJobHashTextView.getHashKey(), true);
		wApi.putParams("marriage", "" + mMarriageHashTextView.getHashKey(),
				true);
		wApi.putParams("income", "" + mIncomeHashTextView.getHashKey(), true);

		// The multi-value keys go through toString() with no "" prefix, so here a null key throws
		// NullPointerException instead of sending "null".
		wApi.putParams("intersts", mHobbiesHashTextView.getHashKey().toString(),
				true);
		wApi.putParams("character", mNatureHashTextView.getHashKey().toString(),
				true);

		// The URL is built on the UI thread; only the HTTP request itself runs in SaveInfo's
		// background step.
		String callUrl = wApi.buildGetCallUrl();
		// A new SaveInfo is created for each save because an AsyncTask instance can execute only
		// once.
		SaveInfo SI = new SaveInfo();
		SI.execute(callUrl);
	}

	public class SaveInfo extends AsyncTask<Object, Object, Object> {
		public SaveInfo() {
			// The loading dialog opens at construction, which happens on the UI thread inside
			// doSaveProcess; onPostExecute or onCancelled closes it.
			showLoadingDialog("正在提交,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the URL string passed to execute; the raw response text becomes the
			// result handed to onPostExecute.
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
			// The body is parsed only when httpRequesterr accepts the result; otherwise nothing
			// happens beyond closing the dialog.
			if (httpRequesterr(result)) {
				try {
					JSONObject JO = new JSONObject(result.toString());
					// Code "000" means success: a toast, then a return to the caller with a result
					// code; any other code or unparsable JSON shows the busy toast and keeps the
					// screen open.
					if (JO.getString("code").equals("000")) {
						showCustomToast("已修改");
						backtoParent();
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

	private void selectNature(View v) {
		String nKey[] = mNatureHashTextView.getHashKeyMultiple();
		// A row with no keys is passed as an empty array, so the picker never receives a null
		// selection.
		if (nKey == null) {
			nKey = new String[0];
		}

		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		// The popup is 4/5 of the screen width and half its height; integer division runs before
		// Math.round, so a 1081x1920 screen gives 864x960 (4324/5 truncates to 864).
		NaturePickerFragment nPopWin = new NaturePickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), nKey);
		nPopWin.show(getFragmentManager(), "selectNature");
	}

	public void backtoParent() {
		Intent data = new Intent();
		// The empty intent carries no data; the caller learns only from the result code that base
		// info was saved.
		this.setResult(TagMe.SAVEINFO_FROM_BASEINFO, data);
		finish();
	}

	@Override
	public void onNatureCallBack(String[] selectHashKey, String[] selectText) {
		// Only the keys are used; selectText is ignored and the row text is rebuilt from the map,
		// as in initDefalutValue.
		mNatureHashTextView.setHashKeyAndTextMultiple(selectHashKey,
				NatureCallBackListener.map);
	}

	private void selectHobbies(View v) {
		String oKey[] = mHobbiesHashTextView.getHashKeyMultiple();
		if (oKey == null) {
			oKey = new String[0];
		}
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		HobbiesPickerFragment oPopWin = new HobbiesPickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), oKey);
		oPopWin.show(getFragmentManager(), "selectHobbies");
	}

	@Override
	public void onHobbiesCallBack(String[] selectHashKey, String[] selectText) {
		mHobbiesHashTextView.setHashKeyAndTextMultiple(selectHashKey,
				HobbiesCallBackListener.map);
	}

	private void selectIncome(View v) {
		String mSI = mIncomeHashTextView.getHashKey();
		// A null or empty key opens the picker with "0", e.g. for a blank income row.
		mSI = (mSI == null || mSI.isEmpty()) ? "0" : mSI;
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		IncomeMonthPickerFragment jPopWin = new IncomeMonthPickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), mSI);
		jPopWin.show(getFragmentManager(), "selectIncome");
	}

	@Override
	public void onIncomeMonthCallBack(String selectHashKey, String selectText) {
		// Single-choice callbacks store both the key and the text the picker supplies, unlike the
		// multi-choice ones.
		mIncomeHashTextView.setHashKeyAndText(selectHashKey, selectText);
	}

	private void selectJob(View v) {
		String mSJ = mJobHashTextView.getHashKey();
		// Same fallback as income: a blank job key is sent to the picker as "0".
		mSJ = (mSJ == null || mSJ.isEmpty()) ? "0" : mSJ;
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		JobPickerFragment jPopWin = new JobPickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), mSJ);
		jPopWin.show(getFragmentManager(), "selectJob");
	}

	@Override
	public void onJobCallBack(String selectHashKey, String selectText) {
		mJobHashTextView.setHashKeyAndText(selectHashKey, selectText);
	}

	private void selectMarriage(View v) {
		String mSA = mMarriageHashTextView.getHashKey();
		// A blank marriage key is likewise sent to the picker as "0".
		mSA = (mSA == null || mSA.isEmpty()) ? "0" : mSA;
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		MarriagePickerFragment ePopWin = new MarriagePickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), mSA);
		ePopWin.show(getFragmentManager(), "selectMarriage");
	}

	@Override
	public void onMarriageCallBack(String selectHashKey, String selectText) {
		mMarriageHashTextView.setHashKeyAndText(selectHashKey, selectText);
	}

	private void selectEducation(View v) {
		String mSE = mEducationHashTextView.getHashKey();
		// A blank education key is likewise sent to the picker as "0".
		mSE = (mSE == null || mSE.isEmpty()) ? "0" : mSE;
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		EducationPickerFragment ePopWin = new EducationPickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), mSE);
		ePopWin.show(getFragmentManager(), "selectEducation");
	}

	@Override
	public void onEducationCallBack(String eduKey, String text) {
		mEducationHashTextView.setHashKeyAndText(eduKey, text);
	}

	private void selectWight(View v) {
		String mWight = mWightTextView.getHashKey();
		// Only null is replaced here, and an empty key is passed on as is, unlike the
		// single-choice pickers that also map empty to "0"; the "50" default matches the weight
		// default in initDefalutValue.
		mWight = (mWight == null)?"50":mWight;
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		WightPickerFragment wPopWin = new WightPickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2), mWight,
				150, 35);
		wPopWin.show(getFragmentManager(), "selectWight");

	}

	@Override
	public void onWightCallBack(String wightHashKey, String wightText) {
		mWightTextView.setHashKeyAndText(wightHashKey, wightText);
	}

	private void selectHeight(View v) {
		String mHeightHkey = mHeightTextView.getHashKey();
		// Defaults to "165", the same key initDefalutValue uses for an empty height, and again
		// only null is replaced.
		mHeightHkey = (mHeightHkey == null) ? "165" : mHeightHkey;
		int wWidth = mScreenWidth;
		int wHeight = mScreenHeight;

		HeightPickerFragment hPopWin = new HeightPickerFragment(this,
				Math.round(4 * wWidth / 5), Math.round(wHeight / 2),
				mHeightHkey, 240, 140);
		hPopWin.show(getFragmentManager(), "heightPicker");
	}

	@Override
	public void onHeightCallBack(String heightKey, String heightText) {
		mHeightTextView.setHashKeyAndText(heightKey, heightText);
	}

	/**
	 * Starts the date picker at the shown date. Passing 0, 0, 0 means the row still shows its
	 * placeholder or no birthday.
	 */
	private void selectBirthday(View v) {
		int mY = 0;
		int mM = 0;
		int mD = 0;
		String mDate = (String) mBirthdayTextView.getText();
		// Any text other than the placeholder or an empty birthday must be three dash-separated
		// integers.
		if (!mDate.equals(getString(R.string.str_inputbirthday)) && mDate.length() > 0) {
			String[] mTmp = mDate.split("-");
			mY = Integer.parseInt(mTmp[0]);
			mM = Integer.parseInt(mTmp[1]);
			mD = Integer.parseInt(mTmp[2]);
		}
		// The zeroes reach the picker unchanged when no date is shown.
		DatePickerFragment fragment = new DatePickerFragment(this, mY, mM, mD);
		fragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void onDateCallBack(int year, int month, int day) {
		// Written without zero padding, so 1990, 5, 3 gives "1990-5-3", the dash-separated form
		// that selectBirthday splits and parses back.
		mBirthdayTextView.setText(year + "-" + month + "-" + day);
	}
}
