/*
 * Abstract source of page content that supplies a pager adapter, a tab item adapter and an item
 * count.
 */
package k1.frame.widget;

import k1.frame.interfaces.Config;

/**
 * 
 * @ClassName: ContentAdapter
 * @Description: 内容adapter  既是pageadapter,也是 tabbaradapter.
 *
 */
public abstract class ContentAdapter implements Config{	
	public abstract int getCount( );
	public abstract PagerAdapter getPagerAdapter( );
	public abstract TabItemAdapter getTabItemAdapter( );
}
