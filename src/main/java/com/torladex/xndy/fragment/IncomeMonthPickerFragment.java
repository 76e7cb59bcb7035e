/*
 * Shows a single-choice dialog with one HashRadioButton per entry of the
 * IncomeMonthCallBackListener map, checking the button whose key equals the given selection.
 * Either argument constructor stores the callback, size and selection. The five-argument one works
 * on a sorted copy of the map and can add the interface's empty entry. onCreateView builds the
 * list through init, which records the checked row for the scroll in onResume. On OK, onClick
 * reports the checked key and its map text to the callback, or just closes when nothing is
 * checked.
 */
package com.torladex.xndy.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.torladex.xndy.R;
import com.torladex.xndy.fragmentinterface.IncomeMonthCallBackListener;
import com.torladex.xndy.view.HashRadioButton;

import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class IncomeMonthPickerFragment extends DialogFragment implements View.OnClickListener {

	private View view;
	private RadioGroup mSelectRadioGroup;
	/**
	 * Starts at 1, so when no key matches the selection the list still scrolls down by one row.
	 */
	private int mCheckLength = 1;
	private Button mOkBtn;
	private ScrollView mScrollView;
	// 数据
	private Map<String, String> mDataMap = new TreeMap<String, String>();
	private IncomeMonthCallBackListener mCallBack;// 回调
	private String mSelectedKey;// 已经选择了的
	private int mHeight = 0;
	private int mWeight = 0;

	// The system re-creates a shown dialog through this one, without the values it needs;
	// onCreate then closes it.
	public IncomeMonthPickerFragment() {
	}

	/**
	 * 
	 * @param mActivityObj
	 *            回调对象，必须实现接口IncomeMonthCallBackListener
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param selectedkey
	 *            已经被选择了的值
	 */
	public IncomeMonthPickerFragment(IncomeMonthCallBackListener mActivityObj, int w, int h, String selectedkey) {
		mCallBack = mActivityObj;
		mHeight = h;
		mWeight = w;
		mSelectedKey = selectedkey;
		// Uses the interface's map itself; only the needEmpty constructor works on a separate
		// copy.
		mDataMap = IncomeMonthCallBackListener.map;
	}

	/**
	 * 
	 * @param mActivityObj
	 *            回调对象，必须实现接口IncomeMonthCallBackListener
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param selectedkey
	 *            已经被选择了的值
	 * @param needEmpty
	 *            不限选项
	 */
	public IncomeMonthPickerFragment(IncomeMonthCallBackListener mActivityObj, int w, int h, String selectedkey, Boolean needEmpty) {
		mCallBack = mActivityObj;
		mHeight = h;
		mWeight = w;
		mSelectedKey = selectedkey;
		// Copying into a TreeMap orders the entries by key string, so the added empty entry takes
		// its place by key order rather than at the end.
		mDataMap = new TreeMap<String, String>(IncomeMonthCallBackListener.map);
		// needEmpty must not be null, because unboxing a null Boolean throws. The put writes "0"
		// into this picker's own copy of the interface's map.
		if (needEmpty)
			mDataMap.put(IncomeMonthCallBackListener.emptyKey, IncomeMonthCallBackListener.emptyText);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHeight > 0 && mWeight > 0) {
			getDialog().getWindow().setLayout(mWeight, mHeight);
		}
		// 滚动到指定的高度
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int groupHieght = mSelectRadioGroup.getHeight();
				// Integer arithmetic: a 500px group with 5 entries and mCheckLength 3 gives
				// 500/5*3 = 300px, the top of row 3. The 100 ms delay lets layout set the group's
				// height first.
				int selectedHeight = Math.round(groupHieght / mDataMap.size() * mCheckLength);// 选中项高度
				mScrollView.scrollTo(0, selectedHeight);
			}
		}, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCallBack == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 初始化控件
		view = inflater.inflate(R.layout.fragment_select_radio_picker, null);
		mSelectRadioGroup = (RadioGroup) view.findViewById(R.id.rg_select_height);
		mScrollView = (ScrollView) view.findViewById(R.id.sv_select_listarea);
		mOkBtn = (Button) view.findViewById(R.id.btn_height_ok);
		// 事件绑定
		mOkBtn.setOnClickListener(this);
		init();
		return view;
	}

	// 初始化
	private void init() {
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT);
		int ix = 0;
		for (Entry<String, String> entry : mDataMap.entrySet()) {
			HashRadioButton radio = new HashRadioButton(getActivity());
			radio.setHashKeyAndText(entry.getKey(), entry.getValue());
			radio.setLayoutParams(rLayoutParams);
			radio.setTextColor(getResources().getColor(R.color.text_dark));
			// Added before check because RadioGroup gives a child without an id one as it is
			// added; checking first would pass an unset id.
			mSelectRadioGroup.addView(radio);
			if (entry.getKey().equals(mSelectedKey)) {
				mSelectRadioGroup.check(radio.getId());
				mCheckLength = ix;
			}
			ix++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_height_ok:
			// 获取选中项
			HashRadioButton sRadio = (HashRadioButton) mSelectRadioGroup.findViewById(mSelectRadioGroup.getCheckedRadioButtonId());
			if (sRadio == null) {
				dismiss();
				break;
			}
			String sSelectKey = sRadio.getHashKey();
			// 显示到UI
			mCallBack.onIncomeMonthCallBack(sSelectKey, mDataMap.get(sSelectKey));
			dismiss();
			break;
		}
	}
}
