/*
 * Shows one child per screen, side by side, and moves between them by scrolling the container. The
 * Scroller animates to a screen, and touch handling drags and flings when the adapter allows it.
 * mCurScreen changes at once in scrollToScreen. The listener and the pages that implement
 * OnPageFocusListener are told only after the first post-attach notify has set mShown.
 * postNotifyDataChanged rebuilds the pages on the main thread.
 */
package k1.frame.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import k1.frame.interfaces.OnPageFocusListener;

/**
 * 
 * @ClassName: Pager
 * @Description: 横向分屏的页面容器，adapter描述每一屏的内容
 *
 */
public class Pager extends ViewGroup {
	/**
	 * Every page is a direct child, laid out one screen width apart; the current screen is shown
	 * by scrolling. Swiping works only when the adapter supports it.
	 */
	private static final int DURATION = 300;
	/**
	 * Fling speed, in pixels per second, above which a release moves one screen.
	 */
	private static final int SNAP_VELOCITY = 600;

	private PagerAdapter mAdapter;
	private onPageChangeListener mPageChangeListener;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int mCurScreen = 0;
	/**
	 * Set by the first notify after attach; until then, screen changes stay silent.
	 */
	private boolean mShown = false;
	/**
	 * True while a finger is dragging; it also stops onLayout from snapping the scroll back.
	 */
	private boolean mDragging = false;
	private int mTouchSlop;
	private float mDownX, mLastX;

	public Pager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	//设置adapter,每一屏都作为子view加入
	public void setAdapter(int count, PagerAdapter adapter) {
		mAdapter = adapter;
		for (int i = 0; i < count; i++) {
			// The add order gives each page's screen index, which is used for layout and
			// getChildAt.
			addView(adapter.getPageItem(i));
		}
	}

	public void setPageChangeListener(onPageChangeListener l) {
		mPageChangeListener = l;
	}

	//发送更新信息，这个函数是可以被子线程调用的，旧的页面先移除
	public void postNotifyDataChanged(final int count) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// mCurScreen is kept; if the new count is smaller, scrollToScreen clamps it.
				removeAllViews();
				setAdapter(count, mAdapter);
				scrollToScreen(mCurScreen);
			}
		});
	}

	/**
	 * The new screen becomes current at once; only the scrolling is animated.
	 */
	public void scrollToScreen(int screen) {
		// With no children, min gives -1 and max turns it into 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// For example, screen 2, width 1080 and scrollX 1080 give delta 1080, one screen to the
		// right.
		int delta = screen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, DURATION);
			invalidate();
		}
		if (screen != mCurScreen) {
			View old = getCurrentPage();
			mCurScreen = screen;
			// Before the pager is shown, the first focus comes from onAttachedToWindow.
			if (mShown) {
				// The old page loses focus before the listener and the new page hear of the
				// change.
				focus(old, false);
				notifyCurrent();
			}
		}
	}

	public void preScreen() {
		scrollToScreen(mCurScreen - 1);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public View getCurrentPage() {
		return getChildAt(mCurScreen);
	}

	private void notifyCurrent() {
		if (mPageChangeListener != null)
			mPageChangeListener.pageChange(mCurScreen);
		focus(getCurrentPage(), true);
	}

	private void focus(View page, boolean focus) {
		if (page instanceof OnPageFocusListener)
			((OnPageFocusListener) page).onPageFocus(focus);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mShown) {
			// Posting waits until after the first layout; the check inside then fires
			// notifyCurrent once.
			post(new Runnable() {

				@Override
				public void run() {
					// A pager replaced before this runs stays silent.
					if (mShown || getWindowToken() == null)
						return;
					mShown = true;
					notifyCurrent();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the full spec size whatever the mode, and makes each page exactly that size.
		setMeasuredDimension(width, height);
		int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i runs from i*width to (i+1)*width, so scrollX = screen*width shows screen.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		// When idle, a layout change such as a new width snaps back to the current screen.
		if (mScroller.isFinished() && !mDragging)
			scrollTo(mCurScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Asks for another frame until the Scroller reports it is finished.
			postInvalidate();
		}
	}

	private boolean isSupportScroll() {
		return mAdapter != null && mAdapter.isSupportScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isSupportScroll())
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// Touching during an animation takes the gesture at once, so the children don't get
			// it.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement beyond the touch slop turns a touch into a drag.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A zero width would divide by zero in the snap below.
		if (!isSupportScroll() || getWidth() == 0)
			return super.onTouchEvent(ev);
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDragging = true;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left makes x smaller and scrollX larger, which shows the pages to
			// the right.
			int sx = getScrollX() + (int) (mLastX - x);
			// Clamped so a drag never goes past the first or last page.
			scrollTo(Math.max(0, Math.min(max, sx)), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A fast fling moves one screen; otherwise the nearest screen wins.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// For example, width 1080 and scrollX 1700 give (1700 + 540) / 1080 = 2. A positive
			// velocity means the finger moved right, which picks the previous screen;
			// scrollToScreen clamps any result out of range.
			int screen = (getScrollX() + getWidth() / 2) / getWidth();
			if (velocity > SNAP_VELOCITY)
				screen = mCurScreen - 1;
			else if (velocity < -SNAP_VELOCITY)
				screen = mCurScreen + 1;
			// The tracker is returned to its pool; the next gesture gets a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			scrollToScreen(screen);
			break;
		}
		return true;
	}

	public interface onPageChangeListener {
		void pageChange(int position);
	}
}
