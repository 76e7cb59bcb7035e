package com.torladex.xndy.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spannable;
import android.view.MotionEvent;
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
import com.torladex.xndy.dialog.ChartSendRoseFirstDialog;
import com.torladex.xndy.dialog.ChartSendVideoFirstDialog;
import com.torladex.xndy.dialog.ChartVipFirstDialog;
import com.torladex.xndy.dialog.ChartWatchVideoFirstDialog;
import com.torladex.xndy.entity.MsgEntity;
import com.torladex.xndy.entity.MsgListInfoEntity;
import com.torladex.xndy.fragmentinterface.ChargContextMenuDialogClickListener;
import com.torladex.xndy.fragmentinterface.ChartSendRoseFirstDialogClickListener;
import com.torladex.xndy.fragmentinterface.ChartSendVideoFirstDialogClickListener;
import com.torladex.xndy.fragmentinterface.ChartVipFirstDialogClickListener;
import com.torladex.xndy.fragmentinterface.ChartWatchViewFirstDialogClickListener;
import com.torladex.xndy.util.FileUtils;
import com.torladex.xndy.util.PhotoUtils;
import com.torladex.xndy.util.SmileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat screen with one other user, named by the toChatUserUid extra. The conversation comes
 * from the local database (from_id = me, to_id = the other user, is_tomsg 1 for my own rows), the
 * latest page first and older pages when the list is scrolled to its top. BackService calls
 * GetNewChatList when a fetched message belongs to this chat. Besides text it sends pictures (camera
 * or gallery), held-down voice recordings and gallery videos (priced in roses where my
 * set_price_when_sendvideo says so), sends roses, and asks the roses a priced video needs before
 * it plays. A boy writes to a girl only once their chat is open (see mayWrite).
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		ChargContextMenuDialogClickListener, ChartSendRoseFirstDialogClickListener,
		ChartVipFirstDialogClickListener, ChartSendVideoFirstDialogClickListener,
		ChartWatchViewFirstDialogClickListener {

	/** Messages read from the database at a time. */
	private static final int PAGE_SIZE = 20;

	/** is_sendok of a sent message: 1 sent, 2 on its way, 0 failed. */
	private static final int SEND_FAILED = 0;
	private static final int SEND_OK = 1;
	private static final int SENDING = 2;

	/** Request code of the gallery's video pick; pictures use PhotoUtils' codes. */
	private static final int REQUEST_SELECT_VIDEO = 3;
	/** The rose dialog's mode for the roses that open a chat for good. */
	private static final String SEND_ROSE = "SendRose";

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
	private View mRecordingContainer;
	private TextView mRecordingHint;

	/** The camera's picture file, and the picked video waiting for the send dialog. */
	private String mTakePicturePath;
	private String mVideoPath;
	/** The voice recording under way: its file name under VOICEFOLDER_PATH and its start. */
	private MediaRecorder mRecorder;
	private String mVoiceFile;
	private long mRecordStart;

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
		loadPeerInfo();

		GetChatList();
	}

	/** Looks the other user up (simple_info); GetUserinfo shows and stores what comes back. */
	private void loadPeerInfo() {
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
		wApi.putParams("yh_id", toChatUserUid, true);
		wApi.putParams("info_type", "simple_info", true);
		wApi.putParams("visitor_id", mUid, false);
		new GetUserinfo().execute(wApi.buildGetCallUrl());
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list);
		mTvName = (TextView) findViewById(R.id.name);
		mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
		mMore = findViewById(R.id.more);
		mFaceContainer = findViewById(R.id.ll_face_container);
		mBtnContainer = findViewById(R.id.ll_btn_container);
		mLoadMore = findViewById(R.id.pb_load_more);
		mRecordingContainer = findViewById(R.id.recording_container);
		mRecordingHint = (TextView) findViewById(R.id.recording_hint);
	}

	private void initEvents() {
		findViewById(R.id.btn_setting_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_set_mode_voice).setOnClickListener(this);
		findViewById(R.id.btn_set_mode_keyboard).setOnClickListener(this);
		findViewById(R.id.iv_emoticons_normal).setOnClickListener(this);
		findViewById(R.id.iv_emoticons_checked).setOnClickListener(this);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_video).setOnClickListener(this);
		findViewById(R.id.btn_gift).setOnClickListener(this);
		findViewById(R.id.btn_press_to_speak).setOnTouchListener(new PressToSpeak());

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
		stopRecording(false);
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
			if (mayWrite()) {
				sendText(mEtMessage.getText().toString());
			}
			break;
		case R.id.btn_take_picture:
			if (mayWrite()) {
				mTakePicturePath = PhotoUtils.takePicture(this);
			}
			break;
		case R.id.btn_picture:
			if (mayWrite()) {
				PhotoUtils.selectPhoto(this);
			}
			break;
		case R.id.btn_video:
			if (mayWrite()) {
				Intent pick = new Intent(Intent.ACTION_PICK, null);
				pick.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
				startActivityForResult(pick, REQUEST_SELECT_VIDEO);
			}
			break;
		case R.id.btn_gift:
			new ChartSendRoseFirstDialog(mApplication, this, this, mScreenWidth, mScreenHeight, "gift")
					.show(getFragmentManager(), "chatSendRose");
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
		wApi.putParams("small_img", msg.getsmall_img(), true);
		wApi.putParams("sound_length", String.valueOf(msg.getsound_length()), true);
		wApi.putParams("file_size", String.valueOf(msg.getfileLength()), true);
		wApi.putParams("need_mg", String.valueOf(msg.getneed_mg()), true);
		wApi.putParams("video_delete_auto", String.valueOf(msg.getvideo_delete_auto()), true);
		new SendMsgTask(msg).execute(wApi.buildGetCallUrl());
	}

	/**
	 * A boy writes to a girl only once their chat is open for good (chat_switch 1, kept in msglist
	 * and reloaded from simple_info). Otherwise a boy who is not a VIP is offered VIP, and a VIP is
	 * asked to send chat_rose_switch_count() roses, which open it. Girls write freely.
	 */
	private boolean mayWrite() {
		if (mApplication.Sex() != 1 || mChatSwitch == 1) {
			return true;
		}
		if (mApplication.user_type() == 2) {
			new ChartSendRoseFirstDialog(mApplication, this, this, mScreenWidth, mScreenHeight, SEND_ROSE)
					.show(getFragmentManager(), "chatSendRose");
		} else {
			new ChartVipFirstDialog(mApplication, this, this, mScreenWidth, mScreenHeight, "vip")
					.show(getFragmentManager(), "chatVip");
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PhotoUtils.REQUEST_TAKE_PICTURE) {
			sendPicture(mTakePicturePath);
		} else if (requestCode == PhotoUtils.REQUEST_SELECT_PHOTO) {
			sendPicture(pickedPath(data));
		} else if (requestCode == REQUEST_SELECT_VIDEO) {
			mVideoPath = pickedPath(data);
			if (mVideoPath == null || !new File(mVideoPath).isFile()) {
				showCustomToast("未获取到视频");
				return;
			}
			new ChartSendVideoFirstDialog(mApplication, this, this, mScreenWidth, mScreenHeight)
					.show(getFragmentManager(), "chatSendVideo");
		}
	}

	/** The file a gallery pick answers with: the media provider's DATA column. */
	private String pickedPath(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.MediaColumns.DATA },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** Copies the picture into the images folder, where the sent row shows it from, and sends it. */
	private void sendPicture(String path) {
		if (path == null || !new File(path).isFile()) {
			showCustomToast("未获取到图片");
			return;
		}
		String name = mUid + "_" + System.currentTimeMillis() + path.substring(Math.max(0, path.lastIndexOf('.')));
		FileUtils.createDirFile(Constant.IMAGESFOLDER_PATH);
		try {
			copy(new File(path), new File(Constant.IMAGESFOLDER_PATH + name));
		} catch (IOException e) {
			showCustomToast("未获取到图片");
			return;
		}
		sendFile(2, name, "", 0, 0, 0);
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Stores a picture (2), voice (3) or video (6) message as sending, shows it at once and uploads
	 * its file: a picture's LocalImage under IMAGESFOLDER_PATH, a voice's localvideo under
	 * VOICEFOLDER_PATH, a video's localvideo as picked.
	 */
	private void sendFile(int type, String localImage, String localvideo, int soundLength, int needMg, int deleteAuto) {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		MsgEntity msg = DbDataOperation.insertToMsg("", toChatUserUid, mUid, type, 1, now, 1, "", needMg, "", 1,
				SENDING, 1, 0L, localImage, localvideo, soundLength, deleteAuto, 1);
		if (msg == null) {
			return;
		}
		msg.setfileLength(localFile(msg).length());
		mDataArrays.add(msg);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mDataArrays.size() - 1);
		upload(msg);
	}

	private static File localFile(MsgEntity msg) {
		switch (msg.getmsg_type()) {
		case 2:
			return new File(Constant.IMAGESFOLDER_PATH + msg.getLocalImage());
		case 3:
			return new File(Constant.VOICEFOLDER_PATH + msg.getlocalvideo());
		default:
			return new File(msg.getlocalvideo());
		}
	}

	/** message/upload_chat_file; the reply's paths go into the message, which is then sent. */
	private void upload(MsgEntity msg) {
		CallWebApi wApi = new CallWebApi(mApplication, "message", "upload_chat_file");
		wApi.putParams("yh_id", mUid, true);
		wApi.putParams("file_type", String.valueOf(msg.getmsg_type()), true);
		new UploadTask(msg).execute(wApi.buildGetCallUrl());
	}

	/** Hold to record, let go to send, slide up off the button and let go to cancel. */
	private class PressToSpeak implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mayWrite()) {
					startRecording();
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				mRecordingHint.setText(event.getY() < 0 ? "松开手指, 取消发送" : "手指上滑, 取消发送");
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopRecording(event.getAction() == MotionEvent.ACTION_UP && event.getY() >= 0);
				return true;
			}
			return false;
		}
	}

	private void startRecording() {
		FileUtils.createDirFile(Constant.VOICEFOLDER_PATH);
		mVoiceFile = mUid + "_" + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(Constant.VOICEFOLDER_PATH + mVoiceFile);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			showCustomToast("录音失败");
			return;
		}
		mRecordStart = SystemClock.elapsedRealtime();
		mRecordingHint.setText("手指上滑, 取消发送");
		mRecordingContainer.setVisibility(View.VISIBLE);
	}

	/** Ends the recording under way, if any, and sends it with its length in whole seconds. */
	private void stopRecording(boolean send) {
		if (mRecorder == null) {
			return;
		}
		mRecordingContainer.setVisibility(View.INVISIBLE);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before anything was recorded
			send = false;
		}
		mRecorder.release();
		mRecorder = null;
		File voice = new File(Constant.VOICEFOLDER_PATH + mVoiceFile);
		int seconds = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
		if (send && seconds < 1) {
			showCustomToast("录音时间太短");
			send = false;
		}
		if (!send || !voice.isFile()) {
			voice.delete();
			return;
		}
		sendFile(3, "", mVoiceFile, seconds, 0, 0);
	}

	@Override
	public void onSendVideoBeforChartClick(ChartSendVideoFirstDialog dialog, int viewId, View view, String needMg,
			String deleteAuto) {
		dialog.dismiss();
		if (viewId == R.id.ll_btn_submit && mVideoPath != null) {
			sendFile(6, "", mVideoPath, 0, Integer.parseInt(needMg), Integer.parseInt(deleteAuto));
		}
		mVideoPath = null;
	}

	@Override
	public void onVipBeforChartClick(ChartVipFirstDialog dialog, int viewId, View view, String showType, int number) {
		dialog.dismiss();
		if (viewId == R.id.ll_btn_payvip) {
			startActivity(new Intent(this, RechargeActivity.class));
		}
	}

	@Override
	public void onSendRoseBeforChartClick(ChartSendRoseFirstDialog dialog, int viewId, View view, String showType,
			int number) {
		if (viewId == R.id.ll_btn_buyrose) {
			dialog.dismiss();
			startActivity(new Intent(this, RechargeActivity.class));
			return;
		}
		if (number < 1) {
			showCustomToast("请输入要送的玫瑰数量");
			return;
		}
		CallWebApi wApi = new CallWebApi(mApplication, "message", "send_roses");
		wApi.putParams("from_id", mUid, true);
		wApi.putParams("to_id", toChatUserUid, true);
		wApi.putParams("mg_count", String.valueOf(number), true);
		wApi.putParams("open_chat", SEND_ROSE.equals(showType) ? "1" : "0", true);
		new SendRosesTask(dialog, number).execute(wApi.buildGetCallUrl());
	}

	/** A tap on a video: one I received with a price I have not paid asks for the roses first. */
	public void openVideo(MsgEntity msg) {
		if (msg.getIstomsg() == 0 && msg.getneed_mg() > 0 && msg.getto_paied() != 1) {
			new ChartWatchVideoFirstDialog(mApplication, this, this, msg, mScreenWidth, mScreenHeight)
					.show(getFragmentManager(), "chatWatchVideo");
		} else {
			playVideo(msg);
		}
	}

	/** Plays the video from the server; a received one that deletes itself once watched goes. */
	private void playVideo(MsgEntity msg) {
		Intent play = new Intent(Intent.ACTION_VIEW);
		play.setDataAndType(Uri.parse(mApplication.WEB_ROOT_URL + msg.getmsg_content()), "video/*");
		try {
			startActivity(play);
		} catch (ActivityNotFoundException e) {
			showCustomToast("没有可以播放视频的应用");
			return;
		}
		if (msg.getIstomsg() == 0 && msg.getvideo_delete_auto() == 1) {
			DbDataOperation.delOneMsg(String.valueOf(msg.get_id()));
			mDataArrays.remove(msg);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onWatchVideoBeforChartClick(ChartWatchVideoFirstDialog dialog, int viewId, View view, MsgEntity msg) {
		if (viewId == R.id.ll_video_buyrose) {
			dialog.dismiss();
			startActivity(new Intent(this, RechargeActivity.class));
			return;
		}
		CallWebApi wApi = new CallWebApi(mApplication, "message", "pay_for_video");
		wApi.putParams("yh_id", mUid, true);
		wApi.putParams("msg_id", msg.getmsg_id(), true);
		new PayVideoTask(dialog, msg).execute(wApi.buildGetCallUrl());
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
			// A file message whose upload failed uploads again first.
			if (msg.getmsg_type() != 1 && (msg.getmsg_content() == null || msg.getmsg_content().length() == 0)) {
				upload(msg);
			} else {
				sendToServer(msg);
			}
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

	/** Uploads a message's file (a video's first frame with it as its cover), then sends it. */
	private class UploadTask extends AsyncTask<Object, Object, Object> {
		private MsgEntity mMsg;

		UploadTask(MsgEntity msg) {
			mMsg = msg;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("chatfile", new FileBody(localFile(mMsg)));
				File cover = mMsg.getmsg_type() == 6 ? videoCover(localFile(mMsg)) : null;
				if (cover != null) {
					entity.addPart("small_img", new FileBody(cover));
				}
				HttpPost post = new HttpPost(params[0].toString());
				post.setEntity(entity);
				HttpResponse response = new DefaultHttpClient().execute(post);
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				JSONObject json = new JSONObject(result.toString());
				if (json.getString("code").equals("000")) {
					JSONObject file = json.getJSONObject("result");
					mMsg.setmsg_content(file.getString("msg_content"));
					mMsg.setsmall_img(file.getString("small_img"));
					DbDataOperation.updateMsg(mMsg.get_id(), null, null, null, -1, -1, null, -1, mMsg.getsmall_img(),
							-1, mMsg.getmsg_content(), -1, -1, -1, mMsg.getfileLength(), null, null, -1, -1);
					sendToServer(mMsg);
					return;
				}
			} catch (JSONException e) {
				// not a reply: the upload failed
			}
			setSendState(mMsg, SEND_FAILED);
			showCustomToast("发送失败");
		}
	}

	/** The video's first frame as a jpg beside the other videos, or null when it has none. */
	private static File videoCover(File video) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getPath());
			Bitmap frame = retriever.getFrameAtTime(0);
			if (frame == null) {
				return null;
			}
			FileUtils.createDirFile(Constant.VIDEOFOLDER_PATH);
			File cover = new File(Constant.VIDEOFOLDER_PATH + video.getName() + ".jpg");
			OutputStream out = new FileOutputStream(cover);
			frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return cover;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to free
			}
		}
	}

	/** message/send_roses: 005 when I have too few; roses sent in SendRose mode open the chat. */
	private class SendRosesTask extends AsyncTask<Object, Object, Object> {
		private ChartSendRoseFirstDialog mDialog;
		private int mNumber;

		SendRosesTask(ChartSendRoseFirstDialog dialog, int number) {
			mDialog = dialog;
			mNumber = number;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return httpRequest(params[0].toString());
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				JSONObject json = new JSONObject(result.toString());
				String code = json.getString("code");
				if (code.equals("000")) {
					mDialog.dismiss();
					if (json.getJSONObject("result").getInt("chat_switch") == 1 && mChatSwitch != 1) {
						mChatSwitch = 1;
						showCustomToast("送出" + mNumber + "朵玫瑰, 现在可以和她聊天了");
						// simple_info now reports the open chat, and GetUserinfo keeps it in msglist.
						loadPeerInfo();
					} else {
						showCustomToast("送出" + mNumber + "朵玫瑰");
					}
					return;
				}
				if (code.equals("005")) {
					showCustomToast("您的玫瑰数量不够,请先购买玫瑰");
					return;
				}
			} catch (JSONException e) {
				// not a reply
			}
			showCustomToast("系统忙,请稍后再试");
		}
	}

	/** message/pay_for_video: the roses go, the message is marked paid and plays. */
	private class PayVideoTask extends AsyncTask<Object, Object, Object> {
		private ChartWatchVideoFirstDialog mDialog;
		private MsgEntity mMsg;

		PayVideoTask(ChartWatchVideoFirstDialog dialog, MsgEntity msg) {
			mDialog = dialog;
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
				String code = json.getString("code");
				if (code.equals("000")) {
					mDialog.dismiss();
					mMsg.setto_paied(1);
					DbDataOperation.updateMsg(mMsg.get_id(), null, null, null, -1, -1, null, -1, null, -1, null, 1, -1,
							-1, -1, null, null, -1, -1);
					mAdapter.notifyDataSetChanged();
					playVideo(mMsg);
					return;
				}
				if (code.equals("005")) {
					showCustomToast("您的玫瑰数量不够,请先购买玫瑰");
					return;
				}
			} catch (JSONException e) {
				// not a reply
			}
			showCustomToast("系统忙,请稍后再试");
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
