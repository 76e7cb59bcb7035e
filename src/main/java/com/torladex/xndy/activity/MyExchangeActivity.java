/*
 * Lets the user pick an exchange package and submit a phone number for it. onCreate binds the
 * views and listeners, then init starts Gettomoney. Gettomoney loads the package list, preselects
 * the first entry in the HashTextView and fills the shared id-to-remark map. Tapping the type row
 * opens ExchangePickerFragment over that map, and its choice comes back through onExchageCallBack.
 * Save checks both phone fields, then AddTomoneyTask sends the selected package id and the phone,
 * and closes the screen when the reply code is "000".
 */
package com.torladex.xndy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.fragment.ExchangePickerFragment;
import com.torladex.xndy.fragmentinterface.ExchageCallBackListener;
import com.torladex.xndy.util.StringUtils;
import com.torladex.xndy.view.HashTextView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExchangeActivity extends BaseActivity implements View.OnClickListener, ExchageCallBackListener {
    private ImageButton mBackBtn;
    private Button mSaveBtn;
    private EditText mPhone;
    private EditText mQRphone;
    private HashTextView mExchangeType;
    private LinearLayout mOpttype;
    private Button mOplog;
    /**
     * Package id to display text, filled by Gettomoney and passed as-is to the picker; as a
     * TreeMap it iterates in string order of the ids, and a repeated id keeps only its last
     * remark.
     */
    private Map<String, String> map = new TreeMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mApplication must be set before init runs, because init reads the user id from it to
        // build the request.
        mApplication = (BaseApplication) getApplication();
        setContentView(R.layout.activity_my_exchange);

        // initViews must run before initEvents, which attaches listeners to the views it looked
        // up.
        initViews();
        initEvents();
        init();
        mApplication.addActivity(this);
    }

    private void initViews() {
        mBackBtn = (ImageButton) findViewById(R.id.btn_hello_back);
        mPhone = (EditText) findViewById(R.id.et_my_phone);
        mQRphone = (EditText) findViewById(R.id.et_my_qrphone);
        mExchangeType = (HashTextView) findViewById(R.id.htv_info_exchangetype);
        mOpttype = (LinearLayout) findViewById(R.id.ll_info_exchangetype);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mOplog = (Button) findViewById(R.id.tv_userinfo_log);
    }

    private void initEvents() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mOpttype.setOnClickListener(this);
        mOplog.setOnClickListener(this);
    }

    @Override
    public void onExchageCallBack(String selectHashKey, String selectText) {
        mExchangeType.setHashKeyAndText(selectHashKey, selectText);
    }


    /**
     * Starts the package list load without a loading dialog, so the screen stays usable while the
     * list arrives.
     */
    protected void init() {
        CallWebApi wApi = new CallWebApi(mApplication, "tomoney", "get_tomoney_list");
        wApi.putParams("yh_id", mApplication.UserID(), true);

        String callUrl = wApi.buildGetCallUrl();
        Gettomoney CPSC = new Gettomoney();
        CPSC.execute(callUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hello_back:
                finish();
                break;
            case R.id.tv_userinfo_log:
                Intent dIntent = new Intent(this, ExchangeLogActivity.class);
                startActivity(dIntent);
                break;
            case R.id.ll_info_exchangetype:
                this.selectExchange(v);
                break;
            case R.id.btn_save:
                this.doSave();
                break;
        }
    }

    private void selectExchange(View v) {
        String mSJ = mExchangeType.getHashKey();
        // With no key yet, for example before the list has loaded, the picker is given "0" as its
        // current selection.
        if (mSJ == null || mSJ.isEmpty()) {
            mSJ = "0";
        }
        int wWidth = this.mScreenWidth;
        int wHeight = this.mScreenHeight;
        // The picker is sized from the screen: on a 1080x1920 screen it is 1080*4/5 = 864 wide and
        // 1920/2 = 960 high; both divisions are integer, so Math.round receives whole numbers.
        ExchangePickerFragment jPopWin = new ExchangePickerFragment(this, Math.round(wWidth * 4 / 5), Math.round(wHeight / 2), mSJ, map);
        jPopWin.show(this.getFragmentManager(), "selectReport");
    }

    private void doSave() {
        String phone = mPhone.getText().toString().trim();
        // Rejects more than 11 characters after trimming, so a 12-digit entry stops here and focus
        // moves to the field.
        if (!StringUtils.isNull(mPhone) && phone.length() > 11) {
            this.showCustomToast("手机长度不能大于11位");
            this.mPhone.requestFocus();
            return;
        }
        String qphone = mQRphone.getText().toString().trim();
        if (!StringUtils.isNull(mQRphone) && qphone.length() > 11) {
            this.showCustomToast("确认手机长度不能大于11位");
            this.mQRphone.requestFocus();
            return;
        }
        // The two trimmed entries must match exactly; two empty fields also match and pass through
        // to the request.
        if (!phone.equals(qphone)) {
            this.showCustomToast("两次号码输入不一致");
            this.mQRphone.requestFocus();
            return;
        }


        CallWebApi wApi = new CallWebApi(mApplication, "tomoney", "add_new_tomoney");
        wApi.putParams("yh_id", mApplication.UserID(), true);
        // Sends whatever key the HashTextView holds, either the first list item set by Gettomoney
        // or the picker's choice.
        wApi.putParams("tomoney_id", mExchangeType.getHashKey(), true);
        wApi.putParams("phone", phone, true);

        String callUrl = wApi.buildGetCallUrl();

        AddTomoneyTask RT = new AddTomoneyTask();
        RT.execute(callUrl);
    }

    public class AddTomoneyTask extends AsyncTask<Object, Object, Object> {
        /**
         * The loading dialog appears as soon as doSave builds the task, before execute is called;
         * onCancelled and onPostExecute both dismiss it.
         */
        public AddTomoneyTask() {
            MyExchangeActivity.this.showLoadingDialog("正在提交,请稍后...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread; params[0] is the URL built in doSave, and its string reply
            // goes to onPostExecute.
            String strResult = MyExchangeActivity.this.httpRequest(params[0].toString());
            return strResult;
        }

        @Override
        public void onCancelled() {
            MyExchangeActivity.this.dismissLoadingDialog();
            MyExchangeActivity.this.showCustomToast("请求超时");
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Object result) {
            MyExchangeActivity.this.dismissLoadingDialog();
            super.onPostExecute(result);

            // The reply is parsed only when httpRequesterr accepts it; otherwise nothing more
            // happens here and the dialog is already gone.
            if (MyExchangeActivity.this.httpRequesterr(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Code "000" shows success and closes the screen; "005" shows its own message
                    // and leaves the form open for another try; any other code shows a generic
                    // busy message.
                    if (jsonObject.getString("code").equals("000")) {
                        MyExchangeActivity.this.showCustomToast("申请成功,请等待结算");
                        MyExchangeActivity.this.finish();
                    } else if (jsonObject.getString("code").equals("005")) {
                        MyExchangeActivity.this.showCustomToast("您的玫瑰数量不够，不能兑换此套餐");
                    } else {
                        MyExchangeActivity.this.showCustomToast("系统忙请稍后再试");
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks "code" is only logged, so the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the package list; unlike AddTomoneyTask it shows no loading dialog, so onCancelled
     * only toasts.
     */
    public class Gettomoney extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            String strResult = MyExchangeActivity.this.httpRequest(params[0].toString());
            return strResult;
        }

        @Override
        public void onCancelled() {
            MyExchangeActivity.this.showCustomToast("请求超时");
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (MyExchangeActivity.this.httpRequesterr(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("code").equals("000")) {
                        // Re-parses the same object from its string form before reading the
                        // "result" array.
                        JSONObject mainDataObj = new JSONObject(jsonObject.toString());
                        JSONArray array = mainDataObj.getJSONArray("result");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("id");
                                String remark = object.getString("remark");
                                // Only the first item is shown as the initial selection, so a save
                                // without using the picker sends that item's id.
                                if (i == 0) {
                                    mExchangeType.setHashKeyAndText(id, remark);
                                }
                                // Each item is added to the shared map that the picker reads, so
                                // the picker lists only what has arrived by the time it opens.
                                map.put(id, remark);
                             }
                        }
                    } else {
                        MyExchangeActivity.this.showCustomToast("系统忙,请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
