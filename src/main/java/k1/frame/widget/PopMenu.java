/*
 * Popup menu that stacks rows in a vertical layout, each row followed by a thin divider, and grows
 * its height with every added row. Rows and dividers are sized from the screen height at
 * construction; the width starts at a third of the screen and is replaced by the anchor's width
 * when the menu is shown below it.
 */
package k1.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.k1.store.R;

/**
 * 
 * @ClassName: PopMenu
 * @Description: 弹出菜单
 *	
 */
public class PopMenu extends PopupWindow {
	private LinearLayout mRootView;
	private Context mContext;

	public PopMenu(Context context) {
		setOutsideTouchable(true);
		mMenuCount = 0;
		int h = context.getResources().getDisplayMetrics().heightPixels;
		int w = context.getResources().getDisplayMetrics().widthPixels;
		// On a 1920-pixel-tall screen a row is 128 pixels and a divider 3; integer division makes
		// the divider 0 on screens under 600 pixels tall.
		mMenuHeight = h / 15;
		mLineHeight = h / 600;
		mContext = context;
		mRootView = new LinearLayout(context);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		int color = Color.WHITE;
		// Masking with 0xdd sets the alpha of white to 0xdd, leaving it slightly translucent.
		color = 0xddffffff & color;
		mRootView.setBackgroundColor(color);
		setContentView(mRootView);
		setWidth(w / 3);
		update();

		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * The count starts again from zero; the height is set again by the next addMenu.
	 */
	public void clean() {
		mRootView.removeAllViews();
		mMenuCount = 0;
	}

	private int mMenuCount;

	private int mMenuHeight;
	private int mLineHeight;

	public void addMenu(String menu, View.OnClickListener click) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(0x88000000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setText(menu);
		tv.setPadding(mMenuHeight / 3, 0, mMenuHeight / 3, 0);
		addMenu(tv, click);
	}

	public void addMenu(View view, View.OnClickListener click) {
		mMenuCount ++;
		view.setBackgroundResource(R.drawable.general_selector);
		view.setOnClickListener(click);
		mRootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				mMenuHeight);

		View line = new View(mContext);
		line.setBackgroundColor(0x33000000);

		mRootView
				.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, mLineHeight);

		// The height counts one row plus one divider per item, so three items at 128 and 3 give
		// 393.
		setHeight((mMenuHeight + mLineHeight) * mMenuCount);
		update();// 使生效
	}

	public void show(View v) {
		setWidth(v.getWidth());
		showAsDropDown(v);
	}
}
