/*
 * Builds a rounded search box: a search icon pinned to the right edge, and a single-line,
 * borderless text field that fills the space left of it. Callers wire behaviour through the
 * returned icon and field or the two listener setters. setEditable swaps the field for a centred
 * hint label; getSearchText and the focus-listener setter still act on the removed field.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k1.store.R;
import com.k1.store.utils.Res;

import k1.frame.utils.Density;

public class SearchView extends RelativeLayout {
	
	private ImageView mSearchButton;
	private EditText mSearchText;
	private TextView mTextView; 
	
	private Density mDensity;
	
	public SearchView(Context context) {
		super(context);
		mDensity = Density.getInstence(context);
		addChildViews(context);
	}

	private void addChildViews(Context context) {

		int padding = mDensity.dip2px(10);
		
		// These are LinearLayout params, so the margins apply only inside a LinearLayout parent:
		// 10 dp top and bottom, 30 dp left and right, 36 dp tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDensity.dip2px(36));
		params.topMargin = padding;
		params.leftMargin = params.topMargin * 3;
		params.rightMargin = params.leftMargin;
		params.bottomMargin = params.topMargin;
		
		setBackgroundResource(R.drawable.search_frame_background);
		setLayoutParams(params);
		
		mSearchButton = new ImageView(context);
		// The field's LEFT_OF rule anchors to this id, so the id must be set before the field's
		// params are built.
		mSearchButton.setId(Res.AUTO_ID());
		mSearchButton.setImageResource(R.drawable.button_search);
		
		LayoutParams paramsBtn = new LayoutParams(mDensity.dip2px(38), LayoutParams.MATCH_PARENT);
		// Vertical padding is a quarter of the horizontal padding in pixels by integer division,
		// e.g. 30 px gives 7 px.
		mSearchButton.setPadding(padding, padding /4, padding , padding/4);
		paramsBtn.addRule(ALIGN_PARENT_RIGHT);
		paramsBtn.addRule(CENTER_VERTICAL);
		addView(mSearchButton,paramsBtn);
		
		mSearchText = new EditText(context){
			// At 16 sp on a 3x screen the text size is 48 px, so the drawing moves down about 9.6
			// px.
			@Override
			protected void onDraw(Canvas canvas) {
				// shift the text slightly down to center it visually
				canvas.translate(0, getTextSize() * 0.2f);
				super.onDraw(canvas);
			}
		};
		mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mSearchText.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams paramsText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsText.addRule(LEFT_OF, mSearchButton.getId());
		paramsText.leftMargin = padding;
		addView(mSearchText, paramsText);
		mSearchText.setSingleLine();
		mSearchText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}
	
	public void setEditable() {
		mTextView = new TextView(getContext());
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTextView.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams paramsText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The label has no LEFT_OF rule, so it spans the whole box, icon included.
		addView(mTextView, paramsText);
		
		mTextView.setHint("搜索");
		mTextView.setSingleLine();
		mTextView.setGravity(Gravity.CENTER);
		removeView(mSearchText);
	}
	
	public EditText getSearchText() {
		return mSearchText;
	}
	
	public ImageView getSearchButton() {
		return mSearchButton;
	}

	public void setButtonClickListener(OnClickListener l) {
		mSearchButton.setOnClickListener(l);
	}

	public void setTextOnFocusChangeListener(OnFocusChangeListener l) {
		mSearchText.setOnFocusChangeListener(l);
	}
}
