// Stand-in for the UnionPay SDK's ItemView: one row of an ItemListLayout, with an optional image, the
// row text and a delete control that reports through the row's ItemViewActionListener.
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ItemView extends LinearLayout {
    private final TextView textView;
    private final TextView deleteView;
    private ItemViewActionListener actionListener;
    private int position;

    /** normal/selected are the row backgrounds (either may be null); image is shown left if set. */
    ItemView(Context context, Drawable normal, Drawable image, Drawable selected) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (normal != null || selected != null) {
            StateListDrawable bg = new StateListDrawable();
            if (selected != null) {
                bg.addState(new int[] {android.R.attr.state_pressed}, selected);
            }
            if (normal != null) {
                bg.addState(new int[] {}, normal);
            }
            setBackgroundDrawable(bg);
        }
        if (image != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(image);
            addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        deleteView = new TextView(context);
        deleteView.setText("\u00d7");
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(ItemView.this);
                }
            }
        });
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setText(CharSequence text) {
        textView.setText(text);
    }

    CharSequence getText() {
        return textView.getText();
    }

    void setActionListener(ItemViewActionListener listener) {
        this.actionListener = listener;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getPosition() {
        return position;
    }
}
