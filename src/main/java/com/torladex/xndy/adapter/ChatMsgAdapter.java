/*
 * Turns each MsgEntity of the shared list into a chat row. getItemViewType folds side and kind
 * into one of eight types, so a recycled convertView always has the layout getView expects.
 * getView then fills the timestamp, the avatar, the send status of sent rows and the kind-specific
 * bubble. Pictures load through LoadImageTask and voice taps go to VoicePlayClickListener. Video
 * taps and every long press call back into the owning ChatActivity, whose playMsgId decides which
 * voice row animates.
 */
package com.torladex.xndy.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.activity.ChatActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseObjectListAdapter;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.MsgEntity;
import com.torladex.xndy.util.LoadImageTask;
import com.torladex.xndy.util.SmileUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The rows of one conversation. istomsg picks the side (0 received, 1 sent) and msg_type the kind
 * (1 text, 2 picture, 3 voice, 6 video); each pair has its own row_received_* / row_sent_* layout.
 * A long press on a bubble opens the chat screen's message menu.
 */
public class ChatMsgAdapter extends BaseObjectListAdapter {

	/**
	 * Local kind codes, kept in 0..3 so that adding 4 for sent rows gives distinct view types
	 * 0..7.
	 */
	private static final int KIND_TEXT = 0;
	private static final int KIND_PICTURE = 1;
	private static final int KIND_VOICE = 2;
	private static final int KIND_VIDEO = 3;

	/** A timestamp is shown above a message that comes this long (seconds) after the one before. */
	private static final long TIME_GAP = 300;

	/**
	 * The owning chat screen, used for the message menu, video opening and the id of the voice
	 * message now playing.
	 */
	private ChatActivity mActivity;
	private String mPeerAvatar;

	/**
	 * The list is shared with the caller, which changes it and then calls notifyDataSetChanged.
	 */
	public ChatMsgAdapter(ChatActivity activity, BaseApplication application, List<MsgEntity> messages) {
		super(application, activity, messages);
		mActivity = activity;
	}

	/** The other user's avatar (relative to WEB_ROOT_URL), shown beside received rows. */
	public void setPeerAvatar(String avatar) {
		mPeerAvatar = avatar;
	}

	/**
	 * Any msg_type other than 2, 3 or 6 (type 1 included) is drawn as text.
	 */
	private static int kind(MsgEntity msg) {
		switch (msg.getmsg_type()) {
		case 2:
			return KIND_PICTURE;
		case 3:
			return KIND_VOICE;
		case 6:
			return KIND_VIDEO;
		default:
			return KIND_TEXT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of values getItemViewType can return: two sides times four
		// kinds.
		return 8;
	}

	@Override
	public int getItemViewType(int position) {
		MsgEntity msg = (MsgEntity) getItem(position);
		// For example, a sent voice message gives 4 + 2 = 6, and a received picture gives 0 + 1 =
		// 1. Any istomsg other than 1 counts as received.
		return (msg.getIstomsg() == 1 ? 4 : 0) + kind(msg);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MsgEntity msg = (MsgEntity) getItem(position);
		boolean sent = msg.getIstomsg() == 1;
		int kind = kind(msg);
		// Inflation happens only for a fresh row; a recycled row already has this layout because
		// its view type matched.
		if (convertView == null) {
			int layout;
			if (kind == KIND_PICTURE) {
				layout = sent ? R.layout.row_sent_picture : R.layout.row_received_picture;
			} else if (kind == KIND_VOICE) {
				layout = sent ? R.layout.row_sent_voice : R.layout.row_received_voice;
			} else if (kind == KIND_VIDEO) {
				layout = sent ? R.layout.row_sent_video : R.layout.row_received_video;
			} else {
				layout = sent ? R.layout.row_sent_message : R.layout.row_received_message;
			}
			convertView = mInflater.inflate(layout, parent, false);
		}

		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		if (showTime(position)) {
			timestamp.setText(CallWebApi.phpTimeStringToDateString(msg.getadd_time(), "MM-dd HH:mm"));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			timestamp.setVisibility(View.GONE);
		}

		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
		// Sent rows show the current user's small avatar from the application, received rows the
		// peer avatar. A null or empty path falls back to the default head image.
		String avatarPath = sent ? mApplication.AvatarSmallUrl() : mPeerAvatar;
		if (avatarPath != null && avatarPath.length() > 0) {
			Picasso.with(mContext).load(mApplication.WEB_ROOT_URL + avatarPath)
					.error(R.drawable.head).into(avatar);
		} else {
			avatar.setImageResource(R.drawable.head);
		}

		// Received layouts are left untouched here, so the sending widgets are looked up only on
		// sent rows.
		if (sent) {
			// is_sendok: 1 sent, 2 on its way, 0 failed (tap the mark to resend)
			convertView.findViewById(R.id.pb_sending).setVisibility(msg.getis_sendok() == 2 ? View.VISIBLE : View.GONE);
			View status = convertView.findViewById(R.id.msg_status);
			status.setVisibility(msg.getis_sendok() == 0 ? View.VISIBLE : View.GONE);
			// The listener is set on every bind, so a recycled row always opens the menu for its
			// current position.
			status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.showMessageMenu(position);
				}
			});
		}

		View bubble;
		if (kind == KIND_PICTURE) {
			ImageView picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			// Clearing the old image and click handler first keeps a recycled row from showing the
			// previous message's picture while LoadImageTask works.
			picture.setImageDrawable(null);
			picture.setOnClickListener(null);
			if (!sent) {
				// Received pictures show the loading area while is_Listened is 2.
				convertView.findViewById(R.id.ll_loading).setVisibility(msg.getis_Listened() == 2 ? View.VISIBLE : View.GONE);
			}
			new LoadImageTask().execute(picture, mActivity, msg, mApplication, this);
			bubble = picture;
		} else if (kind == KIND_VOICE) {
			ImageView voice = (ImageView) convertView.findViewById(R.id.iv_voice);
			ImageView unread = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
			((TextView) convertView.findViewById(R.id.tv_length)).setText(msg.getsound_length() + "\"");
			if (unread != null) {
				// The unread dot shows for any is_Listened value other than 1.
				unread.setVisibility(msg.getis_Listened() != 1 ? View.VISIBLE : View.INVISIBLE);
			}
			// The row of the message now playing shows the playing animation again after a redraw.
			if (VoicePlayClickListener.isPlaying && msg.getmsg_id() != null
					&& msg.getmsg_id().equals(mActivity.playMsgId)) {
				voice.setImageResource(sent ? R.anim.voice_to_icon : R.anim.voice_from_icon);
				((AnimationDrawable) voice.getDrawable()).start();
			} else {
				// The static playing icon is set whenever this row is not the one playing, which
				// undoes an animation left on a recycled row.
				voice.setImageResource(sent ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
			}
			voice.setOnClickListener(new VoicePlayClickListener(msg, voice, unread, this, mActivity, null, mApplication));
			bubble = voice;
		} else if (kind == KIND_VIDEO) {
			ImageView cover = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
			if (msg.getsmall_img() != null && msg.getsmall_img().length() > 0) {
				Picasso.with(mContext).load(mApplication.WEB_ROOT_URL + msg.getsmall_img()).into(cover);
			}
			((TextView) convertView.findViewById(R.id.tv_video_mg_price)).setText(
					msg.getneed_mg() > 0 ? msg.getneed_mg() + "朵玫瑰" : "免费");
			// The top delete strip shows only when video_delete_auto is 1.
			convertView.findViewById(R.id.ll_top_del).setVisibility(msg.getvideo_delete_auto() == 1 ? View.VISIBLE : View.GONE);
			bubble = convertView.findViewById(R.id.chatting_click_area);
			// A tap plays it, or first asks for the roses a received priced video needs.
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.openVideo(msg);
				}
			});
		} else {
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			Spannable span = SmileUtils.getSmiledText(mContext, msg.getmsg_content());
			content.setText(span, TextView.BufferType.SPANNABLE);
			bubble = content;
		}
		// Returning true consumes the long press, so no plain click follows it.
		bubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mActivity.showMessageMenu(position);
				return true;
			}
		});
		return convertView;
	}

	/** The first row, and any row sent TIME_GAP or more after the row before it, shows its time. */
	private boolean showTime(int position) {
		// The first row always shows its time, even when add_time is not a number.
		if (position == 0) {
			return true;
		}
		try {
			// add_time is parsed as whole seconds. For example, 1000 then 1300 differ by 300 and
			// show the time, while 1000 then 1299 do not. If either value does not parse, the time
			// is hidden.
			long now = Long.parseLong(((MsgEntity) getItem(position)).getadd_time());
			long before = Long.parseLong(((MsgEntity) getItem(position - 1)).getadd_time());
			return now - before >= TIME_GAP;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
