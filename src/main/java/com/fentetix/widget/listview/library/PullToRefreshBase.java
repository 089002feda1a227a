/*
 * Lays a header TextView above a child view made by the subclass and turns a downward drag into
 * refresh states. track reads each touch. Once the finger has moved past touch slop while the
 * subclass reports the child at its top, the header grows to half the drag distance. The state
 * then switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH at the 60dp threshold. Releasing
 * past the threshold sets REFRESHING and calls the refresh listener. The header then stays at
 * threshold height until onRefreshComplete collapses it to zero.
 */
package com.fentetix.widget.listview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text header above a refreshable view; pull it down past 60dp and release to refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Indexed by State.ordinal(), so the entries must stay in the order of the State enum; RESET
	 * shows the empty text.
	 */
	private static final String[] TEXTS = { "", "下拉刷新", "松开刷新", "正在刷新..." };
	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private float mDownY;
	private boolean mDragging;
	private OnRefreshListener<T> mRefreshListener;
	private OnPullEventListener<T> mPullListener;
	private OnLastItemVisibleListener mLastItemListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// The header starts at zero height with no weight, while the refreshable view takes all
		// remaining height with weight 1.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// createRefreshableView runs inside this constructor, before the subclass's own field
		// initializers, so an implementation must not depend on its initialized instance fields
		// here.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		setHeaderHeight(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> l) {
		mRefreshListener = l;
	}

	public void setOnPullEventListener(OnPullEventListener<T> l) {
		mPullListener = l;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener l) {
		mLastItemListener = l;
	}

	public State getState() {
		return mState;
	}

	public void onRefreshComplete() {
		setState(State.RESET, false);
	}

	public void startRefresh() {
		setState(State.REFRESHING, false);
	}

	void notifyLastItemVisible() {
		if (mLastItemListener != null) {
			mLastItemListener.onLastItemVisible();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture from the child only after a drag has started; until then the child
		// keeps receiving the events.
		return track(ev) && mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	private boolean track(MotionEvent ev) {
		// While the view is disabled or refreshing, every event is refused and any drag in
		// progress is dropped.
		if (mMode != Mode.PULL_FROM_START || mState == State.REFRESHING) {
			return mDragging = false;
		}
		int action = ev.getActionMasked();
		// dy is measured from the last ACTION_DOWN, and the down event itself does not use it.
		float dy = ev.getY() - mDownY;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!mDragging) {
				// Readiness and slop are checked only until the drag starts; after that the drag
				// goes on whatever the child's scroll position.
				mDragging = dy > mTouchSlop && isReadyForPull();
			}
			if (mDragging) {
				// The header is half the drag. At density 2.0 the threshold is 120px, so a 240px
				// drag reaches RELEASE_TO_REFRESH. Moving back above the starting point clamps the
				// height to 0.
				int height = Math.max(0, (int) (dy / 2));
				setState(height >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, true);
				setHeaderHeight(height);
			}
		} else if (mDragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			mDragging = false;
			if (mState == State.RELEASE_TO_REFRESH) {
				setState(State.REFRESHING, true);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else {
				setState(State.RESET, true);
			}
		}
		// Returns true for every enabled event, so this view keeps getting the move and up events
		// of a gesture that reached onTouchEvent.
		return true;
	}

	private void setState(State state, boolean notify) {
		// setState runs on every move. changed keeps the pull listener from firing again for an
		// unchanged state, while the header text is rewritten each time.
		boolean changed = mState != state;
		mState = state;
		mHeader.setText(TEXTS[state.ordinal()]);
		if (state == State.RESET || state == State.REFRESHING) {
			// REFRESHING pins the header at threshold height and RESET collapses it. During the
			// pull states, track sets the height itself right after this call.
			setHeaderHeight(state == State.RESET ? 0 : mThreshold);
		}
		if (changed && notify && mPullListener != null) {
			mPullListener.onPullEvent(this, state, Mode.PULL_FROM_START);
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
	}
}
