/*
 * Builds a tab cell with a centered vertical stack holding an icon above a small label. The
 * selection callbacks switch the icon and label color between two pairs. Whenever a nonzero count
 * is set, a numeric badge circle is drawn over the children, optionally after a brief pulse.
 */
package k1.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import k1.frame.utils.Density;
import k1.frame.utils.Res;

public class TabItem extends FrameLayout implements
    TabBar.ItemChangedListener {

    private ImageView mIcon;
    private TextView mText;
    /**
     * Icon resource ids, index 0 for the unselected state and index 1 for selected; this array and
     * mColors both need at least two entries or onSelected throws.
     */
    private int[] mIds;
    private int[] mColors;
    private Paint mCountPaint;
    /**
     * Zero hides the badge; any other value, negatives included, is drawn.
     */
    private int mCount;
    private int mCountBGColor = Res.color.k1;
    private int mCountTextColor = Color.WHITE;
    private Animation mAnimation;

    public TabItem(Context c, int[] id, String text, int[] colors) {
        super(c);
        mIds = id;
        mColors = colors;
        LinearLayout linear = new LinearLayout(c);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(linear);

        mIcon = new ImageView(c);
        mIcon.setImageResource(id[0]);
        linear.addView(mIcon);

        mText = new TextView(c);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        mText.setText(text);
        mText.setTextColor(mColors[0]);
        mText.setPadding(0, Density.getInstence(c).dip2px(3f), 0, 0);
        mText.setGravity(Gravity.CENTER);
        linear.addView(mText, LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        mCountPaint = new Paint();
        mCountPaint.setAntiAlias(true);
        mCountPaint.setColor(mCountBGColor);

        // Scales up to 110% pivoting on the horizontal center and bottom edge, then the single
        // reversed repeat shrinks it back, so one pulse lasts about 100 ms.
        mAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 1.0f);
        mAnimation.setDuration(50);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(1);
    }

    public void setCountBGColor(int color) {
        // Like the text color, this is read only inside dispatchDraw, so the new color shows on
        // the next redraw rather than at once.
        mCountBGColor = color;
    }

    public void setCountTextColor(int color) {
        mCountTextColor = color;
    }

    public void setCount(int count, boolean showAnimation) {
        if (showAnimation) {
            // Clearing first restarts the pulse from scale 1.0 if an earlier one is still running.
            clearAnimation();
            startAnimation(mAnimation);
        }
        mCount = count;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the badge lands on top of the icon and label.
        super.dispatchDraw(canvas);
        // draw the count badge as a circle in the upper right area of the item
        if (mCount != 0) {
            int w = getWidth();
            int h = getHeight();
            // Position and size scale with the view; for an 80x100 item the circle centers at (52,
            // 30) with radius 16, and the text size becomes 20.
            float cx = w * 0.65f;
            float cy = h * 0.3f;
            float radius = h * 0.16f;
            mCountPaint.setColor(mCountBGColor);
            canvas.drawCircle(cx, cy, radius, mCountPaint);
            float textSize = radius * 1.25f;
            mCountPaint.setColor(mCountTextColor);
            mCountPaint.setTextSize(textSize);
            String text = String.valueOf(mCount);
            // Half the measured width centers the digits horizontally, and lowering the baseline
            // by 0.34 of the text size roughly centers them vertically, 6.8 px in that example.
            float offsetX = mCountPaint.measureText(text) / 2;
            float offsetY = mCountPaint.getTextSize() * 0.34f;
            canvas.drawText(text, cx - offsetX, cy + offsetY, mCountPaint);
        }
    }

    @Override
    public void onSelected() {
        // Uses the second entry of both arrays; unSelected restores the first.
        mIcon.setImageResource(mIds[1]);
        mText.setTextColor(mColors[1]);
    }

    @Override
    public void unSelected() {
        mIcon.setImageResource(mIds[0]);
        mText.setTextColor(mColors[0]);
    }
}
