// Stand-in for the JPush SDK's TagAliasCallback: the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 = success; other values are errors (6002 = timeout). */
    void gotResult(int code, String alias, Set<String> tags);
}
