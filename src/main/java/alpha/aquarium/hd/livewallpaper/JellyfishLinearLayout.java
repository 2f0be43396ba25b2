/*
 * Tints this layout's background with a color filter whose last argument, hueAngle, cycles over
 * time from a random start. onDraw builds the paint if needed, advances the angle once over 100 ms
 * have passed, copies the filter onto the background, then asks for another draw while active.
 * setAnimationActive clears the filter when stopping, or restarts at angle zero and resets the
 * frame clock.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import alpha.aquarium.hd.livewallpaper.service.BaseSprite;
import colors.ColorFilters;

public class JellyfishLinearLayout extends LinearLayout {

    private boolean animationActive;
    private int hueAngle;
    protected Paint paint;
    private long lastFrameTime;

    /**
     * The background is mutated first so the filter set on it later does not spread to other views
     * sharing its drawable state; the start angle falls in [-180, 179].
     */
    private void initPaint() {
        getBackground().mutate();
        paint = new Paint();
        hueAngle = BaseSprite.random.nextInt(360) - 180;
        animationActive = true;
        paint.setColorFilter(ColorFilters.adjust(0, 0, 0, hueAngle));
    }

    public boolean isAnimationActive() {
        return animationActive;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            initPaint();
        }
        if (isAnimationActive()) {
            long nowTime = SystemClock.uptimeMillis();
            // The gap is clamped before the int cast so a long gap cannot overflow; while
            // lastFrameTime is still zero, the first update jumps by a large angle.
            int frameTime = (int) Math.min(Integer.MAX_VALUE, nowTime - lastFrameTime);
            // Example: hueAngle 170 and 150 ms give (170+180+15)%360-180 = -175.
            if (frameTime > 100) {
                // advance the hue by 100 degrees per second, wrapped to [-180, 180)
                hueAngle = (hueAngle + 180 + frameTime / 10) % 360 - 180;
                paint.setColorFilter(ColorFilters.adjust(0, 0, 0, hueAngle));
                getBackground().setColorFilter(paint.getColorFilter());
                lastFrameTime = nowTime;
            }
        }
        super.onDraw(canvas);
        if (isAnimationActive()) {
            // A redraw is requested on every frame while active, so the hue keeps moving with
            // nothing else to trigger it.
            invalidate();
        }
    }

    public void setAnimationActive(boolean animationActive) {
        if (paint == null) {
            initPaint();
        }
        this.animationActive = animationActive;
        if (!animationActive) {
            getBackground().setColorFilter(null);
        } else {
            hueAngle = 0;
            paint.setColorFilter(ColorFilters.adjust(0, 0, 0, hueAngle));
            lastFrameTime = SystemClock.uptimeMillis();
            getBackground().setColorFilter(paint.getColorFilter());
        }
        invalidate();
    }

    public JellyfishLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public JellyfishLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

}
