/*
 * Places children left to right and wraps to a new row when the next child would pass the right
 * padding. onMeasure and onLayout apply the same wrap rule, so the measured height matches the
 * rows that are laid out. Spacing comes from the horizontalSpacing and verticalSpacing attributes,
 * both 0 px by default. GONE children are skipped and take no space.
 */
package com.torladex.xndy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torladex.xndy.R;

/**
 * 流式布局: 子View从左到右依次排列, 一行放不下时换行
 */
public class FlowLayoutView extends ViewGroup {

	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;

	public FlowLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayoutView);
		mHorizontalSpacing = a.getDimensionPixelSize(
				R.styleable.FlowLayoutView_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelSize(
				R.styleable.FlowLayoutView_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width means no limit, so every child goes on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int lineMax = maxWidth - getPaddingLeft() - getPaddingRight();

		int x = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		boolean firstLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The x > 0 test keeps a child wider than the row on a row of its own instead of
			// leaving an empty row before it.
			if (x > 0 && x + cw > lineMax) {
				// Vertical spacing is added only between rows, never above the first.
				height += lineHeight + (firstLine ? 0 : mVerticalSpacing);
				firstLine = false;
				x = 0;
				lineHeight = 0;
			}
			x += cw;
			// usedWidth is taken before the spacing is added, so trailing spacing is not counted.
			// Example: two 50 px children with spacing 10 give an x of 50, 60, 110, 120 and a
			// usedWidth of 110.
			usedWidth = Math.max(usedWidth, x);
			x += mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
		// This adds the last row, which the loop never closes.
		if (lineHeight > 0) {
			height += lineHeight + (firstLine ? 0 : mVerticalSpacing);
		}

		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right edge is in the view's own coordinates, since child.layout positions are
		// relative to this view.
		int lineMax = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// This is the same wrap test as in onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + cw > lineMax) {
				x = getPaddingLeft();
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
