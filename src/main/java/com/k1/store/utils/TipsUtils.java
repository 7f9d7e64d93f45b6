/*
 * Builds message dialogs in the app's dialog style and shows short toasts. The dialog builders
 * return the dialog without showing it, so callers must call show themselves.
 */
package com.k1.store.utils;

import android.content.Context;
import android.widget.Toast;

import com.k1.store.R;
import com.k1.store.widget.CustomDialog;

public class TipsUtils {

	/**创建通用Dialog，显示调用**/
	public static CustomDialog createDialog(Context context, int text){
		return createDialog(context, context.getText(text));
	}
	/**创建通用Dialog，显示调用**/
	public static CustomDialog createDialog(Context context, CharSequence text){
		CustomDialog dialog = new CustomDialog(context, R.style.dialog);
		dialog.setMessage(text);
		return dialog;
	}

	/**创建通用Dialog，显示调用**/
	public static CustomDialog createDialog(Context context, String title, String text){
		CustomDialog dialog = new CustomDialog(context, R.style.dialog);
		dialog.setTitle(title);
		dialog.setMessage(text);
		return dialog;
	}

	/**显示Toast**/
	public static void showToast(Context context, int text){
		// Ids of zero or less are skipped, and no toast appears.
		if(text > 0){
			showToast(context, context.getText(text));
		}
	}
	public static void showToast(Context context, CharSequence text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
}
