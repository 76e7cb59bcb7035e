// Stand-in for the UnionPay SDK's ListItem: one row of an ItemListLayout (type 0 rows get an image).
package com.unionpay.mobile.android.model;

public class ListItem {
    private final int type;
    private final String text;

    public ListItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
