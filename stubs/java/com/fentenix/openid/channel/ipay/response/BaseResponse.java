// Stand-in for the FenteNix sign-in SDK's BaseResponse: a server reply decoded from JSON of the form
// {"header":{"RetCode":0,"ErrMsg":"..."},
//  "body":{"voucher":"...","userID":"...","loginName":"...","token":"..."}}.
// A missing "header" leaves getmHeader() null; a missing "body" leaves getUserInfo() null.
package com.fentenix.openid.channel.ipay.response;

import org.json.JSONObject;

public class BaseResponse {
    /** The reply header. RetCode 0 = success; a header without RetCode reads as -1. */
    public static class Header {
        public int RetCode = -1;
        public String ErrMsg;
    }

    private Header mHeader;
    private UserInfo mUserInfo;

    public Header getmHeader() {
        return mHeader;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /** A new cls instance filled from json, or null if json is null or cls cannot be created. */
    public static <T extends BaseResponse> T decodeJson(Class<T> cls, JSONObject json) {
        if (cls == null || json == null) {
            return null;
        }
        T r;
        try {
            r = cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        BaseResponse b = r;
        JSONObject header = json.optJSONObject("header");
        if (header != null) {
            Header h = new Header();
            h.RetCode = header.optInt("RetCode", -1);
            h.ErrMsg = header.isNull("ErrMsg") ? null : header.optString("ErrMsg");
            b.mHeader = h;
        }
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            UserInfo u = new UserInfo();
            u.voucher = str(body, "voucher");
            u.userID = str(body, "userID");
            u.loginName = str(body, "loginName");
            u.token = str(body, "token");
            b.mUserInfo = u;
        }
        return r;
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
