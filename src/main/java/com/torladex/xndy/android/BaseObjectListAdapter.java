package com.torladex.xndy.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.torladex.xndy.entity.Entity;

import java.util.List;

/**
 * Base of the list adapters. It keeps the caller's list itself, since callers change it and then
 * call notifyDataSetChanged.
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected BaseApplication mApplication;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<? extends Entity> mDatas;

	public BaseObjectListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		mApplication = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
