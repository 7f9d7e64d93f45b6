/*
 * Supplies the evaluation page's two configs to the k1 frame: a title bar with a back option and a
 * fixed title, and a content adapter whose single non-scrolling page is an EvaluateView.
 * getConfigs builds both again on each call, keeps them in the fields and returns them with the
 * title config first. The back listener looks up the frame's pager in the hosting activity and,
 * when it is on screen 1, scrolls back to screen 0; otherwise it finishes the activity.
 */
package com.k1.store.page.evaluate;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class EvaluateConfig implements IPage {

    private TitleConfig mTitleConfig;
    private Config mContentConfig;

    @Override
    public Config[] getConfigs(Context context) {
        mTitleConfig = new TitleConfig() {

            @Override
            public int getOption() {
                return OPTION_BACK;
            }

            @Override
            public int getOptionSelecter() {
                return R.drawable.option_selector;
            }

            @Override
            public String getTitle() {
                return "评价";
            }

            @Override
            public View.OnClickListener getBackClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Precondition: the back view must sit in an Activity context, because the
                        // listener casts it to find the pager and to finish the page.
                        Activity activity = (Activity) v.getContext();
                        Pager pager = (Pager) activity.findViewById(Res.pager.id);
                        // A missing pager or any screen other than 1 closes the page, e.g.
                        // pressing back on screen 0 finishes the activity.
                        if (pager != null && pager.getCurScreen() == 1) {
                            pager.scrollToScreen(0);
                        } else {
                            activity.finish();
                        }
                    }
                };
            }
        };

        // The adapter shows the evaluation form, one page with no tabs.
        mContentConfig = new EvaluateAdapter(context);

        return new Config[] {mTitleConfig, mContentConfig};
    }

    class EvaluateAdapter extends ContentAdapter {

        /**
         * Keeps the context given to getConfigs so page items can be built later, when
         * getPagerAdapter is asked for them.
         */
        private Context mContext;

        public EvaluateAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return new PagerAdapter() {
                @Override
                public View getPageItem(int position) {
                    // A new EvaluateView is built on every call, so each call yields a fresh form
                    // with its own rating and liked goods.
                    return new EvaluateView(mContext);
                }

                @Override
                public boolean isSupportScroll() {
                    // Scrolling is turned off, so the single form page cannot be swiped.
                    return false;
                }
            };
        }

        @Override
        public TabItemAdapter getTabItemAdapter() {
            return null;
        }

    }

}
