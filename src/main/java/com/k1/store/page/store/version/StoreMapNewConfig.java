/*
 * Supplies the title bar and content configuration for a one-page screen that shows a
 * StoreMapView. The back action sends the Pager back to its first screen when it is on the second,
 * and otherwise opens a confirmation dialog whose second button finishes the activity. The content
 * adapter reports one page and no tabs, and builds a new StoreMapView each time a page item is
 * requested, with scrolling turned off.
 */
package com.k1.store.page.store.version;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;
import com.k1.store.utils.TipsUtils;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.utils.Res;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.Pager;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class StoreMapNewConfig implements IPage {

    private TitleConfig mTitleConfig;
    private Config mContentConfig;
    /**
     * Set in getConfigs and used later by the dialog and by finish, so the back listener relies on
     * getConfigs having run first.
     */
    private Context mContext;
    @Override
    public Config[] getConfigs(Context context) {
        mContext = context;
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
                // The title is empty, so the bar shows only the back option.
                return "";
            }

            @Override
            public View.OnClickListener getBackClickListener() {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The Activity is taken from the clicked view's context to find the Pager
                        // by its resource id.
                        Activity activity = (Activity) v.getContext();
                        Pager pager = (Pager) activity.findViewById(Res.pager.id);
                        // on the second screen go back to the first, otherwise confirm leaving
                        if (pager != null && pager.getCurScreen() == 1) {
                            pager.scrollToScreen(0);
                        } else {
                            // The second dialog button finishes the activity held in mContext.
                            TipsUtils.createDialog(mContext, R.string.dialog_exit_address_message)
                                    .setButtonText(R.string.dialog_exit_address_cancel,
                                            R.string.dialog_exit_address_sure)
                                    .reverseLight()
                                    .setButton2OnClick(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ((Activity) mContext).finish();
                                        }
                                    }).show();
                        }
                    }
                };
            }

        };
        mContentConfig = new StoreMapAdapter(context);
        return new Config[] { mTitleConfig, mContentConfig, };
    }

    /**
     * Keeps its own context, which shadows the outer class's mContext inside this adapter.
     */
    class StoreMapAdapter extends ContentAdapter {

        private Context mContext;

        public StoreMapAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public TabItemAdapter getTabItemAdapter() {
            return null;
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return new PagerAdapter() {
                
                @Override
                public View getPageItem(int position) {
                    // A new StoreMapView is built on every call; nothing is cached.
                    return new StoreMapView(mContext);
                }

                @Override
                public boolean isSupportScroll() {
                    // Scrolling is off, so the single page cannot be swiped.
                    return false;
                }
            };
        }
    }

    
}
