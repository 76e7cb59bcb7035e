// Stand-in for the UnionPay SDK's DrawableUtils: plain row backgrounds for ItemListLayout.
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
    private static final int NORMAL_COLOR = -787971;
    private static final int SELECTED_COLOR = -12607521;
    private static final float RADIUS = 8f;

    /** Background of a lone row, rounded on all corners: normal colour if true, selected if false. */
    public static Drawable singleItemBackground(boolean normal) {
        return cornerBackground(normal ? NORMAL_COLOR : SELECTED_COLOR, 15);
    }

    /**
     * A filled rectangle of color. corners is a bit mask of rounded corners: 1 top-left,
     * 2 top-right, 4 bottom-right, 8 bottom-left (3 = top row, 12 = bottom row, 0 = none).
     */
    public static Drawable cornerBackground(int color, int corners) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        float tl = (corners & 1) != 0 ? RADIUS : 0f;
        float tr = (corners & 2) != 0 ? RADIUS : 0f;
        float br = (corners & 4) != 0 ? RADIUS : 0f;
        float bl = (corners & 8) != 0 ? RADIUS : 0f;
        d.setCornerRadii(new float[] {tl, tl, tr, tr, br, br, bl, bl});
        return d;
    }

    /** pressed while the view is pressed or selected, normal otherwise. */
    public static Drawable stateBackground(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        if (pressed != null) {
            d.addState(new int[] {android.R.attr.state_pressed}, pressed);
            d.addState(new int[] {android.R.attr.state_selected}, pressed);
        }
        if (normal != null) {
            d.addState(new int[] {}, normal);
        }
        return d;
    }
}
