package com.torladex.xndy.fragmentinterface;

import android.view.View;

import com.torladex.xndy.dialog.ChartSendRoseFirstDialog;

/**
 * Called from the rose dialog with its show type and an int number.
 */
public interface ChartSendRoseFirstDialogClickListener {
	public void onSendRoseBeforChartClick(ChartSendRoseFirstDialog ChartSendRoseFirstDialog,int viewId,View view,String showType,int number);
}
