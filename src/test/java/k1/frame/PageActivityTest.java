/*
 * Opens LoginConfig through PageActivity.open from a plain activity. It takes the intent that call
 * started from the application's Robolectric shadow and builds PageActivity from that intent. It
 * then expects a shown title reading 登陆, and expects a click on the title's back button to finish
 * the activity.
 */
package k1.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.k1.store.page.login.LoginConfig;

import k1.frame.views.Title;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A config page opened through PageActivity: title bar, and the back button leaving it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

	@Test
	public void openedPageShowsTitleAndBackFinishesIt() {
		Application app = RuntimeEnvironment.getApplication();
		// Pages are opened from an activity, as the app does.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PageActivity.open(from, LoginConfig.class);
		// This is the intent open() started, so PageActivity is built the way the app would launch
		// it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();

		Title title = activity.getTitleView();
		assertTrue(title.isShown());
		// HomeTabsTest.child returns the first direct child of the title that is a TextView.
		assertEquals("登陆", ((TextView) HomeTabsTest.child(title, TextView.class)).getText().toString());

		title.getBackBut().performClick();
		assertTrue(activity.isFinishing());
	}
}
