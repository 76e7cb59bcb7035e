/*
 * Shows and edits the signed-in user's own profile tab. One get_user_info request fetches a
 * comma-separated list of sections, and GetUserinfo.onPostExecute hands each listed section to a
 * matching initMy...ByApiResult method that fills the views. onCreateView must inflate the layout
 * and run initViews and then initEvents before init sends the first request, because every fill
 * method writes to view fields bound there. Pull-to-refresh repeats the full request, and
 * onActivityResultThis re-requests only the sections tied to an edit screen's result code. Clicks
 * go through onClick to edit, list, chat, log and VIP or rose screens, passing cached JSON such as
 * usermoreObj, usercontactObj, vipObj and mgObj as extras.
 */
package com.torladex.xndy.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.activity.ChatActivity;
import com.torladex.xndy.activity.MeGrilVipMgRemarkActivity;
import com.torladex.xndy.activity.MyAvatarEditActivity;
import com.torladex.xndy.activity.MyBaseinfoEditActivity;
import com.torladex.xndy.activity.MyConditionEditActivity;
import com.torladex.xndy.activity.MyContactEditActivity;
import com.torladex.xndy.activity.MyCoverEditActivity;
import com.torladex.xndy.activity.MyMgLogActivity;
import com.torladex.xndy.activity.MyMoreFriendsActivity;
import com.torladex.xndy.activity.MyMoreVisitorActivity;
import com.torladex.xndy.activity.MyNicknameEditActivity;
import com.torladex.xndy.activity.MyPhotosActivity;
import com.torladex.xndy.activity.RechargeActivity;
import com.torladex.xndy.activity.UserinfoActivity;
import com.torladex.xndy.adapter.MyfriendsSimpleAdapter;
import com.torladex.xndy.adapter.VisitorAdapter;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseFragment;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.dialog.FlippingLoadingDialog;
import com.torladex.xndy.entity.FriendEntity;
import com.torladex.xndy.entity.VisitorEntity;
import com.torladex.xndy.fragmentinterface.EducationCallBackListener;
import com.torladex.xndy.fragmentinterface.HobbiesCallBackListener;
import com.torladex.xndy.fragmentinterface.IncomeMonthCallBackListener;
import com.torladex.xndy.fragmentinterface.JobCallBackListener;
import com.torladex.xndy.fragmentinterface.MarriageCallBackListener;
import com.torladex.xndy.fragmentinterface.NatureCallBackListener;
import com.torladex.xndy.util.StringUtils;
import com.torladex.xndy.view.HashTextView;
import com.torladex.xndy.view.PullDownElasticImp;
import com.torladex.xndy.view.PullDownScrollView;
import com.torladex.xndy.view.UserPhotosImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click handler for most rows and the refresh listener of its pull-down
 * scroll view, so onClick and onRefresh below are reached through those registrations.
 */
public class TagMe extends BaseFragment implements View.OnClickListener,
		PullDownScrollView.RefreshListener {

	private ImageView mCoverImage;
	private ImageView mCoverBlank;
	private LinearLayout mEditCoverLayout;
	private FrameLayout mOptAvatarBox;
	private ImageView mOptAvatarImg;
	private TextView mOptNicknameText;
	private LinearLayout mOptNicknameLayout;
	private LinearLayout mOptSignLayout;
	private RelativeLayout mOptBaseLayout;
	private RelativeLayout mOptContactLayout;
	private LinearLayout mOptMoreVisitorLayout;
	private LinearLayout mOptMoreFirendsLayout;

	private RelativeLayout mOptBoyMg;
	private RelativeLayout mOptBoyVipOne;
	private LinearLayout mOptMgLogBoy;
	private LinearLayout mOptMgLogGril;

	private TextView mCityText;
	private TextView mAgeText;
	private TextView mUidText;
	private TextView mSignature;
	private TextView mQQText;
	private TextView mWeixinText;
	private TextView mPhoneText;
	private ImageView mVipImg;
	private HashTextView mInfoHeightTextView;
	private HashTextView mInfoWightTextView;
	private HashTextView mInfoEducationTextView;
	private HashTextView mInfoMarriageTextView;
	private HashTextView mInfoJobTextView;
	private HashTextView mInfoIncomeTextView;
	private HashTextView mInfoHobbiesTextView;
	private HashTextView mInfoNatureTextView;

	private LinearLayout mVisitorPanel;
	private LinearLayout mFriendsPanel;
	private LinearLayout mChartedPanel;
	
	private LinearLayout mPhotoPanel;
	private LinearLayout mOptMoreChated;

	private LinearLayout mVisitor;
	private LinearLayout mFriends;
	private LinearLayout mVisitorMore;
	private LinearLayout mFriendsMore;
	private LinearLayout mChartedArea;

	/**
	 * Backing lists for the visitor, friend and chatted rows; each fill method clears its list
	 * before re-adding, so repeated refreshes replace entries rather than appending.
	 */
	private ArrayList<VisitorEntity> visitorDatas = new ArrayList<VisitorEntity>();
	private ArrayList<FriendEntity> friendsDatas = new ArrayList<FriendEntity>();
	private ArrayList<FriendEntity> chartedDatas = new ArrayList<FriendEntity>();

	private LinearLayout mAreaBoyRight;
	private LinearLayout mAreaGrilRight;
	private TextView mTvGirlUserType;
	private TextView mTvVipDiscGril;
	private TextView mTvVipPointerGril;
	private TextView mTvVipRemarkGril;
	private TextView mTvGirlMgNumber;
	private TextView mTvGirlMgDisc;
	private TextView mTvGirlMgRemark;
	/**
	 * Gift counts from the last vip_info response, set together with vipObj in onPostExecute and
	 * read by goVipMgRemark to build extras.
	 */
	private JSONObject mgObj;
	private LinearLayout mRowGirlVip;
	private LinearLayout mRowGirlMg;
	private LinearLayout mRowBoyVip;
	private LinearLayout mRowBoyMg;
	private LinearLayout mRowKefu;

	/**
	 * Raw section objects kept from the last response so the edit screens can be started with the
	 * current values as JSON strings.
	 */
	private JSONObject usermoreObj;
	private JSONObject usercontactObj;

	/**
	 * Stays "" when the application reports no user ID; onCreate then skips reading sex and screen
	 * metrics.
	 */
	private String mUid = "";

	private View mView;
    private PullDownScrollView mPullDownScrollView;
	/**
	 * Starts at 0 and becomes 1 on the first pull-to-refresh; nothing in this class sets it back,
	 * so from then on every GetUserinfo shows and dismisses the loading dialog.
	 */
	private int mRefurbisState = 0;// 刷新类型

	/**
	 * Result codes compared against resultCode in onActivityResultThis to choose which sections to
	 * fetch again.
	 */
	public static final int SAVEINFO_FROM_BASEINFO = 49;
	public static final int SAVE_FROM_NIKINAME = 50;
	public static final int SAVE_FROM_CONTACTEDIT = 51;
	public static final int SAVE_FROM_COVERINFO = 52;
	public static final int SAVE_FROM_RECHARGE = 53;
	public static final int SAVE_FROM_PHOTO = 54;
	/**
	 * Only set when mUid is non-empty; otherwise it keeps the int default 0, so every "mSex == 1"
	 * check falls to the non-1 branch.
	 */
	private int mSex;

	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * Null until a vip_info section arrives; goVipMgRemark does nothing beyond building the intent
	 * while it is null.
	 */
	private JSONObject vipObj = null;
	/**
	 * Static reference assigned in onCreateView and never cleared in this class, so it holds the
	 * last instance whose view was created.
	 */
	private static TagMe thisTagMe = null;

	/**
	 * Runs before onCreateView, so mSex and the screen size are ready when initViews picks the
	 * sex-specific rows and the photo panel sizes its tiles.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mApplication = (BaseApplication) getActivity().getApplication();
		// The dialog's initial text is replaced by GetUserinfo's own text whenever it is shown
		// through showLoadingDialog with a non-null string.
		mLoadingDialog = new FlippingLoadingDialog(getActivity(), "请求提交中");

		mUid = mApplication.UserID();
		if (!"".equals(mUid)) {
			mSex = mApplication.Sex();

			// 获取屏幕分辨率
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			// Pixel sizes kept in inherited fields; initMyTopPhotoByApiResult divides the width
			// into five tiles.
			mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
			mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
			mDensity = metric.density;
		}


	}

	/**
	 * The order matters: mView must be set before initViews looks up children, listeners must be
	 * attached in initEvents, and only then does init send the request whose results write into
	 * those views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates with a null parent, so layout parameters from the root of the layout file are
		// not applied against the container.
		View view = inflater.inflate(R.layout.fragment_maintag_me, null);
		mView = view;
		// Publishes this instance for getInstance as soon as the view exists.
		thisTagMe = this;

        mPullDownScrollView = (PullDownScrollView) mView.findViewById(R.id.refresh_root);

        mPullDownScrollView.setRefreshListener(this);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(getActivity()));

		initViews();
		initEvents();
		init();
		return view;
	}

	// 用于刷新
	@Override
	public void onRefresh(PullDownScrollView view) {
		// Waits one second on a Handler bound to the calling thread, then marks the refresh state
		// so the request shows a loading dialog and sends the full request again. finishRefresh
		// runs right after init starts the request, not when its answer arrives; the dialog covers
		// that wait.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefurbisState = 1;
				init();
                mPullDownScrollView.finishRefresh("");
			}
		}, 1000);
	}

	/**
	 * Fills nickname, ID, city, age, signature, VIP badge and avatar from the simple_info section.
	 * It may also push the device location to the server first. A JSONException from any missing
	 * key stops the rest of the method, so later views keep their old text.
	 */
	public void initMyBaseInfoByApiResult(JSONObject simpleinfoObj) {

		try {
			String yh_id = simpleinfoObj.getString("yh_id");
			String niki_name = simpleinfoObj.getString("niki_name");
			String avatar_small = simpleinfoObj.getString("avatar_small");
			String age = simpleinfoObj.getString("age");
			int sex = simpleinfoObj.getInt("sex");
			String signature = simpleinfoObj.getString("signature");
			String login_city = simpleinfoObj.getString("login_city");

			String longitude = simpleinfoObj.getString("longitude");
			String latitude = simpleinfoObj.getString("latitude");
			String login_province = simpleinfoObj.getString("login_province");
			// If the stored profile lacks any of city, longitude, latitude or province, and the
			// application already has a city, the app's current location is saved with
			// save_new_moreinfo. cols_strings names the four columns being written.
			if (StringUtils.isEmpty(login_city)
					|| StringUtils.isEmpty(longitude)
					|| StringUtils.isEmpty(latitude)
					|| StringUtils.isEmpty(login_province)) {

				if (!StringUtils.isEmpty(mApplication.mCity)) {

					CallWebApi wApi = new CallWebApi(mApplication, "user",
							"save_new_moreinfo");
					wApi.putParams("yh_id", yh_id, true);
					wApi.putParams("cols_strings",
							"longitude,latitude,login_province,login_city",
							true);
					wApi.putParams("longitude", mApplication.mLongitude + "",
							false);
					wApi.putParams("latitude", mApplication.mLatitude + "",
							false);
					wApi.putParams("login_province", mApplication.mProvince,
							false);
					wApi.putParams("login_city", mApplication.mCity, false);
					String callUrl = wApi.buildGetCallUrl();
					FinalHttp fh = new FinalHttp();
					// Fire-and-forget GET; the Postcity callback receives the reply. The profile
					// views below are filled from the old values in this same response either way.
					fh.get(callUrl, new Postcity());
				}
			}

			// Read after the location upload has already been sent, so a missing user_type key
			// still lets that upload go out.
			int user_type = simpleinfoObj.getInt("user_type");

			mOptNicknameText.setText(niki_name);
			mUidText.setText(yh_id);

			mCityText.setText(login_city);
			mAgeText.setText(age + "岁");
			mSignature.setText(signature);

			// 1为普通用户，隐藏VIP标识
			if (user_type == 1) {
				// Only hides the badge; for other user types the visibility is left as the layout
				// or an earlier call set it.
				mVipImg.setVisibility(View.GONE);
			}

			// A non-empty avatar path is relative and prefixed with WEB_ROOT_URL. An empty one
			// falls back to a built-in head chosen by sex: 1 gives head_boy, any other value
			// head_gril. R.drawable.head is shown if loading fails.
			if (avatar_small.length() > 0) {
				Picasso.with(mActivity)
						.load(mApplication.WEB_ROOT_URL + avatar_small)
						.error(R.drawable.head).into(mOptAvatarImg);
			} else {
				if (sex == 1) {
					Picasso.with(mActivity).load(R.drawable.head_boy)
							.error(R.drawable.head).into(mOptAvatarImg);
				} else {
					Picasso.with(mActivity).load(R.drawable.head_gril)
							.error(R.drawable.head).into(mOptAvatarImg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 初始化VIP信息
	public void initMyVipByApiResult(JSONObject vipObj, JSONObject mgObj) {
		// Fills the boy or girl VIP and rose area from vip_info and gift_info. The parameters
		// shadow the fields of the same names, so only the passed objects are read here.
		try {
			String user_type = vipObj.getString("user_type");

			// Stores user_type for mUid through DbDataOperation before any view work, so it runs
			// even if a later key is missing and the method aborts.
			DbDataOperation.updateUserVip(mUid, user_type);

			String vip_end_time = vipObj.getString("vip_end_time");
			String girl_vip_points = vipObj.getString("girl_vip_points");
			String girl_vip_disc = vipObj.getString("girl_vip_disc");
			String girl_vip_remark = vipObj.getString("girl_vip_remark");
			String girl_mg_disc = vipObj.getString("girl_mg_disc");
			String girl_mg_remark = vipObj.getString("girl_mg_remark");
			String boy_novip_disc = vipObj.getString("boy_novip_disc");
			String boy_mg_disc = vipObj.getString("boy_mg_disc");
			String boy_mg_count = mgObj.getString("boy_mg_count");
			String girl_mg_count = mgObj.getString("girl_mg_count");

			// mSex picks which of the two right-hand areas is shown; the other is hidden, so only
			// one set of texts is visible.
			if (mSex == 1) {
				// 男
				mAreaBoyRight.setVisibility(View.VISIBLE);
				mAreaGrilRight.setVisibility(View.GONE);

				// The boy views are looked up on each call rather than kept in fields; they must
				// exist in the inflated layout.
				TextView mTvBoyUserType = (TextView) mView
						.findViewById(R.id.tv_boy_isvip_text);
				TextView mTvBoyVipDisc = (TextView) mView
						.findViewById(R.id.tv_disc_vip_boy);

				TextView mTvBoyMgNumber = (TextView) mView
						.findViewById(R.id.tv_boy_mg_number);
				TextView mTvBoyMgDisc = (TextView) mView.findViewById(R.id.tv_mg_tip_boy);

				// "1" means not opened: gray text plus the non-VIP description. Any other value
				// shows the expiry date formatted as yyyy-MM-dd in red. In that case mTvBoyVipDisc
				// is not touched and keeps whatever text it already had.
				if (user_type.equals("1")) {
					mTvBoyUserType.setText(" - 未开通");
					mTvBoyUserType.setTextColor(mActivity.getResources()
							.getColor(R.color.gray));
					mTvBoyVipDisc.setText(boy_novip_disc);
				} else {
					mTvBoyUserType.setText(" - 已开通, 于"
							+ CallWebApi.phpTimeStringToDateString(vip_end_time,
									"yyyy-MM-dd") + "到期");
					mTvBoyUserType.setTextColor(mActivity.getResources()
							.getColor(R.color.common_red));
				}

				// The count is compared as a string, so only the exact text "0" gives the gray "no
				// roses" line. For example, "12" becomes " - 您拥有12朵" in red.
				if (boy_mg_count.equals("0")) {
					mTvBoyMgNumber.setText(" - 您还没有玫瑰");
					mTvBoyMgNumber.setTextColor(mActivity.getResources().getColor(
							R.color.gray));
				} else {
					mTvBoyMgNumber.setText(" - 您拥有" + boy_mg_count + "朵");
					mTvBoyMgNumber.setTextColor(mActivity.getResources().getColor(
							R.color.common_red));
				}

				mTvBoyMgDisc.setText(boy_mg_disc);

			} else {
				// 女
				mAreaBoyRight.setVisibility(View.GONE);
				mAreaGrilRight.setVisibility(View.VISIBLE);

				// The girl variant shows no expiry date, only opened or not opened.
				if (user_type.equals("1")) {
					mTvGirlUserType.setText(" - 未开通");
					mTvGirlUserType.setTextColor(mActivity.getResources()
							.getColor(R.color.gray));
				} else {
					mTvGirlUserType.setText(" - 已开通");
					mTvGirlUserType.setTextColor(mActivity.getResources()
							.getColor(R.color.common_red));
				}

				mTvVipDiscGril.setText(girl_vip_disc);

				// Points are shown as received, for example "35" gives "您当前为: 35分".
				mTvVipPointerGril.setText("您当前为: " + girl_vip_points + "分");
				mTvVipRemarkGril.setText(girl_vip_remark);

				if (girl_mg_count.equals("0")) {
					mTvGirlMgNumber.setText(" - 您还没有玫瑰");
					mTvGirlMgNumber.setTextColor(mActivity.getResources().getColor(
							R.color.gray));
				} else {
					mTvGirlMgNumber.setText(" - 您已拥有" + girl_mg_count + "朵");
					mTvGirlMgNumber.setTextColor(mActivity.getResources().getColor(
							R.color.common_red));
				}

				mTvGirlMgDisc.setText(girl_mg_disc);
				mTvGirlMgRemark.setText(girl_mg_remark);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化封面
	public void initMyCoverByApiResult(JSONObject coverinfoObj) {

		// Shows either a built-in cover or a remote image, depending on cover_type.
		try {
			String cover_type = coverinfoObj.getString("cover_type");
			String cover_address = coverinfoObj.getString("cover_address");

			// cover_type "1" selects a bundled background by the index in cover_address. "0" to
			// "7" map to cover_0 to cover_7, and anything else falls back to cover_0.
			if (cover_type.equals("1")) {
				// Clears the previous background before the new one is set.
				mCoverImage.setBackgroundResource(0);

				if (cover_address.equals("0")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_0);
				} else if (cover_address.equals("1")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_1);
				} else if (cover_address.equals("2")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_2);
				} else if (cover_address.equals("3")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_3);
				} else if (cover_address.equals("4")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_4);
				} else if (cover_address.equals("5")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_5);
				} else if (cover_address.equals("6")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_6);
				} else if (cover_address.equals("7")) {
					mCoverImage.setBackgroundResource(R.drawable.cover_7);
				} else {
					mCoverImage.setBackgroundResource(R.drawable.cover_0);
				}
			} else {
				// Any other cover_type treats cover_address as a path under WEB_ROOT_URL and loads
				// it as the image content, with R.drawable.head if loading fails.
				Picasso.with(mActivity)
						.load(mApplication.WEB_ROOT_URL + cover_address)
						.error(R.drawable.head).into(mCoverImage);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化更多信息
	public void initMyMoreInfoByApiResult(JSONObject moreinfoObj) {
		// Cached before parsing, so MyBaseinfoEditActivity still receives the raw object even if a
		// key below is missing.
		usermoreObj = moreinfoObj;
		try {
			String height = moreinfoObj.getString("height");
			String weight = moreinfoObj.getString("weight");
			String income = moreinfoObj.getString("income");
			String job = moreinfoObj.getString("job");
			String intersts = moreinfoObj.getString("intersts");
			String marriage = moreinfoObj.getString("marriage");
			String education = moreinfoObj.getString("education");
			String character = moreinfoObj.getString("character");

			// Empty values show "未填写". Height and weight keep the raw value as key and append a
			// unit, for example "170" becomes key "170" with text "170cm".
			if (height.equals("")) {
				mInfoHeightTextView.setText("未填写");
			} else {
				mInfoHeightTextView.setHashKeyAndText(height, height + "cm");
			}

			if (weight.equals("")) {
				mInfoWightTextView.setText("未填写");
			} else {
				mInfoWightTextView.setHashKeyAndText(weight, weight + "kg");
			}

			if (education.equals("")) {
				mInfoEducationTextView.setText("未填写");
			} else {
				// Coded fields keep the server code as key and show the label that the listener
				// class's map holds for that code.
				mInfoEducationTextView.setHashKeyAndText(education,
						EducationCallBackListener.map.get(education));
			}
			if (marriage.equals("")) {
				mInfoMarriageTextView.setText("未填写");
			} else {
				mInfoMarriageTextView.setHashKeyAndText(marriage,
						MarriageCallBackListener.map.get(marriage));
			}
			if (job.equals("")) {
				mInfoJobTextView.setText("未填写");
			} else {
				mInfoJobTextView.setHashKeyAndText(job,
						JobCallBackListener.map.get(job));
			}
			if (income.equals("")) {
				mInfoIncomeTextView.setText("未填写");
			} else {
				mInfoIncomeTextView.setHashKeyAndText(income,
						IncomeMonthCallBackListener.map.get(income));
			}
			
			if (intersts.equals("")) {
				mInfoHobbiesTextView.setText("未填写");
			} else {
				// Multi-valued fields arrive joined by "_#_". For example, "3_#_7" splits into
				// keys "3" and "7", and each key is resolved against the hobbies map.
				String oKey[] = intersts.split("_#_");
				mInfoHobbiesTextView.setHashKeyAndTextMultiple(oKey,
						HobbiesCallBackListener.map);
			}
			if (character.equals("")) {
				mInfoNatureTextView.setText("未填写");
			} else {
				String nKey[] = character.split("_#_");
				mInfoNatureTextView.setHashKeyAndTextMultiple(nKey,
						NatureCallBackListener.map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化联系方式
	public void initMyContactInfoByApiResult(JSONObject contactObj) {

		// Cached first so MyContactEditActivity gets the raw object; each of the three accounts
		// shows "未填写" when empty.
		usercontactObj = contactObj;
		try {
			String weixin_account = usercontactObj
					.getString("weixin_account");
			String qq_account = usercontactObj.getString("qq_account");
			String user_phone = usercontactObj.getString("user_phone");

			if (weixin_account.equals("")) {
				mWeixinText.setText("未填写");
			} else {
				mWeixinText.setText(weixin_account);
			}
			if (qq_account.equals("")) {
				mQQText.setText("未填写");
			} else {
				mQQText.setText(qq_account);
			}
			if (user_phone.equals("")) {
				mPhoneText.setText("未填写");
			} else {
				mPhoneText.setText(user_phone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化最新访客数据
	public void initMyTopVistorByApiResult(JSONArray array) {

		try {
			// The list and the panel are both emptied first so a refresh replaces the rows instead
			// of adding a second copy.
			visitorDatas.clear();
			mVisitorPanel.removeAllViews();

			// The visitor section is shown when the array has entries and hidden when it is empty.
			if (array.length() > 0) {
				mVisitor.setVisibility(View.VISIBLE);

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String niki_name = object.getString("niki_name");
					String yh_id = object.getString("yh_id");
					String avatar_small = object.getString("avatar_small");
					String add_time = object.getString("add_time");
					// The avatar is stored as a full URL, so the click listener can pass it on
					// unchanged.
					visitorDatas.add(
									new VisitorEntity(yh_id, 
											          niki_name, 
											          mApplication.WEB_ROOT_URL+ avatar_small, 
											          "", 
											          "",										          
											          add_time));
				}

				// The adapter is used only to inflate each row; rows are added straight into the
				// LinearLayout panel, not bound to a list view.
				VisitorAdapter mVisitorAdapter = new VisitorAdapter(
						VisitorAdapter.ShowType.TYPE_TABLE, mApplication,
						getActivity(), visitorDatas);
				

				for (int i = 0; i < visitorDatas.size(); i++) {
					// A null convertView means each call builds a fresh row, which is needed since
					// every row is added to the panel.
					View visitorView = mVisitorAdapter.getView(i, null,
							mVisitorPanel);

					visitorView.setOnClickListener(new visitorClickListener(
							visitorDatas.get(i)));

					mVisitorPanel.addView(visitorView);
				}
				

				// The "more" link appears only when there are more than four visitors: five
				// entries show it, four or fewer hide it.
				if (array.length() > 4) {
					mVisitorMore.setVisibility(View.VISIBLE);
				} else {
					mVisitorMore.setVisibility(View.GONE);
				}
				
			} else {
				mVisitor.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化最新好友数据
	public void initMyFriendsByApiResult(JSONArray array) {

		try {
			// Same rebuild pattern as the visitors: clear data and rows, then inflate one row per
			// friend.
			friendsDatas.clear();
			mFriendsPanel.removeAllViews();

			if (array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String niki_name = object.getString("niki_name");
					String yh_id = object.getString("yh_id");
					String avatar_small = object.getString("avatar_small");
					String add_time = object.getString("add_time");
					// Only ID, avatar URL, nickname and add_time come from the response; the
					// remaining constructor arguments are fixed values.
					friendsDatas.add(new FriendEntity(
												yh_id,
												mApplication.WEB_ROOT_URL	+ avatar_small, 
												niki_name, "", add_time, 
												1, 
												1, 
												1, 
												1, 
												"", 
												"",
												1,
												"",
												""));
				}

				MyfriendsSimpleAdapter mFriendsAdapter = new MyfriendsSimpleAdapter(
						mApplication, getActivity(), friendsDatas);

				for (int i = 0; i < friendsDatas.size(); i++) {
					View visitorView = mFriendsAdapter.getView(i, null,
							mFriendsPanel);

					visitorView.setOnClickListener(new friendsClickListener(
							friendsDatas.get(i)));

					mFriendsPanel.addView(visitorView);
				}
				// Unlike the visitor list, the friends "more" link is shown whenever there is at
				// least one friend, whatever the count.
				mFriendsMore.setVisibility(View.VISIBLE);
				mFriendsAdapter.notifyDataSetChanged();
			} else {
				mFriends.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the photo strip: one square tile per returned photo, then an add tile at the end.
	 */
	private void initMyTopPhotoByApiResult(JSONArray array) {
		mPhotoPanel = (LinearLayout) mView.findViewById(R.id.ll_photo_panel);
		mPhotoPanel.removeAllViews();
		
		// Five tiles per screen width; a 1080-pixel-wide screen gives 216-pixel squares.
		int oneWidth = (int) Math.floor(mScreenWidth / 5);

		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				oneWidth, oneWidth);
		// One params object with 1px side margins and 2px top and bottom margins is shared by
		// every photo tile and the add tile.
		photoParams.setMargins(1, 2, 1, 2);

		try {
			// A JSONException stops adding photos but is caught inside, so the add tile below is
			// still appended.
			for (int i = 0; i < array.length(); i++) {
				String small_img_src = array.getJSONObject(i).getString(
						"small_img_src");
				UserPhotosImageView photo_1 = new UserPhotosImageView(
						getActivity());
				Picasso.with(mActivity)
						.load(mApplication.WEB_ROOT_URL + small_img_src)
						.error(R.drawable.head).into(photo_1);

				photo_1.setScaleType(ImageView.ScaleType.CENTER_CROP);

				photo_1.setLayoutParams(photoParams);
				// Each tile stores its position in the array; the click reads it back and opens
				// MyPhotosActivity at that photo through "openIndex".
				photo_1.setIndexInListData(i);
		        photo_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserPhotosImageView uImage = (UserPhotosImageView) v;
						int uIndex = uImage.getIndexInListData();
						Intent intent = new Intent(getActivity(),
								MyPhotosActivity.class);
						intent.putExtra("openIndex", uIndex);
						startActivity(intent);
					}
				});
		        mPhotoPanel.addView(photo_1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Added after the try block, so the add tile is always present, even when the array is
		// empty.
		ImageView photoAdd = new ImageView(getActivity());
		photoAdd.setImageResource(R.drawable.add_pic);
		photoAdd.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoAdd.setLayoutParams(photoParams);
		photoAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MyPhotosActivity.class);
				intent.putExtra("openCamera", 1);
				// Started through the host activity with request code 100, so the result goes to
				// the activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 100);
			}
		});
		mPhotoPanel.addView(photoAdd);
	}

	/**
	 * Dispatches on the clicked view's ID. Edit screens are started through the host activity with
	 * request code 100, and list, chat and log screens through plain startActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Several boy rows all lead to the same recharge screen with an empty info_type; a
		// JSONException from building extras is only logged.
		case R.id.rl_boy_mg:
			try {
				goVipMgRemark("boy", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		case R.id.rl_boy_vip_1:
			try {
				goVipMgRemark("boy", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		case R.id.ll_more_visitor:
			Intent vIntent = new Intent(getActivity(),
					MyMoreVisitorActivity.class);
			startActivity(vIntent);
			break;
		case R.id.rl_opt_contact:
			Intent ctIntent = new Intent(getActivity(),
					MyContactEditActivity.class);
			// The cached contact object is passed only when a contact section has already arrived;
			// otherwise the screen starts without the extra.
			if (usercontactObj != null) {
				ctIntent.putExtra("usercontactObj", usercontactObj.toString());
			}
			getActivity().startActivityForResult(ctIntent, 100);
			break;
		case R.id.rl_opt_condition:
			Intent coIntent = new Intent(getActivity(),
					MyConditionEditActivity.class);
			startActivity(coIntent);
			break;
		case R.id.ll_more_friends:
			Intent fIntent = new Intent(getActivity(),
					MyMoreFriendsActivity.class);
			fIntent.putExtra("more_type", "friend");
			startActivity(fIntent);
			break;
		// The same list screen serves friends and chatted users; the more_type extra selects
		// which.
		case R.id.ll_mare_charted_btn:
			Intent cetIntent = new Intent(getActivity(),
					MyMoreFriendsActivity.class);
			cetIntent.putExtra("more_type", "charted");
			startActivity(cetIntent);
			break;
		case R.id.rl_baseinfo_click:
			Intent bIntent = new Intent(getActivity(),
					MyBaseinfoEditActivity.class);
			if (usermoreObj != null) {
				bIntent.putExtra("usermoreObj", usermoreObj.toString());
			}
			getActivity().startActivityForResult(bIntent, 100);
			break;
		case R.id.user_item_layout_avatar:
			Intent aIntent = new Intent(getActivity(),
					MyAvatarEditActivity.class);
			getActivity().startActivityForResult(aIntent, 100);
			break;
		case R.id.ll_sing_click:
			Intent sIntent = new Intent(getActivity(),
					MyNicknameEditActivity.class);
			// The current nickname and signature are read back from the views, so the edit screen
			// opens with what is displayed.
			sIntent.putExtra("NiKiName", mOptNicknameText.getText().toString());
			sIntent.putExtra("Sign", mSignature.getText().toString());
			getActivity().startActivityForResult(sIntent, 100);
			break;
		case R.id.ll_nickname_click:
			Intent nIntent = new Intent(getActivity(),
					MyNicknameEditActivity.class);
			nIntent.putExtra("NiKiName", mOptNicknameText.getText().toString());
			nIntent.putExtra("Sign", mSignature.getText().toString());
			getActivity().startActivityForResult(nIntent, 100);
			break;
		case R.id.ll_edit_cover:
			Intent cIntent = new Intent(getActivity(),
					MyCoverEditActivity.class);
			getActivity().startActivityForResult(cIntent, 100);
			break;
		case R.id.ll_right_title_vip:
			try {
				goVipMgRemark("boy", "");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_right_title_vip_gril:
			try {
				goVipMgRemark("gril", "vip");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.ll_mg_boy:
			try {
				goVipMgRemark("boy", "");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_mg_gril:
			try {
				goVipMgRemark("gril", "mg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Opens a chat with a fixed user ID.
		case R.id.ll_kefu:
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("toChatUserUid", "100000");
			startActivity(intent);
			break;
		// Boys open the rose log as "formme" and girls as "tome", matching which row initViews
		// made visible.
		case R.id.ll_mglog_boy:
			goMgLogActivity("formme");
			break;
		case R.id.ll_mglog_gril:
			goMgLogActivity("tome");
			break;
		default:
			break;
		}
	}

	// 进入VIP或玫瑰推广页面
	private void goVipMgRemark(String sextype, String infoType)
			throws JSONException {
		// Builds and starts the VIP or rose screen: "gril" opens MeGrilVipMgRemarkActivity, any
		// other value RechargeActivity. infoType is passed as info_type.
		Intent vIntent = null;
		if (sextype.equals("gril")) {
			vIntent = new Intent(getActivity(), MeGrilVipMgRemarkActivity.class);
		} else {
			vIntent = new Intent(getActivity(), RechargeActivity.class);
		}

		vIntent.putExtra("info_type", infoType);

		// Before any vip_info response has arrived, vipObj is null and nothing is started, so the
		// click has no effect.
		if (vipObj != null) {

			String user_type = vipObj.getString("user_type");
			String vip_end_time = vipObj.getString("vip_end_time");
			String girl_vip_points = vipObj.getString("girl_vip_points");
			String girl_vip_disc = vipObj.getString("girl_vip_disc");
			String girl_vip_remark = vipObj.getString("girl_vip_remark");
			String girl_mg_disc = vipObj.getString("girl_mg_disc");
			String girl_mg_remark = vipObj.getString("girl_mg_remark");
			String boy_vip_disc = vipObj.getString("boy_vip_disc");
			String boy_novip_disc = vipObj.getString("boy_novip_disc");
			String boy_mg_disc = vipObj.getString("boy_mg_disc");
			// Rose counts come from mgObj, which onPostExecute sets together with vipObj.
			String boy_buy_mg_count = mgObj.getString("boy_buy_mg_count");
			String boy_mg_count = mgObj.getString("boy_mg_count");
			String girl_get_mg_count = mgObj.getString("girl_get_mg_count");
			String girl_mg_count = mgObj.getString("girl_mg_count");

			vIntent.putExtra("user_type", user_type);
			vIntent.putExtra("vip_end_time", vip_end_time);

			vIntent.putExtra("girl_vip_points", girl_vip_points);
			vIntent.putExtra("girl_vip_disc", girl_vip_disc);
			vIntent.putExtra("girl_vip_remark", girl_vip_remark);
			vIntent.putExtra("girl_mg_disc", girl_mg_disc);
			vIntent.putExtra("girl_mg_remark", girl_mg_remark);

			vIntent.putExtra("boy_vip_disc", boy_vip_disc);
			vIntent.putExtra("boy_novip_disc", boy_novip_disc);
			vIntent.putExtra("boy_mg_disc", boy_mg_disc);
			vIntent.putExtra("boy_buy_mg_count", boy_buy_mg_count);
			vIntent.putExtra("boy_mg_count", boy_mg_count);

			vIntent.putExtra("girl_get_mg_count", girl_get_mg_count);
			vIntent.putExtra("girl_mg_count", girl_mg_count);

			// The girl screen is started plainly; the recharge screen goes through the host
			// activity with request code 100, so its result can come back.
			if (sextype.equals("gril")) {
				startActivity(vIntent);
			} else {
				getActivity().startActivityForResult(vIntent, 100);

			}
		}
	}

	/**
	 * Opens the rose log for the current user; type selects the direction, "formme" or "tome".
	 */
	private void goMgLogActivity(String type) {
		Intent logIntent = new Intent(getActivity(), MyMgLogActivity.class);
		logIntent.putExtra("type", type);
		logIntent.putExtra("uid", mUid);
		startActivity(logIntent);
	}

	/**
	 * Binds every view field from mView, which onCreateView assigns before calling this, and sets
	 * the sex-specific log row.
	 */
	@Override
	protected void initViews() {

		mCoverImage = (ImageView) mView.findViewById(R.id.iv_cover_bg_img);
		mCoverBlank = (ImageView) mView.findViewById(R.id.iv_cover_bg_blank);
		// Drawable alpha runs from 0 to 255, so 150 leaves the background about 59% opaque behind
		// the cover controls.
		mCoverBlank.getBackground().setAlpha(150);
		mEditCoverLayout = (LinearLayout) mView.findViewById(R.id.ll_edit_cover);
		mEditCoverLayout.getBackground().setAlpha(150);

		mOptAvatarBox = (FrameLayout) mView
				.findViewById(R.id.user_item_layout_avatar);
		mOptAvatarImg = (ImageView) mView
				.findViewById(R.id.user_item_iv_avatar);
		mOptNicknameText = (TextView) mView.findViewById(R.id.tv_nickname);

		mOptNicknameLayout = (LinearLayout) mView
				.findViewById(R.id.ll_nickname_click);
		mOptSignLayout = (LinearLayout) mView
				.findViewById(R.id.ll_sing_click);
		mOptBaseLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_baseinfo_click);

		mVipImg = (ImageView) mView.findViewById(R.id.iv_user_vip);
		mCityText = (TextView) mView.findViewById(R.id.tv_user_city);
		mAgeText = (TextView) mView.findViewById(R.id.tv_user_age);
		mUidText = (TextView) mView.findViewById(R.id.tv_user_uid);

		mSignature = (TextView) mView.findViewById(R.id.tv_user_signature);
		mQQText = (TextView) mView.findViewById(R.id.tv_contact_qq);
		mWeixinText = (TextView) mView.findViewById(R.id.tv_contact_weixin);
		mPhoneText = (TextView) mView.findViewById(R.id.tv_contact_phone);

		mInfoHeightTextView = (HashTextView) mView
				.findViewById(R.id.htv_me_info_height);
		mInfoWightTextView = (HashTextView) mView
				.findViewById(R.id.htv_me_info_wight);
		mInfoEducationTextView = (HashTextView) mView
				.findViewById(R.id.htv_me_info_education);
		mInfoMarriageTextView = (HashTextView) mView
				.findViewById(R.id.htv_me_info_marriage);
		mInfoJobTextView = (HashTextView) mView.findViewById(R.id.htv_me_info_job);
		mInfoIncomeTextView = (HashTextView) mView.findViewById(R.id.htv_me_info_income);
		mInfoHobbiesTextView = (HashTextView) mView
				.findViewById(R.id.htv_me_info_hobbies);
		mInfoNatureTextView = (HashTextView) mView
				.findViewById(R.id.htv_me_info_nature);

		mOptContactLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_opt_contact);
		mVisitorPanel = (LinearLayout) mView.findViewById(R.id.ll_topvisitor);
		mOptMoreVisitorLayout = (LinearLayout) mView
				.findViewById(R.id.ll_more_visitor);
		mFriendsPanel = (LinearLayout) mView.findViewById(R.id.ll_topfriends);
		mChartedArea = (LinearLayout) mView.findViewById(R.id.ll_charteds);
		mChartedPanel = (LinearLayout) mView.findViewById(R.id.ll_topchartes);
		mOptMoreChated = (LinearLayout) mView.findViewById(R.id.ll_mare_charted_btn);
		
		mOptMoreFirendsLayout = (LinearLayout) mView
				.findViewById(R.id.ll_more_friends);
		mOptBoyVipOne = (RelativeLayout) mView
				.findViewById(R.id.rl_boy_vip_1);

		mOptBoyMg = (RelativeLayout) mView.findViewById(R.id.rl_boy_mg);

		mVisitor = (LinearLayout) mView.findViewById(R.id.ll_visitor);
		// Same ID as mOptMoreVisitorLayout, so the visibility toggled in
		// initMyTopVistorByApiResult acts on the view that carries the click.
		mVisitorMore = (LinearLayout) mView.findViewById(R.id.ll_more_visitor);

		// Same ID as mOptMoreFirendsLayout, so the shown link is the one wired to open the friends
		// list.
		mFriendsMore = (LinearLayout) mView.findViewById(R.id.ll_more_friends);
		mFriends = (LinearLayout) mView.findViewById(R.id.ll_friends);

		mOptMgLogBoy = (LinearLayout) mView.findViewById(R.id.ll_mglog_boy);
		mOptMgLogGril = (LinearLayout) mView.findViewById(R.id.ll_mglog_gril);

		// -----------------------------------------------------------------------
		mAreaBoyRight = (LinearLayout) mView.findViewById(R.id.ll_right_list_boy);
		mAreaGrilRight = (LinearLayout) mView.findViewById(R.id.ll_right_list_girl);

		mTvGirlUserType = (TextView) mView.findViewById(R.id.tv_gril_isvip_text);

		mTvVipDiscGril = (TextView) mView.findViewById(R.id.tv_vip_disc_gril);

		mTvVipPointerGril = (TextView) mView
				.findViewById(R.id.tv_vip_pointer_gril);
		mTvVipRemarkGril = (TextView) mView.findViewById(R.id.tv_vip_remark_gril);

		mTvGirlMgNumber = (TextView) mView.findViewById(R.id.tv_mg_count_gril);

		mTvGirlMgDisc = (TextView) mView.findViewById(R.id.tv_mg_tip_girl);
		mTvGirlMgRemark = (TextView) mView.findViewById(R.id.tv_mg_remark_girl);

		mRowGirlVip = (LinearLayout) mView.findViewById(R.id.ll_right_title_vip_gril);
		mRowGirlMg = (LinearLayout) mView.findViewById(R.id.ll_mg_gril);
		mRowBoyVip = (LinearLayout) mView.findViewById(R.id.ll_right_title_vip);
		mRowBoyMg = (LinearLayout) mView.findViewById(R.id.ll_mg_boy);
		mRowKefu = (LinearLayout) mView.findViewById(R.id.ll_kefu);
		// -----------------------------------------------------------------------

		if (mSex == 1) {
			// Relies on mSex from onCreate; a user without a stored ID gets the girl row, since
			// mSex stays 0.
			mOptMgLogBoy.setVisibility(View.VISIBLE);
			mOptMgLogGril.setVisibility(View.GONE);
		} else {
			mOptMgLogBoy.setVisibility(View.GONE);
			mOptMgLogGril.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers this fragment as click handler on each row that onClick handles; initViews must
	 * have run first or these fields are null.
	 */
	@Override
	protected void initEvents() {

		mEditCoverLayout.setOnClickListener(this);
		mOptAvatarBox.setOnClickListener(this);

		mOptNicknameLayout.setOnClickListener(this);
		mOptSignLayout.setOnClickListener(this);
		mOptBaseLayout.setOnClickListener(this);

		mOptContactLayout.setOnClickListener(this);
		// The condition row is looked up inline because no field keeps it.
		mView.findViewById(R.id.rl_opt_condition).setOnClickListener(this);
		mOptMoreVisitorLayout.setOnClickListener(this);
		mOptMoreFirendsLayout.setOnClickListener(this);

		mOptBoyMg.setOnClickListener(this);
		mOptBoyVipOne.setOnClickListener(this);

		mOptMgLogBoy.setOnClickListener(this);
		mOptMgLogGril.setOnClickListener(this);

		mRowGirlVip.setOnClickListener(this);
		mRowGirlMg.setOnClickListener(this);

		mRowBoyVip.setOnClickListener(this);
		mRowBoyMg.setOnClickListener(this);

		mRowKefu.setOnClickListener(this);
		mOptMoreChated.setOnClickListener(this);
	}

	/**
	 * The live profile tab, for BackService's relays; null until its view is created.
	 */
	public static TagMe getInstance() {
		return thisTagMe;
	}

	/**
	 * Sends the full request with all ten sections; the same comma list is given to GetUserinfo so
	 * it knows which sections to parse.
	 */
	@Override
	protected void init() {
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
		// gift_info has no branch in onPostExecute; it is read together with vip_info, and the
		// vip_info branch needs it in the result.
		String infoTypeParams = "simple_info,top_photo,user_moreinfo,user_contact,top_vistor,top_friend,cover_info,gift_info,vip_info,top_chated";
		wApi.putParams("yh_id", mUid, true);
		wApi.putParams("info_type", infoTypeParams, true);
		String callUrl = wApi.buildGetCallUrl();
		GetUserinfo CPSC = new GetUserinfo(infoTypeParams);
		CPSC.execute(callUrl);
	}

	// 显示loading对话框，比如当一个请求需要较长时间的时候
	@Override
	protected void showLoadingDialog(String text) {
		// A null text keeps the dialog's current message.
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	// 销毁加载对话框
	@Override
	protected void dismissLoadingDialog() {
		// Checked first so a dismiss with no visible dialog does nothing.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Fetches only vip_info, which refreshes the VIP and rose area and the cached vipObj and mgObj
	 * used by goVipMgRemark.
	 */
	public void initVIP() {
		// VIP充值 获取用户信息
		CallWebApi rgApi = new CallWebApi(mApplication, "user", "get_user_info");
		String mRechargeParams = "vip_info";
		rgApi.putParams("yh_id", mUid, true);
		rgApi.putParams("info_type", mRechargeParams, true);
		String rgCallUrl = rgApi.buildGetCallUrl();
		GetUserinfo rgCON = new GetUserinfo(mRechargeParams);
		rgCON.execute(rgCallUrl);
	}

	/**
	 * Chooses by resultCode only; requestCode and data are not read. Each case asks only for the
	 * changed sections, and most also add vip_info and gift_info so counts update. Unknown codes
	 * fetch nothing.
	 */
	public void onActivityResultThis(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case SAVEINFO_FROM_BASEINFO:
			// 基本信息
			CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
			// For example SAVEINFO_FROM_BASEINFO, which is 49, splits in onPostExecute into
			// user_moreinfo, vip_info and gift_info. The first two update views; gift_info matches
			// no branch.
			String infoTypeParams = "user_moreinfo,vip_info,gift_info";
			wApi.putParams("yh_id", mUid, true);
			wApi.putParams("info_type", infoTypeParams, true);
			String callUrl = wApi.buildGetCallUrl();
			GetUserinfo CPSC = new GetUserinfo(infoTypeParams);
			CPSC.execute(callUrl);
			break;
		case SAVE_FROM_RECHARGE:
			// VIP充值
			CallWebApi rgApi = new CallWebApi(mApplication, "user", "get_user_info");
			String mRechargeParams = "gift_info,vip_info";
			rgApi.putParams("yh_id", mUid, true);
			rgApi.putParams("info_type", mRechargeParams, true);
			String rgCallUrl = rgApi.buildGetCallUrl();
			GetUserinfo rgCON = new GetUserinfo(mRechargeParams);
			rgCON.execute(rgCallUrl);
			break;
		case SAVE_FROM_CONTACTEDIT:
			// 联系方式
			CallWebApi cApi = new CallWebApi(mApplication, "user", "get_user_info");
			String mContactypeParams = "user_contact,vip_info,gift_info";
			cApi.putParams("yh_id", mUid, true);
			cApi.putParams("info_type", mContactypeParams, true);
			String cCallUrl = cApi.buildGetCallUrl();
			GetUserinfo nCON = new GetUserinfo(mContactypeParams);
			nCON.execute(cCallUrl);
			break;
		case SAVE_FROM_COVERINFO:
			// 更换封面
			CallWebApi aApi = new CallWebApi(mApplication, "user", "get_user_info");
			// The cover case is the only one that does not refresh the VIP and rose area.
			String mCovertypeParams = "cover_info";
			aApi.putParams("yh_id", mUid, true);
			aApi.putParams("info_type", mCovertypeParams, true);
			String aCallUrl = aApi.buildGetCallUrl();
			GetUserinfo aCON = new GetUserinfo(mCovertypeParams);
			aCON.execute(aCallUrl);
			break;
		case SAVE_FROM_NIKINAME:
			// 昵称和签名
			CallWebApi nApi = new CallWebApi(mApplication, "user", "get_user_info");
			String mInfoTypeParams = "simple_info,vip_info,gift_info";
			nApi.putParams("yh_id", mUid, true);
			nApi.putParams("info_type", mInfoTypeParams, true);
			String nCallUrl = nApi.buildGetCallUrl();
			GetUserinfo nCPSC = new GetUserinfo(mInfoTypeParams);
			nCPSC.execute(nCallUrl);
			break;
		case SAVE_FROM_PHOTO:
			// 相册信息
			CallWebApi pApi = new CallWebApi(mApplication, "user", "get_user_info");
			String mPhotoParams = "top_photo,gift_info,vip_info";
			pApi.putParams("yh_id", mUid, true);
			pApi.putParams("info_type", mPhotoParams, true);
			String pCallUrl = pApi.buildGetCallUrl();
			GetUserinfo pCON = new GetUserinfo(mPhotoParams);
			pCON.execute(pCallUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one get_user_info call off the UI thread and routes each requested section of the
	 * reply to its fill method on the UI thread.
	 */
	public class GetUserinfo extends AsyncTask<Object, Object, Object> {
		/**
		 * The comma list that was requested, used in onPostExecute to decide which sections to
		 * read from the result.
		 */
		protected String mApiString;

		public GetUserinfo(String api_type_str_params) {
			mApiString = api_type_str_params;
			// The constructor runs on the caller's thread, so the dialog appears before execute is
			// called.
			if (mRefurbisState == 1) {
				showLoadingDialog("正在加载,请稍后...");
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The built URL arrives as the first execute argument; the raw reply from the
			// inherited httpRequest is returned unchanged.
			return httpRequest(params[0].toString());
		}

		@Override
		public void onCancelled() {
			// Shows a timeout toast whenever the task is cancelled; no code in this class cancels
			// it.
			showCustomToast("请求超时");
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Dismissed under the same condition that showed it in the constructor.
			if (mRefurbisState == 1) {
				dismissLoadingDialog();
			}
			// The reply is parsed only when the inherited httpRequesterr accepts it; otherwise
			// nothing is updated here.
			if (httpRequesterr(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					String code = jsonObject.getString("code");
					// Only code "000" counts as success; any other code shows a busy toast and
					// updates nothing.
					if (code.equals("000")) {
						
						// Sections are handled in the order they were requested. A JSONException
						// in one section leaves the loop, so later sections in the list are
						// skipped.
						String[] typeStringArray = mApiString.split(",");
						
						JSONObject resultObj = jsonObject.getJSONObject("result");

						for (int si = 0; si < typeStringArray.length; si++) {
							if (typeStringArray[si].equals("simple_info")) {

								JSONObject simpleinfoObj = resultObj
										.getJSONObject("simple_info");
								initMyBaseInfoByApiResult(simpleinfoObj);

							} else if (typeStringArray[si].equals("cover_info")) {

								JSONObject coverObj = resultObj
										.getJSONObject("cover_info");
								initMyCoverByApiResult(coverObj);

							} else if (typeStringArray[si].equals("user_moreinfo")) {

								JSONObject moreinfoObj = resultObj
										.getJSONObject("user_moreinfo");
								initMyMoreInfoByApiResult(moreinfoObj);

							} else if (typeStringArray[si].equals("user_contact")) {

								JSONObject contactObj = resultObj
										.getJSONObject("user_contact");
								initMyContactInfoByApiResult(contactObj);

							} else if (typeStringArray[si].equals("top_vistor")) {

								// The array sections are read from a new JSONObject parsed from
								// resultObj's text rather than from resultObj directly.
								JSONArray array = new JSONObject(resultObj.toString()).getJSONArray("top_vistor");
								initMyTopVistorByApiResult(array);

							} else if (typeStringArray[si].equals("top_friend")) {

								JSONArray array = new JSONObject(resultObj.toString()).getJSONArray("top_friend");
								initMyFriendsByApiResult(array);

							} else if (typeStringArray[si].equals("top_chated")) {

								JSONArray array = new JSONObject(resultObj.toString()).getJSONArray("top_chated");
								initMyChatedByApiResult(array);
								
							} else if (typeStringArray[si].equals("top_photo")) {

								JSONArray array = new JSONObject(resultObj
										.toString()).getJSONArray("top_photo");
								initMyTopPhotoByApiResult(array);

							} else if (typeStringArray[si].equals("vip_info")) {

								// Both fields are replaced before the view update, so
								// goVipMgRemark sees the newest values even if
								// initMyVipByApiResult stops on a missing key.
								vipObj = resultObj.getJSONObject("vip_info");
								mgObj = resultObj.getJSONObject("gift_info");
								initMyVipByApiResult(vipObj, mgObj);

							}
						}
					} else {
						showCustomToast("系统忙,请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Callback for the location upload in initMyBaseInfoByApiResult; progress events are ignored.
	 */
	private class Postcity extends AjaxCallBack {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			t.toString();
		}

		@Override
		public void onLoading(long count, long current) {

		}
	}

	/**
	 * Opens UserinfoActivity for one friend, passing uid, name and the full avatar URL. The
	 * friends list and the chatted list both use it.
	 */
	private class friendsClickListener implements View.OnClickListener {
		private FriendEntity mFriend;

		public friendsClickListener(FriendEntity friend) {
			mFriend = friend;
		}

		@Override
		public void onClick(View v) {
			String uid = mFriend.getUid();
			String name = mFriend.getName();
			String avatarUrl = mFriend.getAvatar();

			Intent intent = new Intent(getActivity(), UserinfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("name", name);
			intent.putExtra("avatarUrl", avatarUrl);
			startActivity(intent);
		}
	}

	/**
	 * Same as friendsClickListener but reads a VisitorEntity, whose getters use different names.
	 */
	private class visitorClickListener implements View.OnClickListener {
		private VisitorEntity mVisitor;

		public visitorClickListener(VisitorEntity visitor) {
			mVisitor = visitor;
		}

		@Override
		public void onClick(View v) {

			String uid = mVisitor.getUid();
			String name = mVisitor.getNickname();
			String avatarUrl = mVisitor.getAvatarUrl();

			Intent intent = new Intent(getActivity(), UserinfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("name", name);
			intent.putExtra("avatarUrl", avatarUrl);
			startActivity(intent);
		}
	}
	/**
	 * Rebuilds the recently chatted panel from the top_chated array, with the same entity shape
	 * and row inflation as the friends list.
	 */
	public void initMyChatedByApiResult(JSONArray array) {
		try {
			chartedDatas.clear();
			mChartedPanel.removeAllViews();
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String niki_name = object.getString("niki_name");
					String yh_id = object.getString("yh_id");
					String avatar_small = object.getString("avatar_small");
					String add_time = object.getString("add_time");
					chartedDatas.add(new FriendEntity(
												yh_id, 
												mApplication.WEB_ROOT_URL+ avatar_small, 
												niki_name, "", add_time, 
												1, 
												1, 
												1,
												1, 
												"", 
												"",
												1,
												"",
												""));
				}

				MyfriendsSimpleAdapter mFriendsAdapter = new MyfriendsSimpleAdapter(
						mApplication, getActivity(), chartedDatas);

				for (int i = 0; i < chartedDatas.size(); i++) {
					View visitorView = mFriendsAdapter.getView(i, null,
							mChartedPanel);

					visitorView.setOnClickListener(new friendsClickListener(
							chartedDatas.get(i)));

					mChartedPanel.addView(visitorView);
				}
				// Like the friends list, the "more" button is shown whenever at least one entry
				// exists.
				mOptMoreChated.setVisibility(View.VISIBLE);
				mFriendsAdapter.notifyDataSetChanged();
			} else {
				// An empty array hides the whole chatted area, header included.
				mChartedArea.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
