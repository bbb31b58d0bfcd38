/*
 * Drives the pull by scrolling this layout rather than moving its children. The header sits above
 * the visible area because of a negative top padding, and pulling scrolls to a negative scrollY to
 * reveal it. onInterceptTouchEvent decides when a drag belongs to the pull, onTouchEvent feeds
 * each move to pullHeaderLayout, which scrolls and updates mPullDownState, and on release
 * startRefreshing and resetHeaderLayout animate scrollY back to 0 or to the open header height.
 * The touch methods share mLastMotionY, mIsHandledTouchEvent and mPullDownState.
 */
package cn.galrotro.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvito.video.R;

/**
 * A vertical layout holding a pull-down header above a refreshable view. While the view is at its
 * top, a downward drag pulls the header into sight; released past the header's height it
 * refreshes (OnRefreshListener.onPullDownToRefresh) and stays open until
 * onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Milliseconds, used both for the header animation and for the delay before the refresh
	 * callback.
	 */
	private static final int SCROLL_DURATION = 150;
	/** The finger travels this many times as far as the header. */
	private static final float OFFSET_RADIO = 2.5f;

	protected T mRefreshableView;
	private HeaderLayout mHeaderLayout;
	private OnRefreshListener<T> mRefreshListener;
	private int mHeaderHeight;
	/**
	 * Y of the last touch point used; each move measures its delta from here and then updates it.
	 */
	private float mLastMotionY = -1;
	/**
	 * True while the current gesture counts as a pull; once set, later moves are intercepted
	 * without being checked again.
	 */
	private boolean mIsHandledTouchEvent = false;
	private int mTouchSlop;
	/**
	 * NONE or RESET at rest, PULL_TO_REFRESH or RELEASE_TO_REFRESH while dragging, and REFRESHING
	 * until onPullDownRefreshComplete.
	 */
	private ILoadingLayout.State mPullDownState = ILoadingLayout.State.NONE;

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLayout(context);
		// createRefreshableView runs inside this constructor, before a subclass's own field
		// initialisers have run.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header is added first, so it lies above the refreshable view in the vertical order.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// the header sits above the top edge until it is pulled down
		mHeaderHeight = mHeaderLayout.getContentSize();
		// Measuring with UNSPECIFIED gives the height before any layout pass; a 60 px header gives
		// top padding -60, so scrollY -60 shows it whole.
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Gates every pull: while this returns false, drags are left to the refreshable view.
	 */
	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	private boolean isPullRefreshing() {
		return mPullDownState == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * Acts only while refreshing. Setting RESET before resetHeaderLayout makes the header close to
	 * 0 instead of staying open.
	 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mPullDownState = ILoadingLayout.State.RESET;
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			resetHeaderLayout();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// The end of a gesture clears the flag and is never intercepted, so the child sees the up
		// or cancel.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a gesture is claimed, its remaining events go straight to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = ev.getY();
				mIsHandledTouchEvent = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getY() - mLastMotionY;
				// Moves within the touch slop stay undecided unless a refresh is open;
				// mLastMotionY is kept, so with a slop of 16 two 10 px moves add up to 20 and
				// decide.
				if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing()) {
					mLastMotionY = ev.getY();
					// take the drag only downwards from the top, or to push an open header back
					mIsHandledTouchEvent = isReadyForPullDown() && (getScrollY() < 0 || deltaY > 0.5f);
				}
				break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = ev.getY();
				mIsHandledTouchEvent = false;
				// keep the gesture when nothing below took it, it may become a pull
				handled = isReadyForPullDown();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getY() - mLastMotionY;
				mLastMotionY = ev.getY();
				if (isReadyForPullDown()) {
					// The header moves at 1/2.5 of the finger's travel, so a 100 px drag scrolls
					// 40 px.
					pullHeaderLayout(deltaY / OFFSET_RADIO);
					mIsHandledTouchEvent = true;
					handled = true;
				} else {
					// Once the content is no longer at its top, the pull lets go, though this
					// move's event is not handled.
					mIsHandledTouchEvent = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsHandledTouchEvent) {
					mIsHandledTouchEvent = false;
					// A refresh starts only when released past the header height; startRefreshing
					// sets REFRESHING first, so resetHeaderLayout then settles at the open
					// position instead of 0.
					if (mPullDownState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
						startRefreshing();
					}
					resetHeaderLayout();
					handled = true;
				}
				break;
		}
		return handled;
	}

	private void pullHeaderLayout(float delta) {
		int oldScrollY = getScrollY();
		// When pushing up would scroll past 0, the scroll is clamped to 0 and the state is left as
		// it was. Example: scrollY -10 and delta -15 give -10 + 15 = 5 ≥ 0, so the scroll stops at
		// 0.
		if (delta < 0 && oldScrollY - delta >= 0) {
			scrollTo(0, 0);
			return;
		}
		// Scroll is the negative of the pull: a downward delta of 40 lowers scrollY by 40.
		scrollBy(0, -(int) delta);
		int scrollY = Math.abs(getScrollY());
		// Avoids dividing by zero when the header measured 0 high.
		if (mHeaderHeight > 0) {
			mHeaderLayout.onPull(scrollY / (float) mHeaderHeight);
		}
		// While refreshing, the state stays REFRESHING as the header is dragged. Otherwise the
		// header height is the threshold: with height 60, scrollY 61 means release to refresh and
		// 60 does not.
		if (!isPullRefreshing()) {
			mPullDownState = scrollY > mHeaderHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
					: ILoadingLayout.State.PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	private void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = ILoadingLayout.State.REFRESHING;
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		// Without a listener the header still stays REFRESHING until onPullDownRefreshComplete is
		// called.
		if (mRefreshListener != null) {
			// let the header settle before the work starts
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}, SCROLL_DURATION);
		}
	}

	/** Open the header to its height while refreshing, close it otherwise. */
	private void resetHeaderLayout() {
		// -mHeaderHeight keeps the header exactly visible during a refresh, and 0 hides it.
		int target = isPullRefreshing() ? -mHeaderHeight : 0;
		if (getScrollY() != target) {
			// Animates the scrollY property through setScrollY; nothing runs when the scroll is
			// already at the target.
			ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), target);
			animator.setDuration(SCROLL_DURATION);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}
	}

	/** The pull header: arrow, hint and last update time, with the states of ILoadingLayout. */
	private static class HeaderLayout extends FrameLayout implements ILoadingLayout {
		/**
		 * Inner content whose measured height sets the pull threshold and whose alpha follows the
		 * pull.
		 */
		private final View mContainer;
		private final ImageView mArrowImageView;
		private final ProgressBar mProgressBar;
		private final TextView mHintTextView;
		private final TextView mHeaderTimeView;
		private final TextView mHeaderTimeViewTitle;
		private State mCurState = State.NONE;

		HeaderLayout(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, true);
			mContainer = findViewById(R.id.pull_to_refresh_header_content);
			mArrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
			mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
			mHintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
			mHeaderTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
			mHeaderTimeViewTitle = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
			// Moving from NONE to RESET makes the first arrow, progress bar and hint match the
			// rest state.
			setState(State.RESET);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mHeaderTimeViewTitle.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
			mHeaderTimeView.setText(label);
		}

		@Override
		public int getContentSize() {
			// Measured unconstrained, so the result is its natural height whether or not it has
			// been laid out.
			mContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return mContainer.getMeasuredHeight();
		}

		@Override
		public void onPull(float scaleOfLayout) {
			// Alpha is the pull fraction clamped to 0.3–1: a third of the header height gives
			// 0.33, a tiny pull still shows 0.3, and anything past full height stays at 1.
			mContainer.setAlpha(Math.min(1f, Math.max(0.3f, scaleOfLayout)));
		}

		@Override
		public State getState() {
			return mCurState;
		}

		@Override
		public void setState(State state) {
			// Repeated states are skipped, so the arrow animation starts only on a real change
			// even though pullHeaderLayout calls this on every move.
			if (mCurState == state) {
				return;
			}
			State oldState = mCurState;
			mCurState = state;
			switch (state) {
				case RESET:
				case NONE:
					mArrowImageView.clearAnimation();
					mArrowImageView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.INVISIBLE);
					mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
					break;
				case PULL_TO_REFRESH:
					// The arrow turns back down only when coming from release-to-refresh, not on
					// the first pull from rest.
					if (oldState == State.RELEASE_TO_REFRESH) {
						mArrowImageView.clearAnimation();
						mArrowImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pull_arrow_down));
					}
					mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
					break;
				case RELEASE_TO_REFRESH:
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pull_arrow_up));
					mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
					break;
				case REFRESHING:
				case LOADING:
					mArrowImageView.clearAnimation();
					mArrowImageView.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
					break;
				default:
					break;
			}
		}
	}
}
