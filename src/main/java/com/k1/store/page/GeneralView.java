/*
 * Base frame layout for pages built from row layouts: each row is looked up by id, and its child
 * image, text and option views are filled in, while loading feedback goes to the title bar of the
 * hosting Activity. Methods that cast getContext() to Activity need the view to be created with an
 * Activity context.
 */
package com.k1.store.page;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.k1.store.R;

import k1.frame.utils.Res;
import k1.frame.views.Title;

public class GeneralView extends FrameLayout {

	public GeneralView(Context context) {
		super(context);
	}
	
	public void setTextColor(int id, int color) {
		ViewGroup row = (ViewGroup)findViewById(id);
		TextView v = (TextView)row.findViewById(R.id.text);
		v.setTextColor(color);
	}

	public void setGeneralInfo(int id, String text) {
		setGeneralInfo(id, 0, text, 0);
	}
	
	public Activity getActivity() {
		return (Activity)getContext();
	}
	
	/**
	 * The title is looked up in the Activity, not in this view, so it must be part of the
	 * Activity's content.
	 */
	public void showLoading() {
		Activity a = (Activity)getContext();
		Title title = (Title)a.findViewById(Res.title.id);
		title.startLoading();
	}
	
	public void stopLoading() {
		Activity a = (Activity)getContext();
		Title title = (Title)a.findViewById(Res.title.id);
		title.stopLoading();
	}
	
	public void stopLoading(long diff) {
		Activity a = (Activity)getContext();
		Title title = (Title)a.findViewById(Res.title.id);
		title.stopLoading(diff);
	}
	
	/**
	 * A resource id of zero or less, or a null text, leaves that child unchanged, so callers can
	 * update only some parts of a row; for example setGeneralInfo(id, text) passes zeros and
	 * changes only the text.
	 */
	public void setGeneralInfo(int id, int resId, String text, int option) {
		ViewGroup row = (ViewGroup)findViewById(id);
		if(resId > 0) {
			ImageView v = (ImageView)row.findViewById(R.id.image);
			v.setImageResource(resId);
		}
		
		if(text != null) {
			TextView v = (TextView)row.findViewById(R.id.text);
			v.setText(text);
		}
		
		if(option > 0) {
			ImageView v = (ImageView)row.findViewById(R.id.option);
			v.setImageResource(option);
		}
	}
	
	public String getString(int id) {
		return getResources().getString(id);
	}
	
}
