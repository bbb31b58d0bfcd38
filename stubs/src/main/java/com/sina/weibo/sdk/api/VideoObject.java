/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.VideoObject: a video share.
 */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;

    @Override
    protected boolean checkArgs() {
        return super.checkArgs() && dataUrl != null && dataUrl.length() > 0 && dataUrl.length() <= 512
                && (dataHdUrl == null || dataHdUrl.length() <= 512) && duration > 0;
    }

    @Override
    public String toString() {
        return "VideoObject{title=" + title + ", description=" + description + ", actionUrl=" + actionUrl
                + ", dataUrl=" + dataUrl + ", dataHdUrl=" + dataHdUrl + ", duration=" + duration
                + ", defaultText=" + defaultText + ", thumb=" + (thumbData == null ? 0 : thumbData.length) + " bytes}";
    }
}
