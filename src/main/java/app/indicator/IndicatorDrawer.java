/*
 * Two Canvas drawing callbacks: one paints within the given bounds, and the other paints at an x,
 * y point with the remaining parameters.
 */
package app.indicator;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface IndicatorDrawer {

    void drawBackground(Canvas canvas, RectF bounds);

    void drawIndicator(Canvas canvas, float x, float y,
            com.yandex.div.internal.widget.indicator.b_2 params, int position,
            float scale, int repeatDuration
    );
}
