/*
 * Shows a context menu for one chat message, either copy and remove rows for one of four message
 * kinds or a pair of resend options. The caller passes the item position, message kind, menu
 * content, listener and window size to the constructor. onSaveInstanceState stores those ints, and
 * onCreate reads them back when the framework rebuilds the dialog. onCreateView injects the
 * annotated views, hides every group and reveals the one matching the content and kind. onResume
 * sizes the window, and taps reach btnClick or resendClick, which hand the view id, kind and
 * position to the listener.
 */
package com.torladex.xndy.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.torladex.xndy.R;
import com.torladex.xndy.fragmentinterface.ChargContextMenuDialogClickListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChartContextMenuDialog extends DialogFragment {
	/**
	 * The TYPE values pick which remove row group is shown, and the CONTENT values pick between
	 * copy/remove and resend; all are plain ints so they fit in the saved Bundle.
	 */
	public static final int DIALOG_TYPE_TEXT  			= 110;
	public static final int DIALOG_TYPE_IMAGE 			= 120;
	public static final int DIALOG_TYPE_VOICE 			= 130;
	public static final int DIALOG_TYPE_VIDEO 			= 140;
	public static final int DIALOG_CONTENT_COPY_AND_REMOVE  = 210;
	public static final int DIALOG_CONTENT_RESEND       = 220;

	/**
	 * Both must be above zero for onResume to resize the window; the no-arg constructor leaves
	 * them at 0 unless a saved state restores them.
	 */
	private int mHeight       = 0;
	private int mWidth        = 0;
	private int mDialogType   = DIALOG_TYPE_TEXT;
	private int mDialogContent = DIALOG_CONTENT_COPY_AND_REMOVE;
	/**
	 * Not used for layout, only handed back to the listener so it knows which list item the menu
	 * was opened for.
	 */
	private int mPosition;
	private ChargContextMenuDialogClickListener mClickListener;
	private View mView;

	// region Field Controls ...
	@ViewInject(id = R.id.ll_content_copy_and_remove)
	LinearLayout contentCopyRemove;
	@ViewInject(id = R.id.ll_content_resend)
	LinearLayout contentResent;

	@ViewInject(id = R.id.ll_type_text)
	LinearLayout viewMenuText;
	@ViewInject(id = R.id.ll_type_image)
	LinearLayout viewMenuImage;
	@ViewInject(id = R.id.ll_type_voice)
	LinearLayout viewMenuVoice;
	@ViewInject(id = R.id.ll_type_video)
	LinearLayout viewMenuVideo;

	@ViewInject(id = R.id.ll_dialog_win)
	LinearLayout winDialog;
	/**
	 * The click attribute names the method the injection binds to this view, so btnClick must stay
	 * public and take a single View.
	 */
	@ViewInject(click = "btnClick", id = R.id.ll_text_remove)
	LinearLayout optDeleteText;
	@ViewInject(click = "btnClick", id = R.id.ll_image_remove)
	LinearLayout optDeleteImage;
	@ViewInject(click = "btnClick", id = R.id.ll_voice_remove)
	LinearLayout optDeleteVoice;
	@ViewInject(click = "btnClick", id = R.id.ll_video_remove)
	LinearLayout optDeleteVideo;
	@ViewInject(click = "btnClick", id = R.id.ll_text_copy)
	LinearLayout optCopyText;

	/**
	 * Resend rows are bound to resendClick, which calls a different listener method than the copy
	 * and remove rows.
	 */
	@ViewInject(click = "resendClick", id = R.id.ll_resend_true)
	LinearLayout optResentTrue;
	@ViewInject(click = "resendClick", id = R.id.ll_resend_false)
	LinearLayout opResentFalse;


	// endregion

	/** For the framework, which makes the dialog again after a rotation or a restore. */
	public ChartContextMenuDialog() {
		super();
	}

	/**
	 * Everything the menu needs arrives here; the listener is the one value that is not written to
	 * the saved state.
	 */
	public ChartContextMenuDialog(int position,
			int dialogType,
			int contentType,
			ChargContextMenuDialogClickListener clickListener,
			int width,
			int height) {
		super();
		mPosition       = position;
		mDialogType     = dialogType;
		mDialogContent  = contentType;
		mClickListener  = clickListener;
		mHeight         = height;
		mWidth          = width;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the framework: the menu's values come back from the saved state, and the
		// listener is the activity that showed it.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("position");
			mDialogType = savedInstanceState.getInt("dialogType");
			mDialogContent = savedInstanceState.getInt("dialogContent");
			mWidth = savedInstanceState.getInt("width");
			mHeight = savedInstanceState.getInt("height");
			mClickListener = (ChargContextMenuDialogClickListener) getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or a rebuilt dialog falls back to
		// zeros.
		outState.putInt("position", mPosition);
		outState.putInt("dialogType", mDialogType);
		outState.putInt("dialogContent", mDialogContent);
		outState.putInt("width", mWidth);
		outState.putInt("height", mHeight);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Width is a fraction of the passed width and height is a fixed pixel value; with width
		// 1080 a text menu gets 1080*1/3 = 360 by 420, and the resend menu gets 1080*3/5 = 648 by
		// 415. Integer division runs before Math.round, so the round changes nothing.
		if (mHeight>0 && mWidth>0){
			if(mDialogContent == DIALOG_CONTENT_COPY_AND_REMOVE) {
				if (mDialogType == DIALOG_TYPE_TEXT) {
					// Text is the only kind with a copy row beside remove, so its window is taller
					// than the 225 used for the other kinds.
					getDialog().getWindow().setLayout(Math.round(mWidth *1 / 3), 420);
				} else {
					getDialog().getWindow().setLayout(Math.round(mWidth * 1 / 3), 225);
				}
			}else if(mDialogContent == DIALOG_CONTENT_RESEND){
				getDialog().getWindow().setLayout(Math.round(mWidth * 3/5), 415);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes before the
		// view is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mView = inflater.inflate(R.layout.chart_context_menu_dialog, null);
		// Fills the annotated fields from mView; the visibility calls below would hit null fields
		// without it.
		FinalActivity.initInjectedView(this, mView);

		// Every group is hidden first so only one shows; an unknown type leaves the copy/remove
		// frame visible with no rows in it.
		contentCopyRemove.setVisibility(View.GONE);
		contentResent.setVisibility(View.GONE);
		viewMenuText.setVisibility(View.GONE);
		viewMenuImage.setVisibility(View.GONE);
		viewMenuVoice.setVisibility(View.GONE);
		viewMenuVideo.setVisibility(View.GONE);

		if(mDialogContent == DIALOG_CONTENT_COPY_AND_REMOVE) {
			contentCopyRemove.setVisibility(View.VISIBLE);

			if (mDialogType == DIALOG_TYPE_TEXT) {
				viewMenuText.setVisibility(View.VISIBLE);
			} else if (mDialogType == DIALOG_TYPE_IMAGE) {

				viewMenuImage.setVisibility(View.VISIBLE);
			} else if (mDialogType == DIALOG_TYPE_VOICE) {
				viewMenuVoice.setVisibility(View.VISIBLE);
			} else if (mDialogType == DIALOG_TYPE_VIDEO) {
				viewMenuVideo.setVisibility(View.VISIBLE);
			}
		}else if(mDialogContent == DIALOG_CONTENT_RESEND){
			contentResent.setVisibility(View.VISIBLE);
		}

		return mView;
	}
	/**
	 * One handler serves the copy and all remove rows, so the listener tells the action apart by
	 * the view id.
	 */
	public void btnClick(View v) {
		mClickListener.onContextMenuClick(this, v.getId(), v, mDialogType, mPosition);
	}
	/**
	 * Same data as btnClick, sent to the resend callback; the id tells the true row from the false
	 * row.
	 */
	public void resendClick(View v){
		mClickListener.onContextMenuResend(this, v.getId(), v, mDialogType, mPosition);
	}
}
