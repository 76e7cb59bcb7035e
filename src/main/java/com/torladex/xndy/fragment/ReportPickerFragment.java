/*
 * Shows a dialog of radio buttons, one per entry of a key-to-text map, with the entry matching the
 * given key checked and scrolled into view. The constructor stores the listener, window size and
 * preselected key, and onCreateView builds the rows through init. onResume sizes the window and
 * scrolls after a 100 ms delay, once the group has been laid out. Pressing OK hands the checked
 * key and its text to the listener and closes the dialog.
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
import com.torladex.xndy.fragmentinterface.ReportCallBackListener;
import com.torladex.xndy.view.HashRadioButton;

import java.util.Map;
import java.util.TreeMap;

public class ReportPickerFragment extends DialogFragment implements View.OnClickListener {
	private ReportCallBackListener mCallBack;
	private RadioGroup mSelectRadioGroup;
	private Button  mOkBtn;
	private View view;
	private ScrollView mScrollView;
	private String  mSelectedKey;
	/**
	 * Position of the preselected row among the map's entries, set by init; it stays 1 when no key
	 * matches.
	 */
	private int mCheckLength = 1;
	private Map<String, String> mDataMap = new TreeMap<String, String>();
	private int mHeight = 0;
	private int mWeight = 0;
	
	// The system re-creates a shown dialog through this one, without the values it needs;
	// onCreate then closes it.
	public ReportPickerFragment() {
	}

	public ReportPickerFragment(ReportCallBackListener mActivityObj, int w, int h,String selectedkey) {
		mCallBack = mActivityObj;
		mHeight = h;
		mWeight = w;
		mSelectedKey = selectedkey;
		// Takes its entries from the static map on the listener interface; the assignment shares
		// that map object.
		this.mDataMap = ReportCallBackListener.map;
	}

	@Override
	public void onResume() {
		super.onResume();
                if(mHeight>0&&mWeight>0)
                {
                	getDialog().getWindow().setLayout(mWeight, mHeight);
                }
               
		// scroll so that the preselected entry is visible
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int groupHieght = mSelectRadioGroup.getHeight();
				// Estimates the row's offset as average row height times its position, in integer
				// arithmetic: a 500 px group of 10 entries with the row at position 3 scrolls to
				// 50 * 3 = 150.
				int selectedHeight = Math.round((groupHieght/mDataMap.size())*mCheckLength);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.fragment_select_radio_picker, null);
		
		mSelectRadioGroup = (RadioGroup) view.findViewById(R.id.rg_select_height);
		mScrollView = (ScrollView) view.findViewById(R.id.sv_select_listarea);
		mOkBtn = (Button) view.findViewById(R.id.btn_height_ok);
		mOkBtn.setOnClickListener(this);
		
		init();
		return view;
		
	}
	
	private void init() {
		int ix = 0;
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		// Rows are added in the map's iteration order, so ix is each row's position in the group
		// and the value onResume scrolls to.
		for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
			HashRadioButton radio = new HashRadioButton(getActivity());
			radio.setHashKeyAndText(entry.getKey(), entry.getValue());
			radio.setLayoutParams(rLayoutParams);
			radio.setTextColor(getResources().getColor(R.color.text_dark));
			// The button is added before check is called, because the group gives an added button
			// an id when it has none and check looks the button up by that id.
			mSelectRadioGroup.addView(radio);
			
			if(entry.getKey().equals(mSelectedKey))
			{
				 mSelectRadioGroup.check(radio.getId());
				 mCheckLength = ix;
			}
			
			ix ++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_height_ok:
			
		    // With nothing checked the group reports -1 and the lookup finds no view, so the
		    // dialog closes without calling the listener.
		    HashRadioButton sRadio = (HashRadioButton) mSelectRadioGroup.findViewById(mSelectRadioGroup.getCheckedRadioButtonId());
			if (sRadio == null) {
				this.dismiss();
				break;
			}
			String sSelectKey = sRadio.getHashKey();
			mCallBack.onReportCallBack(sSelectKey, mDataMap.get(sSelectKey));
			this.dismiss();
			
			break;
		}

	}

	
}
