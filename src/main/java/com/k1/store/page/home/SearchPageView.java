/*
 * Search results view whose constructor sets the activity window to pan for the soft keyboard and
 * keep it hidden, then calls initViews, which adds nothing.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.k1.store.page.GeneralView;

public class SearchPageView extends GeneralView implements View.OnClickListener {

	public SearchPageView(Context context) {
		super(context);
		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		initViews(context);
	}

	public void initViews(Context context) {
		
	}

	public void onClick(View v) {
		
	}

}
