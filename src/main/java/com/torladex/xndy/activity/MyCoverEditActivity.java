/*
 * Lets the user choose a profile cover, either one of eight built-in drawables or a photo from the
 * gallery or camera, and sends the choice to the server. Tapping a built-in tile records its index
 * in mKey, and Save then sends a GET through SaveTask with cover_type 1. A photo goes through
 * cropping, then setUserPhoto stores its path in mPath and starts HttpMultipartPost, which uploads
 * the file with cover_type 2. mTakePicturePath must be set when the camera is launched so
 * onActivityResult can find the shot. Either task, on a "000" reply, ends the activity through
 * backtoParent.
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
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragment.TagMe;
import com.torladex.xndy.util.CustomMultipartEntity;
import com.torladex.xndy.util.FileUtils;
import com.torladex.xndy.util.PhotoUtils;
import com.torladex.xndy.view.FlowLayoutView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoverEditActivity extends BaseActivity  implements View.OnClickListener{
	
	private ImageButton mBakBnt;
	private ImageButton mSaveBnt;
	private FlowLayoutView mSysCoversPanel;
	private FlowLayoutView mMyPhotoPanel;
	private LinearLayout mMyphonetitle;
	private LinearLayout mUseLocalimg;
	private LinearLayout mUseLocalimg2;
	/**
	 * Being static, the camera output path outlives this instance if the activity is recreated
	 * while the camera app is in front, as long as the process survives.
	 */
	private static String mTakePicturePath = null;
	/**
	 * Holds only the built-in cover tiles, keyed "sys_cover_0" to "sys_cover_7", so a tap can
	 * reset every tile's highlight.
	 */
	private HashMap<String, LinearLayout> mAllImageBoxes = new HashMap<String, LinearLayout>();
	/**
	 * Stays null until a built-in tile is tapped, and Save refuses to run while it is null.
	 */
	private LinearLayout mSelectedImageBox = null;
	private Bitmap  mUserPhoto;
	private String mKey;
	private String mPath;
	private HttpMultipartPost multipartPost;
	private String mUid;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mApplication = (BaseApplication) this.getApplication();
	        setContentView(R.layout.activity_my_cover_edit);
	        initViews();
	        initEvents();
	 }
	 
	 private void initViews(){
		 mSysCoversPanel = (FlowLayoutView) this.findViewById(R.id.flv_syscover);      //封面容器，即选择系统预制封面的容器。
	     fillDefaultCovers();                               //填充封面默认的8种样式图片
	     mBakBnt = (ImageButton) findViewById(R.id.btn_coveredit_back);			//返回按钮
	     mSaveBnt = (ImageButton) findViewById(R.id.ib_save_cover);				//保存按钮
	     mUseLocalimg = (LinearLayout) findViewById(R.id.ll_user_localimage_forcover);
	     mUseLocalimg2 = (LinearLayout) findViewById(R.id.ll_user_localimage_forcover2);
	 }
	 
	 /**
	  * Tiles are square and a quarter of the screen width, e.g. 1080 px gives 270 px; the loop
	  * index becomes each tile's tag and later the sys_cover_info value.
	  */
	 private void fillDefaultCovers() {
	        int oneWidth = (int) Math.floor(mScreenWidth / 4);
	        ArrayList<Integer> coverArray = new ArrayList<Integer>();
	        coverArray.add(R.drawable.cover_0);
	        coverArray.add(R.drawable.cover_1);
	        coverArray.add(R.drawable.cover_2);
	        coverArray.add(R.drawable.cover_3);
	        coverArray.add(R.drawable.cover_4);
	        coverArray.add(R.drawable.cover_5);
	        coverArray.add(R.drawable.cover_6);
	        coverArray.add(R.drawable.cover_7);
	        LinearLayout photoBox = null;
	        for (int i = 0; i < coverArray.size(); i++) {
	            photoBox = buildOneCoverOption("sys_cover_" + i, coverArray.get(i), oneWidth, oneWidth,i);
	            mSysCoversPanel.addView(photoBox);
	        }
	    } 
	 
	 /**
	  * Type 0 sends the selected built-in cover as a plain GET; any other type uploads the file at
	  * mPath as multipart to the same endpoint. Callers must set mKey or mPath beforehand.
	  */
	 private void doSaveProcess(int type) {
	        CallWebApi wApi = new CallWebApi(mApplication, "user", "save_new_coverimg");
	        wApi.putParams("yh_id", mApplication.UserID(), true);
	        if(type == 0){      //选择系统封面
	        	wApi.putParams("cover_type", "1", true);
	        	// mKey is the tapped tile's tag, so tile index 3 sends "3".
	        	wApi.putParams("sys_cover_info", mKey, false);
	        	String callUrl = wApi.buildGetCallUrl();
	            SaveTask saveTask = new SaveTask();
	        	saveTask.execute(callUrl);
	        }
	        else {    //本地图库或者拍照
	        	wApi.putParams("cover_type", "2", true);
	        	// Photo covers send an empty sys_cover_info and carry the image in the multipart
	        	// body instead.
	        	wApi.putParams("sys_cover_info", "", false);
	        	String callUrl = wApi.buildGetCallUrl();
	        	multipartPost = new HttpMultipartPost(this, mPath, callUrl);
	 	        multipartPost.execute();
	        }
	        
	 } 
	 
	 /**
	  * Reports TagMe.SAVE_FROM_COVERINFO with an empty intent so the caller knows a cover was
	  * saved; the back button finishes without setting this result.
	  */
	 public void backtoParent() {
	        Intent data = new Intent();
	        setResult(TagMe.SAVE_FROM_COVERINFO, data);
	        finish();
	  }
	 
	 /**
	  * Builds one padded, clickable tile with the drawable as the image background and registers
	  * it in mAllImageBoxes; the tag i+"" is what a tap copies into mKey.
	  */
	 private LinearLayout buildOneCoverOption(String keyForHashMap, int srcid, int bWidth, int bHeight,int i) {
	        LinearLayout photoBox = new LinearLayout(this);
	        photoBox.setLayoutParams(new LinearLayout.LayoutParams(bWidth, bHeight));
	        photoBox.setPadding(10, 10, 10, 10);

	        ImageView oneCoverImage = new ImageView(this);
	        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        oneCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        oneCoverImage.setLayoutParams(photoParams);
	        oneCoverImage.setBackgroundResource(srcid);
	        photoBox.addView(oneCoverImage);      

	        photoBox.setClickable(true);
	        photoBox.setTag(i+"");
	        photoBox.setOnClickListener(new View.OnClickListener() {

	          @Override
	          public void onClick(View v) {
	            //将所有的图片背景都置为默认色
	            for (String key : mAllImageBoxes.keySet()) {
	              LinearLayout box = mAllImageBoxes.get(key);
	              box.setBackgroundResource(R.color.common_bg_color);
	            }
	            // The selection is kept both as the key to send and as the view whose non-null
	            // value enables Save.
	            mKey = (String)v.getTag();
	            
	            v.setBackgroundResource(R.color.common_bg_top_tra_dark);

	            mSelectedImageBox = (LinearLayout) v;
	          }
	        });

	        mAllImageBoxes.put(keyForHashMap, photoBox);
	        return photoBox;
	  }
	 
	 private void initEvents(){
		 mBakBnt.setOnClickListener(this);
		 mSaveBnt.setOnClickListener(this);
		 mUseLocalimg.setOnClickListener(this);
		 mUseLocalimg2.setOnClickListener(this);
	 }

	/**
	  * 选择图片库之后，选择和提交封面。（包括拍照图片，相册图片）
	  */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode) {
	  case PhotoUtils.REQUEST_SELECT_PHOTO: // 相册选图结束后返回值
	    if (data != null && resultCode == RESULT_OK && data.getData() != null) {
	      // 是否有SDCard
	      if (!FileUtils.isSdcardExist()) {
	        showCustomToast("SD卡不可用,请检查");
	        break;
	      }

	      // 从相册获取的图片
	      Uri localUri = data.getData();
	      // Asks the media provider for the file system path of the picked image, because the
	      // later decode and crop steps need a path rather than a URI.
	      String[] proj = { MediaStore.Images.Media.DATA };  //获取照片存放路径
	      // managedQuery hands the cursor's lifecycle to the activity, so it is not closed here.
	      @SuppressWarnings("deprecation")
	      Cursor cursor = managedQuery(localUri, proj, null, null, null);

	      if (cursor != null) {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
	          String path = cursor.getString(column_index);           //获取本地路径
	          //压缩后的bitmap
	          BitmapFactory.Options opts = new BitmapFactory.Options();
	          opts.inSampleSize = 2; //压缩2倍
	          opts.inJustDecodeBounds = true;
	          float imagew = 200;
	          float imageh = 200;
	          int yRatio = (int) Math.ceil(opts.outHeight / imageh);
	          int xRatio = (int) Math.ceil(opts.outWidth / imagew);
	          if (yRatio > 1 || xRatio > 1) {
	            if (yRatio > xRatio)
	              opts.inSampleSize = yRatio;
	            else
	              opts.inSampleSize = xRatio;
	          }
	          opts.inJustDecodeBounds = false;
	          // This decode only decides between cropping and rejecting, and the bitmap is
	          // recycled right after; the upload later uses the cropped file.
	          Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
	          //足够大的图片先裁剪，否则提示图片太小
	          if (PhotoUtils.bitmapIsLarge(bitmap)) {
	            // Large enough images go to the crop screen, whose result comes back as
	            // REQUEST_CROP_PHOTO; only that branch leads to an upload.
	            PhotoUtils.cropPhoto(this, this, path);
	          } else {
	            // Type 1 makes setUserPhoto show the "too small" toast and upload nothing.
	            setUserPhoto(bitmap, path, 1);
	          }
	          if (bitmap != null) {
	            bitmap.recycle();
	          }
	        }
	      }
	    }
	    break;

	  case PhotoUtils.REQUEST_TAKE_PICTURE: // 拍照结束后
	    if (resultCode == RESULT_OK) {
	      // Reads the path stored when the camera was launched from onClick, because the camera
	      // result intent is not used to find the file.
	      String path = getTakePicturePath();      //获取拍照的存储路径
	      BitmapFactory.Options opts = new BitmapFactory.Options();
	      opts.inSampleSize = 2; //压缩2倍
	      opts.inJustDecodeBounds = true;
	      float imagew = 200;
	      float imageh = 200;
	      int yRatio = (int) Math.ceil(opts.outHeight / imageh);
	      int xRatio = (int) Math.ceil(opts.outWidth / imagew);
	      if (yRatio > 1 || xRatio > 1) {
	        if (yRatio > xRatio)
	          opts.inSampleSize = yRatio;
	        else
	          opts.inSampleSize = xRatio;
	      }
	      opts.inJustDecodeBounds = false;
	      Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
	      //足够大的图片先裁剪，否则提示图片太小
	      if (PhotoUtils.bitmapIsLarge(bitmap)) {
	        PhotoUtils.cropPhoto(this, this, path);
	      } else {
	        setUserPhoto(bitmap, path, 1);
	      }
	    }
	    break;

	  case PhotoUtils.REQUEST_CROP_PHOTO:
	    if (resultCode == RESULT_OK) {
	      // The crop screen returns the cropped file path in the "path" extra; a missing path or
	      // undecodable file is silently ignored.
	      String path = data.getStringExtra("path");
	      if (path != null) {
	        Bitmap bitmap = BitmapFactory.decodeFile(path);
	        if (bitmap != null) {
	          // Type 0 is the only route that stores the path and starts the upload.
	          setUserPhoto(bitmap, path, 0);
	        }
	      }
	    }
	    break;
	  }
	  }

	/**
	  * 获取拍照的照片所在本地路径
	  */
	  public static String getTakePicturePath() {
	    return mTakePicturePath;
	  }
	  
	  /**
	   * mPath is cleared first, so a rejected or missing image never leaves an older path to
	   * upload. A null bitmap shows "no image" whatever the type.
	   */
	  public void setUserPhoto(Bitmap bitmap, String path, int type) {
	        mPath = "";
	        if (bitmap != null) {
	          if (type == 1) {
	            showCustomToast("上传的图片太小，请重新选择上传");
	          } else {
	            mUserPhoto = bitmap;
	            mPath = path;
	            doSaveProcess(1);
	          }
	        } else {
	          showCustomToast("未获取到图片");
	          mUserPhoto=null;
	        }
	  }

	  @Override
	  public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.btn_coveredit_back:
	    finish();
	    break;

	  // Save applies only to built-in covers, because photo covers upload on their own as soon as
	  // cropping finishes.
	  case R.id.ib_save_cover:
	    if (mSelectedImageBox == null) {
	      showCustomToast("请先选择一个封面，再操作保存!");
	      return;
	    }
	    //处理数据
	    doSaveProcess(0);
	    break;
	    
	  case R.id.ll_user_localimage_forcover://图库选图
	    PhotoUtils.selectPhoto(this);
	    break;

	  case R.id.ll_user_localimage_forcover2://拍照
	    // Stores the output path returned by takePicture so the REQUEST_TAKE_PICTURE branch can
	    // decode the same file.
	    mTakePicturePath = PhotoUtils.takePicture(this);
	    break;

	  }
	  }
	  
	  /**
	   * Runs the GET save for a built-in cover: the URL goes in as params[0], the response string
	   * comes back, and onPostExecute decides success from its "code" field.
	   */
	  public class SaveTask extends AsyncTask<Object, Object, Object> {

		    public SaveTask() {
		      super();
		      // The loading dialog opens as soon as the task is built, which happens on the UI
		      // thread in doSaveProcess.
		      showLoadingDialog("正在提交,请稍后...");
		    }

		    @Override
		    protected Object doInBackground(Object... params) {
		      String strResult = httpRequest(params[0].toString());
		      return strResult;
		    }

		    @Override
		    public void onCancelled() {
		      dismissLoadingDialog();
		      showCustomToast("请求超时");
		      super.onCancelled();
		    }

		    @Override
		  public void onPostExecute(Object result) {
	    	 dismissLoadingDialog();
	    	 super.onPostExecute(result);
	    	    // Returns early when httpRequesterr rejects the raw result, so JSON parsing only
	    	    // sees results it accepted.
	    	    if (!httpRequesterr(result))
	    	      return;
	    	    JSONObject jsonObject = null;
	    	    try {
	    	      jsonObject = new JSONObject(result.toString());
	    	        // Only the code "000" counts as success and closes the screen; any other code
	    	        // keeps the user here.
	    	        if (jsonObject.getString("code").equals("000")) {
	    	          showCustomToast("修改成功");
	    	          backtoParent();
	    	        } else {
	    	          showCustomToast("系统忙,请稍后再试");
	    	        }
	    	    } catch (JSONException e) {
	    	      e.printStackTrace();
	    	    }
		        }
	  }
	  
	  /**
	   * Uploads one image file as multipart POST to a URL that already carries the query
	   * parameters, showing a percentage dialog while the bytes go out.
	   */
	  public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		    private Dialog creatingProgress;
		    private TextView ptext;
		    private TextView progress;
		    private ProgressBar bar;
		    private long totalSize;
		    private Context context = null;
		    private String Url = "";
		    private String filePath = null;

		    public HttpMultipartPost(Context context, String filePath, String filePathurl) {
		      this.context = context;
		      this.filePath = filePath;
		      this.Url = filePathurl;
		    }

		    @Override
		    protected void onPreExecute() {
		      // The dialog is sized in dp, 240 by 80, scaled by density, so density 3.0 gives 720
		      // by 240 px.
		      creatingProgress = new Dialog(MyCoverEditActivity.this,R.style.Dialog_loading_noDim);
		      Window dialogWindow = creatingProgress.getWindow();
		      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		      lp.width = (int) (240 * getResources().getDisplayMetrics().density);
		      lp.height = (int) (80 * getResources().getDisplayMetrics().density);
		      lp.gravity = Gravity.CENTER;
		      dialogWindow.setAttributes(lp);
		      // Touching outside does not dismiss the dialog, so the user cannot leave it while
		      // the upload runs.
		      creatingProgress.setCanceledOnTouchOutside(false);
		      creatingProgress.setContentView(R.layout.activity_recorder_progress);
		      ptext = (TextView) creatingProgress.findViewById(R.id.recorder_text);
		      progress = (TextView) creatingProgress.findViewById(R.id.recorder_progress_progresstext);
		      bar = (ProgressBar) creatingProgress.findViewById(R.id.recorder_progress_progressbar);
		      ptext.setText("照片上传中，请稍后");
		      creatingProgress.show();

		    }

		    @Override
		   protected String doInBackground(String... params) {
		      String serverResponse = null;
		      HttpClient httpClient = new DefaultHttpClient();
		      HttpContext httpContext = new BasicHttpContext();
		      HttpPost httpPost = new HttpPost(Url);
		      try {
		        CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
		        @Override
		          public void transferred(long num) {
		          // Converts bytes sent into a percentage of the whole body, e.g. 512 of 2048
		          // bytes gives 25.
		          publishProgress((int) ((num / (float) totalSize) * 100));
		          }
		        });
		        // The server reads the image from the part named "cover_image".
		        multipartContent.addPart("cover_image", new FileBody(new File(filePath)));
		        // totalSize must be known before the request starts, because the listener divides
		        // by it on every transferred chunk.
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
		    protected void onProgressUpdate(Integer... values) {
		      progress.setText(String.valueOf(values[0] - 2) + "%");
		      bar.setProgress((values[0]) - 2);
		    }

		    @Override
		    protected void onPostExecute(String result) {
		      // The progress dialog closes before the result is checked, so it goes away on
		      // success and on failure alike.
		      creatingProgress.dismiss();
		      if (result == null) {
		        showCustomToast("网络连接失败,请稍后再试");
		      } else {
				dismissLoadingDialog();
				super.onPostExecute(result);
		        if (!httpRequesterr(result))
		          return;
		        JSONObject jsonObject = null;
		        try {
		          jsonObject = new JSONObject(result.toString());
		            JSONObject resultObj = jsonObject.getJSONObject("result");
		            // As with SaveTask, "000" alone means success; otherwise the user stays on
		            // this screen to try again.
		            if (jsonObject.getString("code").equals("000")) {
		              publishProgress(100);
		              showCustomToast("上传成功");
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

		    @Override
		    protected void onCancelled() {
		    }
		  }
}
