/*
 * Supplies the title bar and content configuration for the store selection screen. The title shows
 * a fixed label, and the back action finishes the activity in mContext. The content adapter
 * reports one page and no tabs, with scrolling turned off, and its pager adapter builds a
 * StoreSelectedView on each request, storing the newest one in mSelected.
 */
package com.k1.store.page.store.version;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;
import com.k1.store.page.store.StoreSelectedView;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;
import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

public class StoreSelectedConfig implements IPage {

	private TitleConfig mTitleConfig;
    private Config mContentConfig;
    private Context mContext;
    /**
     * Holds the most recent view returned by getPageItem and is replaced on each call.
     */
    private StoreSelectedView mSelected;
    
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
                return "选择商店";
            }

            @Override
            public View.OnClickListener getBackClickListener() {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Casts the context given to getConfigs, so that context must be an
                        // Activity.
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                };
            }

        };
        mContentConfig = new StoreSelectedAdapter(context);
        return new Config[] { mTitleConfig, mContentConfig, };
    }
	
	class StoreSelectedAdapter extends ContentAdapter {

		private Context mContext;
        public StoreSelectedAdapter(Context context) {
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
                	// Each request builds a fresh view and overwrites mSelected with it.
                	mSelected = new StoreSelectedView(mContext);
                    return mSelected;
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
