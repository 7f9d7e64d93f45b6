/*
 * Lays out two children, a banner on top and a goods view below it, and slides them together to
 * show or hide the banner. The banner's height is 35% of the screen width, and mHeightCurrent is
 * both the goods view's top and the banner's bottom. hideBanner and showBanner record a start time
 * and the start and target heights, then send a message to mAnimHandler, which runs
 * payLayoutAnimation until the slide ends. onLayout reapplies the current offset, so a relayout
 * keeps the banner shown or hidden.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import k1.frame.utils.Density;

public class AnimaLayout extends LinearLayout {

    /**
     * Screen width from Density, used as the width of both children while they animate.
     */
    private int mViewWidth;

    private int mViewHeight;

    private int mBannerHeight;

    private boolean mIsBannerShow = true;

    /**
     * -1 means not yet laid out; the first onLayout sets it to the banner height, so the banner
     * starts shown.
     */
    private int mHeightCurrent = -1;

    private int mHeightStart = 0;

    private int mHeightEnd = 0;

    private long mAnimationStartTime = 0;

    private View banner, goods;

    public AnimaLayout(Context context) {
        super(context);
        mViewWidth = Density.getInstence(context).getScreenWidth();
    }

    public boolean isBannerShow() {
        return mIsBannerShow;
    }

    public void hideBanner() {
        // A slide starts only when the state changes. It begins from mHeightCurrent, so reversing
        // in mid-slide continues from the present position.
        if (mIsBannerShow) {
            mAnimationStartTime = System.currentTimeMillis();
            mHeightStart = mHeightCurrent;
            mHeightEnd = 0;
            mAnimHandler.sendEmptyMessage(0);
        }
        mIsBannerShow = false;
    }

    public void showBanner() {
        if (!mIsBannerShow) {
            mAnimationStartTime = System.currentTimeMillis();
            mHeightStart = mHeightCurrent;
            mHeightEnd = mBannerHeight;
            mAnimHandler.sendEmptyMessage(0);
        }
        mIsBannerShow = true;
    }

    private Handler mAnimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            payLayoutAnimation();
        }
    };

    // Moves banner and goods one frame towards mHeightEnd; repeats via the handler until 200 ms have passed
    private void payLayoutAnimation() {
        long currentAnimationTime = System.currentTimeMillis();
        float percent = (currentAnimationTime - mAnimationStartTime) / 200.0f;
        if (percent < 1f) {
            // Linear progress, e.g. 100 ms into hiding a 378px banner gives 378 + (0 - 378) * 0.5
            // = 189.
            mHeightCurrent = mHeightStart + (int) ((mHeightEnd - mHeightStart) * percent);

            // The banner's top is offset so its bottom meets the goods top; fully hidden, its top
            // is -mBannerHeight.
            int bannerTop = mHeightCurrent - mBannerHeight;
            banner.layout(0, bannerTop, mViewWidth, mBannerHeight +bannerTop);

            goods.layout(0, mHeightCurrent, mViewWidth, mHeightCurrent + mViewHeight);
            // The message is sent with no delay, so the next frame is queued at once and frames
            // run as fast as the looper allows until 200 ms have passed.
            mAnimHandler.sendEmptyMessage(0);
        } else {
            // Snaps to the exact target, so the int rounding of the last frame leaves no gap.
            mHeightCurrent = mHeightEnd;

            int bannerTop = mHeightCurrent - mBannerHeight;
            banner.layout(0, bannerTop, mViewWidth, mBannerHeight +bannerTop);

            goods.layout(0, mHeightCurrent, mViewWidth, mHeightCurrent + mViewHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mViewHeight = b - t;
        // E.g. a 1080px wide screen gives a 378px banner.
        mBannerHeight = (int) (mViewWidth * 0.35f);
        if (mHeightCurrent == -1) {
            mHeightCurrent = mBannerHeight;
        }
        // Child 0 becomes the banner and each later child is stored in turn as goods. Each child
        // is first laid over the full bounds, then moved to its place.
        for (int index=0; index<getChildCount(); index++) {
            View view = getChildAt(index);
            view.layout(l, t, r, b);
            if (index == 0) {
                banner = view;
                int bannerTop = mHeightCurrent - mBannerHeight;
                banner.layout(0, bannerTop, r - l, bannerTop + mBannerHeight);
            } else {
                goods = view;
                goods.layout(0, mHeightCurrent, r - l, mHeightCurrent + mViewHeight);
            }
        }
    }
}
