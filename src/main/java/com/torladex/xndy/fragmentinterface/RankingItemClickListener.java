package com.torladex.xndy.fragmentinterface;

import android.view.View;

import com.torladex.xndy.entity.RankItemEntity;

/**
 * Passes the item's index, its row view, the clicked view and its entity.
 */
public interface RankingItemClickListener {
	public void onRankingItemClick(int index, View nowItem, View clickView,RankItemEntity rankingItemEntity);
}
