// Stand-in for the UnionPay SDK's row click handler: a tapped row reports its position (the
// Integer tag ItemListLayout puts on it) to the layout's ItemActionListener.onItemClick.
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ItemClickHandler implements View.OnClickListener {
    private final ItemListLayout layout;

    ItemClickHandler(ItemListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.notifyItemClick(v);
    }
}
