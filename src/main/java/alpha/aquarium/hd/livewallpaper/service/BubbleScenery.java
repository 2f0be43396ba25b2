/*
 * Draws a column of bubbles that rise, sway and loop, all sharing one static bitmap.
 * configureBitmapOptions has to run before the constructor, because scatterBubbles reads
 * bubbleBitmap's size. advance moves each bubble up by elapsed time and advances its sway angle,
 * sending any bubble that leaves the top back below the screen. draw places every bubble relative
 * to one clamped column position plus a cosine sway.
 */
package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;

public class BubbleScenery extends BaseSprite {

    //scale the speed at witch the bubbles go up
    public static float speedFactor = 0.5f;
    //scale how much do they sway as the move up
    public static float swayScale = 0.1f;
    public static float bubbleSize = 30;
    public static int baseSize = 1024;
    public static int bubbleCount;
    public static Bitmap bubbleBitmap;
    public ArrayList bubbles;
    public float scrollSpeed;

    public BubbleScenery(Context context) {
        super(context);

        // The bubble count scales with screen height. For example, a height of 2048 with baseSize
        // 1024 gives 20 bubbles.
        bubbleCount = (int) (screenHeight * 10.0f / baseSize);
        bubbles = new ArrayList();

        for (int i = 0; i < bubbleCount; i++) {
            bubbles.add(new Bubble(0, 0));
        }
        // Rise and sway rates both scale with scrollSpeed, which starts at bubbleSize.
        scrollSpeed = bubbleSize;

        speed = 9.0f;
        posX = screenWidth / 4;
        scatterBubbles();
    }

    public static void configureBitmapOptions(Resources resources, BitmapFactory.Options baseOptions) {

        BaseSprite.configureBitmapOptions(resources, baseOptions);
        //load the defaults
        bubbleSize = DisplayUtils.scaleFloatHalf(30, resources);
        baseSize = DisplayUtils.scaleIntHalf(1024, resources);

        // The bubble is scaled to one fifth of the longer screen side, keeping its aspect ratio.
        // For example, 1920 gives a bitmap 384 px tall.
        int height = Math.max(BaseSprite.screenHeight, BaseSprite.screenWidth) / 5;
        bubbleBitmap = BitmapFactory.decodeResource(resources, R.drawable.bubble, baseOptions);
        bubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap, bubbleBitmap.getWidth() * height / bubbleBitmap.getHeight(), height, false);
    }

    public static void resetStatics() {
        BaseSprite.resetStatics();
        if (bubbleBitmap != null) {
            bubbleBitmap.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Iterator i = bubbles.iterator();

        if (!BaseSprite.enabled) {
            // While BaseSprite.enabled is false, the column follows the horizontal drag. With
            // speed 9 the divisor is (18 - 9) * 2 = 18.
            offsetX = (MyWallpaperService.instance.scrollX - MyWallpaperService.instance.touchDownX) / ((18.0f - speed) * 2);
        }
        float minX = -bubbleBitmap.getWidth() * 2;
        float maxX = screenWidth - bubbleBitmap.getWidth() * 2;
        // The column position is clamped to [minX, maxX]. With screenWidth 1080 and a 100 px
        // bitmap, that range is [-200, 880].
        float firstX = Math.max(Math.min(posX + offsetX, maxX), minX);

        while (i.hasNext()) {
            Bubble b = (Bubble) i.next();
            float sway = (float) Math.cos(b.angle) * b.swayRadius;
            // Sway is multiplied by the bitmap width, so swayRadius is a fraction of a bubble's
            // width.
            canvas.drawBitmap(bubbleBitmap, b.posX + firstX + sway * bubbleBitmap.getWidth(), b.posY, null);
        }
    }

    @Override
    public void advance(long now) {
        if (MyWallpaperService.bubblesEnabled == true) {
            // The elapsed time is capped at Integer.MAX_VALUE before the cast so that a large gap
            // cannot overflow into a negative int.
            int timeSinceLastFrame = (int) Math.min(Integer.MAX_VALUE, now - lastTime);
            Iterator i = bubbles.iterator();

            while (i.hasNext()) {
                Bubble b = (Bubble) i.next();
                b.angle += speedFactor * 4e-05f * scrollSpeed * timeSinceLastFrame * 2.0f * (float) Math.PI;
                b.angle = b.angle % (2f * (float) Math.PI);
                // With scrollSpeed 30 and speed 9, a bubble rises 0.27 px per ms, or about 4.3 px
                // in a 16 ms frame.
                b.posY -= scrollSpeed * 0.001 * timeSinceLastFrame * speed;
                // Once a bubble is fully above the top edge it is moved back below the bottom.
                if (b.posY < -bubbleBitmap.getHeight()) {
                    resetBubble(b);
                }
            }
        }
    }

    @Override
    public float getScrollSpeed() {
        return offsetX;
    }

    public void scatterBubbles() {
        Iterator i = bubbles.iterator();
        while (i.hasNext()) {
            Bubble b = (Bubble) i.next();
            b.posY = random.nextFloat() * (float) screenHeight;
            b.posX = random.nextFloat() * ((float) bubbleBitmap.getWidth()) * 2;
        }
    }

    public void resetBubble(Bubble b) {
        // Restarts the bubble up to one bitmap height below the bottom edge, so recycled bubbles
        // enter at staggered times.
        b.posY = (float) screenHeight + random.nextFloat() * (float) bubbleBitmap.getHeight();
        b.posX = random.nextFloat() * ((float) bubbleBitmap.getWidth()) * 2;
    }

    class Bubble {

        public float posX;
        public float posY;
        float angle;
        float swayRadius;

        public Bubble(float x, float y) {
            posX = x;
            posY = y;
            angle = random.nextFloat() * 2 * (float) Math.PI;
            // The sway radius falls in [swayScale/2, 1.5*swayScale), which is 0.05 to 0.15 for the
            // default swayScale of 0.1.
            swayRadius = random.nextFloat() * swayScale + swayScale / 2;
        }
    }
}
