/*
 * Animation easing curve that moves quickly at first and settles at 1; t=0.5 already yields
 * 0.96875.
 */
package cn.galrotro.menu;

import android.view.animation.Interpolator;

class SmoothInterpolator implements Interpolator {

    /**
     * 用一个五次方函数将插值器设置为平滑函数：(t - 1)^5 + 1
     */
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1;
    }

}
