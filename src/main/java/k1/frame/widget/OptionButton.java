package k1.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 
 * @ClassName: OptionButton
 * @Description: 标题栏左侧的返回/菜单按钮，图标由画笔绘制
 *
 */
public class OptionButton extends View {
	/**
	 * The icon is drawn in the middle third of the square: a chevron for back, three bars for
	 * menu. When both are enabled the default decides which one shows and is clicked.
	 */
	private Paint mPaint = new Paint();
	private boolean mBack;
	private boolean mMenu;
	private boolean mShowMenu;
	private OnClickListener mBackListener;
	private OnClickListener mMenuListener;

	public OptionButton(Context context, boolean back, boolean menu) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		setOption(back, menu);
		// Registered on the super class, so an outside setOnClickListener replaces it.
		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Menu listener while the menu shows, otherwise back. This includes the case where
				// neither option is enabled.
				OnClickListener l = mShowMenu ? mMenuListener : mBackListener;
				if (l != null)
					l.onClick(v);
			}
		});
	}

	public void setMenuClickListener(OnClickListener l) {
		mMenuListener = l;
	}

	public void setBackClickListener(OnClickListener l) {
		mBackListener = l;
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	//设置可用的选项，只有菜单时显示菜单
	public void setOption(boolean back, boolean menu) {
		mBack = back;
		mMenu = menu;
		// With both options enabled, back shows until setDefault changes it.
		mShowMenu = menu && !back;
		invalidate();
	}

	//两个选项都可用时，设置默认显示的选项
	public void setDefault(boolean back, boolean menu) {
		// Switches only to an option that setOption enabled. Menu wins when both are passed true.
		// Otherwise nothing changes.
		if (menu && mMenu)
			mShowMenu = true;
		else if (back && mBack)
			mShowMenu = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn, but clicks still reach the back listener.
		if (!mBack && !mMenu)
			return;
		float w = getWidth();
		float h = getHeight();
		// For a 90×60 view: size 20, stroke 2.5. The bars are 20 px wide about 6.7 px apart. The
		// chevron tip is at cx − 5, with arms reaching cx + 5 and cy ± 10.
		float size = Math.min(w, h) / 3;
		float cx = w / 2;
		float cy = h / 2;
		mPaint.setStrokeWidth(size / 8);
		if (mShowMenu) {
			for (int i = -1; i <= 1; i++) {
				float y = cy + i * size / 3;
				canvas.drawLine(cx - size / 2, y, cx + size / 2, y, mPaint);
			}
		} else {
			float x = cx - size / 4;
			canvas.drawLine(x, cy, x + size / 2, cy - size / 2, mPaint);
			canvas.drawLine(x, cy, x + size / 2, cy + size / 2, mPaint);
		}
	}
}
