/*
 * Shows a multi-choice dialog with one HashCheckBox per entry of NatureCallBackListener.map,
 * pre-checking the boxes whose keys are in the given array. The argument constructor stores the
 * callback, size and selection, and onCreateView fills the area through init. init also picks the
 * row that onResume scrolls to. On OK, onClick collects the keys and texts of all checked boxes
 * into two parallel arrays in list order, hands them to the callback and closes.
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
import android.widget.ScrollView;

import com.torladex.xndy.R;
import com.torladex.xndy.fragmentinterface.NatureCallBackListener;
import com.torladex.xndy.view.HashCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class NaturePickerFragment extends DialogFragment implements View.OnClickListener{

	private View view;
	private LinearLayout mSelectArea;
	/**
	 * Index of a pre-checked row for the scroll in onResume; stays 0, the top, when nothing is
	 * pre-checked.
	 */
	private int mCheckLength=0;
	private Button mOkBtn; 
	private ScrollView mScrollView;
	//数据
	private Map<String,String> mDataMap=new TreeMap<String,String>();
	private NatureCallBackListener mCallBack;//回调
	private String[] mSelectedKey;//已经选择了的
	private int mHeight = 0;
	private int mWeight = 0;
	// The system re-creates a shown dialog through this one, without the values it needs;
	// onCreate then closes it.
	public NaturePickerFragment() {
	}

	/**
	 * 
	 * @param mActivityObj    回调对象，必须实现接口NatureCallBackListener
	 * @param w 宽度
	 * @param h 高度
	 */
	public NaturePickerFragment(NatureCallBackListener mActivityObj,int w, int h,String[] selectedkey){
		mCallBack = mActivityObj;
		mHeight = h;
		mWeight = w;
		mSelectedKey = selectedkey;
		// Uses the interface's map itself, so the field's initial TreeMap is discarded.
		mDataMap=NatureCallBackListener.map;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mHeight > 0 && mWeight > 0) {
			getDialog().getWindow().setLayout(mWeight, mHeight);
		}
		//滚动到指定的高度
		mScrollView.postDelayed(new Runnable(){
			@Override
			public void run() {
				int groupHieght=mSelectArea.getHeight();
				// Integer arithmetic: an 800px area with 10 entries and mCheckLength 4 gives
				// 800/10*4 = 320px, the top of row 4. The 100 ms delay lets layout run so
				// getHeight is no longer 0.
				int selectedHeight=Math.round(groupHieght/mDataMap.size()*mCheckLength);//选中项高度
				mScrollView.scrollTo(0,selectedHeight);
			}
		},100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCallBack == null) {
			dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must come before the dialog gets its content, which DialogFragment sets after
		// onCreateView returns; a later request throws.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//初始化控件
		view = inflater.inflate(R.layout.fragment_select_radio_picker, null);
		mSelectArea = (LinearLayout) view.findViewById(R.id.rg_select_height);
		mScrollView = (ScrollView) view.findViewById(R.id.sv_select_listarea);
		mOkBtn = (Button) view.findViewById(R.id.btn_height_ok);
		//事件绑定
		mOkBtn.setOnClickListener(this);
		init();
		return view;
	}

	//初始化
	private void init() {
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT,
				android.widget.TableLayout.LayoutParams.MATCH_PARENT);
		
		int ix=0;
		for(Entry<String,String> entry:mDataMap.entrySet()){
			HashCheckBox checkbox = new HashCheckBox(getActivity());
			checkbox.setHashKeyAndText(entry.getKey(), entry.getValue());
			checkbox.setLayoutParams(rLayoutParams);
			checkbox.setTextColor( getResources().getColor(R.color.text_dark) );
			
			// A null selection leaves every box unchecked.
			if(mSelectedKey!=null){
				if(in_StringArray(mSelectedKey,entry.getKey())){
					checkbox.setChecked(true);
					// Keeps the first nonzero index of a checked box: boxes checked at 0 and 2
					// give 2, and only index 0 checked leaves 0.
					mCheckLength=mCheckLength>0?mCheckLength:ix;
				}
			}
			
			mSelectArea.addView(checkbox);
			ix++;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_height_ok:
			//遍历判断是否有checked
			List<String> sHashKeyArray=new ArrayList<String>();
			List<String> sTextArray=new ArrayList<String>();
			HashCheckBox checkbox;
			for(int ci=0;ci<mSelectArea.getChildCount();ci++){
				// Casts every child, so the area must hold only the HashCheckBox rows from init.
				checkbox=(HashCheckBox) mSelectArea.getChildAt(ci);
				if(checkbox.isChecked()){
					sHashKeyArray.add(checkbox.getHashKey());
					sTextArray.add((String) checkbox.getText());
				}
			}
			//显示到UI
			int size=sHashKeyArray.size();
			mCallBack.onNatureCallBack(sHashKeyArray.toArray(new String[size]),sTextArray.toArray(new String[size]));
			dismiss();
			break;
		}
		
	}
	/**
	 * 判断在不在数组中
	 * @param sArray
	 * @param searchKey
	 * @return
	 */
	private boolean in_StringArray(String[] sArray,String searchKey){
		// Linear search calling equals on the search key, so null elements in the array simply
		// never match.
		for(int i=0;i<sArray.length;i++){
			if(searchKey.equals(sArray[i])){
				return true;
			}
		}
		return false;
	}
}
