/*
 * Horizontal bar of equally weighted tab views taken from a TabItemAdapter, with optional coloured
 * lines along its top and bottom edges. Taps on a tab are mapped back to the tab's child index and
 * passed to the onItemSelectListener, while selection highlighting is pushed separately through
 * changeTabItemSelected. Rebuilding goes through postNotifyDataChanged, which clears the tabs and
 * calls setAdapter again on the Handler's thread.
 */
package k1.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import k1.frame.utils.Density;

/**
 * 
 * @ClassName: TabBar
 * @Description: 显示默认的tababr view adapter描述tabbar的行为
 *	
 */
public class TabBar extends LinearLayout implements View.OnClickListener {
	private TabItemAdapter mAdapter;

	private int mTopLineColor = 0;
	private int mBottomLineColor = 0;
	/**
	 * Created with the view, so it posts to the Looper of the thread that constructed the bar.
	 */
	private Handler mHandler = new Handler();
 
	public TabBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	//设置adapter,在adapter中描述每个tabbar的行为
	public void setAdapter(int count , TabItemAdapter adapter) {
		mAdapter = adapter;
		setBackgroundColor(mAdapter.getTabBarBackground());
		LayoutParams params;
		View v;
		// Appends without removing existing children; each child gets weight 1 so the tabs share
		// the width equally.
		for (int i = 0; i < count; i++) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, 1.0f);
			v = mAdapter.getTabItem(i);
			v.setOnClickListener(this);
			addView(v, params);
		}
	}

	//设置顶部的颜色值
	public void setTopLine(int color) {
		mTopLineColor = color;
		invalidate();
	}

	//设置底部的颜色值
	public void setBottomLine(int color) {
		mBottomLineColor = color;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A colour of 0 means no line; the lines are drawn after the children so they sit on top.
		if (mTopLineColor != 0) {
			Paint paint = new Paint();
			paint.setColor(mTopLineColor);
			paint.setStrokeWidth(Density.getInstence(getContext()).dip2px(2f));
			canvas.drawLine(0, 0, getWidth(), 0, paint);
		}

		if (mBottomLineColor != 0) {
			Paint paint = new Paint();
			paint.setColor(mBottomLineColor);
			paint.setStrokeWidth(Density.getInstence(getContext()).dip2px(2f));
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
		}
	}

	//发送更新信息，这个函数是可以被子线程调用的，旧的tab先移除
	public void postNotifyDataChanged( final int count) {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				removeAllViews();
				setAdapter(count, mAdapter);				
			}
		});
	}

	//改变选中的状态
	public void changeTabItemSelected(int position) {
		View v;
		for (int i = 0; i < getChildCount(); i++) {
			v = getChildAt(i);
			if (v instanceof ItemChangedListener) {
				ItemChangedListener scl = (ItemChangedListener) v;
				// Only children that implement ItemChangedListener are told, and the selected
				// index is matched by child position.
				if (i != position) {
					scl.unSelected();
				} else {
					scl.onSelected();
				}
			}
		}
	}

	/*************************************************************************/
	@Override
	public void onClick(View v) {
		if (mItemSelectListener != null) {
			View cv;
			// The child's position among this bar's children is the tab index that gets reported.
			for (int i = 0; i < getChildCount(); i++) {
				cv = getChildAt(i);
				if (cv == v) {
					mItemSelectListener.onItemSelected(i);
					break;
				}
			}
		}
	}

	private onItemSelectListener mItemSelectListener;

	public void setItemSelectListener(onItemSelectListener l) {
		mItemSelectListener = l;
	}

	public interface onItemSelectListener {
		void onItemSelected(int i);
	}

	/*************************************************************************/

	public interface ItemChangedListener {
		public void onSelected();

		public void unSelected();
	}
}
