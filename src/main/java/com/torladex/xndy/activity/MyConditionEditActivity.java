/*
 * Lets the user view and edit six partner-filter conditions stored on the server: minimum and
 * maximum age, minimum and maximum height, education and monthly income. On creation it fetches
 * the user's user_moreinfo record with GetConditionTask and loads each stored key and label into a
 * HashTextView row. Tapping a row opens a picker fragment, and the picker's callback writes the
 * chosen key and text back into that row. The min and max rows for age share one callback, as do
 * the two height rows, so mAgeMark and mHeightMark record which row opened the picker. Saving
 * reads the hash keys from the six rows and sends them with SaveTask, which closes the screen on
 * success.
 */
package com.torladex.xndy.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragment.AgePickerFragment;
import com.torladex.xndy.fragment.EducationPickerFragment;
import com.torladex.xndy.fragment.HeightPickerFragment;
import com.torladex.xndy.fragment.IncomeMonthPickerFragment;
import com.torladex.xndy.fragmentinterface.AgeCallBackListener;
import com.torladex.xndy.fragmentinterface.EducationCallBackListener;
import com.torladex.xndy.fragmentinterface.HeightCallBackListener;
import com.torladex.xndy.fragmentinterface.IncomeMonthCallBackListener;
import com.torladex.xndy.util.ExampleUtil;
import com.torladex.xndy.view.HashTextView;

import org.json.JSONException;
import org.json.JSONObject;

//个性化的筛选择偶条件修改编辑
public class MyConditionEditActivity extends BaseActivity 
	 implements View.OnClickListener,EducationCallBackListener,IncomeMonthCallBackListener,HeightCallBackListener,AgeCallBackListener{

	private ImageButton mBackBtn;
	private ImageButton mSaveBtn;
	
	private LinearLayout mOptEducation;
	private HashTextView mEducationTextView;
	
	private LinearLayout mOptIncome;
	private HashTextView mIncomeTextView;
	
	private LinearLayout mOptHeightMin;
	private HashTextView mHeightMinTextView;
	
	private LinearLayout mOptHeightMax;
	private HashTextView mHeightMaxTextView;
	
	private LinearLayout mOptAgeMax;
	private HashTextView mAgeMaxTextView;
	
	private LinearLayout mOptAgeMin;
	private HashTextView mAgeMinTextView;
	
	/**
	 * Holds "min" or "max". selectAge sets it before the picker is shown, and onAgeCallBack reads
	 * it to choose which row to update.
	 */
	private String mAgeMark;              //年龄标记
    /**
     * Works the same way for the height rows: selectHeight sets it and onHeightCallBack reads it.
     */
    private String mHeightMark;           //当前选择器被选择的项目标志
    
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 mApplication = (BaseApplication) getApplication();
		 setContentView(R.layout.activity_my_condition_edit);
		 // Views are looked up first because initEvents attaches listeners to them, and init's
		 // task writes into them when its response arrives.
		 initViews();
		 initEvents();
		 init();
		}
	 
	 private void initViews(){
		mBackBtn=(ImageButton) findViewById(R.id.btn_baseinfo_back);
		mSaveBtn=(ImageButton) findViewById(R.id.ib_baseinfo_save);
		
		mOptEducation=(LinearLayout) findViewById(R.id.ll_condition_education);
		mEducationTextView=(HashTextView) findViewById(R.id.htv_condition_education);
		
		mOptIncome=(LinearLayout) findViewById(R.id.ll_condition_income);
		mIncomeTextView=(HashTextView) findViewById(R.id.htv_condition_income);
		
		mOptHeightMin=(LinearLayout) findViewById(R.id.ll_condition_height_min);
		mHeightMinTextView=(HashTextView) findViewById(R.id.htv_condition_height_min);
		
		mOptHeightMax=(LinearLayout) findViewById(R.id.ll_condition_height_max);
		mHeightMaxTextView=(HashTextView) findViewById(R.id.htv_condition_height_max);
		
		mOptAgeMax=(LinearLayout) findViewById(R.id.ll_condition_age_max);
		mAgeMaxTextView=(HashTextView) findViewById(R.id.htv_condition_age_max);
		
		mOptAgeMin=(LinearLayout) findViewById(R.id.ll_condition_age_min);
		mAgeMinTextView=(HashTextView) findViewById(R.id.htv_condition_age_min);
		
	 }
	 private void initEvents(){
		 mBackBtn.setOnClickListener(this);
		 mSaveBtn.setOnClickListener(this);
		 mOptEducation.setOnClickListener(this);
		 mOptIncome.setOnClickListener(this);
		 mOptHeightMax.setOnClickListener(this);
		 mOptHeightMin.setOnClickListener(this);
		 mOptAgeMax.setOnClickListener(this);
		 mOptAgeMin.setOnClickListener(this);
	 }
	
	 /**
	  * Shows the stored conditions: they are the cond_* columns of user_moreinfo.
	  */
	 private void init(){
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
		wApi.putParams("yh_id", mApplication.UserID(), true);
		wApi.putParams("info_type", "user_moreinfo", true);
		// The request runs off the UI thread, so the rows keep their layout text until
		// onPostExecute fills them.
		new GetConditionTask().execute(wApi.buildGetCallUrl());
	 }

	 /**
	  * Stores the conditions through save_new_moreinfo; cols_strings names the columns sent, as
	  * the base-info editor does. A row never chosen is sent empty.
	  */
	 private void doSaveProcess(){
		CallWebApi wApi = new CallWebApi(mApplication, "user", "save_new_moreinfo");
		wApi.putParams("cols_strings",
				"cond_age_min,cond_age_max,cond_height_min,cond_height_max,cond_education,cond_income", true);
		wApi.putParams("yh_id", mApplication.UserID(), true);
		wApi.putParams("cond_age_min", hashKey(mAgeMinTextView), true);
		wApi.putParams("cond_age_max", hashKey(mAgeMaxTextView), true);
		wApi.putParams("cond_height_min", hashKey(mHeightMinTextView), true);
		wApi.putParams("cond_height_max", hashKey(mHeightMaxTextView), true);
		wApi.putParams("cond_education", hashKey(mEducationTextView), true);
		wApi.putParams("cond_income", hashKey(mIncomeTextView), true);
		// SaveTask's constructor shows the loading dialog, so it appears as soon as the task
		// object is built, before the request starts.
		new SaveTask().execute(wApi.buildGetCallUrl());
	 }

	 /**
	  * Turns a null hash key into "", so putParams always receives a string.
	  */
	 private static String hashKey(HashTextView view){
		return view.getHashKey() == null ? "" : view.getHashKey();
	 }

	 /**
	  * A stored key is shown with its text; "0" is the pickers' 不限. An empty key keeps the row's
	  * layout text.
	  */
	 private static void showStored(HashTextView view, String key, String text){
		if(!ExampleUtil.isEmpty(key)){
			view.setHashKeyAndText(key, "0".equals(key) ? "不限" : text);
		}
	 }

	 public class GetConditionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the URL string built by buildGetCallUrl. httpRequest runs here on the
			// background thread, and its response is handed to onPostExecute.
			return httpRequest(params[0].toString());
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// httpRequesterr decides whether the response is usable. When it returns false, no row
			// changes and no toast is shown.
			if (httpRequesterr(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (jsonObject.getString("code").equals("000")) {
						// getString throws JSONException for a missing key. Every read happens
						// before any showStored call, so one absent cond_* column leaves all six
						// rows untouched, and the exception is only logged.
						JSONObject more = jsonObject.getJSONObject("result").getJSONObject("user_moreinfo");
						String ageMin = more.getString("cond_age_min");
						String ageMax = more.getString("cond_age_max");
						String heightMin = more.getString("cond_height_min");
						String heightMax = more.getString("cond_height_max");
						String education = more.getString("cond_education");
						String income = more.getString("cond_income");
						showStored(mAgeMinTextView, ageMin, ageMin);
						showStored(mAgeMaxTextView, ageMax, ageMax);
						// Height keys are shown with a cm suffix, so a stored "170" displays as
						// "170cm". A stored "0" still shows 不限, because showStored checks the key
						// before using the text.
						showStored(mHeightMinTextView, heightMin, heightMin + "cm");
						showStored(mHeightMaxTextView, heightMax, heightMax + "cm");
						// Education and income labels come from the listeners' static key-to-text
						// maps, so the label shown is whatever the map holds for the stored key.
						showStored(mEducationTextView, education, EducationCallBackListener.map.get(education));
						showStored(mIncomeTextView, income, IncomeMonthCallBackListener.map.get(income));
					} else {
						showCustomToast("系统忙,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	 }

	 public class SaveTask extends AsyncTask<Object, Object, Object> {
		public SaveTask() {
			// Runs on the UI thread when the task is constructed. onPostExecute dismisses the
			// dialog before anything else, whatever the result.
			showLoadingDialog("正在提交,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			return httpRequest(params[0].toString());
		}

		@Override
		public void onPostExecute(Object result) {
			dismissLoadingDialog();
			super.onPostExecute(result);
			if (httpRequesterr(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (jsonObject.getString("code").equals("000")) {
						showCustomToast("已修改");
						// finish is called without setResult, so the calling screen gets the
						// default result.
						finish();
					} else {
						showCustomToast("系统忙,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response gets the same busy toast as a reply whose code isn't
					// 000.
					showCustomToast("系统忙,请稍后再试");
				}
			}
		}
	 }
	 
	 @Override
		public void onClick(View v) {
			// Both buttons and every row share this handler. The min and max rows pass a mark so
			// the shared picker callbacks know which row to update.
			switch (v.getId()) {
				case R.id.btn_baseinfo_back:
					finish();
					break;
				case R.id.ib_baseinfo_save:
					doSaveProcess();
					break;
				case R.id.ll_condition_age_min:
					selectAge(v,"min");
					break;
				case R.id.ll_condition_age_max:
					selectAge(v,"max");
					break;
				case R.id.ll_condition_height_min:
					selectHeight(v,"min");
					break;
				case R.id.ll_condition_height_max:
					selectHeight(v,"max");
					break;
				case R.id.ll_condition_education:
					selectEducation(v);
					break;
				case R.id.ll_condition_income:
					selectIncome(v);
					break;
				default:
					break;
			}
		}
	 /**
	     * 选择年龄过程
	     */
	    private void selectAge(View v,String mark) {
			// Stored before the picker opens, because onAgeCallBack reads it to pick the row.
			mAgeMark=mark;
			String mH="";
			if(mAgeMark.equals("min")){
				String mAgeHkey=mAgeMinTextView.getHashKey();
				// A row with no key starts the picker at 16 for the minimum or 70 for the maximum.
				// These are the same two numbers passed as the picker's last arguments.
				if(mAgeHkey==null){
					mH="16";
				}else{
					mH=mAgeHkey;
				}
			}else if(mAgeMark.equals("max")){
				String mAgeHkey=mAgeMaxTextView.getHashKey();
				if(mAgeHkey==null){
					mH="70";
				}else{
					mH=mAgeHkey;
				}
			}
			// The picker is sized to four fifths of the screen width and half its height; a
			// 1080x1920 screen gives 864 by 960. The division is integer, so Math.round receives
			// an already truncated value.
			final int wWidth = mScreenWidth;
			final int wHeight = mScreenHeight;
			AgePickerFragment aPopWin;
			aPopWin = new AgePickerFragment(MyConditionEditActivity.this, Math.round(wWidth * 4 / 5),
						Math.round(wHeight / 2), mH, 70, 16);
			aPopWin.show(getFragmentManager(), "heightPicker_"+mHeightMark);
			
		}
		@Override
		public void onAgeCallBack(String ageHashKey, String ageText) {
			   // Relies on the mAgeMark set by the selectAge call that opened this picker. If the
			   // mark is neither "max" nor "min", no row changes.
			   if(mAgeMark.equals("max")){
				   mAgeMaxTextView.setHashKeyAndText(ageHashKey, ageText);
			   }else if(mAgeMark.equals("min")){
				   mAgeMinTextView.setHashKeyAndText(ageHashKey, ageText);
			   }
		}
		/**
		 * 选择身高过程
		 */
		private void selectHeight(View v, String mark) {
			mHeightMark=mark;
			String mH="";
			// Follows the same pattern as selectAge: a row without a key starts the picker at 140
			// for the minimum or 240 for the maximum.
			if(mHeightMark.equals("min")){
				String mHeightHkey=mHeightMinTextView.getHashKey();
				if(mHeightHkey==null){
					mH="140";
				}else{
					mH=mHeightHkey;
				}
			}else if(mHeightMark.equals("max")){
				String mHeightHkey=mHeightMaxTextView.getHashKey();
				if(mHeightHkey==null){
					mH="240";
				}else{
					mH=mHeightHkey;
				}
			}
			int wWidth = mScreenWidth;
			int wHeight = mScreenHeight;
			HeightPickerFragment hPopWin;
			hPopWin = new HeightPickerFragment(this, Math.round(wWidth * 4 / 5),
   					 	Math.round(wHeight / 2), mH,240,140);
			hPopWin.show(getFragmentManager(), "heightPicker_"+mHeightMark);
		}
		@Override
		public void onHeightCallBack(String hashKey, String text) {
		   // Uses mHeightMark from the selectHeight call that opened the picker to decide which
		   // height row receives the choice.
		   if(mHeightMark.equals("max")){
			   mHeightMaxTextView.setHashKeyAndText(hashKey, text);
		   }else if(mHeightMark.equals("min")){
			   mHeightMinTextView.setHashKeyAndText(hashKey, text);
		   }
		}
		
		/**
		 * 选择收入过程
		 */
		private void selectIncome(View v) {
			String mSI=mIncomeTextView.getHashKey();
			// A null or empty key becomes "0", the same key that showStored displays as 不限, and is
			// passed to the picker as the current key.
			mSI=((mSI==null)||(mSI.isEmpty()))?"0":mSI;
			int wWidth = mScreenWidth;
   		 	int wHeight = mScreenHeight;
   		 	IncomeMonthPickerFragment iPopWin;
   		 	iPopWin = new IncomeMonthPickerFragment(this, Math.round(wWidth * 4 / 5),
   					Math.round(wHeight / 2), mSI,true);
			iPopWin.show(getFragmentManager(), "selectIncome");
		}

		@Override
		public void onIncomeMonthCallBack(String selectHashKey, String selectText) {
			// There is only one income row, so no mark is needed. doSaveProcess later sends this
			// key as cond_income.
			mIncomeTextView.setHashKeyAndText(selectHashKey, selectText);
		}
		/**
		 * 选择学历过程
		 */
		private void selectEducation(View v) {
			String mSE=mEducationTextView.getHashKey();
			// Uses the same null-or-empty-to-"0" rule as selectIncome.
			mSE=((mSE==null)||(mSE.isEmpty()))?"0":mSE;
			int wWidth = mScreenWidth;
   		 	int wHeight = mScreenHeight;
   		 	EducationPickerFragment ePopWin;
   		 	ePopWin = new EducationPickerFragment(this, Math.round(wWidth * 4 / 5),
   					Math.round(wHeight / 2), mSE,true);
			ePopWin.show(getFragmentManager(), "selectEducation");
		}

		@Override
		public void onEducationCallBack(String selectHashKey, String selectText) {
			// doSaveProcess later sends this key as cond_education.
			mEducationTextView.setHashKeyAndText(selectHashKey, selectText);
		}

}
