// Stand-in for the Baidu pay SDK's StringUtils: only isEmpty(String).
package com.baidu.android.pay.util;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
