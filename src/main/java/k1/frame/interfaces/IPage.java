/*
 * Supplies the Config array that Page scans when building itself.
 */
package k1.frame.interfaces;

import android.content.Context;

public interface IPage {

	public Config[] getConfigs(Context context);

}
