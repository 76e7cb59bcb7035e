package com.torladex.xndy.fragmentinterface;

/**
 * Exactly one of the two callbacks reports the answer, each with the mark id the dialog was given.
 */
public interface TrueOrFalseCallBackListener {
	public  void onTrueCallBack(int markId);
	public  void onFalseCallBack(int markId);
}
