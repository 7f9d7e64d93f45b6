/*
 * Abstract supplier of page views by position, with a flag saying whether scrolling is allowed.
 */
package k1.frame.widget;

import android.view.View;

/**
 * 
 * @ClassName: PagerAdapter
 * @Description: 页面adapter
 *
 */
public abstract class PagerAdapter  { 

	public abstract boolean isSupportScroll();

	public abstract View getPageItem(int position);
}
