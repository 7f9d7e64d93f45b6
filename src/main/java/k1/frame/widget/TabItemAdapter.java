/*
 * Declares the per-position tab views and the bar height, background and gravity that
 * implementations must supply.
 */
package k1.frame.widget;

import android.view.View;

public abstract class TabItemAdapter {

    public abstract View getTabItem(int position);

    public abstract int getTabBarHeight();

    public abstract int getTabBarBackground();

    public abstract int getTabBarGravity();

}
