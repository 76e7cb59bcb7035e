// Stand-in for the FenteNix sign-in SDK's IpayOpenidApi: only the static signed-in user fields.
package com.fentenix.openid.channel.ipay;

public class IpayOpenidApi {
    public static String mUserID;
    public static String mUserName;
    public static String mToken;
}
