/*
 * Stacks a full-size search page under a small toggle button pinned to the bottom-left corner.
 * Clicking the button shows or hides the search page and swaps its icon; on hiding, the sibling
 * home pager is asked to refresh its current goods list. showExtendButton and hideExtendButton
 * slide the button in or out sideways, and the isShow flag makes repeat calls do nothing.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.k1.store.R;
import com.k1.store.utils.Res;

import k1.frame.utils.Density;

public class ExtendView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "EXTEND";

    private ImageView mExtendView;
    private SearchPage mSearchPage;
    /**
     * Tracks only the toggle button's visibility, starting as shown; the search page keeps its own
     * state.
     */
    private boolean isShow = true;

    public ExtendView(Context context) {
        super(context);
        setId(Res.id.extend_view);
        // The search page is added before the button, so the button is drawn above it.
        addExtendsPages(context);
        mExtendView = new ImageView(context);
        mExtendView.setImageResource(R.drawable.button_extend);
        mExtendView.setOnClickListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT
                | Gravity.BOTTOM);
        params.leftMargin = Density.getInstence(context).dip2px(12);
        params.bottomMargin = params.leftMargin;
        addView(mExtendView, params);
    }

    private void addExtendsPages(Context context) {
        mSearchPage = new SearchPage(context);
        this.addView(mSearchPage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Reports whether the search page is showing, not whether the toggle button is.
     */
    public boolean isExtendViewShow() {
        return mSearchPage.isSearchViewShow();

    }

    public void showExtendButton() {
        if (!isShow) {
            isShow = true;
            // Slides in from 1.5 button widths left of its place over 180 ms.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(180);
            mExtendView.setVisibility(VISIBLE);
            mExtendView.startAnimation(animation);
        }
    }

    public void hideExtendButton() {
        if (isShow) {
            isShow = false;
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(180);
            mExtendView.setVisibility(GONE);
            mExtendView.startAnimation(animation);
        }
    }

    public void hideSearchPage() {
        // Goes through onClick, which toggles, so it hides the search page only when it is showing
        // and opens it otherwise.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        if (mSearchPage.isShow()) {
            mSearchPage.hide();
            mExtendView.setImageResource(R.drawable.button_extend);
            // The home pager is found through this view's parent, so this view must be attached to
            // a parent View that contains it.
            HomePager pager = (HomePager) ((View) this.getParent()).findViewById(Res.id.home_pager);
            if (pager != null) {
                pager.updateCurrentGoodsListView();
            }
        } else {
            mSearchPage.show();
            // The search list is refreshed each time the page is opened.
            mSearchPage.updateSearchList();
            mExtendView.setImageResource(R.drawable.button_extend_down);
        }

    }
}
