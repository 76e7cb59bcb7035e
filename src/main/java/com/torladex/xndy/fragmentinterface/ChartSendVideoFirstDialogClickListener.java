package com.torladex.xndy.fragmentinterface;

import android.view.View;

import com.torladex.xndy.dialog.ChartSendVideoFirstDialog;

/**
 * Called from the video dialog with the roses needed to watch and the delete-after-watching
 * flag, both as strings.
 */
public interface ChartSendVideoFirstDialogClickListener {
	public void onSendVideoBeforChartClick(ChartSendVideoFirstDialog ChartSendVideoFirstDialog,int viewId,View view,String needMg,String deleteAuto);
}
