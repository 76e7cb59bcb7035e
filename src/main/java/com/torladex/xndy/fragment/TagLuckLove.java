/*
 * Hosts a member list shown either as rows or as a table, with search, ordering and layout
 * controls above it. Every choice is written into paramsBundle, and loadViewFragment then replaces
 * the child in lucklove_content with a new row or table fragment carrying those arguments. The
 * search and layout popups are built fresh on each tap at the tapped button's screen position,
 * share the popupWindow field, and route their buttons back to onClick. The three order buttons
 * reload through onCheckedChanged.
 */
package com.torladex.xndy.fragment;

import android.app.FragmentTransaction;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torladex.xndy.R;
import com.torladex.xndy.android.BaseApplication;
import com.torladex.xndy.android.BaseFragment;

public class TagLuckLove extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final int VIEWTYPE_ROWLIST = 1;
	private static final int VIEWTYPE_TABLE = 2;

	/**
	 * Values stored under param_orderby by the three order buttons.
	 */
	static final int ORDER_REG = 10;
	static final int ORDER_LOGIN = 11;
	static final int ORDER_RANDER = 12;

	private TagLuckLoveRowListFragment mLuckLoveRowList;
	private TagLuckLoveTableFragment mLuckLoveTable;
	private FragmentTransaction viewFT;
	/**
	 * The popup opened most recently, search or layout; the close, submit and layout taps dismiss
	 * whichever one this holds.
	 */
	private PopupWindow popupWindow;
	private PopupWindow searchPopupWindow;
	private LinearLayout mSearchBtn;
	private ImageButton mSearchBtnImg;
	private ImageButton mChangeBtnImg;

	// 排序方式
	private RadioButton mOrderRegRadioButton;
	private RadioButton mOrderLoginBadioButton;
	private RadioButton mOrderRandBadioButton;

	private LinearLayout mChangeViewBtn;

	// pop search
	private Button searchSubmitButton;
	private Button searchCloseButton;
	private TextView searchNikinameTextView;
	private TextView searchAgeMinTextView;
	private TextView searchAgeMaxTextView;
	private View seachView;
	private View changeViewView;

	// 更改显示方式
	private TextView changeViewTypeRowlist;
	private TextView changeViewTypeTable;
	// 指定位置下拉菜单
	private int width;
	private int hight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (BaseApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_maintag_lucklove, container,
				false);
		mActivity = getActivity();
		initViews();
		initEvents();
		init();
		return mView;
	}

	@Override
	protected void initViews() {

		mSearchBtn = (LinearLayout) mView
				.findViewById(R.id.btn_lucklove_search);
		mSearchBtnImg = (ImageButton) mView
				.findViewById(R.id.btn_lucklove_img);
		mChangeBtnImg = (ImageButton) mView
				.findViewById(R.id.lucklove_changeview_img);
		mChangeViewBtn = (LinearLayout) mView
				.findViewById(R.id.lucklove_changeview);
		
		mOrderRegRadioButton=(RadioButton)mView.findViewById(R.id.rb_order_regtime);
		mOrderLoginBadioButton=(RadioButton)mView.findViewById(R.id.rb_order_logintime);
		mOrderRandBadioButton=(RadioButton)mView.findViewById(R.id.rb_order_rand);

	}

	@Override
	protected void initEvents() {
		mSearchBtn.setOnClickListener(this);
		mSearchBtnImg.setOnClickListener(this);
		mChangeViewBtn.setOnClickListener(this);
		mChangeBtnImg.setOnClickListener(this);
		
		mOrderRandBadioButton.setOnCheckedChangeListener(this);
        mOrderLoginBadioButton.setOnCheckedChangeListener(this);
        mOrderRegRadioButton.setOnCheckedChangeListener(this);
		
		
	}

	/**
	 * Arguments for every child fragment: order, view type, nickname and age bounds, where -1
	 * marks an age left blank.
	 */
	private Bundle paramsBundle = new Bundle();

	@Override
	protected void init() {

		paramsBundle.putInt("param_orderby", ORDER_REG);
		// A stored value of 1 picks the table; any other value picks the row list.
		if (mApplication.tableOrrow() == 1)
			paramsBundle.putInt("param_viewtype", VIEWTYPE_TABLE);
		else
			paramsBundle.putInt("param_viewtype", VIEWTYPE_ROWLIST);
		paramsBundle.putString("param_nickname", "");
		paramsBundle.putInt("param_age_max", -1);
		paramsBundle.putInt("param_age_min", -1);
		
		loadViewFragment();
	}

	/**
	 * Both child fragments are built on each call, but only the one for param_viewtype is shown;
	 * any other view type commits nothing.
	 */
	private void loadViewFragment() {
		mLuckLoveRowList = new TagLuckLoveRowListFragment(mApplication, mActivity,
				mActivity);
		mLuckLoveTable = new TagLuckLoveTableFragment(mApplication, mActivity, mActivity);

		viewFT = getActivity().getFragmentManager().beginTransaction();

		int viewtype = paramsBundle.getInt("param_viewtype");
		if (viewtype == VIEWTYPE_ROWLIST) {

			mLuckLoveRowList.setArguments(paramsBundle);
			// replace removes whatever child is in lucklove_content, so each reload leaves one
			// list on screen.
			viewFT.replace(R.id.lucklove_content, mLuckLoveRowList).commit();

		} else if (viewtype == VIEWTYPE_TABLE) {

			mLuckLoveTable.setArguments(paramsBundle);
			viewFT.replace(R.id.lucklove_content, mLuckLoveTable).commit();
		}

	}

	@Override
	public void onClick(View v) {
		// Each control's image and its surrounding layout share one case, so tapping either opens
		// the same popup.
		switch (v.getId()) {
		case R.id.btn_lucklove_img:
		case R.id.btn_lucklove_search:
			int[] slocation = new int[2];
			// The button's screen coordinates are stored in width/hight and used as the popup's
			// position.
			mSearchBtn.getLocationOnScreen(slocation);
			int sx = slocation[0];// X轴坐标
			int sy = slocation[1];// Y轴坐标
			width = sx;
			hight = sy;
			showSearchPop();

			break;

		case R.id.lucklove_changeview_img:
		case R.id.lucklove_changeview:
			int[] location = new int[2];
			mChangeViewBtn.getLocationOnScreen(location);
			int x = location[0];// X轴坐标
			int y = location[1];// Y轴坐标
			this.width = x;
			this.hight = y;
			showChangeViewPop();

			break;
		case R.id.tv_viewtype_rowlist:

			paramsBundle.putInt("param_viewtype", VIEWTYPE_ROWLIST);
			loadViewFragment();
			popupWindow.dismiss();
			// The layout choice is saved as 2 for the row list and 1 for the table, the value that
			// init compares with 1.
			DbDataOperation.updateUserTableOrRow(1, 2);
			break;
		case R.id.tv_viewtype_table:
			paramsBundle.putInt("param_viewtype", VIEWTYPE_TABLE);
			loadViewFragment();
			popupWindow.dismiss();
			DbDataOperation.updateUserTableOrRow(1, 1);
			break;
		case R.id.btn_search_submit:

			// On bad input getSearchParams returns early, so the search popup stays open for a
			// correction.
			getSearchParams();

			break;
		case R.id.btn_search_close:
			popupWindow.dismiss();
			break;

		}

	}

	// 取查找条件
	private void getSearchParams() {

		// -1 marks a blank field; the checks below use it to tell blank bounds from filled ones.
		int ageMaxInt = -1;
		String ageMax = searchAgeMaxTextView.getText().toString();
		if (ageMax.isEmpty()) {
			ageMaxInt = -1;
		} else
			ageMaxInt = Integer.parseInt(ageMax);

		int ageMinInt = -1;
		String ageMin = searchAgeMinTextView.getText().toString();
		if (ageMin.isEmpty()) {
			ageMinInt = -1;
		} else
			ageMinInt = Integer.parseInt(ageMin);

		// A range is rejected when both ages are given and the minimum is larger, e.g. 30 to 20;
		// an age of 0 meets none of these checks and is stored as given.
		if (ageMaxInt > 0 && ageMinInt > 0 && ageMinInt > ageMaxInt) {
			showCustomToast("填写的年龄有误");
			return;
		}
		// One bound alone is refused: a maximum alone asks for the start age, a minimum alone for
		// the end age.
		if (ageMinInt == -1 && ageMaxInt > 0) {
			showCustomToast("请填写起始年龄");
			return;
		}
		if (ageMinInt > 0 && ageMaxInt == -1) {
			showCustomToast("请填写结束年龄");
			return;
		}
		paramsBundle.putInt("param_age_max", ageMaxInt);
		paramsBundle.putInt("param_age_min", ageMinInt);

		// The nickname is taken as typed, empty included, and the reload uses it together with the
		// new ages.
		String paramNickname = searchNikinameTextView.getText().toString();
		paramsBundle.putString("param_nickname", paramNickname);
		loadViewFragment();
		popupWindow.dismiss();

	}

	private void showSearchPop() {
		// The popup view is inflated anew on each open, so input from an earlier search is not
		// kept in the fields.
		seachView = getActivity().getLayoutInflater().inflate(
				R.layout.lucklove_top_searchview, null, false);
		popupWindow = new PopupWindow(seachView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so that the popup takes input focus and its text fields can be typed into.
		popupWindow.setFocusable(true);
		// 在按钮的屏幕位置显示
		popupWindow.showAtLocation(mSearchBtn, Gravity.NO_GRAVITY, width, hight);

		searchSubmitButton = (Button) seachView
				.findViewById(R.id.btn_search_submit);
		searchCloseButton = (Button) seachView
				.findViewById(R.id.btn_search_close);
		searchCloseButton.setOnClickListener(this);
		searchSubmitButton.setOnClickListener(this);

		// These fields are read by getSearchParams when submit is pressed, so they always point at
		// the latest popup's views.
		searchNikinameTextView = (TextView) seachView
				.findViewById(R.id.et_search_nickname);
		searchAgeMinTextView = (TextView) seachView
				.findViewById(R.id.et_age_min);
		searchAgeMaxTextView = (TextView) seachView
				.findViewById(R.id.et_age_max);

	}

	private void showChangeViewPop() {
		changeViewView = getActivity().getLayoutInflater().inflate(
				R.layout.lucklove_top_changeview, null, false);
		// Replaces the popupWindow reference, so the row-list and table taps dismiss this popup.
		popupWindow = new PopupWindow(changeViewView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAtLocation(mChangeViewBtn, Gravity.NO_GRAVITY, width, hight);

		changeViewTypeRowlist = (TextView) changeViewView
				.findViewById(R.id.tv_viewtype_rowlist);
		changeViewTypeTable = (TextView) changeViewView
				.findViewById(R.id.tv_viewtype_table);
		changeViewTypeRowlist.setOnClickListener(this);
		changeViewTypeTable.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button fires this callback too; only the newly checked button stores its
		// order and reloads the list.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_order_regtime:
				paramsBundle.putInt("param_orderby", ORDER_REG);
				loadViewFragment();
				break;
			case R.id.rb_order_logintime:
				paramsBundle.putInt("param_orderby", ORDER_LOGIN);
				loadViewFragment();
				break;
			case R.id.rb_order_rand:
				paramsBundle.putInt("param_orderby", ORDER_RANDER);
				loadViewFragment();
				break;
			}
		}
	}

}
