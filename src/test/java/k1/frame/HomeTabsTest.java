package k1.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.page.home.CartPage;
import com.k1.store.page.home.Home;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.home.TopBar;

import k1.frame.utils.Res;
import k1.frame.views.Contents;
import k1.frame.views.Title;
import k1.frame.widget.Pager;
import k1.frame.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen: a tab tap moves the pager and hands the page focus over.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	@Test
	public void tabTapShowsThatPageAndFocusesIt() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Title title = (Title) activity.findViewById(Res.title.id);
		TabBar bar = (TabBar) activity.findViewById(Res.tabbar.id);
		Pager pager = (Pager) activity.findViewById(Res.pager.id);

		assertTrue(title.isShown());
		assertEquals(4, bar.getChildCount());
		assertEquals(0, pager.getCurScreen());
		assertTrue(pager.getCurrentPage() instanceof Home);
		assertTrue(isSelected(bar, 0));
		// Home got the first focus: its top bar fills the title.
		assertTrue(child(title, TopBar.class) != null);

		bar.getChildAt(1).performClick();
		// Runs whatever the click posted to the main looper before the checks below.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, pager.getCurScreen());
		assertTrue(pager.getCurrentPage() instanceof CartPage);
		assertTrue(isSelected(bar, 1));
		assertFalse(isSelected(bar, 0));
		// The title text follows the shown page: here it is the cart tab's name.
		assertEquals(activity.getString(R.string.cart_tab_name),
				((TextView) child(title, TextView.class)).getText().toString());
		// Home lost the focus and took its top bar away.
		assertFalse(child(title, TopBar.class) != null);

		// A refill replaces the tabs, as it does the pages.
		((Contents) pager.getParent()).postNotifyDataChanged();
		// The refill is posted, so idle runs it. A count still at 4 shows the old tabs were
		// replaced, not added to.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, bar.getChildCount());
	}

	/**
	 * A selected tab shows its label in the selected colour.
	 */
	private static boolean isSelected(TabBar bar, int i) {
		// The label is the second child of the tab's first child, so a layout change breaks this
		// lookup.
		ViewGroup linear = (ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
		return ((TextView) linear.getChildAt(1)).getCurrentTextColor() == 0xfffd5a3f;
	}

	/**
	 * Returns the first direct child of that type, or null. It never looks deeper than one level;
	 * PageActivityTest uses it too.
	 */
	static View child(ViewGroup parent, Class<?> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (type.isInstance(parent.getChildAt(i)))
				return parent.getChildAt(i);
		}
		return null;
	}
}
