// Stand-in for the FenteNix sign-in SDK's login/register flow object that owns LoginCallback and
// RegisterCallback: only the state they read and the result listener they report to.
package com.fentenix.openid.channel.ipay.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.fentenix.openid.channel.ipay.response.BaseResponse;

public class AuthFlow {
    /** Reports the outcome of a login or register request; code 0 = success. */
    public interface ResultListener {
        void onResult(int code, String userName, String voucherOrAccount, String token,
                      BaseResponse response);
    }

    /** Dialog shown while a request runs; the callbacks dismiss it. May be null. */
    public ProgressDialog progressDialog;
    /** Kind of request; 2 makes LoginCallback report accountName instead of the voucher. */
    public int requestType;
    /** Account name the user signed in with. */
    public String accountName;
    /** Account name being registered. */
    public String pendingAccount;

    /** Shows msg as a short Toast, if there is an activity and a non-empty message. */
    public static void tip(Activity activity, String msg) {
        if (activity == null || msg == null || msg.length() == 0) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
