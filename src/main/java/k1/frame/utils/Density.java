/*
 * A singleton over the app's display metrics and resources that converts dp and px and reports the
 * screen and status bar sizes. The first context passed decides the metrics for good.
 */
package k1.frame.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 
 * @ClassName: Density
 * @Description: 屏幕尺寸与单位换算
 *
 */
public class Density {

	private static Density mInstence;

	/**
	 * Metrics of the application context, so no Activity is kept by the singleton.
	 */
	private DisplayMetrics mMetrics;
	private Resources mResources;

	private Density(Context context) {
		mResources = context.getApplicationContext().getResources();
		mMetrics = mResources.getDisplayMetrics();
	}

	public static synchronized Density getInstence(Context context) {
		if (mInstence == null) {
			mInstence = new Density(context);
		}
		return mInstence;
	}

	//dip转px，例如3倍屏上47dip约为141px
	public int dip2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 = 2.
		return (int) (dp * mMetrics.density + 0.5f);
	}

	//px转sp
	public int px2sp(float px) {
		// For example, 30 px at scaledDensity 2 gives 15 + 0.5, truncated to 15.
		return (int) (px / mMetrics.scaledDensity + 0.5f);
	}

	public int getScreenWidth() {
		return mMetrics.widthPixels;
	}

	public int getScreenHeight() {
		return mMetrics.heightPixels;
	}

	//状态栏高度，取系统的status_bar_height
	public int getStatusBarHeight() {
		int id = mResources.getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform has no such dimen.
		return id > 0 ? mResources.getDimensionPixelSize(id) : 0;
	}
}
