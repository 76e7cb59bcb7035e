/*
 * Shows the terms for watching a video message: whether it deletes itself and how many roses it
 * needs, both read from the MsgEntity given to the constructor. After injecting views it requests
 * the user's gift info from the server and fills in the user's current rose count when the reply
 * arrives. The buy and pay buttons both go to btnClick, which hands the view id and the same
 * message to the listener.
 */
package com.torladex.xndy.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.MsgEntity;
import com.torladex.xndy.fragmentinterface.ChartWatchViewFirstDialogClickListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartWatchVideoFirstDialog extends DialogFragment {
    private BaseApplication mApplication;
    private Activity mActivity;
    private int mHeight				=	0;
    private int mWidth				=	0;
    /**
     * Supplies the auto-delete flag and needed rose count in onCreateView, so it has to be set
     * before the view is built.
     */
    private MsgEntity mMessage;
    private ChartWatchViewFirstDialogClickListener mClickListener;
    private View mView;

    // region Field Controls ...
    @ViewInject(click = "btnClick", id = R.id.ll_video_buyrose)
    LinearLayout optBuy;

    @ViewInject(click = "btnClick", id = R.id.ll_payfor_video)
    LinearLayout optPay;

    @ViewInject(id = R.id.tv_my_mgcount)
    TextView tvMgCount;

    @ViewInject(id = R.id.tv_delete_mark)
    TextView		tvDeletemark;

    @ViewInject(id = R.id.tv_need_mgcount)
    TextView tvNeedmgcount;

    // endregion

    // The system re-creates a shown dialog through this one, without the values it needs;
    // onCreate then closes it.
    public ChartWatchVideoFirstDialog() {
    }

    public ChartWatchVideoFirstDialog(BaseApplication mApp,
                                      Activity mAct,
                                      ChartWatchViewFirstDialogClickListener clickListener,
                                      MsgEntity message,
                                      int width,
                                      int height) {
        super();
        mApplication = mApp;
        mActivity = mAct;
        mClickListener = clickListener;
        mHeight = height;
        mWidth = width;
        mMessage=message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mClickListener == null) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHeight>0 && mWidth>0){
            // With 1080 by 1920 the window becomes 960 by 1920*2/5 = 768; nothing is resized if
            // either size is 0.
            getDialog().getWindow().setLayout(Math.round(mWidth * 8/9), Math.round(mHeight * 2/5));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mView = inflater.inflate(R.layout.chart_watchvideo_first_dialog, null);
        // Injection must run before the setText calls below, which use the injected fields.
        FinalActivity.initInjectedView(this, mView);

        //来更新需要的信息送玫瑰
        if(mMessage.getvideo_delete_auto()==1){
            tvDeletemark.setText("是");
        }else{
            tvDeletemark.setText("否");
        }
        // Concatenating with an empty string turns the count into text; an int passed straight to
        // setText would be read as a string resource id.
        tvNeedmgcount.setText(""+mMessage.getneed_mg());
        getUserMGinfo();
        return mView;
    }
    private void getUserMGinfo(){
        // Asks the "user" API for this user's gift_info section with a GET request.
        CallWebApi wApi=new CallWebApi(mApplication,"user","get_user_info");
        wApi.putParams("yh_id", mApplication.UserID(),true);
        wApi.putParams("info_type", "gift_info",true);
        String callUrl=wApi.buildGetCallUrl();
        FinalHttp fh=new FinalHttp();
        fh.get(callUrl, new AjaxCallBack() {

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                setCallBack(t);
            }

        });
    }
    /**
     * A "000" code means success, and result.gift_info.boy_mg_count becomes the shown count; any
     * other code shows a centered custom toast with a busy message, and a JSON error is only
     * printed.
     */
    protected void setCallBack(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            String code = jsonObject.getString("code");
            if (code.equals("000")) {
                String ManRoseCount = jsonObject.getJSONObject("result").getJSONObject("gift_info").getString("boy_mg_count");
                tvMgCount.setText(ManRoseCount);

            } else {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                View view = inflater.inflate(R.layout.common_toast, null);
                TextView tv_msg = (TextView) view.findViewById(R.id.toast_text);
                tv_msg.setText("系统忙,请稍后再试");
                Toast toast = new Toast(mActivity);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Buy and pay share this handler; the id tells them apart, and the message tells the listener
     * which video is meant.
     */
    public void btnClick(View v) {
        mClickListener.onWatchVideoBeforChartClick(this, v.getId(), v, mMessage);
    }
}
