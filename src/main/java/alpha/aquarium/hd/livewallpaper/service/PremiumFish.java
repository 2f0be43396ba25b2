package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.MyApplication;
import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import colors.ColorFilters;

import com.crossbowffs.remotepreferences.RemotePreferences;

/**
 * The jellyfish of the fish list: while its animation setting is on, its colour cycles through
 * the hues as its row in the settings does.
 */
public class PremiumFish extends SwimmingSprite {
    public static int normalResId = R.drawable.fish_jellyfish;

    public boolean animated;
    private int hueAngle;
    private final Paint paint = new Paint();

    public PremiumFish(Context context) {
        super(context);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), normalResId);
        // As wide as the seahorses: 15% of the shorter screen side at most.
        int width = Math.min((int) (0.15f * Math.min(screenWidth, screenHeight)), image.getWidth());
        // On a 1080 by 1920 screen the width is 162 px, so a 400 by 300 image becomes 162 by 121.
        // The image is never enlarged and never goes below 1 px.
        bitmap = Bitmap.createScaledBitmap(image, Math.max(1, width), Math.max(1, image.getHeight() * width / image.getWidth()), false);
        // Speed falls in [2, 6).
        speed = random.nextFloat() * 4.0f + 2.0f;
        animated = new RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName)
                .getBoolean("fish_jellyfish_animated", true);
        // Starts at a random hue in [-180, 180).
        hueAngle = random.nextInt(360) - 180;
        paint.setColorFilter(ColorFilters.adjust(0, 0, 0, hueAngle));
        resetPosition();
    }

    @Override
    public void advance(long time) {
        int dt = (int) Math.min(Integer.MAX_VALUE, time - lastTime);
        super.advance(time);
        if (animated) {
            // 100 degrees a second, wrapped to [-180, 180)
            hueAngle = (hueAngle + 180 + dt * 100 / 1000) % 360 - 180;
            paint.setColorFilter(ColorFilters.adjust(0, 0, 0, hueAngle));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(posX + offsetX, posY);
        canvas.rotate(-rotation * 360.0f / (float) (2 * Math.PI));
        // Drawn centred on the position. Without the animation setting, the image keeps its own
        // colours.
        canvas.drawBitmap(bitmap, -getBitmapWidth() / 2, -getBitmapHeight() / 2, animated ? paint : null);
    }
}
