/*
 * Draws round dots that travel between a given window location and a point near the bottom of this
 * view. playCartAnimation moves the location's y into this view's frame and queues a
 * CartAnimation. dispatchDraw draws every queued dot, removes finished ones and invalidates again,
 * so it redraws each frame while dots remain. Each dot moves on x in a straight line and on y with
 * a bounce over one second; a back animation plays the same path in reverse.
 */
package com.k1.store.page.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.k1.store.utils.Res;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import k1.frame.utils.Density;

public class CartAnimationView extends View {

    private Interpolator mXInterpolator = new LinearInterpolator();

    private Interpolator mYInterpolator = new BounceInterpolator();

    private List<CartAnimation> mAnimationList;

    private int mAnimRadius;

    private Paint mAnimPaint;

    private Density mDensity;

    public CartAnimationView(Context context) {
        super(context);
        setId(Res.id.cart_animation_view);
        mDensity = Density.getInstence(context);
        mAnimPaint = new Paint();
        mAnimPaint.setColor(Res.color.k1);
        // A dot radius of 10dp, which also keeps the end point one radius above the bottom edge.
        mAnimRadius = mDensity.dip2px(10);
    }

    /**
     * location holds window coordinates and is changed in place: its y becomes relative to this
     * view, e.g. a touch at y=800 with this view at y=200 becomes 600. x is used unchanged.
     */
    public void playCartAnimation(boolean back, int[] location) {
        if (mAnimationList == null) {
            mAnimationList = new ArrayList<CartAnimation>();
        }

        int[] thisLocation = new int[2];
        CartAnimationView.this.getLocationInWindow(thisLocation);
        location[1] -= thisLocation[1];

        CartAnimation ani = new CartAnimation(back, location);
        mAnimationList.add(ani);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mAnimationList == null || mAnimationList.size() <= 0) {
            return;
        }
        Iterator<CartAnimation> iter = mAnimationList.iterator();
        while (iter.hasNext()) {
            CartAnimation ani = iter.next();
            boolean finished = ani.drawAnimation(canvas);
            if (finished) {
                iter.remove();
            }
        }
        // Keeps frames coming; once the list is empty, the next call returns early and stops
        // asking for redraws.
        invalidate();
    }

    class CartAnimation {
        private long mStart;

        private int mStartX;

        private int mEndX;

        private int mStartY;

        private int mEndY;

        private boolean mBack = false;

        public CartAnimation(boolean back, int[] location) {
            mBack = back;
            mStart = System.currentTimeMillis();
            mStartX = location[0];
            // The end point is 40% across and one radius above the bottom, read from the view's
            // size when the animation is created, e.g. a 1000x300 view gives (400, 300 minus the
            // radius).
            mEndX = (int)(getWidth() * 0.4f);
            mStartY = location[1];
            mEndY = getHeight() - mAnimRadius;
        }

        public boolean drawAnimation(Canvas canvas) {
            boolean finished = false;
            float percent = (System.currentTimeMillis() - mStart) / 1000f;
            int x, y;
            if (percent < 1f) {
                // A back animation runs percent from 1 down to 0, so the dot starts at the end
                // point and bounces back to the given location.
                if (mBack) {
                    percent = 1f - percent;
                }
                x = (int)(mStartX + (mEndX - mStartX) * mXInterpolator.getInterpolation(percent));
                y = (int)(mStartY + (mEndY - mStartY) * mYInterpolator.getInterpolation(percent));
            } else {
                finished = true;
                // After one second the dot is drawn once more at its final spot, the start for
                // back and the end otherwise, and is then removed.
                percent = mBack ? 0f : 1f;
                x = (int)(mStartX + (mEndX - mStartX) * mXInterpolator.getInterpolation(percent));
                y = (int)(mStartY + (mEndY - mStartY) * mYInterpolator.getInterpolation(percent));
            }

            canvas.drawCircle(x, y, mAnimRadius, mAnimPaint);

            return finished;
        }
    }

}
