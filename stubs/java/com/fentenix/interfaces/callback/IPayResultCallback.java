// Stand-in for the FenteNix billing SDK's IPayResultCallback: the result of FenteNix.startPay.
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
    /**
     * resultCode 0 = paid (signvalue then holds "transdata=...&sign=...&signtype=RSA"),
     * 8888 = order placed, anything else = not paid.
     */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
