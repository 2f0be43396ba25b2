package colors;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters from the usual picture adjustments.
 */
public class ColorFilters {

    /**
     * brightness, contrast and saturation run from -100 to 100 with 0 leaving the colours as they
     * are; hue is a rotation in degrees, from -180 to 180.
     */
    public static ColorFilter adjust(float brightness, float contrast, float saturation, float hue) {
        ColorMatrix matrix = new ColorMatrix();

        // Hue rotates the colours around the grey axis, weighted by luminance.
        float angle = (float) Math.toRadians(Math.max(-180f, Math.min(180f, hue)));
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The weights sum to 1, so greys stay grey under any rotation.
        float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;
        matrix.postConcat(new ColorMatrix(new float[]{
                lumR + cos * (1 - lumR) + sin * -lumR, lumG + cos * -lumG + sin * -lumG, lumB + cos * -lumB + sin * (1 - lumB), 0, 0,
                lumR + cos * -lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB + cos * -lumB + sin * -0.283f, 0, 0,
                lumR + cos * -lumR + sin * -(1 - lumR), lumG + cos * -lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0}));

        ColorMatrix saturationMatrix = new ColorMatrix();
        // Example: saturation -100 gives 0 (greyscale), 0 gives 1 (unchanged), 100 gives 2. Unlike
        // hue, this value is not clamped.
        saturationMatrix.setSaturation(1 + saturation / 100f);
        matrix.postConcat(saturationMatrix);

        // Contrast scales around the middle grey; brightness shifts every channel.
        float scale = (contrast + 100f) / 100f;
        float shift = 128f * (1 - scale) + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
        // postConcat makes the steps apply in order: hue first, then saturation, then contrast and
        // brightness.
        return new ColorMatrixColorFilter(matrix);
    }
}
