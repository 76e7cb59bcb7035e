/*
 * Loads a friend list from the web API one page at a time and shows it in a pull-to-refresh list,
 * opening a user's profile on tap. onCreateView picks the API action from the arguments and
 * requests page 1. onRefresh and onLoadMore set mPage and request again after a one-second delay.
 * Each request runs in GetListTask, whose onPostExecute clears the rows for page 1, appends the
 * parsed rows to mMyFriendEntitys and turns load-more on only after a full page. The adapter and
 * the click listener both read mMyFriendEntitys.
 */
package com.torladex.xndy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torladex.xndy.R;
import com.torladex.xndy.activity.MyMoreFriendsActivity;
import com.torladex.xndy.activity.UserinfoActivity;
import com.torladex.xndy.adapter.MyfriendsListAdapter;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseFragment;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.FriendEntity;
import com.torladex.xndy.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list of one friend category, chosen by the "param_friend_type" argument: idols, fans or
 * recent chats, as MyMoreFriendsActivity's FRIEND_ values. Any other value leaves mUserType null.
 */
public class TagFriendListFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private XListView mListView;
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<FriendEntity> mMyFriendEntitys = new ArrayList<FriendEntity>();
	private MyfriendsListAdapter mAdapter;
	private Handler mHandler;
	private int start = 0;
	private static int refreshCnt = 0;
	private int startIdols = 0;
	private int startMyfans = 3;
	private int startMyChated = 5;
	private Bundle paramsBundle = new Bundle();
	private String mUserType = null;
	/**
	 * Rows asked for per request; a reply with this many rows turns load-more on.
	 */
	private int mPagesize = 10;
	/**
	 * One-based page number sent with each request; page 1 also means the reply replaces the list
	 * rather than adding to it.
	 */
	private int mPage = 1;

	public TagFriendListFragment() {
	}

	public TagFriendListFragment(BaseApplication application, Activity activity, Context context) {
		super(application, activity, context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (BaseApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myfriends_more, container, false);
		paramsBundle = getArguments();
		// Each known type sets the API action that geneItems sends and starts again at page 1.
		if (paramsBundle.getInt("param_friend_type") == MyMoreFriendsActivity.FRIEND_IDOLS) {// 我的偶像
			this.start = startIdols;
			mUserType = "get_friend_idols";
			mPage= 1;
		} else if (paramsBundle.getInt("param_friend_type") == MyMoreFriendsActivity.FRIEND_MYFANS) {// 我的粉丝
			this.start = startMyfans;
			mUserType = "get_friend_fans";
			mPage= 1;
		} else if (paramsBundle.getInt("param_friend_type") == MyMoreFriendsActivity.FRIEND_CHATED) {// 近期聊过
			this.start = startMyChated;
			mUserType = "get_friend_chated";
			mPage= 1;
		}
	
		mListView = (XListView) findViewById(R.id.list_content);
		mListView.setPullLoadEnable(true);

		mAdapter = new MyfriendsListAdapter(mApplication, mContext, mMyFriendEntitys);

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// This later call wins, so load-more stays off until the first reply brings a full page.
		mListView.setPullLoadEnable(false);
		// 点击事件
		mListView.setOnItemClickListener(new FriendListClickListener());

		mHandler = new Handler();
		geneItems();

		return mView;
	}

	private void geneItems() {
		// Builds a GET URL for the current mUserType with the user id, page size and page number;
		// if no type matched, mUserType is still null here.
		CallWebApi wApi = new CallWebApi(mApplication, "user", mUserType);
		wApi.putParams("yh_id", mApplication.UserID(), true);
		wApi.putParams("pagesize", mPagesize + "", true);
		wApi.putParams("page", mPage + "", true);
		String callUrl = wApi.buildGetCallUrl();

		GetListTask gt = new GetListTask();
		// The fetch runs on a background thread; creating the task has already shown the loading
		// dialog.
		gt.execute(callUrl);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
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

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPage = 1;
				geneItems();
				// onLoad stops the list's refresh and load-more indicators right after the request
				// starts, not when its reply arrives.
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request, and a failed reply steps it back in
				// onPostExecute.
				mPage++;
				geneItems();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {

	}

	class GetListTask extends AsyncTask<Object, Object, Object> {
		public GetListTask() {
			showLoadingDialog("正在加载,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			return httpRequest(params[0].toString());
		}

		@Override
		public void onPostExecute(Object result) {

			super.onPostExecute(result);
			dismissLoadingDialog();
			// Rows from page 1 replace the list; rows from later pages are appended to it.
			if (httpRequesterr(result)) {
				if(mPage ==1) {
					mMyFriendEntitys.clear();
					mAdapter.notifyDataSetChanged();
				}
				String json = result.toString();
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						// The result object is read before code is checked, so a reply without it
						// ends in the catch block whatever its code.
						JSONObject resultobject = jsonObject.getJSONObject("result");

						// "000" is the only code taken as success; any other shows a busy message
						// and keeps the rows already shown.
						if (jsonObject.getString("code").equals("000")) {

							JSONObject object_info = new JSONObject(resultobject.toString());
							JSONArray array = object_info.getJSONArray("list");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// row info
									String niki_name = object.getString("niki_name");
									String yh_id = object.getString("yh_id");
									String avatar_small = object.getString("avatar_small");
									String login_province = object.getString("login_province");
									String login_city = object.getString("login_city");
									String signature = object.getString("signature");
									int age = object.getInt("age");
									int user_type = object.getInt("user_type");
									String addtr = "";
									// The place shown is the city alone when province and city are
									// the same string; otherwise it is province and city joined by
									// one space.
									if (login_province.equals(login_city)) {
										addtr = login_city;
									} else {
										addtr = login_province + " " + login_city;
									}

									// The avatar path is prefixed with the web root URL, and
									// user_type 2 becomes 1 while any other value becomes 0.
									mMyFriendEntitys.add(new FriendEntity(yh_id, mApplication.WEB_ROOT_URL+avatar_small,
											niki_name, login_city, "", 0, age, 0, 0, "", signature,
											user_type == 2 ? 1 : 0, addtr, ""));
								}
							} else {
								// An empty page disables load-more and returns before the
								// notifyDataSetChanged below; a cleared first page was notified above.
								showCustomToast("当前没有记录");
								mListView.setPullLoadEnable(false);
								return;
							}

							// A full page means there may be more to load.
							if(array.length()>=mPagesize)
							{
								// With mPagesize 10, a reply of 10 rows turns load-more on and a
								// reply of 7 turns it off.
								mListView.setPullLoadEnable(true);
							}
							else
							{
								mListView.setPullLoadEnable(false);
							}
							mAdapter.notifyDataSetChanged();

						} else {
							showCustomToast("系统忙,请稍后再试");
						}
					} catch (JSONException ex) {
						// A parse error drops every row shown, earlier pages included, not only
						// the page being read.
						mMyFriendEntitys.clear();
						mAdapter.notifyDataSetChanged();
						showCustomToast("系统忙,请稍后再试");
					}
				}
			} else {
				// The page that failed is asked for again by the next load.
				mPage--;
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}

	// 点击事件
	private class FriendListClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Holds the friend from the most recent tap.
		 */
		private FriendEntity mFriend;

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the list header
			mFriend = mMyFriendEntitys.get(position-1);
			String uid = mFriend.getUid();
			String name = mFriend.getName();
			String avatarUrl = mFriend.getAvatar();
			// Opens the profile screen with the friend's id, name and full avatar URL as extras.
			Intent intent = new Intent(getActivity(), UserinfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("name", name);
			intent.putExtra("avatarUrl", avatarUrl);
			startActivity(intent);
		}
	}
}
