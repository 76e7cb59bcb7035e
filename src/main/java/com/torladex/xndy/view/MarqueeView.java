package com.torladex.xndy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 跑马灯: 单行文字循环横向滚动
 */
public class MarqueeView extends LinearLayout {

	private TextView mTextView;

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextView = new TextView(context);
		mTextView.setSingleLine(true);
		mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTextView.setMarqueeRepeatLimit(-1);
		mTextView.setHorizontallyScrolling(true);
		addView(mTextView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置文字并开始滚动
	 */
	public void setText(String text) {
		mTextView.setText(text);
		mTextView.setSelected(true);
	}
}
