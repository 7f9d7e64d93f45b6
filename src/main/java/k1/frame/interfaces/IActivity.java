/*
 * Lifecycle callbacks, plus a nested listener that receives the saved-instance Bundle on creation.
 */
package k1.frame.interfaces;

import android.os.Bundle;

public interface IActivity {

	public void onCreate();

	public void onResume();

	public void onPause();

	public void onDestroy();

	public interface onCreateListener {
		public void onCreate(Bundle savedInstanceState);
	}

}
