/*
 * Shows the signed-in user's photo album as a flow of thumbnails and lets the user view, add and
 * delete photos through the web API. Loading, deleting and uploading each run as an AsyncTask
 * whose onPostExecute updates the activity on the UI thread. A successful delete or upload reloads
 * the album and sets mActionState, so the on-screen back button returns a result to the caller.
 * Taps and long presses arrive through PhotoManagerClickListener: in single mode a tap opens the
 * photo browser, and a long press switches to multi-select, where taps toggle entries in
 * deleteListData until a confirm dialog sends their ids for deletion. New photos come from the
 * gallery or camera through onActivityResult, and only a file returned under REQUEST_CROP_PHOTO
 * reaches the multipart upload.
 */
package com.torladex.xndy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.adapter.PhotoManagerAdapter;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.dialog.TureOrFalseDialogFragment;
import com.torladex.xndy.entity.UserPhotoEntity;
import com.torladex.xndy.fragment.TagMe;
import com.torladex.xndy.fragment.UserAddPhotoFragment;
import com.torladex.xndy.fragmentinterface.PhotoManagerClickListener;
import com.torladex.xndy.fragmentinterface.TrueOrFalseCallBackListener;
import com.torladex.xndy.util.CustomMultipartEntity;
import com.torladex.xndy.util.FileUtils;
import com.torladex.xndy.util.PhotoUtils;
import com.torladex.xndy.view.FlowLayoutView;
import com.torladex.xndy.view.UserPhotosImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用:我的相册
 */
public class MyPhotosActivity extends BaseActivity implements View.OnClickListener,
		PhotoManagerClickListener, TrueOrFalseCallBackListener {

	// ---相册容器----
	private FlowLayoutView mPhotoPanel;

	// ---组件---
	private ImageButton mBakBnt; // 返回键

	/**
	 * Read once from the application in onCreate and sent as yh_id when loading and deleting
	 * photos.
	 */
	private String mUid;// 用户ID

	// ---添加图片布局---
	private UserAddPhotoFragment mAddPhotoDialog; // 新增照片弹出Dialog对象

	// ---适配器---
	private PhotoManagerAdapter mAdapter; // 相册管理适配器

	// ---数据容器---
	private ArrayList<UserPhotoEntity> mMyPhotoListData = new ArrayList<UserPhotoEntity>(); // 数据容器

	// ---打开相册位置---
	private int openIndex = -1;

	// ---打开相机---
	private int openCamera = 0;

	// ---修改图片---
	private Bitmap mUserPhoto;// 头像
	private String mTakePicturePath;// 拍照路径
	/**
	 * File path of the photo to upload; setUserPhoto resets it to an empty string on every call
	 * and only sets it just before doSaveProcess reads it.
	 */
	private String mPath;
	private HttpMultipartPost uploadTask;

	// ---当前操作类型---
	private 	PhotoManagerClickListener.SHOW_TYPE mActionType;

	// ---多张操作布局---
	private RelativeLayout mMActionPanel;
	private ImageButton mAddBnt;
	private ImageButton mBtnDelete;

	// ---删除数据---
	private Map<Integer, UserPhotoEntity> deleteListData = new HashMap<Integer, UserPhotoEntity>();

	// ---动画---
	private Animation manyActionAnimationShow, manyActionAnimationHide;
	
	// 照片列表界面返回标示（0：取消或者系统返回; 1:删除或者上传）
	private  int   mActionState = 0;

	/**
	 * The order of the three init calls matters: initViews must bind the buttons before initEvents
	 * attaches listeners to them, and init may call performClick on mAddBnt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		setContentView(R.layout.activity_my_photos);
		mApplication.addActivity(this);
		mUid = mApplication.UserID();
		openIndex = getIntent().getIntExtra("openIndex", -1);
		openCamera = getIntent().getIntExtra("openCamera", 0);
		mActionType = SHOW_TYPE.ONE_ACTION;

		// Both animations move the multi-select panel vertically by 180 pixels over 600 ms: the
		// show animation slides it down from above into place, and the hide animation slides it
		// back up.
		manyActionAnimationShow = new TranslateAnimation(0,
				0, -180, 0);
		manyActionAnimationHide = new TranslateAnimation(0, 0, 0, -180);
		manyActionAnimationShow.setDuration(600);
		manyActionAnimationHide.setDuration(600);

		initViews();
		initEvents();
		init();
	}

	private void init() {

		// GetUserPhoto fills mMyPhotoListData later on the UI thread and calls init() again, which
		// then opens the browser at openIndex. Only openCamera decides whether the add dialog opens.
		if (openIndex > -1 && mMyPhotoListData.size() > 0) {
			// openIndex is reset before starting the browser, so a later reload after a delete or
			// upload does not open the browser a second time.
			Intent intent = new Intent(this, PhotoBrowserActivity.class);
			intent.putExtra("indexInList", openIndex);
			intent.putParcelableArrayListExtra("photoList", mMyPhotoListData);
			openIndex = -1;
			startActivity(intent);
		} else {
			if (openCamera > 0) {
				// 打开新增图片窗口
				mAddBnt.performClick();
			}
		}
	}

	private void initEvents() {
		// 事件
		mBakBnt.setOnClickListener(this);
		mAddBnt.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		// The album load starts here, so the thumbnails and mAdapter exist only after GetUserPhoto
		// completes successfully.
		loadMyPhotos();
	}

	private void loadMyPhotos() {
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_img");
		wApi.putParams("yh_id", mUid, true);
		// A yhm_id of "0" is sent when loading, while delPhotos uses the same parameter to carry
		// the comma-separated ids to remove.
		wApi.putParams("yhm_id", "0", true);
		String callUrl = wApi.buildGetCallUrl();
		GetUserPhoto getPhotosTask = new GetUserPhoto();
		getPhotosTask.execute(callUrl);
	}
	
	private void delPhotos(String photoIds) {
		CallWebApi wApi = new CallWebApi(mApplication, "user", "delete_user_img");
		wApi.putParams("yh_id", mUid, true);
		wApi.putParams("yhm_id", photoIds, true);
		String callUrl = wApi.buildGetCallUrl();
		DelUserPhoto delPhotoTask = new DelUserPhoto();
		delPhotoTask.execute(callUrl);
	}

	private void initViews() {
		// 绑定组件
		mBakBnt = (ImageButton) findViewById(R.id.btn_back);
		mAddBnt = (ImageButton) findViewById(R.id.ib_addphoto);
		mPhotoPanel = (FlowLayoutView) findViewById(R.id.flv_myphotos);
		mMActionPanel = (RelativeLayout) findViewById(R.id.rl_multiple_action);
		mBtnDelete = (ImageButton) findViewById(R.id.ibtn_many_delete);

	}

	@Override
	public void onClick(View v) {
		// The on-screen back button does not go through onBackPressed, so it leaves multi-select
		// mode differently from the system back key. After a successful delete or upload
		// (mActionState 1) it finishes with a result for the caller.
		switch (v.getId()) {
		case R.id.btn_back:
				if( mActionState == 1){
					backtoParent();
				}else{
					finish();
				}
			break;
		case R.id.ib_addphoto:
			popOutAddPic(v);

			break;
			case  R.id.ibtn_many_delete:
				popUpDeleteWin();
				break;
			default:
				break;
		}
	}


	/**
	 * 作用:删除确认框
	 */
	private void popUpDeleteWin() {
		// Deletion needs at least one selected photo, so an empty selection only shows a toast and
		// no dialog opens.
		if (deleteListData.isEmpty()) {
			showCustomToast("请至少选择一个图片");
		} else {

			// 检测屏幕宽度
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int mWidth = metric.widthPixels; // 屏幕宽度（像素）
			int mHeight = metric.heightPixels; // 屏幕高度（像素）
			// The dialog is a third of the screen high and four fifths of its width, so a
			// 1080x1920 screen gives 640 by 864 pixels. The ibtn_many_delete id is passed as the
			// mark so that onTrueCallBack can tell this confirmation apart.
			TureOrFalseDialogFragment mDialogWin = new TureOrFalseDialogFragment(
					MyPhotosActivity.this, Math.round(mHeight / 3), Math.round(mWidth * 4 / 5),
					"删除照片",
					"您真的要删除这" + deleteListData.size() + "张照片吗?",
					"确定", "取消", R.id.ibtn_many_delete);
			mDialogWin.show(getFragmentManager(), "popUpDeleteWin");

		}
	}

	@Override
	public void onTrueCallBack(int markId) {
		switch (markId) {
		case R.id.ibtn_many_delete:
			// Builds the id list in the map's iteration order rather than the order of selection.
			// For photos 12 and 15 the loop produces "12,15,", and the substring call trims the
			// trailing comma to give "12,15".
			String delPhotoIds = "";
			if(deleteListData.size() > 0){
				for (Map.Entry<Integer, UserPhotoEntity> entry : deleteListData.entrySet()) {
					int key = entry.getKey();
					UserPhotoEntity photo = entry.getValue();
					delPhotoIds += photo.getPhotoId() + ",";
				}
				delPhotoIds = delPhotoIds.substring(0, delPhotoIds.length()-1);
				delPhotos(delPhotoIds);
			}else{
				showCustomToast("请 选择要删除的图片");
			}


			break;

		default:
			break;
		}

	}

	@Override
	public void onFalseCallBack(int markId) {

	}

	/**
	 * 作用:新增照片
	 * 
	 * @param v
	 */
	private void popOutAddPic(View v) {
		// 检测屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mWidth = metric.widthPixels; // 屏幕宽度（像素）
		int mHeight = metric.heightPixels; // 屏幕高度（像素）
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The add-photo dialog is a quarter of the screen high and four fifths wide, so a
		// 1080x1920 screen gives 480 by 864 pixels. doSaveProcess later dismisses this same
		// instance.
		mAddPhotoDialog = new UserAddPhotoFragment(Math.round(mHeight / 4),
				Math.round(mWidth * 4 / 5), MyPhotosActivity.this);
		mAddPhotoDialog.show(getFragmentManager(), "appTerms");
	}

	/**
	 * 作用:单击照片，单张模式查看大图，多张模式切换选中状态
	 * 
	 * @param photoItem
	 * @param position
	 * @param v
	 * @param convertView
	 */
	@Override
	public void onPhotoOneClick(UserPhotoEntity photoItem, int position,
			View v, View convertView) {
		if (mActionType == SHOW_TYPE.ONE_ACTION) {
			// 查看大图
			UserPhotosImageView imageV = (UserPhotosImageView) v;
			Intent   intent  = new Intent(this, PhotoBrowserActivity.class);
			intent.putExtra("myPhotoListData", mMyPhotoListData);
			intent.putExtra("indexInList", imageV.getIndexInListData());
			intent.putParcelableArrayListExtra("photoList", mMyPhotoListData);
			startActivity(intent);
			this.overridePendingTransition(R.anim.zoom_enter, 0);

		} else {
			// 多张
			boolean checked = false;
			ImageView mSCheck = (ImageView) convertView
					.findViewById(R.id.iv_my_photo_m_selected);
			// A hidden check mark means this tap selects the photo and a visible one means it
			// deselects it. Because the map is keyed by position, repeated taps on one photo add
			// and remove a single entry.
			if (mSCheck.getVisibility() != View.VISIBLE) {
				checked = true;
			}
			mAdapter.setClickStype(checked, convertView, position);
			if (checked) {
				deleteListData.put(position, photoItem);
			} else {
				deleteListData.remove(position);
			}
		}
	}

	/**
	 * 作用:长按Item事件，切换到多张操作窗口
	 */
	@Override
	public boolean onPhotoLongClick(UserPhotoEntity photoItem, int positon, View v,
									View convertView) {
		boolean consumed = false;
		// The mode switches before the recursive call, so onPhotoOneClick takes its multi-select
		// branch and the long-pressed photo becomes the first selection. resetChecked runs first
		// so earlier check marks do not carry over. In multi-select mode this returns false and
		// leaves the event unconsumed.
		if (mActionType == SHOW_TYPE.ONE_ACTION) {
			// 单张操作时，长按切换到多张操作
			mMActionPanel.setVisibility(View.VISIBLE);
			mActionType = SHOW_TYPE.MANY_ACTION;
			mAdapter.resetChecked();
			mMActionPanel.setAnimation(manyActionAnimationShow);
			manyActionAnimationShow.startNow();
			onPhotoOneClick(photoItem, positon, v, convertView);
			consumed = true;
		}
		return consumed;
	}

	/**
	 * 点击返回键 作用:多张操作时退回单张操作
	 */
	@Override
	public void onBackPressed() {
		// Leaving multi-select clears deleteListData so the next selection starts empty. The old
		// animation is cleared before the hide animation is attached.
		if (mActionType == SHOW_TYPE.MANY_ACTION) {
			mActionType = 		SHOW_TYPE.ONE_ACTION;
			mMActionPanel.setVisibility(View.GONE);
			mAdapter.hideManyChecked();
			deleteListData.clear();
			mMActionPanel.clearAnimation();
			mMActionPanel.setAnimation(manyActionAnimationHide);
			manyActionAnimationHide.startNow();
		} else {
			super.onBackPressed();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PhotoUtils.REQUEST_SELECT_PHOTO: {
				// 相册选取
				if (data != null && resultCode == RESULT_OK
						&& data.getData() != null) {
					// The file path is read from the MediaStore DATA column. managedQuery ties the
					// cursor's lifetime to the activity, so it is not closed here.
					if (!FileUtils.isSdcardExist()) {
						showCustomToast("SD卡不可用,请检查");
						break;
					}
					Uri uri = data.getData();
					String[] projection = new String[] { MediaColumns.DATA };
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaColumns.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							String path = cursor.getString(column_index);
							Bitmap bitmap = getimage(path);
							// Only an image that PhotoUtils judges large enough goes on to
							// cropping. Any smaller one reaches setUserPhoto with type 1, which
							// rejects it with a toast. The bitmap is needed only for this check,
							// so it is recycled afterwards.
							if (PhotoUtils.bitmapIsLarge(bitmap)) {
								PhotoUtils.gotoPhoto(this, this, path);
							} else {
								setUserPhoto(bitmap, path, 1);
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
						}
					}
				}
				break;
			}

			case PhotoUtils.REQUEST_TAKE_PICTURE: {
				// 照相
				if (resultCode == RESULT_OK) {
					// The camera writes to a path held by UserAddPhotoFragment, and that same path
					// is read back here.
					String path = UserAddPhotoFragment.getTakePicturePath();
					Bitmap bitmap = getimage(path);
					if (PhotoUtils.bitmapIsLarge(bitmap)) {
						PhotoUtils.gotoPhoto(this, this, path);
					} else {
						setUserPhoto(bitmap, path, 1);
					}
				}
				break;
			}

			case PhotoUtils.REQUEST_CROP_PHOTO: {// 裁剪

				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("path");
					if (path != null) {
						// The cropped file is decoded at full size and passed with type 0, the
						// only type that leads to an upload.
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null) {
							setUserPhoto(bitmap, path, 0);
						}
					}
				}
				break;
			}
		}

	}

	// 读取大图
	@SuppressWarnings("deprecation")
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so its
		// return value is not used.
		newOpts.inJustDecodeBounds = true;
		// 此处开始读取图片，我们经常做字节流的读取BitmapFactory.decodeFile其实是同样的
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int width = newOpts.outWidth;
		int height = newOpts.outHeight;
		// 这里设置的高度为800f
		float maxHeight = 800f;
		// 這裡設置寬度為480f
		float maxWidth = 480f;
		// 縮放比,由於是固定比例縮放,隻用高或者寬其中一個數據進行計算即可
		int be = 1;// be=1表示不縮放
		// Only the longer side is compared with its limit. A 1920x1080 landscape image gives
		// (int)(1920/480) = 4, a 1080x1920 portrait image gives (int)(1920/800) = 2, and a square
		// image matches neither branch and keeps 1.
		if (width > height && width > maxWidth) {// 如果寬度大的話根據寬度固定大小縮放
			be = (int) (newOpts.outWidth / maxWidth);
		} else if (width < height && height > maxHeight) {// 如果高度高的話根據高度固定大小縮放
			be = (int) (newOpts.outHeight / maxHeight);
		}
		if (be <= 0) {
			be = 1;
		}
		// The second decode uses this sample size and reads roughly one pixel in be along each
		// axis.
		newOpts.inSampleSize = be;// 設置縮放比例
		// 按縮放比例重新讀入圖片
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 作用:选取照片后回调函数
	 * 
	 * @param bitmap
	 * @param path
	 * @param type
	 */
	public void setUserPhoto(Bitmap bitmap, String path, int type) {
		mPath = "";
		if (bitmap != null) {
			// Type 1 marks a gallery or camera image that was too small to crop, so it is refused.
			// Any other type stores the bitmap and path and starts the upload.
			if (type == 1) {
				showCustomToast("上传的图片太小，请重新选择上传");
			} else {
				mUserPhoto = bitmap;
				mPath = path;
				doSaveProcess();
			}
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
		}
	}

	/**
	 * 作用:执行保存操作
	 */
	private void doSaveProcess() {
		// This relies on mAddPhotoDialog having been created by popOutAddPic before any photo was
		// picked.
		mAddPhotoDialog.dismiss();
		CallWebApi wApi = new CallWebApi(mApplication, "user", "upload_img");
		wApi.putParams("yh_id", mApplication.UserID(), true);
		String callUrl = wApi.buildGetCallUrl();
		// The user id goes into the query string of the URL, and the file itself goes in the
		// multipart body.
		uploadTask = new HttpMultipartPost(MyPhotosActivity.this, mPath, callUrl);
		uploadTask.execute();
	}

	@Override
	public  SHOW_TYPE getNowShowType() {
		return mActionType;
	}
	
	/**
	 * The result code TagMe.SAVE_FROM_PHOTO tells the calling screen that photos were deleted or
	 * uploaded. The data Intent carries no extras.
	 */
	public  void backtoParent(){
		Intent data = new Intent();
		setResult(TagMe.SAVE_FROM_PHOTO, data);
		finish();
	}

	// 获取照片
	class GetUserPhoto extends AsyncTask<Object, Object, Object> {

		/**
		 * The loading dialog is shown at construction time, so the task must be created on the UI
		 * thread.
		 */
		public GetUserPhoto() {
			showLoadingDialog("正在加载,请稍后...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			String strResult = httpRequest(params[0].toString());
			return strResult;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (httpRequesterr(result)) {
				// The list and the panel are emptied before parsing, so each reload replaces the
				// album rather than appending to it. A reply without code "000" leaves both empty.
				mMyPhotoListData.clear();
				mPhotoPanel.removeAllViews();
				String json = result.toString();
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getString("code").equals("000")) {
							JSONArray array = new JSONObject(
									jsonObject.toString())
									.getJSONArray("result");
							JSONObject object;
							for (int i = 0; i < array.length(); i++) {
								object = array.getJSONObject(i);
								String img_src = object.getString("img_src");
								String add_time = object.getString("add_time");
								String yhm_id = object.getString("yhm_id");
								String yh_id = object.getString("yh_id"); // 用户iD
								String small_img_src = object.getString("small_img_src"); // 小图路径
								// Both image URLs are made absolute by prefixing WEB_ROOT_URL. The
								// third constructor argument is always empty here.
								UserPhotoEntity dataRow = new UserPhotoEntity(
										yhm_id, yh_id, "",
										mApplication.WEB_ROOT_URL
												+ small_img_src,
										mApplication.WEB_ROOT_URL + img_src);
								mMyPhotoListData.add(dataRow);
							}
							// A new adapter is built on every load. Each item view is created
							// through getView with no recycled view and added straight into the
							// flow panel.
							mAdapter = new PhotoManagerAdapter(mApplication.Sex(),
									MyPhotosActivity.this, mApplication,
									MyPhotosActivity.this, mMyPhotoListData,
									mScreenWidth);
							View itemPic;
							int i;
							for (i = 0; i < mMyPhotoListData.size(); i++) {
								itemPic = mAdapter.getView(i, null, mPhotoPanel);
								mPhotoPanel.addView(itemPic);
							}
							mAdapter.notifyDataSetChanged();
							// This covers the first load when the activity was opened with an
							// openIndex; init then starts the photo browser at that index.
							if (openIndex > -1) {
								init();
							}
						} else {
							showCustomToast("系统忙,请稍后再试");
						}
					} catch (JSONException e) {
						// A parse failure clears the list. The panel was already emptied above.
						mMyPhotoListData.clear();
					}
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

	}
	
	// 删除照片
		class DelUserPhoto extends AsyncTask<Object, Object, Object> {

			public DelUserPhoto() {
				// The dialog is shown at construction time, so this task too must be created on
				// the UI thread.
				showLoadingDialog("正在删除,请稍后...");
			}

			@Override
			protected Object doInBackground(Object... params) {
				String strResult = httpRequest(params[0].toString());
				return strResult;
			}

			@Override
			public void onPostExecute(Object result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (httpRequesterr(result)) {
					
					String json = result.toString();
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// On success the selection is cleared and the album reloaded, which
							// rebuilds the adapter and thumbnails. mActionState 1 then makes the
							// back button report the change.
							if (jsonObject.getString("code").equals("000")) {
							
								
								showCustomToast("删除成功");
								deleteListData.clear();
								loadMyPhotos();
								mActionState = 1;
								
							} else {
								showCustomToast("系统忙,请稍后再试");
							}
						} catch (JSONException e) {
						}
					}
				}
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();

			}

		}

	/**
	 * HttpMultipartPost 上传附件
	 *
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

		private String filePath;
		private Context context;
		private Dialog creatingProgress;
		private TextView ptext;
		private TextView progress;
		private ProgressBar bar;
		private long totalSize;
		private String Url;

		public HttpMultipartPost(Context context, String filePath,
								 String filePathurl) {
			this.context = context;
			this.filePath = filePath;
			this.Url = filePathurl;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is sized in dp, so 240 by 80 becomes 480 by 160 pixels at
			// density 2. It cannot be dismissed by touching outside it.
			creatingProgress = new Dialog(MyPhotosActivity.this,
					R.style.Dialog_loading_noDim);
			Window dialogWindow = creatingProgress.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (240 * getResources().getDisplayMetrics().density);
			lp.height = (int) (80 * getResources().getDisplayMetrics().density);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			creatingProgress.setCanceledOnTouchOutside(false);
			creatingProgress.setContentView(R.layout.activity_recorder_progress);
			ptext = (TextView) creatingProgress.findViewById(R.id.recorder_text);
			progress = (TextView) creatingProgress
					.findViewById(R.id.recorder_progress_progresstext);
			bar = (ProgressBar) creatingProgress
					.findViewById(R.id.recorder_progress_progressbar);
			ptext.setText("照片上传中，请稍后");
			creatingProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null when the request throws. onPostExecute then only reports the failure.
			String serverResponse = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(Url);
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Converts bytes written into a percentage of totalSize. For
								// example, 512 of 2048 bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// The file is sent under the form field "imgfile".
				multipartContent.addPart("imgfile", new FileBody(new File(
						filePath)));
				// totalSize must be set before execute starts writing the body, because the
				// progress listener divides by it.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progresss) {
			// setting progress percentage
			progress.setText(progresss[0] + "%");
			bar.setProgress(progresss[0]);

		}

		@Override
		protected void onPostExecute(String results) {
			creatingProgress.dismiss();
			// A null result means the request threw in doInBackground. Otherwise the reply still
			// passes through httpRequesterr before it is parsed.
			if (results == null) {
				showCustomToast("网络连接失败,请稍后再试");
			} else {
				dismissLoadingDialog();
				super.onPostExecute(results);
				if (httpRequesterr(results)) {
					try {
						JSONObject jsonObject = new JSONObject(
								results.toString());
						// The reply must contain a "result" object. If it is missing, this throws
						// and the upload is reported as busy, even when code is "000".
						jsonObject.getJSONObject("result");
						if (jsonObject.getString("code").equals("000")) {
							// 上传成功
							publishProgress(100);
							showCustomToast("上传成功");
							loadMyPhotos();
							mActionState = 1;

						} else {
							showCustomToast("系统忙,请稍后再试");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showCustomToast("系统忙,请稍后再试");

					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

}
