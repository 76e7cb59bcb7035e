// Stand-in for the FenteNix sign-in SDK's user-info record in a login/register reply.
package com.fentenix.openid.channel.ipay.response;

public class UserInfo {
    public String voucher;
    public String userID;
    public String loginName;
    public String token;
}
