// Stand-in for the FenteNix sign-in SDK's AccountCacheHelper: the signed-in accounts, kept in memory.
package com.fentenix.interfaces.authentactor;

import android.app.Activity;

import com.fentenix.openid.channel.ipay.response.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountCacheHelper {
    private static final AccountCacheHelper INSTANCE = new AccountCacheHelper();

    private final List<UserInfo> accounts = new ArrayList<UserInfo>();

    public static AccountCacheHelper getInstance() {
        return INSTANCE;
    }

    /** Forgets every cached account (voucher). */
    public synchronized void removeUserDcAll(Activity activity) {
        accounts.clear();
    }

    /** Replaces the cached account with the same userID, or adds it. */
    public synchronized void addOrUpdateAccount(Activity activity, UserInfo info) {
        if (info == null) {
            return;
        }
        for (int i = 0; i < accounts.size(); i++) {
            String id = accounts.get(i).userID;
            if (id != null && id.equals(info.userID)) {
                accounts.set(i, info);
                return;
            }
        }
        accounts.add(info);
    }

    /** A copy of the cached accounts. */
    public synchronized List<UserInfo> getAccounts() {
        return new ArrayList<UserInfo>(accounts);
    }
}
