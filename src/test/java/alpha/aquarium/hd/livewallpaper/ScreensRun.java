/*
 * Renders the settings and how-to screens in Robolectric and writes each one as a PNG under
 * target/run. The tests assert nothing; their output is the pictures. Each screen is drawn at a
 * fixed pixel size taken from the configured screen.
 */
package alpha.aquarium.hd.livewallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** README's "run settings" and "run howto": each screen in Robolectric, its host, as a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class ScreensRun {

    static void screenshot(Activity activity, String name) throws Exception {
        // Runs the work the activity posted while starting, so the screen is complete before it is
        // measured.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // 720 by 1600 pixels is the configured 360 by 800 dp at xhdpi's factor of two; the decor
        // view is forced to exactly that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1600);
        Bitmap bitmap = Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/run/" + name + ".png");
        // Creates target/run if it is not there yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    @Test
    public void settings() throws Exception {
        screenshot(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "settings");
    }

    @Test
    public void howto() throws Exception {
        screenshot(Robolectric.buildActivity(HowToActivity.class).setup().get(), "howto");
    }
}
