/*
 * FrameLayout base for frame views; gets a Density helper from the context and delegates dip/px
 * conversions to it, plus shortcuts for FrameLayout layout params.
 */
package k1.frame.views;

import android.content.Context;
import android.widget.FrameLayout;

import k1.frame.interfaces.Config;
import k1.frame.utils.Density;

public class Base extends FrameLayout {

	private Density mDensity;

	public Base(Context context, Config config) {
		super(context);
		mDensity = Density.getInstence(context);
	}

	public int dip2px(int value) {
		return mDensity.dip2px(value);
	}

	public int px2sp(int value) {
		return mDensity.px2sp(value);
	}

	public LayoutParams getBaseParams(int width, int height) {
		return new LayoutParams(width, height);
	}

	/**
	 * Gravity positions the child inside this FrameLayout.
	 */
	public FrameLayout.LayoutParams getBaseParams(int width, int height, int gravity) {
		return new LayoutParams(width, height, gravity);
	}
}
