/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.utils.Utility.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A fresh identifier for a media object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
