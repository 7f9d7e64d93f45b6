/*
 * Supplies a content area with one page and no tab strip, since getTabItemAdapter returns null.
 * Its page is a new OrderConfirmView that cannot be scrolled.
 */
package com.k1.store.page.order;

import android.content.Context;
import android.view.View;

import k1.frame.widget.ContentAdapter;
import k1.frame.widget.PagerAdapter;
import k1.frame.widget.TabItemAdapter;

class OrderConfirmAdapter extends ContentAdapter {

    private Context mContext;
    
    public OrderConfirmAdapter(Context context){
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
            public View getPageItem(int index) {
                // Each call builds a new view, and each new view starts its own cart check request
                // in its constructor.
                return new OrderConfirmView(mContext);
            }

            @Override
            public boolean isSupportScroll() {
                return false;
            }
        };
    }

}
