/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): the uploadPlayerInfo callback.
 */
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(GPUploadPlayerInfoResult result);
}
