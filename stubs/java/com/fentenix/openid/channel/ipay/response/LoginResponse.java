// Stand-in for the FenteNix sign-in SDK's LoginResponse: a BaseResponse for the login reply (same
// JSON layout; the user info comes from "body").
package com.fentenix.openid.channel.ipay.response;

public class LoginResponse extends BaseResponse {
}
