/*
 * Collects two choices before a video is sent: a number from 0 to 5 and a no/yes flag. Each choice
 * comes from a Spinner whose listener copies the selection into a hidden-value TextView. The price
 * section and the window height depend on the application's set_price_when_sendvideo setting, and
 * sizing happens in onCreateView rather than onResume. The dialog cannot be cancelled by the user,
 * and both buttons go to btnClick, which passes the two texts to the listener.
 */
package com.torladex.xndy.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.fragmentinterface.ChartSendVideoFirstDialogClickListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChartSendVideoFirstDialog extends DialogFragment {
    private BaseApplication mApplication;
    private Activity        mActivity;
    private int mHeight;
    private int mWidth;

    private ChartSendVideoFirstDialogClickListener mClickListener;
    private View mView;
    /**
     * The spinners and the price row are looked up with findViewById rather than injected.
     */
    private Spinner tvSelectSpinner;
    private Spinner tvSelectSpinner2;
    /**
     * The first spinner shows these labels, and its chosen label is copied as-is into
     * tvSelectText.
     */
    private static final String[] digitItems = { "0", "1", "2", "3", "4", "5" };
    /**
     * The second spinner shows these labels, but tvSelectText2 receives the index, so 否 becomes
     * "0" and 是 becomes "1".
     */
    private static final String[] yesNoItems = { "否", "是" };
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter2;

    // region Field Controls ...
    @ViewInject(click = "btnClick", id = R.id.ll_btn_submit)
    LinearLayout optBuyText;

    @ViewInject(click = "btnClick", id = R.id.ll_btn_cancel)
    LinearLayout optSendText;

    @ViewInject(id = R.id.spinnerText)
    TextView tvSelectText;
    @ViewInject(id = R.id.spinnerText2)
    TextView tvSelectText2;

    @ViewInject(id = R.id.tv_my_mgcount)
    TextView tvMgCount;

    /**
     * Shown only when set_price_when_sendvideo returns 1.
     */
    private LinearLayout ll_shemg;

    // endregion

    // The system re-creates a shown dialog through this one, without the values it needs;
    // onCreate then closes it.
    public ChartSendVideoFirstDialog() {
    }

    public ChartSendVideoFirstDialog(BaseApplication mApp,
                                     Activity mAct,
                                     ChartSendVideoFirstDialogClickListener clickListener,
                                     int width,
                                     int height) {
        super();
        mApplication   = mApp;
        mActivity      = mAct ;
        mClickListener = clickListener;
        mHeight        = height;
        mWidth         = width;
        // Back and outside taps do not close it, so it stays open until closed in code, for
        // example by the listener.
        setCancelable(false);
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

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mView = inflater.inflate(R.layout.chart_sendvideo_first_dialog, null);
        FinalActivity.initInjectedView(this, mView);
        tvSelectSpinner = (Spinner) mView.findViewById(R.id.spinner01);
        ll_shemg=(LinearLayout)mView.findViewById(R.id.ll_shemg);
        // With 1080 by 1920 the price layout gets 960 by 1920*3/5 = 1152, and the shorter one gets
        // 960 by 1920*3/7 = 822.
        if (mApplication.set_price_when_sendvideo() == 1) {
            ll_shemg.setVisibility(View.VISIBLE);
            if (mHeight>0 && mWidth>0){
                getDialog().getWindow().setLayout(Math.round(mWidth * 8/9), Math.round(mHeight * 3/5));
            }
        } else {
            ll_shemg.setVisibility(View.GONE);
            if (mHeight>0 && mWidth>0){
                getDialog().getWindow().setLayout(Math.round(mWidth * 8/9), Math.round(mHeight * 3/7));
            }
        }
        // mActivity is the adapter's context, so the constructor that sets it must have been used.
        adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_spinner_item, digitItems);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        tvSelectSpinner.setAdapter(adapter);
        // 添加Spinner事件监听
        tvSelectSpinner.setOnItemSelectedListener(new
                SpinnerSelectedListener(0));
        tvSelectSpinner.setVisibility(View.VISIBLE);

        tvSelectSpinner2 = (Spinner) mView.findViewById(R.id.spinner02);
        adapter2 = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_spinner_item, yesNoItems);
        // 设置下拉列表的风格
        adapter2.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        tvSelectSpinner2.setAdapter(adapter2);
        // 添加Spinner事件监听
        tvSelectSpinner2.setOnItemSelectedListener(new
                SpinnerSelectedListener(1));
        tvSelectSpinner2.setVisibility(View.VISIBLE);

        return mView;
    }
    /**
     * Submit and cancel share this handler; the listener tells them apart by id and receives the
     * two choices as strings, for example "3" and "1".
     */
    public void btnClick(View v) {
        mClickListener.onSendVideoBeforChartClick(this,
                v.getId(),
                v,
                tvSelectText.getText().toString(),
                tvSelectText2.getText().toString());
    }
    /**
     * One class serves both spinners, and the mark given at construction decides which TextView is
     * written.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        private int mSelMark;
        public SpinnerSelectedListener(int mark) {
            mSelMark = mark;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (mSelMark == 0) {
                // The position indexes digitItems, which is the same array that backs the adapter,
                // so it stays in range.
                tvSelectText.setText(""
                        + digitItems[position]);
            } else {
                // Stores the index rather than the label, so the listener gets "0" or "1".
                tvSelectText2.setText(""
                        + position);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
