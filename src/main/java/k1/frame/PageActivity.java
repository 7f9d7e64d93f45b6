/*
 * Activity that builds its screen from a configuration class named in the launching intent. open()
 * stores the class as an extra. onCreate then instantiates it, wraps it in a Page, tints the
 * status-bar area from a title config on KitKat and later, and passes the saved state to pager
 * children that listen for creation. When the configuration also implements IActivity, resume,
 * pause and destroy are forwarded to it.
 */
package k1.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IActivity;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Density;
import k1.frame.views.Contents;
import k1.frame.views.Page;
import k1.frame.views.Title;
import k1.frame.widget.Pager;

public class PageActivity extends Activity {

	/**
	 * Extra key under which the configuration Class travels; Class is Serializable, so it fits in
	 * the intent.
	 */
	private static final String TAG = "CONFIG_CLASS";

	public static void open(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, PageActivity.class);
		intent.putExtra(TAG, clazz);
		context.startActivity(intent);
	}

	public static void open(Context context, Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(context, PageActivity.class);
		intent.putExtra(TAG, clazz);
		// The caller's bundle entries are copied into the same intent next to the class extra.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private Page mPage;
	private IPage mPageConfig;
	private IActivity mIActivity;

	private Density mDensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDensity = Density.getInstence(this);

		Class<?> clazz = (Class<?>) getIntent().getSerializableExtra(TAG);
		// Only public constructors are listed, and the first is called with no arguments. The
		// class therefore needs a public no-argument constructor as its only public one, and a
		// class with none fails here with an index error.
		Constructor<?>[] constructors = clazz.getConstructors();
		try {
			mPageConfig = (IPage) constructors[0].newInstance();
			if (mPageConfig instanceof IActivity) {
				mIActivity = (IActivity) mPageConfig;
			}
			mPage = new Page(this, mPageConfig);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		// With a translucent status bar, content draws underneath it. A view the height of the
		// status bar, filled with the title color, is inserted at index 0. Only the first
		// TitleConfig is consulted, and a color of 0 adds nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			Config[] configs = mPageConfig.getConfigs(this);
			for (Config c : configs) {
				if (c instanceof TitleConfig) {
					int color = ((TitleConfig) c).getTitleBackgroundColor();
					if (color != 0) {
						View statusView = new View(this);
						statusView.setBackgroundColor(color);
						statusView
								.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										mDensity.getStatusBarHeight()));
						if (mPage != null) {
							mPage.addView(statusView, 0);
						}
					}
					break;
				}
			}
		}
		setContentView(mPage);
		Contents contents = mPage.getContents();
		if (contents != null) {
			Pager pager = contents.getPager();
			// Runs after setContentView; every pager child that implements onCreateListener
			// receives the same saved state the activity got.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View v = pager.getChildAt(i);
				if (v instanceof IActivity.onCreateListener) {
					IActivity.onCreateListener l = (IActivity.onCreateListener) v;
					l.onCreate(savedInstanceState);
				}
			}
		}
	}

	public Title getTitleView() {
		return mPage != null ? mPage.getTitle() : null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIActivity != null) {
			mIActivity.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIActivity != null) {
			mIActivity.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIActivity != null) {
			mIActivity.onDestroy();
		}
	}

}
