/*
 * Pull-down header for PullDownScrollView, made from the xlistview_header layout: a rotating
 * arrow, a spinner, a hint text and a last-update row. changeElasticState picks which of the arrow
 * and the spinner is visible for each pull state. When label is true it also sets the hint string
 * for that state. The scroll view uses getElasticHeight as the pull distance that triggers a
 * refresh.
 */
package com.torladex.xndy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torladex.xndy.R;

/**
 * PullDownScrollView的下拉头, 复用xlistview_header布局
 */
public class PullDownElasticImp implements IPullDownElastic {

	private View mElasticLayout;
	private int mElasticHeight;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTips;
	private TextView mLastUpdate;
	private View mLastUpdateRow;
	private Context mContext;

	public PullDownElasticImp(Context context) {
		mContext = context;
		mElasticLayout = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The threshold is the layout height declared on the header content, read from its
		// LayoutParams without measuring it.
		mElasticHeight = mElasticLayout.findViewById(R.id.xlistview_header_content)
				.getLayoutParams().height;
		mArrow = (ImageView) mElasticLayout.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) mElasticLayout.findViewById(R.id.xlistview_header_progressbar);
		mTips = (TextView) mElasticLayout.findViewById(R.id.xlistview_header_hint_textview);
		mLastUpdate = (TextView) mElasticLayout.findViewById(R.id.xlistview_header_time);
		// The time text's parent is the row that is shown and hidden as a whole, so its label goes
		// with it.
		mLastUpdateRow = (View) mLastUpdate.getParent();
		// The row starts hidden until finishRefresh passes a time.
		showLastUpdate(View.GONE);
	}

	@Override
	public View getElasticLayout() {
		return mElasticLayout;
	}

	@Override
	public int getElasticHeight() {
		return mElasticHeight;
	}

	@Override
	public void changeElasticState(int state, boolean label) {
		switch (state) {
		case RELEASE_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.INVISIBLE);
			if (label) {
				setTips(mContext.getString(R.string.xlistview_header_hint_ready));
			}
			break;
		case PULL_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.INVISIBLE);
			if (label) {
				setTips(mContext.getString(R.string.xlistview_header_hint_normal));
			}
			break;
		case REFRESHING:
			// The arrow's fill-after rotation is cleared before the arrow is hidden, so it does
			// not come back rotated.
			clearAnimation();
			showArrow(View.INVISIBLE);
			showProgressBar(View.VISIBLE);
			if (label) {
				setTips(mContext.getString(R.string.xlistview_header_hint_loading));
			}
			break;
		// DONE and any unknown state both return to the idle pull-to-refresh look.
		case DONE:
		default:
			clearAnimation();
			showArrow(View.VISIBLE);
			showProgressBar(View.INVISIBLE);
			if (label) {
				setTips(mContext.getString(R.string.xlistview_header_hint_normal));
			}
			break;
		}
	}

	@Override
	public void setTips(String tips) {
		mTips.setText(tips);
	}

	@Override
	public void setLastUpdateText(String time) {
		mLastUpdate.setText(time);
	}

	@Override
	public void showLastUpdate(int show) {
		mLastUpdateRow.setVisibility(show);
	}

	@Override
	public void showProgressBar(int spinner) {
		mProgressBar.setVisibility(spinner);
	}

	@Override
	public void showArrow(int arrow) {
		mArrow.setVisibility(arrow);
	}

	@Override
	public void clearAnimation() {
		mArrow.clearAnimation();
	}

	@Override
	public void startAnimation(Animation animation) {
		// Clearing first makes the new rotation start from its beginning.
		mArrow.clearAnimation();
		mArrow.startAnimation(animation);
	}
}
