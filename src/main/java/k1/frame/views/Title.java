/*
 * Builds a title bar inside a FrameLayout from a TitleConfig, adding views in a fixed order:
 * option button, title text, loading spinner, search icon, right view. Later views draw on top of
 * earlier ones, and the spinner, search icon and right view all sit at the right edge. Sizes
 * derive from the config height in dip. startLoading and stopLoading swap the spinner and the
 * search icon.
 */
package k1.frame.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.Loading;
import k1.frame.widget.OptionButton;

public class Title extends Base {

	/**
	 * Kept so setters called after construction read the same config.
	 */
	private TitleConfig mConfig;
	private ImageView mImageView, mSearchView;
	private TextView mTextView;
	private OptionButton mOption;
	private View mRightView;
	private Loading mLoading;

	public Title(Context context, Config config) {
		super(context, config);
		mConfig = (TitleConfig) config;
		init(mConfig);
	}

	public void init(TitleConfig config) {
		// A resource id above zero wins; otherwise the int color is boxed to Integer and set by
		// setBackground.
		int id = config.getTitleBackgroundResource();
		if (id > 0)
			setBackgroundResource(id);
		else
			setBackground(config.getTitleBackgroundColor());
		// Must run before setTitle, which pads the text only when mOption already exists.
		setOptionButton();
		setTitle(config.getTitle());
		setLoading();
		setSearch();
		setRightView();
	}

	/**
	 * Integer sets a color; Bitmap goes into a full-size ImageView created on first use; any other
	 * type is ignored.
	 */
	public void setBackground(Object background) {
		if (background instanceof Integer) {
			setBackgroundColor((int) background);
		} else if (background instanceof Bitmap) {
			if (mImageView == null) {
				mImageView = new ImageView(getContext());
				addView(mImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			mImageView.setImageBitmap((Bitmap) background);
		}

	}

	public void setTitle(String title) {
		if (title == null)
			return;
		// Style and padding are fixed on the first non-null title; later calls only replace the
		// text.
		if (mTextView == null) {
			mTextView = new TextView(getContext());
			mTextView.setTextColor(mConfig.getTitleColor());
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfig.getTitleTextSize());
			mTextView.setGravity(mConfig.getGravity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			if (mOption != null) {
				// leave room for the option button on both sides so the title stays centered
				int padding = dip2px(mConfig.getHeight() + 11);
				mTextView.setPadding(padding, 0, padding, 0);
			}
			addView(mTextView, params);
		}
		mTextView.setText(title);

	}

	public void setOptionButton() {
		int option = mConfig.getOption();
		boolean back = (option & TitleConfig.OPTION_BACK) == TitleConfig.OPTION_BACK;
		boolean menu = (option & TitleConfig.OPTION_MENU) == TitleConfig.OPTION_MENU;
		// No flags set, or a button that already exists, means nothing is added.
		if ((!back && !menu) || mOption != null)
			return;
		mOption = new OptionButton(getContext(), back, menu);
		mOption.setId(Res.title.id_option);
		int height = dip2px(mConfig.getHeight());
		mOption.setLayoutParams(getBaseParams(height, height, Gravity.LEFT));
		mOption.setMenuClickListener(mConfig.getMenuClickListener());
		mOption.setBackClickListener(mConfig.getBackClickListener());
		mOption.setColor(mConfig.getOptionColor());
		mOption.setOption(back, menu);
		mOption.setBackgroundResource(mConfig.getOptionSelecter());
		// The default is honoured only if that option is enabled; default 16 with menu on calls
		// setDefault(false, true).
		int def = mConfig.getDefaultOption();
		if (back && def == TitleConfig.OPTION_BACK)
			mOption.setDefault(true, false);
		else if (menu && def == TitleConfig.OPTION_MENU)
			mOption.setDefault(false, true);
		addView(mOption);
	}

	public OptionButton getBackBut() {
		return mOption;
	}

	public void setRightView() {
		mRightView = mConfig.getRightView();
		// hasRightView without a supplied view yields an empty TextView placeholder.
		if (mRightView == null && mConfig.hasRightView()) {
			mRightView = new TextView(getContext());
		}
		if (mRightView != null) {
			FrameLayout.LayoutParams params = getBaseParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mRightView.setLayoutParams(params);
			addView(mRightView);
		}
	}

	public View getRightView() {
		return mRightView;
	}

	public void setLoading() {
		if (mConfig.getLoading()) {
			mLoading = new Loading(getContext());
			addView(mLoading);

			// A real height of 94 px gives a 70 px spinner with 18 px margins after truncation.
			int real = dip2px(mConfig.getHeight());
			int height = (int) (real * 0.75f);
			int margins = (int) (real * 0.2f);
			FrameLayout.LayoutParams params = getBaseParams(height, height, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			params.setMargins(margins, margins, margins, margins);
			mLoading.setLayoutParams(params);
			mLoading.setColor(mConfig.getLoadingColor());
		}
	}

	public void setSearch() {
		if (mConfig.getSearch() > 0) {
			mSearchView = new ImageView(getContext());
			mSearchView.setOnClickListener(mConfig.getSearchClickListener());
			mSearchView.setImageResource(R.drawable.button_extend);
			addView(mSearchView);

			// A real height of 94 px gives a 65 px icon with 28 px margins.
			int real = dip2px(mConfig.getHeight());
			int height = (int) (real * 0.7f);
			int margins = (int) (real * 0.3f);
			FrameLayout.LayoutParams params = getBaseParams(height, height, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			params.setMargins(margins, margins, margins, margins);
			mSearchView.setLayoutParams(params);
		}

	}

	/**
	 * The search icon is hidden while the spinner runs, since both occupy the right edge.
	 */
	public void startLoading() {
		if (mLoading != null)
			mLoading.start();
		if (mSearchView != null)
			mSearchView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same as stopLoading(0).
	 */
	public void stopLoading() {
		if (mLoading != null)
			mLoading.stop(0);
		if (mSearchView != null)
			mSearchView.setVisibility(View.VISIBLE);
	}

	public void stopLoading(long time) {
		if (mLoading != null)
			mLoading.stop(time);
		if (mSearchView != null)
			mSearchView.setVisibility(View.VISIBLE);
	}

}
