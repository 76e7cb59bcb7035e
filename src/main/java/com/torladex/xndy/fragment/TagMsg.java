/*
 * Shows the signed-in user's message conversations as a list loaded from local storage by
 * geneItems. Peer profiles come from stored info or, when none is stored, from a GetUserinfo web
 * request that patches the row and refreshes the adapter. mActionType holds two modes: in single
 * mode a tap opens a chat; in multi mode, entered by long press or the popup's second row, taps
 * toggle rows into deleteListData. The delete button confirms through a dialog whose true callback
 * deletes the selected rows, leaves multi mode through thisBackPressed and reloads. The adapter,
 * list view, data, user id and instance are static, so each newly created view replaces the
 * previous values, and geneItems needs onCreateView to have set them first.
 */
package com.torladex.xndy.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.activity.ChatActivity;
import com.torladex.xndy.activity.SettingRemindActivity;
import com.torladex.xndy.adapter.MsgListAdapter;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseFragment;
import com.torladex.xndy.android.Constant;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.dialog.TureOrFalseDialogFragment;
import com.torladex.xndy.entity.MsgListEntity;
import com.torladex.xndy.entity.MsgListInfoEntity;
import com.torladex.xndy.fragmentinterface.MsgGroupManagerClickListener;
import com.torladex.xndy.fragmentinterface.TrueOrFalseCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息标签卡页面
 * 
 */
public class TagMsg extends BaseFragment implements View.OnClickListener,
		MsgGroupManagerClickListener, TrueOrFalseCallBackListener{

	/**
	 * Rebuilt on every geneItems call; GetUserinfo callbacks refresh through whichever adapter is
	 * current when they finish.
	 */
	private static MsgListAdapter mAdapter;
	
	private static ListView mListView;
	/**
	 * Replaced wholesale by each geneItems call, so a pending GetUserinfo index refers to the list
	 * current at callback time, not the one it was started from.
	 */
	private static ArrayList<MsgListEntity> mMsgListData = new ArrayList<MsgListEntity>();
	
	private static SQLiteDatabase db;
	/**
	 * Set in onCreateView; it is the owner key for list queries and deletes and is sent as
	 * visitor_id in profile requests.
	 */
	private static String UserUid;
	/**
	 * 标签Fragment初始化用于Adapter传参数回显
	 */
	private static TagMsg thisTagMsg = null;
	/**
	 * Keys are list positions and values are the rows at those positions; selecting the same
	 * position twice overwrites one entry. The map's size is the count shown in the delete dialog.
	 */
	private Map<Integer, MsgListEntity> deleteListData = new HashMap<Integer, MsgListEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_maintag_msg, container, false);
		mActivity = getActivity();
		mActionType = SHOW_TYPE.ONE_ACTION;
		// TranslateAnimation arguments are fromX, toX, fromY, toY in pixels: show slides the panel
		// from 180 px above into place, hide slides it 180 px up, each over 600 ms.
		manyActionAnimationShow = new TranslateAnimation(0, 0, -180, 0);
		manyActionAnimationHide = new TranslateAnimation(0, 0, 0, -180);
		manyActionAnimationShow.setDuration(600);
		manyActionAnimationHide.setDuration(600);
		mListView = (ListView) mView.findViewById(R.id.lv_msg_listcontent);
		
		UserUid = mApplication.UserID();
		// Must be set before geneItems, because the adapter is constructed with this instance.
		thisTagMsg = this;
		//获取数据
		geneItems();
		// geneItems runs before the panel views are looked up, so the list is filled even though
		// multi-mode controls are not yet bound.
		initViews();
		initEvents();
		init();
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The live message tab, for BackService's relays; null until its view is created.
	 */
	public static TagMsg getInstance() {
		return thisTagMsg;
	}

	/**
	 * 获取数据
	 */
	public void geneItems() {
		try {
			// The broadcast goes out before the query on every reload, including reloads after
			// delete or mark-as-read.
			Intent msgnumIntent = new Intent(Constant.MAINAGE_RECEIVED_ACTION);
			mActivity.sendBroadcast(msgnumIntent);
			//查询所有的数据
			mMsgListData = DbDataOperation.getMsgList(UserUid);
			
			// When getMsgList returns null, no adapter is built and the list view keeps whatever
			// it showed before.
			if(mMsgListData != null){
				if(mMsgListData.size() > 0){
					for(int i=0;i< mMsgListData.size();i++){
						ArrayList<MsgListInfoEntity> List = new ArrayList<MsgListInfoEntity>();
						 List = DbDataOperation.getMsgInfolist(mMsgListData.get(i).getPuid());
						 
						 if(List != null){
							 // Only the first stored info entry for the peer is used to fill
							 // avatar, name, VIP flag and ismsg.
							 mMsgListData.get(i).setAvatar(List.get(0).getAvatar());
							 mMsgListData.get(i).setName(List.get(0).getName());
							 mMsgListData.get(i).setVip(List.get(0).getVip());
							 mMsgListData.get(i).setIsmsg(List.get(0).getIsmsg());
						 }else{
							 //获取好友资料
							CallWebApi wApi = new CallWebApi(mApplication,
										"user", "get_user_info");
								wApi.putParams("yh_id", mMsgListData.get(i).getPuid(), true);
								wApi.putParams("info_type",
										"simple_info", true);
								wApi.putParams("visitor_id", UserUid, false);
								String callUrl = wApi.buildGetCallUrl();
								// Index i is captured so the callback can fill the same row once
								// the profile arrives, unless a reload has moved it. onPostExecute
								// runs on the main thread after geneItems returns, so mAdapter is
								// already set when it refreshes.
								GetUserinfo CPSC = new GetUserinfo("simple_info",i);
								CPSC.execute(callUrl);
						 }
					}
					// Both branches bind a fresh adapter to the same list; an empty list still
					// gets an adapter so the view clears.
					mAdapter = new MsgListAdapter(thisTagMsg, mApplication, mActivity, mMsgListData);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}else{
					mAdapter = new MsgListAdapter(thisTagMsg, mApplication, mActivity, mMsgListData);
					mListView.setAdapter(mAdapter);
					//通知ListView，数据已发生改变
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		mMActionPanel = (RelativeLayout) findViewById(R.id.rl_multiple_action);

		mBtnDelete = (ImageButton) findViewById(R.id.ibtn_many_delete);
		mMoreOpt = (RelativeLayout) findViewById(R.id.container_more);

	}

	@Override
	protected void initEvents() {
		mBtnDelete.setOnClickListener(this); // delete 按钮
		mMoreOpt.setOnClickListener(this); // more 按钮

	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {

		// The ll_act_row_* ids belong to the popup, and those rows only get this listener once
		// openMoreAction has run.
		switch (v.getId()) {

		case R.id.container_more:
			openMoreAction(v);
			break;
		case R.id.ibtn_many_delete:
			popUpDeleteWin();
			break;
			// 消息提醒点击事件
		case R.id.ll_act_row_1:
			// popupWindow is the one created by the most recent openMoreAction call.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			Intent rIntent = new Intent(getActivity(),
					SettingRemindActivity.class);
			startActivity(rIntent);
			break;
		// 批量删除事件响应
		case R.id.ll_act_row_2:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Multi mode is entered only from single mode, and resetChecked clears any earlier
			// ticks before selection starts.
			if (mActionType == SHOW_TYPE.ONE_ACTION) {
				mAdapter.resetChecked();
				mActionType = SHOW_TYPE.MANY_ACTION;
				mMActionPanel.setVisibility(View.VISIBLE);
				mMActionPanel.setAnimation(manyActionAnimationShow);
				manyActionAnimationShow.startNow();
			}
			break;
			// 标为已读事件响应
		case R.id.ll_act_row_3:
			// Dismisses the popup, then resetUnsetMsgListAll updates the database and geneItems
			// rebuilds the list so unread badges are redrawn from stored data.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// 标为已读
			DbDataOperation.resetUnsetMsgListAll();
			//刷新数据
			geneItems();
			break;
		}

	}

	/**
	 * msg tab 更多popup windows
	 * 
	 * @param v
	 */
	private void openMoreAction(View v) {
		// The popup view is inflated anew on each click, so its three rows are looked up and wired
		// again each time.
		moreActView = getActivity().getLayoutInflater().inflate(
				R.layout.msgtab_more_act_window, null, false);
		popupWindow = new PopupWindow(moreActView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// getLocationOnScreen fills [x, y] with the view's top-left corner, and with NO_GRAVITY
		// the popup's top-left goes exactly there; a button at (600, 80) puts the popup at (600,
		// 80).
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		popupWindow.setBackgroundDrawable(new PaintDrawable());

		// 在点击组件的屏幕位置显示popup
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);

		moreActionRow_1 = (LinearLayout) moreActView
				.findViewById(R.id.ll_act_row_1);
		moreActionRow_2 = (LinearLayout) moreActView
				.findViewById(R.id.ll_act_row_2);
		moreActionRow_3 = (LinearLayout) moreActView
				.findViewById(R.id.ll_act_row_3);

		moreActionRow_1.setOnClickListener(this);
		moreActionRow_2.setOnClickListener(this);
		moreActionRow_3.setOnClickListener(this);
	}

	/**
	 * 批量删除动作
	 */
	private void popUpDeleteWin() {
		// With nothing selected only a toast is shown and no dialog opens.
		if (deleteListData.isEmpty()) {
			this.showCustomToast("请至少选择一组消息");
		} else {
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			int mWidth = metric.widthPixels; // 屏幕宽度
			int mHeight = metric.heightPixels; // 屏幕高度
			// Integer division runs before Math.round, so a 1080×1920 screen gives a dialog 864 px
			// wide and 640 px high; the delete button's id is passed as the mark that
			// onTrueCallBack switches on.
			TureOrFalseDialogFragment mDialogWin = new TureOrFalseDialogFragment(this,
					Math.round(mHeight / 3), Math.round(mWidth * 4 / 5), "删除消息",
					"您真的要删除这" + deleteListData.size() + "组消息吗?", "确定", "取消",
					R.id.ibtn_many_delete);

			mDialogWin.show(getActivity().getFragmentManager(),
					"popUpDeleteWin");

		}
	}

	/**
	 * 弹出框代理类回调
	 */
	@Override
	public void onTrueCallBack(int markId) {
		switch (markId) {
		case R.id.ibtn_many_delete:
			if(deleteListData.size() > 0){
				// Deletes each selected conversation by this user's id and the row's peer id, then
				// thisBackPressed clears the selection and leaves multi mode before geneItems
				// reloads, so stale positions are not carried into the new list.
				for (Map.Entry<Integer, MsgListEntity> entry : deleteListData
						.entrySet()) {
					MsgListEntity UPE = entry.getValue();
					DbDataOperation.delMsg(UserUid, UPE.getPuid());
					
				}
				//返回单项操作状态
				thisBackPressed();
				
				//刷新数据
				geneItems();
			}else{
				showCustomToast("请选择要删除的消息");
			}
			break;
		}
	}

	/**
	 * Cancelling keeps the selection and multi mode as they are.
	 */
	@Override
	public void onFalseCallBack(int markId) {

	}

	/**
	 * Msg ListView item click event, long click event
	 * 
	 * @param mItem
	 * @param position
	 * @param v
	 * @param convertView
	 */
	@Override
	public void onMsgOneClick(MsgListEntity mItem, int position, View v, View convertView) {
		// In single mode the row's unread badge views are hidden, the entity's count is zeroed so
		// rebinding keeps it hidden, and ChatActivity is started with the peer id under
		// "toChatUserUid".
		if (mActionType == SHOW_TYPE.ONE_ACTION) {
			// 点击后列表总未读信息消失
			ImageView user_msgcount = (ImageView) convertView.findViewById(R.id.iv_user_msgcount);
			TextView new_msgcount = (TextView) convertView.findViewById(R.id.tv_new_msgcount);
			if (user_msgcount.getVisibility() == View.VISIBLE) {
				user_msgcount.setVisibility(View.GONE);
				new_msgcount.setVisibility(View.GONE);
			}
			
			mItem.setMsgNum(0);
			Intent intent = new Intent(mActivity, ChatActivity.class);
			intent.putExtra("toChatUserUid", mItem.getPuid());
			startActivity(intent);

		} else {
			// 多项操作
			ImageView mSCheck = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			// The new state is the opposite of the tick's visibility: a visible tick means this
			// click deselects the row.
			boolean currentStatus = !(mSCheck.getVisibility() == View.VISIBLE);

			mAdapter.setClickStype(currentStatus, v, position);
			if (currentStatus) {
				deleteListData.put(position, mItem);
			} else {
				deleteListData.remove(position);
			}
		}
	}

	@Override
	public boolean onMsgLongClick(MsgListEntity mItem, int position, View v,
			View convertView) {
		boolean result = false;
		// Switches to multi mode first, so the following onMsgOneClick call takes its multi-mode
		// branch and selects the pressed row; returns true only in that case.
		if (mActionType == SHOW_TYPE.ONE_ACTION) {
			mAdapter.resetChecked();
			mActionType = SHOW_TYPE.MANY_ACTION;
			mMActionPanel.setVisibility(View.VISIBLE);
			mMActionPanel.setAnimation(manyActionAnimationShow);
			manyActionAnimationShow.startNow();
			onMsgOneClick(mItem, position, v, convertView);
			result = true;
		}
		return result;
	}

	/**
	 * Msg Back按钮或操作按钮事件
	 * 
	 * @return boolean
	 */
	public boolean thisBackPressed() {
		// Returns true when already in single mode, false when this call left multi mode.
		boolean result = true;
		if (mActionType == SHOW_TYPE.MANY_ACTION) {
			mActionType = SHOW_TYPE.ONE_ACTION;
			mMActionPanel.setVisibility(View.GONE);
			mAdapter.hideManyChecked();
			deleteListData.clear();
			// The running show animation is cleared before the hide animation is attached and
			// started.
			mMActionPanel.clearAnimation();
			mMActionPanel.setAnimation(manyActionAnimationHide);
			manyActionAnimationHide.startNow();
			result = false;
		}
		return result;
	}


	/**
	 * Msg ListView ActionType getter
	 * 
	 * @return action type current
	 */
	@Override
	public SHOW_TYPE getNowShowType() {
		return mActionType;
	}
	private PopupWindow popupWindow;

	/**
	 * 更多操作
	 */
	private RelativeLayout mMoreOpt;

	private View moreActView;

	// Msg ListView 操作以及操作动画
	private Animation manyActionAnimationShow;
	private Animation manyActionAnimationHide;
	private RelativeLayout mMActionPanel;

	/**
	 * 消息批量删除按钮
	 */
	private ImageButton mBtnDelete;
	/**
	 * 消息列表当前操作类型
	 */
	private SHOW_TYPE mActionType;

	/**
	 * Menu 事件
	 */
	private LinearLayout moreActionRow_1;

	private LinearLayout moreActionRow_2;
	private LinearLayout moreActionRow_3;
		
	/**
	 * 获取好友接口
	 *
	 */
	public class GetUserinfo extends AsyncTask<Object, Object, Object> {
		/**
		 * A comma-separated list of info types; onPostExecute splits it and handles only the
		 * "simple_info" entry.
		 */
		protected String mApiString;
		/**
		 * Index of the row in mMsgListData that the fetched profile is meant for.
		 */
		protected int num;
		public GetUserinfo(String api_type_str_params,int i){
			mApiString = api_type_str_params;
			num = i;
		}

		/**
		 * 重载doInBackground用于处理耗时等操作
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the URL given to execute, converted with toString.
			return httpRequest(params[0].toString());
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 重载onPostExecute对UI进行操作
		 */
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// The response is parsed only when its "code" field equals "000"; any other code
				// leaves the row unchanged, and malformed JSON is caught below and printed.
				JSONObject jsonObject = new JSONObject(result.toString());
				String code = jsonObject.getString("code");
				if(code.equals("000")){
					String[] type_str = mApiString.split(",");
					JSONObject resultObj = jsonObject.getJSONObject("result");
					for (int s_i = 0; s_i < type_str.length; s_i++) {
					if (type_str[s_i].equals("simple_info")) {
						JSONObject simpleinfoObj = resultObj.getJSONObject("simple_info");
						try {
							// A missing field throws JSONException, caught by the inner handler,
							// so neither the row nor the database is updated for this type.
							final String toChatUserid = simpleinfoObj.getString("yh_id");
							final String toChatUsername = simpleinfoObj.getString("niki_name");
							final String toChatUseravatarUrl = simpleinfoObj.getString("avatar_small");
							final int toChatUserVip = simpleinfoObj.getInt("user_type");
							final int toisMsg = simpleinfoObj.getInt("chat_switch");
							// A reload since the request may have moved or removed the row; the reload
							// asks again for a row it cannot fill.
							if (num < mMsgListData.size() && toChatUserid.equals(mMsgListData.get(num).getPuid())) {
								mMsgListData.get(num).setAvatar(toChatUseravatarUrl);
								mMsgListData.get(num).setName(toChatUsername);
								mMsgListData.get(num).setVip(toChatUserVip);
								mMsgListData.get(num).setIsmsg(toisMsg);
							}
							//查询联系人信息
							DbDataOperation.isExistMsglist(toChatUserid,
									toChatUsername, toChatUseravatarUrl, toChatUserVip,toisMsg);
							
							//刷新页面
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
				e.printStackTrace();
			}

	}
}
}
