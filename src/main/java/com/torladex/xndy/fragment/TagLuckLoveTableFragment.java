/*
 * Shows the same paged user search as table rows. Each reply from get_user_list_page is parsed
 * into LuckloveEntity objects, converted by LuckloveTableEntity.buildTableRowFromLuckloveEntity,
 * and appended to mLuckLoveTableEntitys, the list the adapter shares. onCreateView reads the sort
 * order, nickname and age filters from the fragment arguments and requests the first page.
 * onRefresh and onLoadMore wait one second, reset or advance mPage, and call geneItems again. A
 * reply for page 1 replaces the rows, later pages append, and load-more is turned off once the
 * current page equals the page count.
 */
package com.torladex.xndy.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torladex.xndy.R;
import com.torladex.xndy.adapter.LuckLoveTableAdapter;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseFragment;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.LuckloveEntity;
import com.torladex.xndy.entity.LuckloveTableEntity;
import com.torladex.xndy.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagLuckLoveTableFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener {
	
	private XListView mListView;
	private String mThisTime;
	private ArrayList<String> items = new ArrayList<String>();
	private LuckLoveTableAdapter mAdapter;
	private Handler mHandler;
	private int start = 0;
	/**
	 * Static, so every instance of this class shares one refresh count.
	 */
	private static int refreshCnt = 0;
	private ArrayList<LuckloveTableEntity> mLuckLoveTableEntitys = new ArrayList<LuckloveTableEntity>();
	/**
	 * Page number sent to the server. Refresh sets it to 1, load-more adds one, and onFailure
	 * takes one away.
	 */
	private int mPage = 1;
	private int mGetOrderby = -1;
	private int mOrderby = 1;
	/**
	 * Both age fields are replaced in onCreateView by the argument values, where -1 means the key
	 * was missing and no limit is sent.
	 */
	private int mParam_age_max = 0;
	private int mParam_age_min = 0;
	private String mParamNickname = null;
	private int mRefurbisState = 0;
	
	/**
	 * A no-argument constructor is required for Android to re-create the fragment. The filters
	 * then come from the arguments Bundle.
	 */
	public TagLuckLoveTableFragment() {
		
	}
	
	public TagLuckLoveTableFragment(BaseApplication mBaseApplication,
			Activity activity, Context context) {
		super(mBaseApplication, activity, context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the application from the hosting activity, so mApplication is available whichever
		// constructor was used.
		mApplication = (BaseApplication)getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.lucklove_fragment_tableview , container, false);
		mListView = (XListView) findViewById( R.id.table_list_content);
		mListView.setPullLoadEnable(true);
		// Expects a non-null arguments Bundle. Each missing key falls back to -1 or null.
		mGetOrderby = getArguments().getInt("param_orderby", -1);
		mParamNickname = getArguments().getString("param_nickname", null);
		mParam_age_max = getArguments().getInt("param_age_max" , -1);
		mParam_age_min = getArguments().getInt("param_age_min" , -1);
		
		// Unlike the row list, this adapter is also given mScreenWidth.
		mAdapter = new LuckLoveTableAdapter(mApplication, mActivity,
				mLuckLoveTableEntitys , mScreenWidth);
		mListView.setAdapter(mAdapter);
		// Load-more stays off until the first reply decides whether more pages exist.
		mListView.setPullLoadEnable(false);
		
		geneItems();
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		return mView;
	}
	

	private void geneItems() {
		// Maps the three sort orders to order_type 1, 2 and 3. Any other value, including the
		// default -1, sends 1.
		if (mGetOrderby == TagLuckLove.ORDER_REG) {
			mOrderby = 1;
		} else if (mGetOrderby == TagLuckLove.ORDER_LOGIN) {
			mOrderby = 2;
		} else if (mGetOrderby == TagLuckLove.ORDER_RANDER) {
			mOrderby = 3;
		} else {
			mOrderby = 1;
		}

		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_list_page");
		// Asks for 15 users per page.
		wApi.putParams("pagesize", "15", true);
		wApi.putParams("page", mPage + "", true);
		wApi.putParams("order_type", mOrderby + "", true);
		wApi.putParams("visitor_id", mApplication.UserID(), false);
		// Sends user_sex 2 when the app user's Sex() is 1, and 1 for every other value.
		if(mApplication.Sex() == 1){
			wApi.putParams("user_sex", "2", true);
		}else {
			wApi.putParams("user_sex", "1", true);
		}
		if (mParamNickname != null) {
			wApi.putParams("search_niki", mParamNickname + "", false);
		}
		// The > -1 test keeps 0 as a real bound and skips the -1 default. For example, min -1 with
		// max 30 sends only search_age_max=30.
		if (mParam_age_min > -1) {
			wApi.putParams("search_age_min", mParam_age_min + "", false);
		}
		if (mParam_age_max > -1) {
			wApi.putParams("search_age_max", mParam_age_max + "", false);
		}
		String callUrl = wApi.buildGetCallUrl();
		FinalHttp fh = new FinalHttp();
		// Asynchronous. Results arrive in GetLovaRowListAjaxBack.onSuccess.
		fh.get(callUrl, new GetLovaRowListAjaxBack());
	}

	/**
	 * Ends both pull animations and sets the refresh label. It runs right after a request is sent,
	 * not when the reply arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After one second, resets to page 1 so the next reply replaces all rows.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				start = ++refreshCnt;
				mPage = 1;
				geneItems();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Advances the page, so the reply is appended. A failed request undoes this in
				// onFailure.
				mPage++;
				geneItems();
				onLoad();
			}
		}, 1000);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}
	
	private class GetLovaRowListAjaxBack extends AjaxCallBack {
		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long count, long current) {

		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			String json = t.toString();
			int backCPage;
			int backPageCount;
			try {
				if (json == null) {
					return;
				}
				
				// Pull-to-refresh and load-more are re-enabled for any reply that reaches this
				// point, whatever its code.
				mListView.setPullLoadEnable(true);
				mListView.setPullRefreshEnable(true);
				
				JSONObject jsonObject = new JSONObject(json);
				JSONObject resultobject = jsonObject.getJSONObject("result");
				// Users from this reply are collected here first, then converted into table rows
				// all at once.
				ArrayList<LuckloveEntity> tmpEntityList = new ArrayList<LuckloveEntity>();
				if (jsonObject.getString("code").equals("000")) {
					backCPage = resultobject.getInt("currentpage");
					backPageCount = resultobject.getInt("countpage");
					JSONObject listjason = new JSONObject(
							resultobject.toString());
					JSONArray array = listjason.getJSONArray("list");
					// Page 1 clears the old rows before the new ones are added. Other pages keep
					// them.
					if(mPage == 1){
						mLuckLoveTableEntitys.clear();
					}
					
					for (int i = 0; i < array.length(); i++) {
						// start rises by one for each user parsed, on top of the value set by
						// refresh.
						++start;
						JSONObject object = array.getJSONObject(i);
						String niki_name = object.getString("niki_name");
						String yh_id = object.getString("yh_id");
						String avatar_small = object
								.getString("avatar_small");
						String login_province = object.getString("login_province");
						String login_city = object.getString("login_city");
						String signature = object.getString("signature");
						int sex = object.getInt("sex");
						int age = object.getInt("age");
						int user_type = object.getInt("user_type");
						String location_distance = object.getString("location_distance");
						String avatar_middle = object.getString("avatar_middle");
						
						String addtr = "";
						// A city containing 市 loses its last character, and one longer than four
						// characters becomes its first three plus "..". For example, 上海市 becomes
						// 上海. Both branches apply this same rule.
						if(login_province.equals(login_city)){
							//直辖市
							if(login_city.indexOf("市") != -1){
								login_city = login_city.substring(0, login_city.length()-1);
							}
							if(login_city.length() > 4){
								login_city = login_city.substring(0, 3) + "..";
							}
							addtr = login_city;
						}else{
							if(login_city.indexOf("市") != -1){
								login_city = login_city.substring(0, login_city.length()-1);
							}
							if(login_city.length() > 4){
								login_city = login_city.substring(0, 3) + "..";
							}
							addtr = login_city;
						}
						
						// Besides the small avatar URL, the full avatar_middle URL is passed as
						// the last argument. user_type 2 maps to 1, anything else to 0.
						tmpEntityList.add(new LuckloveEntity(
								yh_id, mApplication.WEB_ROOT_URL
										+ avatar_small, niki_name,
										login_city, "", sex, age, 1, 1, location_distance , signature, user_type == 2 ? 1 : 0,
										addtr, "", mApplication.WEB_ROOT_URL + avatar_middle));
					}
					// The users from this page are grouped into table rows and appended, so
					// earlier pages stay in place.
					ArrayList<LuckloveTableEntity> tmpTableList = LuckloveTableEntity.buildTableRowFromLuckloveEntity(tmpEntityList);
					for(int ti = 0; ti < tmpTableList.size(); ++ti){
						mLuckLoveTableEntitys.add(tmpTableList.get(ti));
					}
					// Equal current and total page counts, such as 2 and 2, mean the last page.
					// The end toast is shown and load-more stops.
					if(backPageCount == backCPage){
						showCustomToast("已经到底了:)");
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
					mAdapter.notifyDataSetChanged();
					
				} else {
					showCustomToast("系统忙,请稍后再试");
				}
			} catch (JSONException e) {
				// A parse error empties the table and sends paging back to page 1.
				mPage = 1;
				mLuckLoveTableEntitys.clear();
				mAdapter.notifyDataSetChanged();
				showCustomToast("系统忙,请稍后再试");
			}
		}

		/**
		 * The rows are left unchanged. If page 1 fails, mPage drops to 0, and the next load-more
		 * asks for page 1 again.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The page that failed is asked for again by the next load.
			mPage--;
		}
	}

	@Override
	public void onClick(View v) {
		
	}	
}
