/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: the Weibo client's
 * answer to a share, as handleWeiboResponse reads it from the intent the client returns with.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
