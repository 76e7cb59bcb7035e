/*
 * Shows a paged, pull-to-refresh list of user profiles from the get_user_list_page web call, and
 * opens a profile screen when a row is tapped. onCreateView reads the sort order, nickname and age
 * filters from the fragment arguments and asks for the first page. onRefresh and onLoadMore each
 * wait one second, reset or advance mPage, and fetch again. geneItems builds the request URL from
 * the filters and mPage. The nested GetLovaRowListAjaxBack parses the JSON reply into
 * mLuckLoveEntitys, the list the adapter shares, and turns load-more on or off depending on
 * whether the last page was reached.
 */
package com.torladex.xndy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torladex.xndy.R;
import com.torladex.xndy.activity.UserinfoActivity;
import com.torladex.xndy.adapter.LuckLoveRowListAdapter;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseFragment;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.LuckloveEntity;
import com.torladex.xndy.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagLuckLoveRowListFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView mListView;
	private ArrayList<String> items = new ArrayList<String>();
	private LuckLoveRowListAdapter mAdapter;
	private Handler mHandler;
	private int start = 0;
	/**
	 * Static, so this count is shared by every instance of this class and keeps rising across
	 * refreshes.
	 */
	private static int refreshCnt = 0;
	private ArrayList<LuckloveEntity> mLuckLoveEntitys = new ArrayList<LuckloveEntity>();
	/**
	 * Page number sent to the server, starting at 1. Refresh sets it to 1, load-more adds one, and
	 * a failed request takes one away.
	 */
	private int mPage = 1;
	/**
	 * Raw sort value from the arguments, or -1 when the key is missing. geneItems turns it into
	 * mOrderby, the value sent as order_type.
	 */
	private int mGetOrderby = -1;
	private int mOrderby = 1;
	private int mRefurbisState = 0;
	/**
	 * Both age fields are overwritten in onCreateView from the arguments. A missing key gives -1,
	 * which geneItems treats as no limit.
	 */
	private int mParam_age_max = 0;
	private int mParam_age_min = 0;
	private String mParamNickname = null;
	
	/**
	 * Android needs a public no-argument constructor to re-create the fragment, so settings must
	 * come from the arguments Bundle rather than from constructor fields.
	 */
	public TagLuckLoveRowListFragment() {
		
	}
	
	public TagLuckLoveRowListFragment(BaseApplication mBaseApplication,
			Activity activity, Context context) {
		super(mBaseApplication, activity, context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the application from the hosting activity, so mApplication is set even when the
		// no-argument constructor was used.
		mApplication = (BaseApplication)getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(
				R.layout.lucklove_fragment_rowlist,
				container, false);
		mActivity = getActivity();
		mListView = (XListView) findViewById( R.id.list_content);
		mListView.setPullLoadEnable(true);
		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments Bundle.
		mGetOrderby = getArguments().getInt("param_orderby", -1);
		mParamNickname = getArguments().getString("param_nickname", null);
		mParam_age_max = getArguments().getInt("param_age_max" , -1);
		mParam_age_min = getArguments().getInt("param_age_min" , -1);

		mAdapter = new LuckLoveRowListAdapter(mApplication, mActivity,
				mLuckLoveEntitys);
		mListView.setAdapter(mAdapter);
		// Load-more stays off until the first reply arrives. onSuccess then switches it on or off
		// by page count.
		mListView.setPullLoadEnable(false);
		
		// Sends the first page request. The listener and handler are set afterwards, because they
		// are only needed once the user pulls the list.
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
		wApi.putParams("pagesize", "10", true);
		wApi.putParams("page", mPage + "", true);
		wApi.putParams("order_type", mOrderby + "", true);
		wApi.putParams("visitor_id", mApplication.UserID(), false);
		// Sends user_sex 2 when the app user's Sex() is 1, and 1 for any other value.
		if(mApplication.Sex() == 1){
			wApi.putParams("user_sex", "2", true);
		}else {
			wApi.putParams("user_sex", "1", true);
		}
		if (mParamNickname != null) {
			wApi.putParams("search_niki", mParamNickname + "", false);
		}
		// The > -1 test lets an age of 0 through as a filter and leaves out the -1 default. For
		// example, min 18 with max -1 sends only search_age_min=18.
		if (mParam_age_min > -1) {
			wApi.putParams("search_age_min", mParam_age_min + "", false);
		}
		if (mParam_age_max > -1) {
			wApi.putParams("search_age_max", mParam_age_max + "", false);
		}
		String callUrl = wApi.buildGetCallUrl();
		FinalHttp fh = new FinalHttp();
		// The request runs asynchronously, and the list is filled later in
		// GetLovaRowListAjaxBack.onSuccess.
		fh.get(callUrl, new GetLovaRowListAjaxBack());
	}

	private void onLoad() {
		// Stops both pull indicators and stamps the refresh time. Callers run this right after
		// starting a request, so the indicators stop before the reply arrives.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Waits one second, then restarts from page 1, so the reply replaces the list instead of
		// being appended to it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				start = ++refreshCnt;
				mRefurbisState = 1;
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
				// Moves to the next page. Because mPage is no longer 1, the reply is appended.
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
			try {
				if (json == null) {
					return;
				}
				
				// Both pulls are turned back on for any reply that reaches this point, even one
				// with an error code.
				mListView.setPullLoadEnable(true);
				mListView.setPullRefreshEnable(true);
				
				JSONObject jsonObject = new JSONObject(json);
				// getJSONObject throws if result is missing, and the catch below turns that into
				// an emptied list and a busy toast.
				JSONObject resultobject = jsonObject.getJSONObject("result");
				if (jsonObject.getString("code").equals("000")) {
					// Clearing only on page 1 is what makes refresh replace the list while
					// load-more appends to it.
					if (mPage == 1) {
						mLuckLoveEntitys.clear();
					}
					int backCPage = resultobject.getInt("currentpage");
					int backPageCount = resultobject.getInt("countpage");
					JSONObject listjason = new JSONObject(
							resultobject.toString());
					JSONArray array = listjason.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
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
						
						String addtr = "";
						// If the city contains 市 anywhere, its last character is dropped. A name
						// still longer than four characters is cut to three characters plus "..".
						// For example, 北京市 becomes 北京. The same rule runs in both branches, and
						// the result fills both the city and address fields.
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
						// The avatar path is prefixed with WEB_ROOT_URL. user_type 2 is stored as
						// 1, and any other type as 0.
						LuckloveEntity oneEntity = new LuckloveEntity(
								yh_id, mApplication.WEB_ROOT_URL
										+ avatar_small, niki_name,
								login_city, "", sex, age, 1, 1, location_distance , signature, user_type == 2 ? 1 : 0,
								addtr, "", "");
						mLuckLoveEntitys.add(oneEntity);
					}
					// The listener is set again after each successful reply. It reads
					// mLuckLoveEntitys at click time, so rows from later pages are reachable.
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position is shifted down by one before indexing, so row position
							// 1 opens the first entity.
							LuckloveEntity people = mLuckLoveEntitys.get(position-1);
							String uid = people.getUid();
							String name = people.getName();
							String avatarUrl = people.getAvatar();
							Intent intent = new Intent(getActivity(),
									UserinfoActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("name", name);
							intent.putExtra("avatarUrl", avatarUrl);
							startActivity(intent);
						}
					});
					// When countpage equals currentpage, for example 3 and 3, the end toast is
					// shown and load-more is switched off.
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
				// A malformed reply resets paging to page 1 and empties the list.
				mPage = 1;
				mLuckLoveEntitys.clear();
				mAdapter.notifyDataSetChanged();
				showCustomToast("系统忙,请稍后再试");
			}
		}

		/**
		 * On failure the list is left as it was. If the first request fails, mPage falls to 0, and
		 * the next load-more brings it back to 1.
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
