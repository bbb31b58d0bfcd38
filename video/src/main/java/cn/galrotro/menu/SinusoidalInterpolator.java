package cn.galrotro.menu;

import android.view.animation.Interpolator;

/**
 * An interpolator where the rate of change starts out slowly, accelerates
 * sinusoidally and then slows down again towards the end
 */
class SinusoidalInterpolator implements Interpolator
{
	/**
	 * Maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
	 */
	@Override
	public float getInterpolation(float input)
	{
		// f(x) = (sin(x * Math.PI - Math.PI / 2) + 1) / 2
		return (float) (0.5f * Math.sin(input * Math.PI - Math.PI / 2.0f) + 0.5f);
	}
}
