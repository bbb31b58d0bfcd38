/*
 * Draws from the current progress and max in onDraw: a background circle, an optional percentage
 * text, and a progress arc that starts at the top. XML attributes set the colours, ring width,
 * text size, max and style, with built-in defaults when absent. setProgress may be called from any
 * thread, because it clamps the value and requests the redraw with postInvalidate.
 */
package cn.galrotro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvito.video.R;

/**
 * A ring that fills clockwise with the progress and shows it as a percentage in its middle.
 */
public class RoundProgressBar extends View {
	/**
	 * STROKE draws the progress as a ring arc with the percentage text; FILL draws a filled pie
	 * slice without text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// The fallbacks 5 and 15 are raw pixels, used when the attribute is not set.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius come from the width alone. The radius is pulled in by half the stroke,
		// so the ring stays inside the view.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		paint.setAntiAlias(true);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// The percentage is truncated to a whole number: progress 33 of max 120 gives 27.5, shown
		// as 27%.
		int percent = (int) (progress * 100f / max);
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// Text is centred horizontally by its measured width; adding half the text size to the
			// baseline roughly centres it vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			// Sweeps 360·progress/max degrees from -90 (the top); 25 of 100 sweeps 90°, a quarter
			// ring.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		} else if (progress != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Sets the progress, kept within 0 and max, and redraws the ring. */
	public synchronized void setProgress(int progress) {
		// Example with max 100: -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(progress, max));
		// postInvalidate can be called off the UI thread, unlike invalidate.
		postInvalidate();
	}
}
