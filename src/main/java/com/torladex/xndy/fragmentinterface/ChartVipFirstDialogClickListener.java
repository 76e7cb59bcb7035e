package com.torladex.xndy.fragmentinterface;

import android.view.View;

import com.torladex.xndy.dialog.ChartVipFirstDialog;

/**
 * Called from the VIP dialog with its show type and an int number.
 */
public interface ChartVipFirstDialogClickListener {
	public void onVipBeforChartClick(ChartVipFirstDialog ChartVipFirstDialog,int viewId,View view,String showType,int number);
}
