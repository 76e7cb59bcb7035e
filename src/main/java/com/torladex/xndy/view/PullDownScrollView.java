/*
 * A vertical LinearLayout whose first child is the header added by setPullDownElastic, starting at
 * height 0. onInterceptTouchEvent takes over a downward drag once the inner ScrollView is at its
 * top. onTouchEvent then sets the header height to the drag distance over RATIO and moves through
 * the pull states. Releasing past the header's height enters REFRESHING, keeps the header open and
 * calls RefreshListener. The header closes only when finishRefresh is called. While no header is
 * set, or during a refresh, touches pass through.
 */
package com.torladex.xndy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新的容器: 内部ScrollView滚到顶部后继续下拉, 顶部弹性区域随之拉长, 松开超过其高度即刷新
 */
public class PullDownScrollView extends LinearLayout {

	/** 下拉距离的阻尼 */
	private static final float RATIO = 2.0f;

	private RefreshListener mRefreshListener;
	private IPullDownElastic mElastic;
	private View mElasticView;
	private int mState = IPullDownElastic.DONE;
	private float mDownY;
	/**
	 * -1 means no drag start has been recorded yet.
	 */
	private float mStartY = -1;
	private int mTouchSlop;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The touch slop lets small movements stay with the children instead of starting a pull.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Both arrow rotations turn about the arrow's center over 180 ms. Fill-after keeps the
		// final angle.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 设置下拉头, 作为第一个子View加入, 初始高度为0
	 */
	public void setPullDownElastic(IPullDownElastic elastic) {
		if (mElasticView != null) {
			removeView(mElasticView);
		}
		mElastic = elastic;
		mElasticView = elastic.getElasticLayout();
		// Index 0 puts the header above the content, and a height of 0 hides it.
		addView(mElasticView, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mState = IPullDownElastic.DONE;
		mElastic.changeElasticState(mState, true);
	}

	/**
	 * 刷新完成, 收起下拉头
	 * 
	 * @param timeText
	 *            上次更新时间, 为空时不显示
	 */
	public void finishRefresh(String timeText) {
		if (mElastic == null) {
			return;
		}
		if (TextUtils.isEmpty(timeText)) {
			mElastic.showLastUpdate(View.GONE);
		} else {
			mElastic.setLastUpdateText(timeText);
			mElastic.showLastUpdate(View.VISIBLE);
		}
		setState(IPullDownElastic.DONE);
		setElasticHeight(0);
	}

	private void setElasticHeight(int height) {
		ViewGroup.LayoutParams lp = mElasticView.getLayoutParams();
		// Negative heights are clamped to 0, which happens when the finger moves back above the
		// start point.
		lp.height = Math.max(0, height);
		mElasticView.setLayoutParams(lp);
	}

	private void setState(int state) {
		// Returning early on an unchanged state stops every move event from restarting the arrow
		// animation.
		if (state == mState) {
			return;
		}
		int old = mState;
		mState = state;
		mElastic.changeElasticState(state, true);
		// The arrow turns up on entering release. It turns back down only when going from release
		// to pull, not when coming from DONE.
		if (state == IPullDownElastic.RELEASE_To_REFRESH) {
			mElastic.startAnimation(mRotateUpAnim);
		} else if (state == IPullDownElastic.PULL_To_REFRESH
				&& old == IPullDownElastic.RELEASE_To_REFRESH) {
			mElastic.startAnimation(mRotateDownAnim);
		}
	}

	/**
	 * 内容(ScrollView)是否已在顶部
	 */
	private boolean isContentAtTop() {
		// The first non-header child containing a ScrollView decides. With no ScrollView, the
		// content counts as at the top.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mElasticView) {
				continue;
			}
			ScrollView sv = findScrollView(child);
			if (sv != null) {
				return sv.getScrollY() <= 0;
			}
		}
		return true;
	}

	private ScrollView findScrollView(View v) {
		if (v instanceof ScrollView) {
			return (ScrollView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				ScrollView sv = findScrollView(group.getChildAt(i));
				if (sv != null) {
					return sv;
				}
			}
		}
		return null;
	}

	private boolean canPull() {
		return mElastic != null && mState != IPullDownElastic.REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mStartY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop, with the content at its top, is intercepted.
			// mStartY is set here so the header grows from 0 at this point.
			if (ev.getY() - mDownY > mTouchSlop && isContentAtTop()) {
				mStartY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN that reaches here was not taken by any child, so the pull is measured from
			// it.
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mStartY == -1) {
				mStartY = ev.getY();
			}
			// Example: a 240 px drag gives a height of 120, which reaches RELEASE_To_REFRESH when
			// the header height is 100.
			int height = (int) ((ev.getY() - mStartY) / RATIO);
			setElasticHeight(height);
			if (height >= mElastic.getElasticHeight()) {
				setState(IPullDownElastic.RELEASE_To_REFRESH);
			} else if (height > 0) {
				setState(IPullDownElastic.PULL_To_REFRESH);
			} else {
				setState(IPullDownElastic.DONE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// CANCEL never starts a refresh, even past the threshold.
			if (mState == IPullDownElastic.RELEASE_To_REFRESH
					&& ev.getAction() == MotionEvent.ACTION_UP) {
				setState(IPullDownElastic.REFRESHING);
				// The header stays at full height during the refresh until finishRefresh closes
				// it.
				setElasticHeight(mElastic.getElasticHeight());
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else {
				setState(IPullDownElastic.DONE);
				setElasticHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新回调
	 */
	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}
}
