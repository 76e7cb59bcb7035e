// Stand-in for the UnionPay SDK's row action listener: the delete control of an ItemView reports the
// row to the ItemListLayout holding it (ItemActionListener.onItemDelete with the row's position).
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.ViewParent;

final class ItemViewActionListener {
    private final ItemListLayout.ItemAdapter adapter;

    ItemViewActionListener(ItemListLayout.ItemAdapter adapter) {
        this.adapter = adapter;
    }

    /** Called by ItemView when its delete control is tapped. */
    void onDelete(ItemView view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ItemListLayout) {
            ((ItemListLayout) parent).notifyItemDelete(view);
        }
    }
}
