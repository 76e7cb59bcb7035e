// Stand-in for the UnionPay SDK's GlobalConstants: only the default list-row height (pixels).
package com.unionpay.mobile.android.global;

public class GlobalConstants {
    public static final int itemHeight = 88;
}
