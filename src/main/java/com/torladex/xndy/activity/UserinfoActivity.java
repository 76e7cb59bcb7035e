/*
 * Shows another user's profile page. It reads the user id, name and avatar from the launching
 * Intent, then fetches one combined profile reply from the "user/get_user_info" web call and fills
 * the header, cover, photo strip, detail fields, contact block and gift counters from its
 * sections. Each network call is built by CallWebApi into a GET URL and run by a small AsyncTask
 * subclass: doInBackground calls the inherited httpRequest, and onPostExecute parses a JSON reply
 * whose "code" of "000" means success. The load sets mSex and mFanswithvisitor, and later clicks
 * read them, so the action buttons depend on a completed load.
 */
package com.torladex.xndy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.Constant;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragmentinterface.EducationCallBackListener;
import com.torladex.xndy.fragmentinterface.HobbiesCallBackListener;
import com.torladex.xndy.fragmentinterface.IncomeMonthCallBackListener;
import com.torladex.xndy.fragmentinterface.JobCallBackListener;
import com.torladex.xndy.fragmentinterface.MarriageCallBackListener;
import com.torladex.xndy.fragmentinterface.NatureCallBackListener;
import com.torladex.xndy.view.HashTextView;
import com.torladex.xndy.view.PullDownElasticImp;
import com.torladex.xndy.view.PullDownScrollView;
import com.torladex.xndy.view.UserPhotosImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the refresh listener of the pull-down
 * scroll view, so both are registered as this.
 */
public class UserinfoActivity extends BaseActivity implements View.OnClickListener,
		PullDownScrollView.RefreshListener {
	private LinearLayout mPhotoPanel;

	private HashTextView mInfoHeightTextView;
	private HashTextView mInfoWightTextView;
	private HashTextView mInfoEducationTextView;
	private HashTextView mInfoMarriageTextView;
	private HashTextView mInfoJobTextView;
	private HashTextView mInfoIncomeTextView;
	private HashTextView mInfoHobbiesTextView;
	private HashTextView mInfoNatureTextView;

	/**
	 * Keeps the last "user_moreinfo" section passed to initMyMoreInfoByApiResult, replaced on
	 * every reload.
	 */
	private JSONObject usermoreObj;
	/**
	 * Keeps the last "user_contact" section passed to initMyContactInfoByApiResult.
	 */
	private JSONObject usercontactObj;
	
	private LinearLayout mLLbtnarealeft;
	private LinearLayout mLLbtnareacenter;
	private LinearLayout mLLbtnarearight;
	private LinearLayout mLLbtnareainform;
	private LinearLayout mLLcontact;
	
	private RelativeLayout mRL_boy_vip;
	private RelativeLayout mRl_gril_vip;
	private LinearLayout mLL_wealth_boy;
	private LinearLayout mLL_wealth_girl;
	private TextView mTvBoyMgNumber;
	private TextView mTvGirlMgNumber;
	
	private ImageButton mBakBnt;
	
	private TextView mNameText;
	
	/**
	 * Starts as the Intent's "name" extra and is overwritten with the server nickname after load;
	 * the photo viewer and report screen receive whichever value is current at click time.
	 */
	private String mPName;
	/**
	 * The owner's sex from simple_info; a value of 1 selects the boy panels in
	 * initMyVipByApiResult, and it is compared with the viewer's own sex to decide whether the
	 * action bar shows.
	 */
	private int mSex;
	
	private LinearLayout mLl_change_one;
	
	/**
	 * Id of the profile owner, taken from the Intent's "uid" extra and sent as the target id of
	 * every call made from this screen.
	 */
	private String mPuid;
	private String mPavatarUrl;
	
	private ImageView mCoverImage;
	private FrameLayout mOptAvatarBox;
	private ImageView mOptAvatarImg;
	private ImageView mVipImg;
	private TextView mOptNicknameText;
	private TextView mCityText;
	private TextView mAgeText;
	private TextView mUidText;
	private TextView mSignature;
	private TextView mFanswithvisitorText;
	
	/**
	 * 0 means the viewer does not follow this user and anything else means they do; the profile
	 * load and the follow and unfollow replies set it, and the right-hand button reads it to pick
	 * which call to make.
	 */
	private int mFanswithvisitor;
	
	private TextView mQQText;
	private TextView mWeixinText;
	private TextView mPhoneText;
	/**
	 * Copy of simple_info's user_type, where 2 turns on the VIP badge.
	 */
	private int mVip;
	/**
	 * Copy of simple_info's chat_switch, stored on each load.
	 */
	private int mIsMsg;
	private PullDownScrollView mPullDownScrollView;
	
	/**
	 * Bottom bar holding the greet, chat, follow and report buttons.
	 */
	private LinearLayout optLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_userinfo);

		// The uid must be read before initViews, which compares it, and before init, which sends
		// it to the server.
		mPuid =this.getIntent().getStringExtra("uid");
		mPName =this.getIntent().getStringExtra("name");
		mPavatarUrl =this.getIntent().getStringExtra("avatarUrl");
		// Views are looked up before listeners are attached and before the request whose callbacks
		// write into them.
		this.initViews();
		this.initEvents();

		this.init();
		
		// Registers this screen with the application object so it can be tracked alongside the
		// other open activities.
		mApplication.addActivity(this);
	}
	 /**
     * 下拉刷新事件重载
     */
	@Override
	public void onRefresh(PullDownScrollView view) {
    	// The Handler binds to the thread calling onRefresh, so the delayed reload runs on the UI
    	// thread, where init can show a dialog and start an AsyncTask.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable(){
			@Override
			public void run() {
		    	init();
		    	// The refresh indicator closes as soon as the new request starts, not when its
		    	// data arrives; the loading dialog covers the rest of the wait.
		    	mPullDownScrollView.finishRefresh("");
			}
    	}, 1000);
	}

	private void initViews() {
		mBakBnt=(ImageButton)this.findViewById(R.id.btn_back);
		
		mInfoHeightTextView = (HashTextView) this.findViewById(R.id.htv_me_info_height);
		mInfoWightTextView = (HashTextView) this.findViewById(R.id.htv_me_info_wight);
		mInfoEducationTextView = (HashTextView) this.findViewById(R.id.htv_me_info_education);
		mInfoMarriageTextView = (HashTextView) this.findViewById(R.id.htv_me_info_marriage);
		mInfoJobTextView = (HashTextView) this.findViewById(R.id.htv_me_info_job);
		mInfoIncomeTextView = (HashTextView) this.findViewById(R.id.htv_me_info_income);
		mInfoHobbiesTextView = (HashTextView) this.findViewById(R.id.htv_me_info_hobbies);
		mInfoNatureTextView = (HashTextView) this.findViewById(R.id.htv_me_info_nature);
		
		
		mNameText =(TextView)this.findViewById(R.id.tv_userinfo_title);
		
		mCoverImage =(ImageView)this.findViewById(R.id.iv_cover_bg_img);
		
		mOptAvatarBox=(FrameLayout)this.findViewById(R.id.user_item_layout_avatar);
		mOptAvatarImg=(ImageView)this.findViewById(R.id.user_item_iv_avatar);
		mOptNicknameText =(TextView)this.findViewById(R.id.tv_nickname);
		mFanswithvisitorText =(TextView)this.findViewById(R.id.tv_bnt_Fanswithvisitor);
		mVipImg=(ImageView)this.findViewById(R.id.iv_user_vip);
		
        mCityText =(TextView)this.findViewById(R.id.tv_user_city);
		mAgeText =(TextView)this.findViewById(R.id.tv_user_age);
		mUidText =(TextView)this.findViewById(R.id.tv_user_uid);
		mSignature =(TextView)this.findViewById(R.id.tv_user_signature);
		
		mQQText =(TextView)this.findViewById(R.id.tv_contact_qq);
		mWeixinText =(TextView)this.findViewById(R.id.tv_contact_weixin);
		mPhoneText =(TextView)this.findViewById(R.id.tv_contact_phone);
		
		mLLbtnarealeft=(LinearLayout)this.findViewById(R.id.ll_btnarea_left);
		mLLbtnareacenter=(LinearLayout)this.findViewById(R.id.ll_btnarea_center);
		mLLbtnarearight=(LinearLayout)this.findViewById(R.id.ll_btnarea_right);
		mLLbtnareainform=(LinearLayout)this.findViewById(R.id.ll_btnarea_inform);
		mLLcontact =(LinearLayout)this.findViewById(R.id.ll_contact);
		
		mRL_boy_vip=(RelativeLayout)this.findViewById(R.id.rl_boy_vip);
		mRl_gril_vip =(RelativeLayout)this.findViewById(R.id.rl_gril_vip);
		mLL_wealth_boy =(LinearLayout)this.findViewById(R.id.ll_wealth_boy);
		mLL_wealth_girl =(LinearLayout)this.findViewById(R.id.ll_wealth_girl);
		mTvBoyMgNumber =(TextView)this.findViewById(R.id.tv_mg_count_boy);
		mTvGirlMgNumber =(TextView)this.findViewById(R.id.tv_mg_count_gril);
		
		mLl_change_one =(LinearLayout)this.findViewById(R.id.ll_change_one);
		
		mPullDownScrollView=(PullDownScrollView)this.findViewById(R.id.refresh_root);
		
		optLayout=(LinearLayout)findViewById(R.id.rl_bottom);
		
		// These same two ids also hide the button again in initMyBaseInfoByApiResult once the
		// server confirms the id, so the two checks must stay in step.
		if(mPuid.equals("100000")||mPuid.equals("0")){
			mLl_change_one.setVisibility(View.GONE);
		}
	}

	private void initEvents() {
		mBakBnt.setOnClickListener(this);
		mLLbtnarealeft.setOnClickListener(this);
		mLLbtnareacenter.setOnClickListener(this);
		mLLbtnarearight.setOnClickListener(this);
		mLLbtnareainform.setOnClickListener(this);
		mLl_change_one.setOnClickListener(this);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
	}
	/**
	 * 请求数据
	 */
	protected void init() {
		
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
		wApi.putParams("yh_id",mPuid,true);
		wApi.putParams("visitor_id",mApplication.UserID(),false);
		// Comma-separated list of sections to return. GetUserinfo dispatches on its own copy of
		// this list, not on the reply's keys, so the string at the next call must match; dropping
		// "cover_info" only there would leave the cover unset even though the server sent it.
		wApi.putParams("info_type","simple_info,top_photo,user_moreinfo,user_contact,top_vistor,top_friend,cover_info,gift_info,vip_info,fans_with_visitor",true);

		String callUrl =wApi.buildGetCallUrl();

		// Creating the task shows the loading dialog at once, on the UI thread.
		GetUserinfo CPSC = new GetUserinfo("simple_info,top_photo,user_moreinfo,user_contact,top_vistor,top_friend,cover_info,gift_info,vip_info,fans_with_visitor");
		CPSC.execute(callUrl);
	}
	/**
	 * 打招呼
	 */
	protected void sendhello() {
		// Here yh_id is the viewer and hi_to_id the profile owner, unlike the profile load, where
		// yh_id is the owner.
		final CallWebApi wApi = new CallWebApi(mApplication, "useract", "send_hello");
		wApi.putParams("yh_id",mApplication.UserID(),true);
		wApi.putParams("hi_to_id",mPuid,true);
		String callUrl =wApi.buildGetCallUrl();

		PostSendhello CPSC = new PostSendhello();
		CPSC.execute(callUrl);

	}
	/**
	 * Follow request from the viewer to the owner; PostMakefans sets mFanswithvisitor to 1 only
	 * when the server confirms.
	 */
	protected void makefans() {
		final CallWebApi wApi = new CallWebApi(mApplication, "useract", "make_fans");
		wApi.putParams("yh_id",mApplication.UserID(),true);
		wApi.putParams("f_to_id",mPuid,true);
		String callUrl =wApi.buildGetCallUrl();

		PostMakefans CPSC = new PostMakefans();
		CPSC.execute(callUrl);

	}
	/**
	 * Unfollow request, mirroring makefans; PostRemovebefans sets mFanswithvisitor back to 0 on
	 * success.
	 */
	protected void removebefans() {
		final CallWebApi wApi = new CallWebApi(mApplication, "useract", "remove_be_fans");
		wApi.putParams("yh_id",mApplication.UserID(),true);
		wApi.putParams("f_to_id",mPuid,true);
		String callUrl =wApi.buildGetCallUrl();

		PostRemovebefans CPSC = new PostRemovebefans();
		CPSC.execute(callUrl);

	}
	//初始化详细属性
	public void initMyMoreInfoByApiResult(JSONObject moreinfoObj) {

		// Every key is read before any view changes, so one missing key throws JSONException into
		// the catch below and leaves all detail fields as they were.
		usermoreObj = moreinfoObj;
		
		try {
			
			String birthday =moreinfoObj.getString("birthday");
			
			String height =moreinfoObj.getString("height");
			String weight =moreinfoObj.getString("weight");
			
			String income =moreinfoObj.getString("income");
			String job =moreinfoObj.getString("job");
			
			String intersts =moreinfoObj.getString("intersts");
			String marriage =moreinfoObj.getString("marriage");
			String education =moreinfoObj.getString("education");
			String character =moreinfoObj.getString("character");

			// Height and weight treat both an empty string and "0" as not filled, while the other
			// fields check only for empty. The raw value is kept as the hash key and shown with a
			// unit, so "170" displays as "170cm".
			if(height.equals("")  || height.equals("0") ){
				
				mInfoHeightTextView.setText("未填写");
				
			}else{
				
				mInfoHeightTextView.setHashKeyAndText(height,height+"cm");
			}

			if(weight.equals("")  || weight.equals("0") ){
				
				mInfoWightTextView.setText("未填写");
			}else{
				
				mInfoWightTextView.setHashKeyAndText(weight,weight+"kg");
			}
			
			if(education.equals("")){
				
				mInfoEducationTextView.setText("未填写");
				
			}else{
				
				// The stored code stays as the key, and the visible label comes from the shared
				// education map; marriage, job and income below follow the same pattern with their
				// own maps.
				mInfoEducationTextView.setHashKeyAndText(education, EducationCallBackListener.map.get(education));
				
			}
			
			if(marriage.equals("")){
				mInfoMarriageTextView.setText("未填写");
				
			}else{
				
				mInfoMarriageTextView.setHashKeyAndText(marriage, MarriageCallBackListener.map.get(marriage));
				
			}
			
			if(job.equals("")){
				
				mInfoJobTextView.setText("未填写");
				
			}else{

				mInfoJobTextView.setHashKeyAndText(job, JobCallBackListener.map.get(job));
				
			}
			if(income.equals("")){
				
				mInfoIncomeTextView.setText("未填写");
				
			}else{

				mInfoIncomeTextView.setHashKeyAndText(income, IncomeMonthCallBackListener.map.get(income));
				
			}
			 
			if(intersts.equals("")){
				
				mInfoHobbiesTextView.setText("未填写");
				
			}else{

				// Interests arrive as one string joined by "_#_"; for example "3_#_7" splits into
				// {"3","7"}, and each key is resolved through the hobbies map.
				String[] oKey =intersts.split("_#_");

				mInfoHobbiesTextView.setHashKeyAndTextMultiple(oKey, HobbiesCallBackListener.map);
			}
			
			if(character.equals("")){
				
				mInfoNatureTextView.setText("未填写");
				
			}else{
				
				// Character traits use the same "_#_" joined format as interests, resolved through
				// the nature map.
				String[] nKey =character.split("_#_");
				mInfoNatureTextView.setHashKeyAndTextMultiple(nKey, NatureCallBackListener.map);	
			}
			
			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化联系方式
	 */
	public void initMyContactInfoByApiResult(JSONObject contactObj) {
		usercontactObj = contactObj;
		
		try {
			
			String share_weixin =usercontactObj.getString("share_weixin");
			String share_qq =usercontactObj.getString("share_qq");
			String share_phone =usercontactObj.getString("share_phone");
			
			// As in the detail section, all six keys are read before any view changes, so a
			// missing key skips the whole block.
			String qq_account =usercontactObj.getString("qq_account");
			String weixin_account =usercontactObj.getString("weixin_account");
			String user_phone =usercontactObj.getString("user_phone");
			
			// Viewers whose own user_type() is 1 never see the contact block, whatever the owner
			// chooses to share.
			if(mApplication.user_type()==1){
				mLLcontact.setVisibility(View.GONE);
			}else{

				// The block appears only when the owner has a phone number; the WeChat and QQ
				// lines are shown or masked only inside this branch.
				if(user_phone==null || user_phone.equals("")){
					//不显示
					mLLcontact.setVisibility(View.GONE);
					
				 }else{
					 
					 mLLcontact.setVisibility(View.VISIBLE);
					 
					// A share flag of "1" reveals the account, or the not-filled text if it is
					// empty; any other flag value shows the private text instead.
					if(share_weixin.equals("1")){
						
						if(weixin_account.equals("")){

							
							mWeixinText.setText("未填写");
							
						}else{ 
							
							mWeixinText.setText(weixin_account);
							
						}
					}else{
						
						mWeixinText.setText("保密");
						
						
					}
					
					
					if(share_qq.equals("1")){
						
						if(qq_account.equals("")){

							
							mQQText.setText("未填写");
							
						}else{ 
							
							mQQText.setText(qq_account);
							
						}
					}else{
						
						mQQText.setText("保密");
						
					}
					
					// No empty check is needed for the phone, because reaching this branch already
					// requires a non-empty user_phone.
					if(share_phone.equals("1")){
						 mPhoneText.setText(user_phone);
					}else{
						
						mPhoneText.setText("保密");
					}
					
				 }
			
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 初始化基础属性
	 * @param simpleinfoObj
	 */
	public void initMyBaseInfoByApiResult(JSONObject simpleinfoObj) {

		try {
			String yh_id =simpleinfoObj.getString("yh_id");
			String niki_name =simpleinfoObj.getString("niki_name");
			
			mNameText.setText(niki_name+"的个人主页");
			// The server nickname replaces the Intent's name, so later screens opened from here
			// get the confirmed name.
			mPName = niki_name;
			
			String avatar_small =simpleinfoObj.getString("avatar_small");
			mPavatarUrl = avatar_small;

			String age =simpleinfoObj.getString("age");
			// mSex is set here, and initMyVipByApiResult reads it; "simple_info" comes before
			// "vip_info" in the section list, so the base info is always applied first.
			mSex =simpleinfoObj.getInt("sex");
			
			String signature =simpleinfoObj.getString("signature");
			
			String login_city =simpleinfoObj.getString("login_city");
			String login_province =simpleinfoObj.getString("login_province");
			
			int user_type =simpleinfoObj.getInt("user_type");
			
			mVip = user_type;
			mIsMsg = simpleinfoObj.getInt("chat_switch");
			
			mOptNicknameText.setText(niki_name);
			//开放用户名
			mUidText.setText(yh_id);
			String addtr;
			// When the province and city are equal, the name appears once. Otherwise a city longer
			// than four characters keeps its first three plus "..", so a five-character city shows
			// three characters and "..", while a four-character city stays whole.
			if(login_province.equals(login_city)){
				 addtr =login_city;
			}else{

				if(login_city.length()>4){
					
					login_city=login_city.substring(0,3)+"..";
					
				}
				addtr =login_province+" "+login_city;
			}
			mCityText.setText(addtr);
			mAgeText.setText(age+"岁");
			mSignature.setText(signature.toString());
			
			
			//判断是否是vip
			if(user_type==2){
				
				mVipImg.setVisibility(View.VISIBLE);
			}else{
				
				mVipImg.setVisibility(View.GONE);
			}
			
			

			//头像
			if(avatar_small.length()>0){

				// The avatar path is relative and gets prefixed with the web root. An empty path
				// skips loading and leaves the current image, and a failed load shows the default
				// head drawable.
				Picasso.with(this)
				.load(mApplication.WEB_ROOT_URL+avatar_small)
				.error(R.drawable.head)
				.into(mOptAvatarImg);
			}
			
			/**
			 * 同性或官方账号不显示操作按钮
			 */
			 if(mSex==mApplication.Sex() || yh_id.equals("100000")||yh_id.equals("0")){
				 
				 /**
				  * 如果ID是官方等
				  */
				 optLayout.setVisibility(View.INVISIBLE);
				 // The action bar becomes INVISIBLE so it keeps its space in the layout, while the
				 // change-one button is GONE and takes none. This happens when both users have the
				 // same sex or the id is one of the two excluded ones.
				 mLl_change_one.setVisibility(View.GONE);
			}else{
				 
				// The else branch turns both back on, so a refresh after the data changes restores
				// the buttons.
				optLayout.setVisibility(View.VISIBLE);
				mLl_change_one.setVisibility(View.VISIBLE);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 初始化封面
	 * @param coverinfoObj
	 */
	public void initMyCoverByApiResult(JSONObject coverinfoObj) {

		try {
			String cover_type =coverinfoObj.getString("cover_type");
			String cover_address =coverinfoObj.getString("cover_address");
			
			// Cover addresses "0" to "7" select the matching bundled drawable, and any other value
			// falls back to cover_0; cover_type is read, but only the address chooses the image.
			if(cover_address.equals("0")){
				mCoverImage.setBackgroundResource(R.drawable.cover_0);
			}else if(cover_address.equals("1")){
				mCoverImage.setBackgroundResource(R.drawable.cover_1);
			}else if(cover_address.equals("2")){
				mCoverImage.setBackgroundResource(R.drawable.cover_2);
			}else if(cover_address.equals("3")){
				mCoverImage.setBackgroundResource(R.drawable.cover_3);
			}else if(cover_address.equals("4")){
				mCoverImage.setBackgroundResource(R.drawable.cover_4);
			}else if(cover_address.equals("5")){
				mCoverImage.setBackgroundResource(R.drawable.cover_5);
			}else if(cover_address.equals("6")){
				mCoverImage.setBackgroundResource(R.drawable.cover_6);
			}else if(cover_address.equals("7")){
				mCoverImage.setBackgroundResource(R.drawable.cover_7);
			}else{
				mCoverImage.setBackgroundResource(R.drawable.cover_0);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * 初始化图片列表
	 * @param array
	 */
	private void initMyTopPhotoByApiResult(JSONArray array) {
		
		mPhotoPanel = (LinearLayout) findViewById(R.id.ll_photo_panel);
		// The panel is cleared first so a pull-down refresh replaces the thumbnails instead of
		// adding a second set.
		mPhotoPanel.removeAllViews();
		
		// Each thumbnail is a square one fifth of the screen width; a 1080 px wide screen gives
		// 216 px tiles.
		int oneWidth =(int)Math.floor(mScreenWidth/5);
		// One LayoutParams instance with 2 px margins on every side is shared by all tiles built
		// in this call.
		ActionBar.LayoutParams photoParams = new ActionBar.LayoutParams(oneWidth,oneWidth);
		photoParams.setMargins(2, 2, 2, 2);
		
		try {
			
			if(array.length()>0){
				
				for (int i = 0; i < array.length(); i++) {
					String small_img_src =array.getJSONObject(i).getString("small_img_src");
					UserPhotosImageView photo_1 = new UserPhotosImageView(this);
					Picasso.with(this)
					.load(mApplication.WEB_ROOT_URL+small_img_src)
					.error(R.drawable.head)
					.into(photo_1);
					
					photo_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					photo_1.setLayoutParams(photoParams);
					// The position is stored on the view itself, so the click handler reads it
					// from the clicked view instead of from the loop variable.
					photo_1.setIndexInListData(i);
			
					photo_1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							UserPhotosImageView uImage =(UserPhotosImageView)v;
							int uIndex =uImage.getIndexInListData();
							
							// The viewer opens at the tapped index and gets the owner's id, name
							// and sex as they are when the tap happens.
							Intent intent = new Intent(UserinfoActivity.this, PhotosActivity.class);
							intent.putExtra("openIndex", uIndex);
							intent.putExtra("uid", mPuid);
							intent.putExtra("name", mPName);
							intent.putExtra("sex", mSex);
							startActivity(intent);
							
						}
					});
					
					
					mPhotoPanel.addView(photo_1);	
				}
				
			}else{
				
				// With no photos, a single ask-for-picture tile takes their place.
				ImageView photoAdd = new ImageView(this);
				photoAdd.setImageResource(R.drawable.ask_pic);
				photoAdd.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photoAdd.setLayoutParams(photoParams);
				
				photoAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap on the ask tile sends a fresh ask_photo request from the viewer
						// to the owner.
						final CallWebApi wApi = new CallWebApi(mApplication, "useract", "ask_photo");
						wApi.putParams("from_yh_id",mApplication.UserID(),true);
						wApi.putParams("to_yh_id",mPuid,true);
						String callUrl =wApi.buildGetCallUrl();
						
						PostSendask CPSC = new PostSendask();
						CPSC.execute(callUrl);

						
					}
				});

				mPhotoPanel.addView(photoAdd);
				
			}

		
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 初始化VIP等主题
	 */
	public void initMyVipByApiResult(JSONObject vipObj,JSONObject mgObj) {
		
		try {
			// Both counts are read before any visibility change, so a missing key leaves the
			// panels as they were.
			String boy_mg_count =mgObj.getString("boy_mg_count");
			String girl_mg_count =mgObj.getString("girl_mg_count");
			
			//如果是男的显示男的没有显示超级女神
			if(mSex==1){
				mLL_wealth_boy.setVisibility(View.VISIBLE);
				mLL_wealth_girl.setVisibility(View.GONE);
			}else{
				
				mLL_wealth_girl.setVisibility(View.VISIBLE);
				mLL_wealth_boy.setVisibility(View.GONE);
				
			}if(mSex==1){
				mTvBoyMgNumber.setText(boy_mg_count+"朵");
			}else{
				
				mTvGirlMgNumber.setText(girl_mg_count+"朵");
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the clicked view's id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
			
		case R.id.ll_btnarea_left:

			sendhello();
			
			break;
			
		case R.id.ll_btnarea_center:
			
			
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("toChatUserUid", mPuid);
			startActivity(intent);
			
			break;
			
		case R.id.ll_btnarea_right:
			
			// The follow state comes from the last load or the last confirmed follow or unfollow
			// reply.
			if(mFanswithvisitor==0){
				makefans();
			}else{
				
				removebefans();
			}

			break;
			
		
		case R.id.ll_change_one:
			
			// Asks the server for another user id, sending the current owner and the viewer;
			// GetUserID then replaces this screen with that user's page.
			final CallWebApi wApi = new CallWebApi(mApplication, "useract", "change_one");
			wApi.putParams("yh_id",mPuid,true);
			wApi.putParams("visitor_id",mApplication.UserID(),false);
			String callUrl =wApi.buildGetCallUrl();
			
			GetUserID CPSC = new GetUserID();
			CPSC.execute(callUrl);
			
			
			break;

		case R.id.ll_btnarea_inform:
			
			// The report screen gets the owner's id and current nickname.
			intent = new Intent(this, ReportActivity.class);
			intent.putExtra("toChatUserUid",mPuid);
			intent.putExtra("toChatUsername",mPName);
			startActivity(intent);
			
			break;

		}
		
	}
	public class GetUserinfo extends AsyncTask<Object, Object, Object> {
		/**
		 * The same section list that was requested; onPostExecute walks it to decide which parts
		 * of the reply to apply.
		 */
		protected String mApiString;


		public GetUserinfo(String api_type_str_params) {
			
			mApiString=api_type_str_params;
			// The dialog appears when the task is built, which init does on the UI thread.
			showLoadingDialog("正在加载,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a worker thread; the raw response text is handed to onPostExecute on the UI
			// thread.
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onCancelled() {
			// A cancelled load shows a timeout toast and skips onPostExecute.
			showCustomToast("请求超时");
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed before parsing, so it closes even when the reply is
				// malformed or its code is not "000".
				dismissLoadingDialog();
				JSONObject jsonObject = new JSONObject(result.toString());
				if(jsonObject.getString("code").equals("000")){
					
					String[] typeStringArray = mApiString.split(",");
					
					JSONObject resultObj = jsonObject.getJSONObject("result");
					
					// fans_with_visitor is read before any section, so if it is missing, the
					// exception skips every section of the reply.
					mFanswithvisitor =resultObj.getInt("fans_with_visitor");
					if(mFanswithvisitor==0){
						//未加关注
						mFanswithvisitorText.setText("关注");
					}else{
						mFanswithvisitorText.setText("取消关注");
					}
					// Sections are applied in list order, and names without a branch are ignored;
					// gift_info has no branch of its own and is read inside the vip_info branch.
					for (int si=0;si<typeStringArray.length; si++) {
			
						if(typeStringArray[si].equals("simple_info")){
							
							JSONObject simpleinfoObj =resultObj.getJSONObject("simple_info");
							initMyBaseInfoByApiResult(simpleinfoObj);

						}else if(typeStringArray[si].equals("cover_info")){

							JSONObject coverObj =resultObj.getJSONObject("cover_info");
							initMyCoverByApiResult(coverObj);

						}else if(typeStringArray[si].equals("user_moreinfo")){
							
							JSONObject moreinfoObj =resultObj.getJSONObject("user_moreinfo");
							initMyMoreInfoByApiResult(moreinfoObj);

						}else if(typeStringArray[si].equals("user_contact")){
							
							JSONObject contactObj =resultObj.getJSONObject("user_contact");
							initMyContactInfoByApiResult(contactObj);
							
						}else if(typeStringArray[si].equals("top_vistor")){
							
							new JSONObject(resultObj.toString()).getJSONArray("top_vistor");

						}else if(typeStringArray[si].equals("top_friend")){
							
							new JSONObject(resultObj.toString()).getJSONArray("top_friend");
							
							
						}else if(typeStringArray[si].equals("top_photo")){
							
					        JSONArray array =new JSONObject(resultObj.toString()).getJSONArray("top_photo");
					        initMyTopPhotoByApiResult(array);

						}else if(typeStringArray[si].equals("vip_info")){
							
							JSONObject vipObj =resultObj.getJSONObject("vip_info");
							JSONObject mgObj =resultObj.getJSONObject("gift_info");
							initMyVipByApiResult(vipObj,mgObj);
							
						}
					}
					
				}else{
					showCustomToast("系统忙,请稍后再试");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 获取id
	 */
	public class GetUserID extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The reply is parsed only when the inherited httpRequesterr check accepts it.
			if(httpRequesterr(result)){
				String json = result.toString();
				if (json != null) {
					try{

						JSONObject jsonObject = new JSONObject(json);
						if(jsonObject.getString("code").equals("000")){
							// This screen finishes and a new one opens with only the "uid" extra,
							// so its name and avatar fields start null until its own load fills
							// them.
							finish();
							Intent intent = new Intent(UserinfoActivity.this, UserinfoActivity.class);
							// Here "result" is a plain id string rather than an object.
							intent.putExtra("uid", jsonObject.getString("result"));
							startActivity(intent);
						}else{
							
							showCustomToast("系统忙,请稍后再试");
						}
					}catch(JSONException e){}

					}
			}

		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}
	/**
	 * 招呼提交
	 */
	public class PostSendhello extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(httpRequesterr(result)){
				String json = result.toString();
				if (json != null) {
					try{

						JSONObject jsonObject = new JSONObject(json);
						if(jsonObject.getString("code").equals("000")){
							
							showCustomToast("招呼已发送,请等待ta的回复吧");
							
							// The reply's first array element carries the new message's id, time
							// and content, which are saved to the local message store as a sent
							// greeting.
							JSONArray resultObj = jsonObject.getJSONArray("result");
							String mid = resultObj.getJSONObject(0).getString("msg_id");
			        		String addtime = resultObj.getJSONObject(0).getString("add_time");
			        		String msg_content = resultObj.getJSONObject(0).getString("msg_content");
			        		DbDataOperation.insertToMsg(mid,mPuid,mApplication.UserID(), 1, 1, addtime, 1, "", 0, msg_content, 1, 1, 1, 0L, "", "", 0, 0, 1);
			        		
			        		
			        		// The broadcast tells listening message screens that the message list
			        		// has changed.
			        		Intent ChatmsgIntent = new Intent(Constant.MESLISTAGE_RECEIVED_ACTION);
			        		sendBroadcast(ChatmsgIntent);
			        		
			        		
						}else if(jsonObject.getString("code").equals("002")){
							
							//已经打过招呼了
							showCustomToast("您已经打过招呼了");
						}else if(jsonObject.getString("code").equals("003")){
							
							//您今天的招呼数量已用完,请升级成VIP
							showCustomToast("您今天的招呼数量已用完,请升级成VIP");
						}else{
							
							showCustomToast("系统忙,请稍后再试");
						}
					}catch(JSONException e){}

					}
			}

		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}
	/**
	 * 关注
	 */
	public class PostMakefans extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(httpRequesterr(result)){
				String json = result.toString();
				if (json != null) {
					try{

						JSONObject jsonObject = new JSONObject(json);
						if(jsonObject.getString("code").equals("000")){
							
							// The label and the follow flag change together, and only on a
							// confirmed success.
							mFanswithvisitorText.setText("取消关注");
							showCustomToast("关注成功");
							mFanswithvisitor =1;
							
						}else{
							
							showCustomToast("系统忙,请稍后再试");
						}
					}catch(JSONException e){}

					}
			}

		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}
	/**
	 * 取消关注
	 */
	public class PostRemovebefans extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(httpRequesterr(result)){
				String json = result.toString();
				if (json != null) {
					try{

						JSONObject jsonObject = new JSONObject(json);
						if(jsonObject.getString("code").equals("000")){
							
							showCustomToast("取消关注成功");
							
							// The reverse of PostMakefans: the label goes back to "follow" and the
							// flag to 0.
							mFanswithvisitorText.setText("关注");
							mFanswithvisitor =0;
						}else{
							
							showCustomToast("系统忙,请稍后再试");
						}
					}catch(JSONException e){}

					}
			}

		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}
	/**
	 * 信息提交
	 */
	public class PostSendask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(httpRequesterr(result)){
				String json = result.toString();
				if (json != null) {
					try{

						JSONObject jsonObject = new JSONObject(json);
						// Only the reply code is checked; success just confirms to the viewer that
						// the request was sent.
						if(jsonObject.getString("code").equals("000")){
							
							showCustomToast("已发送,请等待ta的回复吧");
							
						}else{
							
							showCustomToast("系统忙,请稍后再试");
						}
					}catch(JSONException e){}

					}
			}

		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}

}
