package com.torladex.xndy.fragmentinterface;

import android.view.View;

import com.torladex.xndy.dialog.UpAcatarFirstDialog;

/**
 * Called from the avatar dialog with its show type and a number.
 */
public interface UpAcatarFirstDialogClickListener {
	public void onUpAcatarBeforChartClick(UpAcatarFirstDialog UpAcatarFirstDialog,int viewId,View view,String showType,int number);
}
