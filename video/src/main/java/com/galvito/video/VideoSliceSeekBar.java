package com.galvito.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a video's duration with two thumbs that choose a range, kept at least
 * progressMinDiff apart, and a mark at the playing position. Values are in the unit of
 * setMaxValue (the crop screen uses milliseconds). Dragging a thumb puts the bar in the edit
 * state; the cut state marks the range for cutting. In either state the range is highlighted.
 */
public class VideoSliceSeekBar extends View {
	private static final int THUMB_NONE = 0;
	private static final int THUMB_LEFT = 1;
	private static final int THUMB_RIGHT = 2;

	private int maxValue = 100;
	private int progressMinDiff = 0;
	private int leftValue = 0;
	private int rightValue = 100;
	private int playingValue = 0;
	private boolean playingShown = false;
	private boolean editState = false;
	private boolean cutState = false;
	private int selectedThumb = THUMB_NONE;
	private SeekBarChangeListener listener;

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VideoSliceSeekBar(Context context) {
		this(context, null);
	}

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the length of the bar and selects all of it. */
	public void setMaxValue(int maxValue) {
		this.maxValue = Math.max(1, maxValue);
		leftValue = 0;
		rightValue = this.maxValue;
		playingValue = 0;
		invalidate();
	}

	/** The smallest distance the thumbs keep between them. */
	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = Math.max(0, progressMinDiff);
	}

	/** Moves the left thumb, no closer than the minimum distance to the right one. */
	public void setLeftProgress(int progress) {
		leftValue = clampLeft(progress);
		notifyValueChanged();
	}

	/** Moves the right thumb, no closer than the minimum distance to the left one. */
	public void setRightProgress(int progress) {
		rightValue = clampRight(progress);
		notifyValueChanged();
	}

	/** Shows the playing mark at progress. */
	public void videoPlayingProgress(int progress) {
		playingValue = Math.max(0, Math.min(maxValue, progress));
		playingShown = true;
		invalidate();
	}

	/** Sets the edit state; leaving it also leaves the cut state. */
	public void setEditState(boolean editState) {
		this.editState = editState;
		if (!editState) {
			cutState = false;
		}
		invalidate();
	}

	public void updateCutState(boolean cutState) {
		this.cutState = cutState;
		invalidate();
	}

	private int clampLeft(int value) {
		int max = Math.max(0, rightValue - progressMinDiff);
		return Math.max(0, Math.min(value, max));
	}

	private int clampRight(int value) {
		int min = Math.min(maxValue, leftValue + progressMinDiff);
		return Math.min(maxValue, Math.max(value, min));
	}

	private void notifyValueChanged() {
		invalidate();
		if (listener != null) {
			listener.SeekBarValueChanged(leftValue, rightValue);
		}
	}

	private float thumbHalfWidth() {
		return 8 * density;
	}

	private float trackWidth() {
		return Math.max(1f, getWidth() - 2 * thumbHalfWidth());
	}

	private float toX(int value) {
		return thumbHalfWidth() + trackWidth() * value / maxValue;
	}

	private int toValue(float x) {
		float v = (x - thumbHalfWidth()) * maxValue / trackWidth();
		return Math.round(Math.max(0, Math.min(maxValue, v)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (40 * density), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the nearer thumb follows the finger
			float toLeft = Math.abs(x - toX(leftValue));
			float toRight = Math.abs(x - toX(rightValue));
			if (toLeft < toRight || (toLeft == toRight && x < toX(leftValue))) {
				selectedThumb = THUMB_LEFT;
			} else {
				selectedThumb = THUMB_RIGHT;
			}
			editState = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveSelected(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveSelected(x);
			return true;
		case MotionEvent.ACTION_UP:
			moveSelected(x);
			selectedThumb = THUMB_NONE;
			performClick();
			return true;
		case MotionEvent.ACTION_CANCEL:
			selectedThumb = THUMB_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void moveSelected(float x) {
		int value = toValue(x);
		if (selectedThumb == THUMB_LEFT) {
			value = clampLeft(value);
			if (value != leftValue) {
				leftValue = value;
				notifyValueChanged();
			}
		} else if (selectedThumb == THUMB_RIGHT) {
			value = clampRight(value);
			if (value != rightValue) {
				rightValue = value;
				notifyValueChanged();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = getHeight() * 0.3f;
		float bottom = getHeight() * 0.7f;
		float left = toX(leftValue);
		float right = toX(rightValue);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(thumbHalfWidth(), top, getWidth() - thumbHalfWidth(),
				bottom, paint);
		paint.setColor(cutState || editState ? 0xFFFF9800 : Color.LTGRAY);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(Color.WHITE);
		float half = thumbHalfWidth();
		canvas.drawRect(left - half, 0, left, getHeight(), paint);
		canvas.drawRect(right, 0, right + half, getHeight(), paint);
		if (playingShown) {
			float x = toX(playingValue);
			paint.setColor(Color.RED);
			canvas.drawRect(x - density, 0, x + density, getHeight(), paint);
		}
	}
}
