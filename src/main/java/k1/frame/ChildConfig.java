/*
 * Page configuration whose single part is a ChildAdapter, built afresh with the given context on
 * each getConfigs call.
 */
package k1.frame;

import android.content.Context;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;

public class ChildConfig implements IPage {

	private Config mContentConfig;
	
	@Override
	public Config[] getConfigs(Context context) {
		mContentConfig = new ChildAdapter(context);
		return new Config[] { mContentConfig };
	}

}
