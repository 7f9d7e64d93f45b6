/*
 * Status-bar helper.
 */
package k1.frame.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

	@SuppressLint("NewApi")
	public static boolean translucentStatusBar(Window windows) {
		// Translucent status exists only from KitKat on; the return value tells whether the flag
		// was applied.
		boolean flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (flag) {
			windows.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		return flag;
	}

}
