/*
 * Lets the signed-in user choose a new avatar from their earlier uploads, the gallery or the
 * camera, crop it and upload it. On start GetUserPhoto fetches the user's photo list and fills the
 * flow panel with tappable thumbnails; tapping one stores its large-image URL in mKey. Saving a
 * thumbnail downloads that URL on a worker thread, writes it as a JPEG under ALBUM_PATH through
 * two Handlers, then opens the crop screen. Only a cropped result returned to onActivityResult
 * reaches HttpMultipartPost, which uploads the file, records the new avatar and closes with result
 * code 50.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.UserPhotoEntity;
import com.torladex.xndy.util.CustomMultipartEntity;
import com.torladex.xndy.util.FileUtils;
import com.torladex.xndy.util.PhotoUtils;
import com.torladex.xndy.view.FlowLayoutView;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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

public class MyAvatarEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Folder on external storage where a downloaded thumbnail photo is written before cropping;
	 * saveFile creates it when absent.
	 */
	private final static String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/LoveMH/Images/";  
	private String mTakePicturePath;
	private String mKey;
	private String filePath;
	private Bitmap mUserPhoto;
	private String mPath;
	private ImageButton mBackBtn;
	public LinearLayout mSelectedImageBox;
	private ImageButton mSaveBtn;
	private HttpMultipartPost post1;
	/**
	 * Every thumbnail box built by buildOneCoverOption, keyed "my_photo_" plus its index, so a tap
	 * can reset the highlight on all of them.
	 */
	private HashMap<String, LinearLayout> mAllImageBoxes = new HashMap<String, LinearLayout>();
	private RelativeLayout mMyphototitle;
	private LinearLayout mUseCamareLayout;
	private LinearLayout mUseLocalImage;
	private FlowLayoutView mMyPhotoPanel;
	ArrayList<UserPhotoEntity> tMyPhotoListData = new ArrayList<UserPhotoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		setContentView(R.layout.activity_my_avatar_edit);
		mApplication.addActivity(this);
		
		initViews();					//加载控件
		initEvents();					//加载控件事件
		init();							//加载资源
	}

	private void initViews() {
		mMyPhotoPanel = (FlowLayoutView) findViewById(R.id.flv_myphotos_foravatar);
		loadMyPhotos();
		mBackBtn = (ImageButton) findViewById(R.id.btn_avataredit_back);
		mSaveBtn = (ImageButton) findViewById(R.id.ib_save_avatar);
		mUseCamareLayout = (LinearLayout) findViewById(R.id.ll_user_camera);
		mUseLocalImage = (LinearLayout) findViewById(R.id.ll_user_localimage);
		mMyphototitle = (RelativeLayout) findViewById(R.id.ll_sys_myphototitle);
	}

	private void loadMyPhotos() {
		// Requests the user's photo list as a GET call with yh_id set to the current user and
		// yhm_id set to "0".
		CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_img");
		wApi.putParams("yh_id", mApplication.UserID(), true); 
		wApi.putParams("yhm_id","0", true); 
		String callUrl = wApi.buildGetCallUrl();
		// Its result is handled on the main thread only after onCreate returns, so the views that
		// initViews finds after this call are set before GetUserPhoto's onPostExecute uses them.
		GetUserPhoto CPSC = new GetUserPhoto();
		CPSC.execute(callUrl); 
	}
	/**
	 * Builds one square thumbnail box of bWidth by bHeight with 10 px padding, loads photoUrl
	 * through Picasso (falling back to R.drawable.head), and registers the box under
	 * keyForHashMap.
	 */
	private LinearLayout buildOneCoverOption(String keyForHashMap,String photoUrl,int bWidth,int bHeight,String bigphotourl){
		LinearLayout photoBox = new LinearLayout(this);
		photoBox.setLayoutParams(new LinearLayout.LayoutParams(bWidth,bHeight));		
		photoBox.setPadding(10, 10, 10, 10);
			
		ImageView oneCoverImage = new ImageView(this);
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		oneCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		oneCoverImage.setLayoutParams(photoParams);
		Picasso.with(this).load(photoUrl).error(R.drawable.head).into(oneCoverImage);
		
		photoBox.addView(oneCoverImage);
		photoBox.setClickable(true);
		// The tag carries the large-image URL; selectCoverOnClick reads it into mKey, and the save
		// button later downloads it.
		photoBox.setTag(bigphotourl);
		photoBox.setOnClickListener(new selectCoverOnClick());
		mAllImageBoxes.put(keyForHashMap, photoBox);
		return photoBox;
	}
	
	private void initEvents() {
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mUseCamareLayout.setOnClickListener(this);
		mUseLocalImage.setOnClickListener(this);
	}

	private void init() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_avataredit_back:
			finish();
			break;
		case R.id.ib_save_avatar:
			// Saving needs a tapped thumbnail; mSelectedImageBox stays null until
			// selectCoverOnClick runs.
			if(mSelectedImageBox==null){
				showCustomToast("请先选择一个图片，再操作保存!");
			}else{
				filePath=this.mKey;//获取选中的图片
				showLoadingDialog("获取照片中，请稍后...");
				// The download runs off the main thread; connectHanlder picks up the outcome once
				// connectNet finishes.
				new Thread(connectNet).start();
			}
			break;
		case R.id.ll_user_camera:
			// The returned path is kept so the REQUEST_TAKE_PICTURE case can decode the photo the
			// camera writes there.
			mTakePicturePath=PhotoUtils.takePicture(this);
			break;	
		case R.id.ll_user_localimage:
			PhotoUtils.selectPhoto(this);
			break;	
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		//相册选择图片
		case PhotoUtils.REQUEST_SELECT_PHOTO:
			// Ignores a cancelled pick or one with no Uri.
			if(data==null||resultCode != RESULT_OK||data.getData()==null){
				return;
			}
			if (!FileUtils.isSdcardExist()) {
				showCustomToast("SD卡不可用,请检查");
				return;
			}
			Uri uri=data.getData();
			//新建字符串数组存放多媒体数据库里的图片相关信息
			String[] proj = { "_data" };
			//将uri和字符串数组传入managedQuery方法，方法将会返回包含这个指定Uri的图片信息的
			//字符串数组。
			Cursor cursor = managedQuery(uri, proj, null,null, null);
			if (cursor != null) {

				int column_index = cursor
						.getColumnIndexOrThrow("_data");

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					String path = cursor.getString(column_index);
					BitmapFactory.Options opts=new BitmapFactory.Options();
					opts.inSampleSize = 2;  
					opts.inJustDecodeBounds = true;
					float imagew=200;
					float imageh=200;
					int yRatio=(int)Math.ceil(opts.outHeight/imageh);
					int xRatio=(int)Math.ceil(opts.outWidth/imagew);
					if(yRatio>1||xRatio>1){
						if(yRatio>xRatio){
							opts.inSampleSize=yRatio;
						}else{
							opts.inSampleSize=xRatio;
						}
					}
					opts.inJustDecodeBounds=false;
					Bitmap bitmap = BitmapFactory.decodeFile(path,opts);
					// Only an image PhotoUtils judges large goes to the crop screen; a smaller one
					// goes to setUserPhoto with where 1, which only shows the too-small message,
					// so an uncropped pick is never uploaded.
					if(PhotoUtils.bitmapIsLarge(bitmap)){
						PhotoUtils.cropPhoto(this, this, path);
					}else{
						setUserPhoto(bitmap, path, 1);
					}
					// Neither branch keeps this bitmap (the crop screen reads the file by path),
					// so it is recycled here.
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();
					}
				}

			}

			break;
			//拍照获取相片
		case PhotoUtils.REQUEST_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// Path chosen when the camera was launched from onClick.
				String path =this.getTakePicturePath();
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inSampleSize = 2;  
				opts.inJustDecodeBounds = true;
				float imagew=200;
				float imageh=200;
				int yRatio=(int)Math.ceil(opts.outHeight/imageh);
				int xRatio=(int)Math.ceil(opts.outWidth/imagew);
				if(yRatio>1||xRatio>1){
					if(yRatio>xRatio){
						opts.inSampleSize=yRatio;
					}else{
						opts.inSampleSize=xRatio;
					}
				}
				opts.inJustDecodeBounds=false;
				Bitmap bitmap = BitmapFactory.decodeFile(path,opts);

				if(PhotoUtils.bitmapIsLarge(bitmap)){
					PhotoUtils.cropPhoto(this, this, path);
				}else{
					setUserPhoto(bitmap, path, 1);
				}

			}
			break;
			//裁剪图片返回到此进行保存
		case PhotoUtils.REQUEST_CROP_PHOTO:
			if (resultCode == RESULT_OK) {
				// The crop screen returns the cropped file's path in the "path" extra; without it
				// nothing happens.
				String path = data.getStringExtra("path");

				if(path!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if(bitmap!=null){
						// where 0 marks a cropped image, the only case setUserPhoto uploads.
						setUserPhoto(bitmap, path, 0);
					}
				}
			}


			break;
		default:
			break;
		}
	}
	
	/**  
	 * 设置图片的格式以及上传服务器的处理
	 * @param bitmap 要设置的图片  
	 * @param path 图片的路径  
	 * @param where 从哪里获取到图片
	 */  	
	public void setUserPhoto(Bitmap bitmap,String path,int where){
		// Cleared first so a failed or rejected image leaves no stale path for an upload.
		mPath="";
		if(bitmap!=null){
			// where 1 (straight from gallery or camera) only triggers the too-small message; any
			// other value stores the bitmap and path and starts the upload.
			if(where==1){
				showCustomToast("上传的图片太小，请重新选择上传");
			}else{
				mUserPhoto = bitmap;
				mPath=path;
				// 调取接口进行上传
				doSaveProcess();
			}
			
		}else{
			showCustomToast("未获取到图片");
			mUserPhoto=null;
		}

	}
	
	/**  
	 * 调取保存功能
	 */  	
	private void doSaveProcess(){
		//调用接口上传
		CallWebApi wApi = new CallWebApi(mApplication, "user", "save_new_avatar");//接口及方法
		// The user id travels in the URL query; the image itself goes in the multipart body built
		// by HttpMultipartPost.
		wApi.putParams("yh_id",mApplication.UserID(), true);
		String callUrl = wApi.buildGetCallUrl();
		
		// Uploads the file at mPath, so mPath must be set before this call, as setUserPhoto does.
		post1 = new HttpMultipartPost(MyAvatarEditActivity.this, this.mPath, callUrl);
		post1.execute();
	}

	/**  
	 * 返回到之前的页面
	 */  
	public void backtoParent(){
		Intent data = new Intent();
		// Result code 50 with an empty Intent tells the launching screen the avatar was changed.
		setResult(50, data);
		finish();
	}
	
	/**
	 * Uploads one file as the multipart part "avatar" while a dialog shows percentage progress,
	 * then parses the JSON reply on the main thread.
	 */
	public class HttpMultipartPost extends
	AsyncTask<String, Integer, String> {

		private Context context;
		private String filePath;//文件路径
		private String Url;
		private Dialog creatingProgress;
		private ProgressBar bar;
		private TextView progress;
		private TextView ptext;
		private long totalSize;
		public HttpMultipartPost(Context context, String filePath,String filePathurl) {
			this.context = context;
			this.filePath = filePath;
			this.Url=filePathurl;
		}

		@Override
		protected void onPreExecute() {

			creatingProgress = new Dialog(MyAvatarEditActivity.this,
					R.style.Dialog_loading_noDim);

			Window dialogWindow = creatingProgress.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Sizes the dialog at 240 by 80 dp; on a density-2.0 screen that is 480 by 160 px.
			lp.width = (int) (getResources().getDisplayMetrics().density * 240);
			lp.height = (int) (getResources().getDisplayMetrics().density * 80);
			lp.gravity = Gravity.CENTER;

			dialogWindow.setAttributes(lp);
			creatingProgress.setCanceledOnTouchOutside(false);
			creatingProgress.setContentView(R.layout.activity_recorder_progress);
			ptext = (TextView) creatingProgress
					.findViewById(R.id.recorder_text);
			progress = (TextView) creatingProgress
					.findViewById(R.id.recorder_progress_progresstext);
			bar = (ProgressBar) creatingProgress
					.findViewById(R.id.recorder_progress_progressbar);

			ptext.setText("头像上传中，请稍后");

			creatingProgress.show();

		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			String serverResponse = null;
			HttpPost httpPost = new HttpPost(Url);
			try {

				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Called as the body is written; for example 51200 of 204800 bytes
								// gives (51200 / 204800) * 100 = 25, shown as "25%".
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// 添加要上传的头像文件
				multipartContent.addPart("avatar", new FileBody(new File(filePath)));//图片路径
				// Set before execute so the listener above has the full body length when bytes
				// start flowing.
				totalSize = multipartContent.getContentLength();//用于计算上传进度
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			//设置进度的
			progress.setText(values[0] + "%");
			bar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			//服务器反馈结果
			creatingProgress.dismiss();
			// A null reply means the request threw in doInBackground, whose exception is only
			// printed.
			if (null == result) {
				showCustomToast("网络连接失败,请稍后再试");
			} else {
				dismissLoadingDialog();
				super.onPostExecute(result);
				if (httpRequesterr(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result.toString());
						// Code "000" marks success; its "result" object carries the new avatar and
						// avatar_small values, which are passed to
						// DbDataOperation.updateUserAvatar before the screen closes.
						if (jsonObject.getString("code").equals("000")) {
							publishProgress(100);
							JSONObject result2 = jsonObject.getJSONObject("result");
							String avatar_small = result2.getString("avatar_small");
							String avatar = result2.getString("avatar");
							DbDataOperation.updateUserAvatar(1,avatar, avatar_small);
							
							backtoParent();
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
	
	/**  
	 * 返回拍照图片的保存路径
	 * return String  
	 */ 
	public String getTakePicturePath(){
		return this.mTakePicturePath;
	}
	
	//获取网络图片的线程
	private Runnable connectNet = new Runnable(){   
	    public void run() {   
	    try {
        	// The downloaded photo is always written to the same file name, replacing any earlier
        	// one.
        	MyAvatarEditActivity.this.mFilePhoneName="NewPhone"+ ".jpg";
	    	// filePath holds the large-image URL copied from mKey when save was tapped.
	    	byte[] data=getImage(filePath);
	    	if(data!=null){
	    		mPhoneBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//生成位图
	    		
	    	}else{
	    		showCustomToast("Image error!");
	    	}
	    	// Both the normal and the exception path post message 0, so connectHanlder always runs
	    	// and can clear the loading dialog.
	    	MyAvatarEditActivity.this.connectHanlder.sendEmptyMessage(0);
	    } catch (Exception e) {   
	    	   e.printStackTrace();   
	    	   MyAvatarEditActivity.this.connectHanlder.sendEmptyMessage(0);
	    }   
	  }   
	};
	 
	//加载网络图片  
	   public byte[] getImage(String path) throws Exception{   
	       // Downloads path with a 5-second connect timeout and returns the whole body, or null
	       // when the status is not 200.
	       URL url = new URL(path);   
	       HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
	       conn.setConnectTimeout(5 * 1000);   
	       conn.setRequestMethod("GET");         	           
	       InputStream inStream = conn.getInputStream();
	       if(conn.getResponseCode() == 200){   
	           return readStream(inStream);
	       }   
	       return null;   
	   }   
	  
	   /**
	    * Copies the stream in 1024-byte chunks until read returns -1, closes both streams, and
	    * returns the collected bytes.
	    */
	   public static byte[] readStream(InputStream inStream) throws Exception {   
	       ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
	       byte[] buffer = new byte[1024];   
	       int len = 0;   
	       while( (len=inStream.read(buffer)) != -1){   
		       outStream.write(buffer, 0, len);   
		   }   
	       outStream.close();   
	       inStream.close();   
	       return outStream.toByteArray();   
	   }   
				   
	   private Bitmap mPhoneBitmap;
	   private String mFilePhoneName,mSaveMessage;
	   
	   /**
	    * Created as a field on the main thread, so handleMessage runs there; a decoded bitmap
	    * moves on to saveFileRunnable, otherwise the dialog closes with a failure message.
	    */
	   private Handler connectHanlder = new Handler(){   
		    public void handleMessage(Message msg) { 
		    	if(MyAvatarEditActivity.this.mPhoneBitmap != null){
		    		new Thread(saveFileRunnable).start();
		    	}else{
		    		MyAvatarEditActivity.this.dismissLoadingDialog();
		    		showCustomToast("获取图片失败");
		    	}			    	
		    }	  			    	   
	}; 
	   
	/**
	 * Writes mPhoneBitmap to disk off the main thread and reports the outcome through
	 * mSaveMessage: "1" for success, anything else for failure.
	 */
	private Runnable saveFileRunnable = new Runnable(){   
		public void run() {   
			try {   
				MyAvatarEditActivity.this.saveFile(MyAvatarEditActivity.this.mPhoneBitmap, MyAvatarEditActivity.this.mFilePhoneName);// 保存到SD卡中							
				MyAvatarEditActivity.this.mSaveMessage = "1";						
			} catch (IOException e) {   
				MyAvatarEditActivity.this.mSaveMessage = "2！";//保存失败			
				e.printStackTrace();   
			}   
			MyAvatarEditActivity.this.messageHandler.sendMessage(MyAvatarEditActivity.this.messageHandler.obtainMessage()); // 直接发送Message					
	  }   
	};   	 
	
	  /**  
     * 保存文件  
     * @param bm  
     * @param fileName  
     * @throws IOException  
     */  
	public void saveFile(Bitmap bm, String fileName) throws IOException { 
	      File dirFile = new File(ALBUM_PATH); // 目录转化成文件夹    
	      if (!dirFile.exists()) { // 如果不存在，那就建立这个文件夹    
	          dirFile.mkdirs();    
	      }                       
	      // Writes to ALBUM_PATH plus fileName, replacing an existing file of that name.
	      File myCaptureFile = new File(ALBUM_PATH + fileName);// 指定文件名及路径    
	      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));    
	      // JPEG at quality 80 is the format the crop screen then reads back from this path.
	      bm.compress(Bitmap.CompressFormat.JPEG, 80, bos); //将图片压缩到流中    
	      bos.flush();
	      bos.close();       
	  } 	
	
	 private Handler messageHandler = new Handler(){   
		 public void handleMessage(Message msg) {  
			 // On "1" the saved file is handed to the crop screen, whose result comes back as
			 // REQUEST_CROP_PHOTO and is then uploaded.
			 if(MyAvatarEditActivity.this.mSaveMessage.equals("1")) {   
				 String ap = ALBUM_PATH+ MyAvatarEditActivity.this.mFilePhoneName;
				 MyAvatarEditActivity.this.dismissLoadingDialog();
				 PhotoUtils.cropPhoto(MyAvatarEditActivity.this, MyAvatarEditActivity.this, ap);
			 }else{
				 MyAvatarEditActivity.this.dismissLoadingDialog();
				 showCustomToast("获取图片失败");
			 }
		 }	  			    	   
	 }; 
	/**
	 * Fetches the user's photo list; the constructor shows the loading dialog, and onPostExecute
	 * rebuilds the thumbnail panel.
	 */
	class GetUserPhoto extends AsyncTask<Object, Object, Object> {
		 public GetUserPhoto() {
			showLoadingDialog("正在加载,请稍后...");
		}
		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the call URL built in loadMyPhotos.
			String strResult =  httpRequest(params[0].toString());
			return strResult; 
		}
		
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if(httpRequesterr(result)){//返回值不为空
				// The list and panel are emptied before parsing so a reload does not pile up
				// duplicate thumbnails.
				tMyPhotoListData.clear();
				mMyPhotoPanel.removeAllViews();
				String json = result.toString();
				if (json != null) {
					JSONObject jsonObject;						
					try {
						jsonObject = new JSONObject(json);
						if (jsonObject.getString("code").equals("000")) {
							// Each thumbnail is a quarter of the screen width, square; a width of
							// 1080 gives 270.
							int oneWidth = (int) Math.floor(mScreenWidth / 4);
							JSONObject jsonObject2 = new JSONObject(jsonObject.toString());
							JSONArray array=jsonObject2.getJSONArray("result");
							if(array.length()>0){
								for(int i=0;i<array.length();i++){
									JSONObject jsonObject3=array.getJSONObject(i);
									String img_src= jsonObject3.getString("img_src");
									jsonObject3.getString("add_time");
									String yhm_id= jsonObject3.getString("yhm_id");
									String yh_id= jsonObject3.getString("yh_id");
									String small_img_src= jsonObject3.getString("small_img_src");
									// Server paths are relative, so WEB_ROOT_URL is prefixed to
									// both the small and the large image path.
									UserPhotoEntity dataRow= new UserPhotoEntity(yhm_id, yh_id, "",mApplication.WEB_ROOT_URL+small_img_src, mApplication.WEB_ROOT_URL+img_src);
									tMyPhotoListData.add(dataRow);
									
								}
								for (int i = 0; i < tMyPhotoListData.size(); i++) {
									LinearLayout photobox = buildOneCoverOption("my_photo_"+i,tMyPhotoListData.get(i).getPhotoPath(), oneWidth, oneWidth, tMyPhotoListData.get(i).getBigPhotoPath());
									mMyPhotoPanel.addView(photobox);
								}
								// The title above the panel shows only when at least one photo
								// came back.
								mMyphototitle.setVisibility(View.VISIBLE);
							}else{
								mMyphototitle.setVisibility(View.GONE);
							}
						}else{
							showCustomToast("系统忙,请稍后再试");
						}
							
					} catch (JSONException e) {
						tMyPhotoListData.clear();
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
	 * Highlights the tapped thumbnail and remembers it as the one to save.
	 */
	private class selectCoverOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets every box to the normal background so that only one box is highlighted at a
			// time.
			Iterator it = mAllImageBoxes.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				mAllImageBoxes.get(key).setBackgroundResource(R.color.common_bg_color);
			}

			// The tag is the large-image URL set in buildOneCoverOption.
			mKey = (String) v.getTag();
			v.setBackgroundResource(R.color.common_bg_top_tra_dark);
			mSelectedImageBox = (LinearLayout) v;
		}

	}
}
