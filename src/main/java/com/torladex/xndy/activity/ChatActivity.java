package com.torladex.xndy.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.adapter.ChatMsgAdapter;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.Constant;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.dialog.ChartContextMenuDialog;
import com.torladex.xndy.entity.MsgEntity;
import com.torladex.xndy.entity.MsgListInfoEntity;
import com.torladex.xndy.fragmentinterface.ChargContextMenuDialogClickListener;
import com.torladex.xndy.util.SmileUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat screen with one other user, named by the toChatUserUid extra. The conversation comes
 * from the local database (from_id = me, to_id = the other user, is_tomsg 1 for my own rows), the
 * latest page first and older pages when the list is scrolled to its top. BackService calls
 * GetNewChatList when a fetched message belongs to this chat.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		ChargContextMenuDialogClickListener {

	/** Messages read from the database at a time. */
	private static final int PAGE_SIZE = 20;

	/** is_sendok of a sent message: 1 sent, 2 on its way, 0 failed. */
	private static final int SEND_FAILED = 0;
	private static final int SEND_OK = 1;
	private static final int SENDING = 2;

	/** True while this screen is on screen; toChatUserUid is then the open chat's user. */
	public static boolean isForeground = false;
	public static String toChatUserUid;
	private static ChatActivity instance;

	/** msg_id of the voice message playing now, set by VoicePlayClickListener. */
	public String playMsgId;

	private String mUid;
	/** 1 when the chat with this user is open for good (user/get_user_info chat_switch). */
	public int mChatSwitch;

	private ListView mListView;
	private ChatMsgAdapter mAdapter;
	private ArrayList<MsgEntity> mDataArrays = new ArrayList<MsgEntity>();
	private TextView mTvName;
	private EditText mEtMessage;
	private View mMore;
	private View mFaceContainer;
	private View mBtnContainer;
	private View mLoadMore;

	/** The live chat screen, for BackService's relays; null when none is open. */
	public static ChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		instance = this;
		toChatUserUid = getIntent().getStringExtra("toChatUserUid");
		mUid = mApplication.UserID();
		initViews();
		initEvents();

		// Night ("2") or day: the background chosen in the reminder settings.
		findViewById(R.id.root_layout).setBackgroundColor(getResources().getColor(
				"2".equals(mApplication.Chatbg()) ? R.color.common_bg_dark : R.color.common_chatbg_color));

		mAdapter = new ChatMsgAdapter(this, mApplication, mDataArrays);
		mAdapter.setPeerAvatar(getIntent().getStringExtra("toChatUseravatarUrl"));
		mListView.setAdapter(mAdapter);

		// The name and avatar come from the stored message list; a user not stored yet is looked up.
		ArrayList<MsgListInfoEntity> info = DbDataOperation.getMsgInfolist(toChatUserUid);
		if (info != null && info.size() > 0) {
			mTvName.setText(info.get(0).getName());
			mAdapter.setPeerAvatar(info.get(0).getAvatar());
			mChatSwitch = info.get(0).getIsmsg();
		}
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
		wApi.putParams("yh_id", toChatUserUid, true);
		wApi.putParams("info_type", "simple_info", true);
		wApi.putParams("visitor_id", mUid, false);
		new GetUserinfo().execute(wApi.buildGetCallUrl());

		GetChatList();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list);
		mTvName = (TextView) findViewById(R.id.name);
		mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
		mMore = findViewById(R.id.more);
		mFaceContainer = findViewById(R.id.ll_face_container);
		mBtnContainer = findViewById(R.id.ll_btn_container);
		mLoadMore = findViewById(R.id.pb_load_more);
	}

	private void initEvents() {
		findViewById(R.id.btn_setting_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_set_mode_voice).setOnClickListener(this);
		findViewById(R.id.btn_set_mode_keyboard).setOnClickListener(this);
		findViewById(R.id.iv_emoticons_normal).setOnClickListener(this);
		findViewById(R.id.iv_emoticons_checked).setOnClickListener(this);

		// Scrolled to the top: the next older page.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
					loadMoreMessages();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The smileys ee_1..ee_58; a tap puts "[ee_N]" into the text.
		GridView faces = (GridView) findViewById(R.id.gridview);
		faces.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 58;
			}

			@Override
			public Object getItem(int position) {
				return "[ee_" + (position + 1) + "]";
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView face = convertView == null ? new ImageView(ChatActivity.this) : (ImageView) convertView;
				face.setImageResource(getResources().getIdentifier("ee_" + (position + 1), "drawable", getPackageName()));
				return face;
			}
		});
		faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int at = Math.max(mEtMessage.getSelectionStart(), 0);
				mEtMessage.getText().insert(at, (String) parent.getItemAtPosition(position));
				Spannable text = SmileUtils.getSmiledText(ChatActivity.this, mEtMessage.getText().toString());
				mEtMessage.setText(text, TextView.BufferType.SPANNABLE);
				mEtMessage.setSelection(text.length());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MainActivity clears its flag when this screen opens; while a chat is on screen the app is
		// in the foreground all the same, and PostMsgToidTask and MyReceiver read both flags.
		isForeground = true;
		MainActivity.isForeground = true;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		isForeground = false;
		MainActivity.isForeground = false;
		super.onUserLeaveHint();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_back:
			finish();
			break;
		case R.id.btn_send:
			sendText(mEtMessage.getText().toString());
			break;
		case R.id.btn_more:
			boolean open = mMore.getVisibility() != View.VISIBLE || mBtnContainer.getVisibility() != View.VISIBLE;
			mMore.setVisibility(open ? View.VISIBLE : View.GONE);
			mBtnContainer.setVisibility(open ? View.VISIBLE : View.GONE);
			mFaceContainer.setVisibility(View.GONE);
			break;
		case R.id.iv_emoticons_normal:
		case R.id.iv_emoticons_checked:
			boolean show = v.getId() == R.id.iv_emoticons_normal;
			mMore.setVisibility(show ? View.VISIBLE : View.GONE);
			mFaceContainer.setVisibility(show ? View.VISIBLE : View.GONE);
			mBtnContainer.setVisibility(View.GONE);
			findViewById(R.id.iv_emoticons_normal).setVisibility(show ? View.GONE : View.VISIBLE);
			findViewById(R.id.iv_emoticons_checked).setVisibility(show ? View.VISIBLE : View.GONE);
			break;
		case R.id.btn_set_mode_voice:
		case R.id.btn_set_mode_keyboard:
			boolean voice = v.getId() == R.id.btn_set_mode_voice;
			findViewById(R.id.btn_set_mode_voice).setVisibility(voice ? View.GONE : View.VISIBLE);
			findViewById(R.id.btn_set_mode_keyboard).setVisibility(voice ? View.VISIBLE : View.GONE);
			findViewById(R.id.btn_press_to_speak).setVisibility(voice ? View.VISIBLE : View.GONE);
			findViewById(R.id.edittext_layout).setVisibility(voice ? View.GONE : View.VISIBLE);
			mMore.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Reloads the latest page of the conversation (getChatList gives it newest first) and marks
	 * the received rows read.
	 */
	public void GetChatList() {
		ArrayList<MsgEntity> list = DbDataOperation.getChatList(toChatUserUid, mUid, Math.max(PAGE_SIZE, mDataArrays.size()));
		mDataArrays.clear();
		if (list != null) {
			Collections.reverse(list);
			mDataArrays.addAll(list);
		}
		markRead();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mDataArrays.size() - 1);
	}

	/** Appends the unread received rows not shown yet and marks them read. */
	public void GetNewChatList() {
		ArrayList<MsgEntity> list = DbDataOperation.getNewChatList(toChatUserUid, mUid);
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (!com.torladex.xndy.sqlite.DbDataOperation.isExistid(mDataArrays, list.get(i).get_id())) {
					list.get(i).setis_readed(1);
					mDataArrays.add(list.get(i));
				}
			}
		}
		markRead();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mDataArrays.size() - 1);
	}

	/** The page of rows older than the first one shown, put above it. */
	private void loadMoreMessages() {
		if (mDataArrays.isEmpty()) {
			return;
		}
		mLoadMore.setVisibility(View.VISIBLE);
		ArrayList<MsgEntity> older = DbDataOperation.loadMoreMsgFromDB(mDataArrays.get(0).get_id(), toChatUserUid, mUid, PAGE_SIZE);
		mLoadMore.setVisibility(View.GONE);
		if (older == null || older.isEmpty()) {
			showCustomToast("没有更多的消息了");
			return;
		}
		Collections.reverse(older);
		mDataArrays.addAll(0, older);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(older.size() - 1);
	}

	/** Marks this conversation's received rows read, and lets the message list and badge follow. */
	private void markRead() {
		DbDataOperation.resetUnsetMsgAll(mUid, toChatUserUid);
		sendBroadcast(new Intent(Constant.MESLISTAGE_RECEIVED_ACTION));
	}

	/** Stores a text message as sending, shows it at once and sends it. */
	private void sendText(String content) {
		if (content.trim().length() == 0) {
			return;
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		MsgEntity msg = DbDataOperation.insertToMsg("", toChatUserUid, mUid, 1, 1, now, 1, "", 0, content, 1,
				SENDING, 1, 0L, "", "", 0, 0, 1);
		if (msg == null) {
			return;
		}
		mEtMessage.setText("");
		mDataArrays.add(msg);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mDataArrays.size() - 1);
		sendToServer(msg);
	}

	/** message/send_message; the reply's msg_id and add_time replace the local ones. */
	private void sendToServer(MsgEntity msg) {
		CallWebApi wApi = new CallWebApi(mApplication, "message", "send_message");
		wApi.putParams("from_id", mUid, true);
		wApi.putParams("to_id", toChatUserUid, true);
		wApi.putParams("msg_type", String.valueOf(msg.getmsg_type()), true);
		wApi.putParams("msg_content", msg.getmsg_content(), true);
		new SendMsgTask(msg).execute(wApi.buildGetCallUrl());
	}

	/** The long-press menu of one message: copy/delete, or resend for a send that failed. */
	public void showMessageMenu(int position) {
		MsgEntity msg = mDataArrays.get(position);
		int type;
		switch (msg.getmsg_type()) {
		case 2:
			type = ChartContextMenuDialog.DIALOG_TYPE_IMAGE;
			break;
		case 3:
			type = ChartContextMenuDialog.DIALOG_TYPE_VOICE;
			break;
		case 6:
			type = ChartContextMenuDialog.DIALOG_TYPE_VIDEO;
			break;
		default:
			type = ChartContextMenuDialog.DIALOG_TYPE_TEXT;
		}
		int content = msg.getIstomsg() == 1 && msg.getis_sendok() == SEND_FAILED
				? ChartContextMenuDialog.DIALOG_CONTENT_RESEND : ChartContextMenuDialog.DIALOG_CONTENT_COPY_AND_REMOVE;
		new ChartContextMenuDialog(position, type, content, this, mScreenWidth, mScreenHeight)
				.show(getFragmentManager(), "chatContextMenu");
	}

	@Override
	public void onContextMenuClick(ChartContextMenuDialog dialog, int viewId, View view, int dialogType, int position) {
		dialog.dismiss();
		MsgEntity msg = mDataArrays.get(position);
		if (viewId == R.id.ll_text_copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("message", msg.getmsg_content()));
			showCustomToast("已复制");
		} else {
			DbDataOperation.delOneMsg(String.valueOf(msg.get_id()));
			mDataArrays.remove(position);
			mAdapter.notifyDataSetChanged();
			sendBroadcast(new Intent(Constant.MESLISTAGE_RECEIVED_ACTION));
		}
	}

	@Override
	public void onContextMenuResend(ChartContextMenuDialog dialog, int viewId, View view, int dialogType, int position) {
		dialog.dismiss();
		if (viewId == R.id.ll_resend_true) {
			MsgEntity msg = mDataArrays.get(position);
			setSendState(msg, SENDING);
			sendToServer(msg);
		}
	}

	private void setSendState(MsgEntity msg, int state) {
		msg.setis_sendok(state);
		DbDataOperation.updateMsg(msg.get_id(), null, null, null, -1, -1, null, -1, null, -1, null, -1, state,
				-1, -1, null, null, -1, -1);
		mAdapter.notifyDataSetChanged();
	}

	private class SendMsgTask extends AsyncTask<Object, Object, Object> {
		private MsgEntity mMsg;

		SendMsgTask(MsgEntity msg) {
			mMsg = msg;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return httpRequest(params[0].toString());
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				JSONObject json = new JSONObject(result.toString());
				if (json.getString("code").equals("000")) {
					JSONObject sent = json.getJSONObject("result");
					mMsg.setmsg_id(sent.getString("msg_id"));
					mMsg.setadd_time(sent.getString("add_time"));
					mMsg.setis_sendok(SEND_OK);
					DbDataOperation.updateMsg(mMsg.get_id(), mMsg.getmsg_id(), null, null, -1, -1, mMsg.getadd_time(),
							-1, null, -1, null, -1, SEND_OK, -1, -1, null, null, -1, -1);
					mAdapter.notifyDataSetChanged();
					sendBroadcast(new Intent(Constant.MESLISTAGE_RECEIVED_ACTION));
					return;
				}
			} catch (JSONException e) {
				// not a reply: the send failed
			}
			setSendState(mMsg, SEND_FAILED);
			showCustomToast("发送失败");
		}
	}

	/** user/get_user_info simple_info of the other user: the title, the avatar and chat_switch. */
	private class GetUserinfo extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return httpRequest(params[0].toString());
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				JSONObject json = new JSONObject(result.toString());
				if (json.getString("code").equals("000")) {
					JSONObject simple = json.getJSONObject("result").getJSONObject("simple_info");
					String name = simple.getString("niki_name");
					String avatar = simple.getString("avatar_small");
					mChatSwitch = simple.getInt("chat_switch");
					mTvName.setText(name);
					mAdapter.setPeerAvatar(avatar);
					mAdapter.notifyDataSetChanged();
					DbDataOperation.isExistMsglist(toChatUserUid, name, avatar, simple.getInt("user_type"), mChatSwitch);
				}
			} catch (JSONException e) {
				// the stored name, if any, stays
			}
		}
	}
}
