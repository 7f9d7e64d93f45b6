/*
 * Stacks a title bar over a content area in a vertical LinearLayout, built from the Config array
 * an IPage returns. Only the first TitleConfig and the first ContentAdapter are used, and the
 * constructor adds the title first whatever their order in the array.
 */
package k1.frame.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Density;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;

public class Page extends LinearLayout {

	private Title mTitle;
	private Contents mContents;

	public Page(Context context, IPage page) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Must not be null; the loops below iterate it directly.
		Config[] configs = page.getConfigs(context);
		for (Config c : configs)
			if (c instanceof TitleConfig) {
				initTitleConfig(c);
				break;
			}
		for (Config c : configs)
			if (c instanceof ContentAdapter) {
				initContentConfig(c);
				break;
			}
	}

	public Title getTitle() {
		return mTitle;
	}

	public Contents getContents() {
		return mContents;
	}

	public void postNotifyDataChanged() {
		if (mContents != null)
			mContents.postNotifyDataChanged();
	}

	public void initTitleConfig(Config config) {
		if (config == null)
			return;

		mTitle = new Title(getContext(), config);
		// Height is TitleConfig.getHeight in dip converted to pixels, so 47 dip at density 2 gives
		// roughly 94 px.
		int height = Density.getInstence(getContext()).dip2px(((TitleConfig) config).getHeight());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		mTitle.setLayoutParams(params);
		mTitle.setId(Res.title.id);
		addView(mTitle, params);
	}

	public void initContentConfig(Config config) {
		// The cast throws if config is not a ContentAdapter; the constructor only passes ones that
		// are.
		mContents = new Contents(getContext(), ((ContentAdapter) config));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContents.setId(Res.content.id);
		addView(mContents, params);
	}

}
