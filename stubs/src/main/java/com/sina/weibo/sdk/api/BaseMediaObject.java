/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject: the media part of a
 * Weibo share. setThumbImage compresses the bitmap to JPEG (quality 85) as the SDK does.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    public final void setThumbImage(Bitmap bitmap) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            thumbData = os.toByteArray();
        } catch (Exception e) {
            System.out.println("[weibo] setThumbImage failed: " + e);
        }
    }

    /** What the Weibo client refuses: no identify, no action url, a thumb over 32 KB. */
    protected boolean checkArgs() {
        return identify != null && identify.length() > 0 && identify.length() <= 512
                && actionUrl != null && actionUrl.length() > 0 && actionUrl.length() <= 512
                && (thumbData == null || thumbData.length <= 32 * 1024)
                && (title == null || title.length() <= 512)
                && (description == null || description.length() <= 1024);
    }
}
