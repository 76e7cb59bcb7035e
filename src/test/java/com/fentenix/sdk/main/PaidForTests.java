package com.fentenix.sdk.main;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.utils.RSAHelper;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Test-only: makes the billing stand-in answer "paid", as the billing service would, with a result
 * transdata signed by the given platform key (the app verifies it with IAPP_PUBLIC_KEY).
 */
public final class PaidForTests {

    private PaidForTests() {
    }

    /** platformPrivateKey: Base64 PKCS#8, the pair of the public key the app was given. */
    public static void install(final String platformPrivateKey) {
        FenteNix.payAnswer = (activity, params, callback) -> {
            try {
                String orderJson = URLDecoder.decode(params.substring("transdata=".length(),
                        params.indexOf("&sign=")), "UTF-8");
                JSONObject order = new JSONObject(orderJson);
                JSONObject paid = new JSONObject();
                paid.put("cporderid", order.getString("cporderid"));
                paid.put("appuserid", order.getString("appuserid"));
                paid.put("money", order.getInt("price"));
                paid.put("result", 0);
                String transdata = paid.toString();
                String sign = RSAHelper.signForPKCS1(transdata, platformPrivateKey);
                String signvalue = "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
                        + URLEncoder.encode(sign, "UTF-8") + "&signtype=RSA";
                new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(0, signvalue, "paid"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void restore() {
        FenteNix.payAnswer = FenteNix.NOT_PAID;
    }
}
