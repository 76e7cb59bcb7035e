// Stand-in for the FenteNix billing SDK's entry class FenteNix (init and startPay). There is no
// billing service behind it: by default every payment answers "not paid" (PAY_NOT_PAID) on the
// main thread. Tests in package com.fentenix.sdk.main may replace payAnswer to answer otherwise.
package com.fentenix.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {
    /** Result code of the default answer: the payment was not made (cancelled / failed). */
    public static final int PAY_NOT_PAID = 4;

    /** Decides how a startPay call is answered. */
    public interface Answer {
        void answer(Activity activity, String params, IPayResultCallback callback);
    }

    /** Default answer: onPayResult(PAY_NOT_PAID, null, "not paid"), posted on the main thread. */
    static final Answer NOT_PAID = new Answer() {
        @Override
        public void answer(Activity activity, String params, final IPayResultCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPayResult(PAY_NOT_PAID, null, "not paid");
                }
            });
        }
    };

    /** The answer startPay gives; tests may replace it (and should restore NOT_PAID). */
    static Answer payAnswer = NOT_PAID;

    public static void init(Activity activity, int screenType, String appId) {
        // Nothing to initialise in the stand-in.
    }

    /** params is "transdata=<url-encoded json>&sign=<url-encoded sign>&signtype=RSA". */
    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        if (callback == null) {
            return;
        }
        Answer a = payAnswer != null ? payAnswer : NOT_PAID;
        a.answer(activity, params, callback);
    }
}
