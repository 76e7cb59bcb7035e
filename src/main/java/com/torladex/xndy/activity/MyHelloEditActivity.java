/*
 * Edits the user's greeting text. On creation GetUserinfo fetches the user_moreinfo block and puts
 * its hi_text into the edit box. Save checks the length and sends the text through
 * save_new_moreinfo with SaveHelloTask. Both tasks run the request off the UI thread through the
 * activity's httpRequest, then handle the JSON reply on the UI thread, with a toast for a timeout
 * or an unexpected code.
 */
package com.torladex.xndy.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHelloEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private Button mSaveBtn;
    private EditText mHelloEditText;
    /**
     * Last greeting loaded from the server; GetUserinfo sets it, and the edit box starts from this
     * value.
     */
    private String mHello;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mApplication has to be set before init, which reads the user id from it.
        mApplication = (BaseApplication) getApplication();
        setContentView(R.layout.activity_my_hello_edit);

        initViews();
        initEvents();
        init();
        mApplication.addActivity(this);
    }

    private void initViews() {
        mBackBtn = (ImageButton) findViewById(R.id.btn_hello_back);
        mHelloEditText = (EditText) findViewById(R.id.et_my_hello);
        mSaveBtn = (Button) findViewById(R.id.btn_save);

    }

    private void initEvents() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    protected void init() {
        CallWebApi wApi = new CallWebApi(mApplication, "user", "get_user_info");
        wApi.putParams("yh_id", mApplication.UserID(), true);
        // Asks only for the user_moreinfo block; the same string is passed to GetUserinfo, which
        // reads exactly the blocks named in it.
        wApi.putParams("info_type", "user_moreinfo", true);

        String callUrl = wApi.buildGetCallUrl();
        GetUserinfo CPSC = new GetUserinfo("user_moreinfo");
        CPSC.execute(callUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hello_back:
                finish();
                break;
            case R.id.btn_save:
                this.doSave();
                break;
        }
    }
    private void doSave() {
        String hello = mHelloEditText.getText().toString().trim();
        // Counts characters of the trimmed text, so 51 characters are refused and focus returns to
        // the box; an empty greeting is still sent.
        if (!StringUtils.isNull(mHelloEditText) && hello.length() > 50) {
            this.showCustomToast("招呼的长度不能超过50个字");
            this.mHelloEditText.requestFocus();
            return;
        }

        CallWebApi wApi = new CallWebApi(mApplication, "user", "save_new_moreinfo");
        wApi.putParams("yh_id", mApplication.UserID(), true);
        // cols_strings names the columns being saved, and here it is only hi_text, which is
        // supplied in the next parameter.
        wApi.putParams("cols_strings", "hi_text", true);
        wApi.putParams("hi_text", hello, true);

        String callUrl = wApi.buildGetCallUrl();

        SaveHelloTask RT = new SaveHelloTask();
        RT.execute(callUrl);
    }

    public class SaveHelloTask extends AsyncTask<Object, Object, Object> {
        /**
         * Shows the dialog when doSave creates the task; onCancelled and onPostExecute dismiss it.
         */
        public SaveHelloTask() {
            MyHelloEditActivity.this.showLoadingDialog("正在提交,请稍后...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            String strResult = MyHelloEditActivity.this.httpRequest(params[0].toString());
            return strResult;
        }

        @Override
        public void onCancelled() {
            MyHelloEditActivity.this.dismissLoadingDialog();
            MyHelloEditActivity.this.showCustomToast("请求超时");
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Object result) {
            MyHelloEditActivity.this.dismissLoadingDialog();
            super.onPostExecute(result);

            // Parsing happens only when httpRequesterr accepts the reply; otherwise the screen
            // stays open with the text untouched.
            if (MyHelloEditActivity.this.httpRequesterr(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // "000" confirms and closes; "007" picks one of two messages by
                    // mApplication.Sex() and also closes; any other code toasts and keeps the edit
                    // open.
                    if (jsonObject.getString("code").equals("000")) {
                        MyHelloEditActivity.this.showCustomToast("编辑成功");
                        MyHelloEditActivity.this.finish();
                    } else if (jsonObject.getString("code").equals("007")) {
                        if (mApplication.Sex() == 1) {
                            MyHelloEditActivity.this.showCustomToast("您还不是VIP,请充值");
                        } else {
                            MyHelloEditActivity.this.showCustomToast("您还不是VIP,请先完善您的个人资料");
                        }
                        MyHelloEditActivity.this.finish();
                    } else {
                        MyHelloEditActivity.this.showCustomToast("系统忙请稍后再试");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user gets no message beyond the
                    // dismissed dialog.
                    e.printStackTrace();
                }
            }
        }

    }

    public class GetUserinfo extends AsyncTask<Object, Object, Object> {
        /**
         * Comma-separated list of info blocks this request asked for, such as "user_moreinfo".
         */
        protected String mApiString;

        public GetUserinfo(String api_type_str_params) {
            mApiString = api_type_str_params;
        }

        @Override
        protected Object doInBackground(Object... params) {
            String strResult = MyHelloEditActivity.this.httpRequest(params[0].toString());
            return strResult;
        }

        @Override
        public void onCancelled() {
            MyHelloEditActivity.this.showCustomToast("请求超时");
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (MyHelloEditActivity.this.httpRequesterr(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("code").equals("000")) {
                        // Splitting lets one reply serve several blocks: "a,user_moreinfo" gives
                        // two names, and only "user_moreinfo" is handled.
                        String[] typeStringArray = mApiString.split(",");
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        for (int si = 0; si < typeStringArray.length; si++) {
                            if (typeStringArray[si].equals("user_moreinfo")) {
                                JSONObject moreinfoObj = resultObj.getJSONObject("user_moreinfo");
                                // A missing hi_text is caught here on its own, so the edit box
                                // keeps its current content instead of failing the whole reply.
                                try {
                                    mHello = moreinfoObj.getString("hi_text");
                                    mHelloEditText.setText(mHello);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        MyHelloEditActivity.this.showCustomToast("系统忙,请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
