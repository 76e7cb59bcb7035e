/*
 * Shows the message-reminder settings for the local user and saves each toggle to the local
 * database as soon as it changes; nothing here is sent to a server. onCreate loads the user rows
 * first. initViews then sets every toggle from the first row and attaches the listeners only
 * afterwards, so loading does not write anything back. The new-message toggle also shows or hides
 * the sound and vibration rows together with their divider views. Chat background is stored as a
 * string, "1" for day mode and "2" for night, while the other settings are integers where 1 means
 * on.
 */
package com.torladex.xndy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.entity.UserEntity;

import java.util.ArrayList;

/**
 * 设置-信息提醒
 */
public class SettingRemindActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton mBackBtn;
	private Button mSaveBtn;	
	//提示音布局  振动布局
	private LinearLayout mLl_need_sound, mLl_need_shake;
	private ToggleButton mTbtneedmessage, mTbtneedsound, mTbtneedshake,mTbtspeaker,mTbtchatbg;
	private TextView tv_get_usermsg,tv_get_msgbg;
	private SettingBindPhoneActivity.TimeCount cTime;
	private ArrayList<UserEntity> cList = new ArrayList<UserEntity>();
    private View viewshake,viewsound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mApplication = (BaseApplication) getApplication();
		
		setContentView(R.layout.activity_setting_remind);
		// initViews reads element 0 of this list, so the local user table must hold at least one
		// row before this screen opens.
		cList=DbDataOperation.getUser();
		//----加载视图
		initViews();

		//---加载事件
		initEvents();
		
		//----初始化处理
		init();
	}
	
	/**
	 * 加载视图
	 */
	private void initViews() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_setting_back);
        mLl_need_sound=(LinearLayout)findViewById(R.id.ll_need_sound);
        mLl_need_shake =(LinearLayout)findViewById(R.id.ll_need_shake);
        viewshake=findViewById(R.id.view_need_shake);
        viewsound=findViewById(R.id.view_need_sound);
        tv_get_usermsg=(TextView)findViewById(R.id.tv_get_usermsg);
        tv_get_msgbg=(TextView)findViewById(R.id.tv_get_msgbg);
		mTbtneedmessage=(ToggleButton)findViewById(R.id.tbt_needmessage);
		mTbtneedsound=(ToggleButton)findViewById(R.id.tbt_needsound);
		mTbtneedshake=(ToggleButton)findViewById(R.id.tbt_needshake);
		mTbtspeaker=(ToggleButton)findViewById(R.id.tbt_get_speaker);
		mTbtchatbg=(ToggleButton)findViewById(R.id.tbt_get_msgbg);
		//新消息
		if(cList.get(0).getIspush()==1){
			mTbtneedmessage.setChecked(true);
			mLl_need_sound.setVisibility(View.VISIBLE);
			mLl_need_shake.setVisibility(View.VISIBLE);
			viewshake.setVisibility(View.VISIBLE);
			viewsound.setVisibility(View.VISIBLE);
		}else{
			mTbtneedmessage.setChecked(false);
			mLl_need_sound.setVisibility(View.GONE);
			mLl_need_shake.setVisibility(View.GONE);
			viewshake.setVisibility(View.GONE);
			viewsound.setVisibility(View.GONE);
		}
		//提示音
		if(cList.get(0).getSound()==1){
			mTbtneedsound.setChecked(true);
			
		}else{
			mTbtneedsound.setChecked(false);
		}
		//震动
		if(cList.get(0).getShake()==1){
			mTbtneedshake.setChecked(true);
			
		}else{
			mTbtneedshake.setChecked(false);
		}
		//播放设置
		if(cList.get(0).getSpeaker()==1){
			mTbtspeaker.setChecked(true);
			
		}else{
			mTbtspeaker.setChecked(false);
		}
		//聊天界面
		if(cList.get(0).getbeiyong2().equals("1")){
			mTbtchatbg.setChecked(true);
			tv_get_msgbg.setText("白天模式(聊天界面)");
			
		}else{
			mTbtchatbg.setChecked(false);
			tv_get_msgbg.setText("夜间模式(聊天界面)");
		}
		
		//设置开关监听器
		mTbtchatbg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// CompoundButton ignores setChecked when the state is unchanged, so this call does not
			// re-enter the listener.
			mTbtchatbg.setChecked(isChecked);
			if(isChecked){
				//修改数据库
				DbDataOperation.updateUserChatBg(1,"1");
				tv_get_msgbg.setText("白天模式(聊天界面)");
			}else{
				//修改数据库
				DbDataOperation.updateUserChatBg(1,"2");
				tv_get_msgbg.setText("夜间模式(聊天界面)");
			}
	
			}
		});	
		
		//设置开关监听器
		mTbtspeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTbtspeaker.setChecked(isChecked);
				if(isChecked){
					//修改数据库
					DbDataOperation.updateUserSpeaker(1,1);
					tv_get_usermsg.setText("使用扬声器播放语音");
				}else{
					//修改数据库
					DbDataOperation.updateUserSpeaker(1,0);
					tv_get_usermsg.setText("使用听筒播放语音");
				}
		
			}
		});
		
		//设置开关监听器
		mTbtneedmessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTbtneedmessage.setChecked(isChecked);
				if(!isChecked){
					//修改数据库
					mLl_need_sound.setVisibility(View.GONE);
					mLl_need_shake.setVisibility(View.GONE);
					viewshake.setVisibility(View.GONE);
					viewsound.setVisibility(View.GONE);
					// Each toggle puts its own value in a different argument position of
					// updateUserMessageRemind and passes -1 in the others: the last position for
					// new messages, the second for sound and the third for vibration.
					DbDataOperation.updateUserMessageRemind(1,-1,-1,0);
				}else{
					//修改数据库
					mLl_need_sound.setVisibility(View.VISIBLE);
					mLl_need_shake.setVisibility(View.VISIBLE);
					viewshake.setVisibility(View.VISIBLE);
					viewsound.setVisibility(View.VISIBLE);
					DbDataOperation.updateUserMessageRemind(1,-1,-1,1);
				}
		
			}
		});
		
		//设置开关监听器
		mTbtneedsound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTbtneedsound.setChecked(isChecked);
				if(isChecked){
					//修改数据库
					DbDataOperation.updateUserMessageRemind(1,1,-1,-1);
				}else{
					//修改数据库
					DbDataOperation.updateUserMessageRemind(1,0,-1,-1);
				}
		
			}
		});
		
		//设置开关监听器
		mTbtneedshake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTbtneedshake.setChecked(isChecked);
				if(isChecked){
					//修改数据库
					DbDataOperation.updateUserMessageRemind(1,-1,1,-1);
				}else{
					//修改数据库
					DbDataOperation.updateUserMessageRemind(1,-1,0,-1);
				}
		
			}
		});			
	}	
	
	/**
	 * 加载事件
	 */
	private void initEvents() {

		// Only the back button is wired here; every setting is saved by its toggle listener as
		// soon as it changes.
		mBackBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化处理
	 */
	private void init() {	
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setting_back:
				this.finish();
				break;			
			default:
				break;
		}
		
	}

}
