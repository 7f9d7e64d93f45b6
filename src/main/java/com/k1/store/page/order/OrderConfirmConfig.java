/*
 * Describes the order confirmation page to the page framework as two configs: a title bar and the
 * content adapter. Both are built again on every getConfigs call. The title bar shows a back
 * option, and clicking it finishes the activity held in the stored context. So the page must be
 * given an Activity context, or the cast in the click handler throws.
 */
package com.k1.store.page.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.k1.store.R;

import k1.frame.interfaces.Config;
import k1.frame.interfaces.IPage;
import k1.frame.interfaces.TitleConfig;

public class OrderConfirmConfig implements IPage {

    public static final String TAG = "OrderConfirmConfig";

    private TitleConfig mTitleConfig;
    private Config mContentConfig;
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
                return "订单确认";
            }
            @Override
            public View.OnClickListener getBackClickListener() {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // mContext is read when the click happens, not when the listener is made.
                        // A later getConfigs call with another context changes which activity this
                        // closes.
                        Activity activity = (Activity) mContext;
                        activity.finish();
                    }
                };
            }
        };
        mContentConfig = new OrderConfirmAdapter(context);
        return new Config[] { mTitleConfig, mContentConfig };
    }
}
