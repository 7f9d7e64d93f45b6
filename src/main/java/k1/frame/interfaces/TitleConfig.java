/*
 * Default settings that Title reads when building its bar; subclasses override getters to change
 * them. Options are bit flags combined with OR, so the default getOption returns 17 (back plus
 * menu).
 */
package k1.frame.interfaces;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import k1.frame.utils.Res;

public abstract class TitleConfig implements Config {

	public static final int OPTION_NONE = 0;
	public static final int OPTION_BACK = 1;
	public static final int OPTION_MENU = 16;

	public int getTitleBackgroundColor() {
		return Res.title.background_color;
	}

	/**
	 * Zero means no resource: Title then falls back to getTitleBackgroundColor, and only values
	 * above zero are used.
	 */
	public int getTitleBackgroundResource() {
		return 0;
	}

	public int getTitleColor() {
		return Res.title.title_color;
	}

	public int getOption() {
		return OPTION_BACK | OPTION_MENU;
	}

	public int getOptionSelecter() {
		return 0;
	}

	public int getOptionColor() {
		return Res.title.option_color;
	}

	public int getDefaultOption() {
		return OPTION_MENU;
	}

	public boolean getLoading() {
		return true;
	}

	public int getLoadingColor() {
		return Res.title.load_color;
	}

	public OnClickListener getMenuClickListener() {
		return null;
	}

	public OnClickListener getBackClickListener() {
		return null;
	}

	public String getTitle() {
		return Res.title.title;
	}

	public int getTitleTextSize() {
		return Res.title.title_size;
	}

	public int getGravity() {
		return Gravity.CENTER_VERTICAL | Gravity.LEFT;
	}

	/**
	 * In dip; Title and Page convert it to pixels and size the option button, text padding,
	 * spinner and search icon from it.
	 */
	public int getHeight() {
		return Res.title.height;
	}

	public int getSearch() {
		return 0;
	}

	public View getRightView() {
		return null;
	}

	public boolean hasRightView() {
		return false;
	}

	public OnClickListener getSearchClickListener() {
		return null;
	}

}
