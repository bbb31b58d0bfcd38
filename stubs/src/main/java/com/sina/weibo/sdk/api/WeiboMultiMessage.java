/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: the message a
 * share request carries.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;

    /** The Weibo client takes a message whose media object is complete. */
    public boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
