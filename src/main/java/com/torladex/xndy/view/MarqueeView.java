/*
 * Shows one line of text that scrolls sideways without end. The scrolling TextView is chosen or
 * created in onFinishInflate, so setText works only after inflation.
 */
package com.torladex.xndy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 跑马灯: 单行文字循环横向滚动。布局里的第一个TextView子控件就是滚动的文字, 没有时自己建一个。
 */
public class MarqueeView extends LinearLayout {

	private TextView mTextView;

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The loop stops at the first TextView child it finds.
		for (int i = 0; i < getChildCount() && mTextView == null; i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				mTextView = (TextView) child;
			}
		}
		if (mTextView == null) {
			mTextView = new TextView(getContext());
			addView(mTextView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mTextView.setSingleLine(true);
		mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever.
		mTextView.setMarqueeRepeatLimit(-1);
		mTextView.setHorizontallyScrolling(true);
		// 跑马灯只在选中状态下滚动
		mTextView.setSelected(true);
	}

	/**
	 * 设置文字并开始滚动
	 */
	public void setText(String text) {
		mTextView.setText(text);
		// The view is selected again after the text changes, because a marquee scrolls only while
		// selected.
		mTextView.setSelected(true);
	}
}
