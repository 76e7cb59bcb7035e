/*
 * Shows a paged list of rose log entries for the signed-in user in an XListView. Entries live in
 * the application-wide mgLogData list, which MgLogAdapter displays. GetListTask fetches one page,
 * clears the list when the page is 1 and appends each parsed RoseLogEntity. Pull-to-refresh resets
 * mPage to 1 and rebuilds the adapter, load-more increments mPage, and each calls geneItems after
 * a one-second delay. The reply's currentpage becomes mPage and decides whether load-more stays
 * enabled. Tapping an avatar opens UserinfoActivity for that user.
 */
package com.torladex.xndy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.torladex.xndy.R;
import com.torladex.xndy.adapter.MgLogAdapter;
import com.torladex.xndy.android.BaseActivity;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.callwebapi.CallWebApi;
import com.torladex.xndy.entity.RoseLogEntity;
import com.torladex.xndy.fragmentinterface.MgLogClickListener;
import com.torladex.xndy.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMgLogActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, MgLogClickListener {
    private MgLogAdapter mAdapter;
    private ImageButton mBackBtn;
    /**
     * Read once in onCreate from the application and handed to every MgLogAdapter built here.
     */
    private int mSex;
    private String mUid;
    private XListView mListView;
    private Handler mHandler = new Handler();
    /**
     * Ten rows per request; mPage is the 1-based page to ask for next and is overwritten by the
     * server's currentpage after each good reply.
     */
    private int mPagesize = 10;
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BaseApplication) getApplication();
        setContentView(R.layout.activity_my_mglog);
        // Sex and user id are cached before initViews and init so later requests and adapters
        // reuse the same values.
        mSex = mApplication.Sex();
        mUid = mApplication.UserID();

        initViews();
        initEvents();
        init();
        mListView.setXListViewListener(this);
        mHandler = new Handler();

        // The adapter is given the application's shared mgLogData list, so GetListTask's adds and
        // clears on that list show up after notifyDataSetChanged.
        mAdapter = new MgLogAdapter(this, mSex, mApplication, this, mApplication.mgLogData);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        // Loads the first page; mPage is still 1 here, so the reply clears any entries left in
        // mgLogData.
        geneItems();
    }

    private void geneItems() {
        CallWebApi wApi = new CallWebApi(mApplication, "user", "get_my_roselog");
        wApi.putParams("yh_id", mUid, true);
        // Paging values are sent as strings; with mPagesize 10 and mPage 3 the request asks for
        // rows 21 to 30, if the server counts pages from 1.
        wApi.putParams("pagesize", mPagesize + "", true);
        wApi.putParams("page", mPage + "", true);

        String callUrl = wApi.buildGetCallUrl();
        GetListTask gt = new GetListTask();
        gt.execute(callUrl);
    }

    private void initViews() {
        mListView = (XListView) findViewById(R.id.list_content);
        mListView.setPullLoadEnable(true);
        mBackBtn = (ImageButton) findViewById(R.id.btn_baseinfo_back);
    }

    private void initEvents() {
        mListView.setXListViewListener(this);
        mBackBtn.setOnClickListener(this);
    }

    /**
     * Empty; onCreate still calls it between initEvents and the adapter setup.
     */
    private void init() {
    }

    private void onLoad() {
        // Ends both pull states and sets the refresh label; refresh and load-more call it right
        // after geneItems, so the indicator stops while the request is still running and the
        // loading dialog covers the wait.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going back to page 1 makes GetListTask clear mgLogData before adding the fresh
                // first page.
                mPage = 1;
                // A new adapter is set over the same shared list, so the view rebinds from the
                // top.
                mAdapter = new MgLogAdapter(MyMgLogActivity.this, mSex, mApplication, MyMgLogActivity.this, mApplication.mgLogData);
                mListView.setAdapter(mAdapter);
                geneItems();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Asks for the next page; if the request fails, GetListTask steps mPage back so
                // the same page is asked for again.
                mPage ++;
                geneItems();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_baseinfo_back:
                finish();
                break;
        }
    }


    /**
     * 头像点击
     *
     * @param itemEntity   对象
     * @param clickedId    点击View的id
     * @param v            点击的View
     * @param userUid      用户id
     * @param itemPosition 当前的position
     */
    @Override
    public void onAvatarClick(RoseLogEntity itemEntity, int clickedId, View v, String userUid, int itemPosition) {
        // Only the user id goes to UserinfoActivity; the entity, view and position are not used
        // here.
        Intent intent = new Intent(this, UserinfoActivity.class);
        intent.putExtra("uid", userUid);
        this.startActivity(intent);
    }

    class GetListTask extends AsyncTask<Object, Object, Object> {
        public GetListTask() {
            // Each task shows the loading dialog when it is created, which covers the first load
            // and every refresh or load-more.
            MyMgLogActivity.this.showLoadingDialog("正在加载,请稍后...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            String strResult = MyMgLogActivity.this.httpRequest(params[0].toString());
            return strResult;
        }


        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            MyMgLogActivity.this.dismissLoadingDialog();
            // Parsing happens only when httpRequesterr accepts the reply; otherwise only the page
            // rollback below applies.
            if (MyMgLogActivity.this.httpRequesterr(result)) {
                String json = result.toString();
                if (json != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        if (jsonObject.getString("code").equals("000")) {
                            // Page 1 replaces the list, and later pages append to it.
                            if (mPage == 1) {
                                mApplication.mgLogData.clear();
                            }
                            JSONObject resultobject = jsonObject.getJSONObject("result");
                            mPage = resultobject.getInt("currentpage");
                            JSONObject mainDataObj = new JSONObject(resultobject.toString());
                            JSONArray array = mainDataObj.getJSONArray("list");
                            String nowPage = mainDataObj.getString("currentpage");
                            String allPage = mainDataObj.getString("countpage");
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String r_type = object.getString("type");
                                    String r_type_name = object.getString("type_name");
                                    String r_from_id = object.getString("from_yh_id");
                                    String r_from_name = object.getString("from_niki_name");
                                    // Avatar paths arrive relative and are prefixed with
                                    // WEB_ROOT_URL to form full URLs.
                                    String r_from_avatar = mApplication.WEB_ROOT_URL + object.getString("from_avatar_small");
                                    String r_to_id = object.getString("to_yh_id");
                                    String r_to_name = object.getString("to_niki_name");
                                    String r_to_avatar = mApplication.WEB_ROOT_URL + object.getString("to_avatar_small");
                                    String r_remark = object.getString("remark");
                                    String r_mg = object.getString("mg_number");
                                    String r_time = object.getString("add_time");

                                    mApplication.mgLogData.add(new RoseLogEntity(r_type, r_type_name, r_from_id, r_from_name, r_from_avatar, r_to_id, r_to_name, r_to_avatar, r_remark, r_mg, r_time));
                                }
                                // Compares the page strings, so "3" of "3" turns load-more off and
                                // "2" of "3" keeps it on.
                                if (nowPage.equals(allPage)) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            } else {
                                // An empty page turns load-more off; on page 1 the list stays
                                // empty because it was cleared above.
                                mListView.setPullLoadEnable(false);
                                MyMgLogActivity.this.showCustomToast("当前没有记录");
                            }
                        } else {
                            MyMgLogActivity.this.showCustomToast("系统忙,请稍后再试");
                        }
                    } catch (JSONException e) {
                        // A parse error empties the whole shared list, including earlier pages,
                        // and notifyDataSetChanged then shows it empty.
                        mApplication.mgLogData.clear();
                    }
                    // Runs after success, error codes and parse failures alike, so the view always
                    // matches mgLogData once a reply is handled.
                    mAdapter.notifyDataSetChanged();
                }
            } else if (mPage > 1) {
                // A failed load-more gives the page back, so the next one asks for it again.
                mPage--;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
