package com.torladex.xndy.activity;

import android.os.Bundle;

import com.torladex.xndy.android.BaseActivity;

/**
 * The chat screen with one other user, named by the toChatUserUid extra.
 */
public class ChatActivity extends BaseActivity {

	public static boolean isForeground = false;
	public static String toChatUserUid;
	private static ChatActivity instance;

	public String playMsgId;

	public static ChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		toChatUserUid = getIntent().getStringExtra("toChatUserUid");
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void GetNewChatList() {
	}

	public void GetChatList() {
	}
}
