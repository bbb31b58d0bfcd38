/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.constant.WBConstants: result codes and the
 * extras of the Weibo client's answer.
 */
package com.sina.weibo.sdk.constant;

public interface WBConstants {
    String TRAN = "_weibo_transaction";

    interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }

    interface Response {
        String ERRCODE = "_weibo_resp_errcode";
        String ERRMSG = "_weibo_resp_errstr";
    }
}
