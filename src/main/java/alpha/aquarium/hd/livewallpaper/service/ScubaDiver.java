package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.MotionEvent;

/**
 * Scuba diver sprite drawn as a body plus left and right legs. The four bitmaps are static, so they
 * are shared by every diver and sized once per configureBitmapOptions call.
 */
public class ScubaDiver extends SwimmingSprite {
    /**
     * Shared by all divers. configureBitmapOptions replaces them and resetStatics recycles them.
     */
    public static Bitmap bodyBitmap;
    public static float boostSpeedPx = 150.0f;
    public static Bitmap leftBitmap;
    public static Bitmap middleBitmap;
    public static float minSpeed = 20.0f;
    public static int resId = 2131230926;
    public static Bitmap rightBitmap;
    public float angle;
    public float swingDirection;
    public float swingSpeed;

    public ScubaDiver(Context context) {
        super(context);
        this.swingSpeed = 3.5f;
        this.angle = 0.0f;
        this.swingDirection = 1.0f;
        // Per-diver speed falls in [2, 6). getScrollSpeed divides by (8 - speed), so that divisor
        // stays between 2 and 6.
        this.speed = (random.nextFloat() * 4.0f) + 2.0f;
        // The leg angle starts somewhere in [0, pi/8). updateAngle keeps it within [-pi/8, pi/8].
        this.angle = random.nextFloat() * 0.3926991f;
        // The starting heading falls within about ±1.178 rad, three times the leg limit.
        this.rotation = ((random.nextFloat() * 2.0f) - 1.0f) * 1.1780972f;
        // nextInt(1) always returns 0, so every diver starts with direction 0, which draw mirrors
        // vertically.
        this.direction = random.nextInt(Math.max(1, 0));
        // The countdown starts in [5000, 10000).
        this.wobbleCountdown = random.nextInt(5000) + 5000;
        this.currentSpeed = minSpeed;
        resetPosition();
    }

    /**
     * Must run before any diver is constructed or drawn, because draw and getBitmapWidth read these
     * statics.
     */
    public static void configureBitmapOptions(Resources res, BitmapFactory.Options options) {
        SwimmingSprite.configureBitmapOptions(res, options);
        // Recomputed from the constants 20 and 150 on every call, so repeated calls do not
        // compound.
        minSpeed = DisplayUtils.scaleFloatHalf(20.0f, res);
        boostSpeedPx = DisplayUtils.scaleFloatHalf(150.0f, res);
        // The diver's total width is capped at 40% of the shorter screen side.
        int maxWidth = (int) (Math.min(screenHeight, screenWidth) * 0.4f);
        int targetWidth;
        // Decoded with the options that SwimmingSprite.configureBitmapOptions has set.
        bodyBitmap = BitmapFactory.decodeResource(res, 2131230925, options);
        middleBitmap = BitmapFactory.decodeResource(res, 2131230927, options);
        leftBitmap = BitmapFactory.decodeResource(res, 2131230929, options);
        rightBitmap = BitmapFactory.decodeResource(res, 2131230928, options);
        // Total width counts only 80% of the left leg, because draw shifts the body right by that
        // amount and the legs overlap it.
        int originalWidth = bodyBitmap.getWidth() + ((int) (leftBitmap.getWidth() * 0.8f));
        int originalHeight = bodyBitmap.getHeight();
        // A 1080 by 1920 screen gives maxWidth 432. A 500 px body with a 200 px left leg gives
        // originalWidth 660, so all parts shrink by 432/660.
        if (maxWidth <= originalWidth) {
            targetWidth = maxWidth;
        } else {
            targetWidth = originalWidth;
        }
        // Height is scaled by the same ratio to keep the aspect. For example, originalWidth 500,
        // height 300 and targetWidth 400 give targetHeight 240.
        int targetHeight = (targetWidth * originalHeight) / originalWidth;
        // Each part is scaled by the same factor, so the leg offsets used in draw stay
        // proportional. The scale never grows, because targetWidth is at most originalWidth.
        bodyBitmap = Bitmap.createScaledBitmap(bodyBitmap, (bodyBitmap.getWidth() * targetWidth) / originalWidth, (bodyBitmap.getHeight() * targetHeight) / originalHeight, false);
        middleBitmap = Bitmap.createScaledBitmap(middleBitmap, (middleBitmap.getWidth() * targetWidth) / originalWidth, (middleBitmap.getHeight() * targetHeight) / originalHeight, false);
        leftBitmap = Bitmap.createScaledBitmap(leftBitmap, (leftBitmap.getWidth() * targetWidth) / originalWidth, (leftBitmap.getHeight() * targetHeight) / originalHeight, false);
        rightBitmap = Bitmap.createScaledBitmap(rightBitmap, (rightBitmap.getWidth() * targetWidth) / originalWidth, (rightBitmap.getHeight() * targetHeight) / originalHeight, false);
    }

    /**
     * The statics are recycled but not cleared to null. configureBitmapOptions must run again
     * before any diver is drawn.
     */
    public static void resetStatics() {
        SwimmingSprite.resetStatics();
        if (bodyBitmap != null) {
            bodyBitmap.recycle();
        }
        if (middleBitmap != null) {
            middleBitmap.recycle();
        }
        if (leftBitmap != null) {
            leftBitmap.recycle();
        }
        if (rightBitmap != null) {
            rightBitmap.recycle();
        }
    }

    // Swings the legs back and forth, faster while boosted
    private void updateAngle(int elapsed) {
        float speed = elapsed * MyWallpaperService.velocityScale * this.swingSpeed;
        // The swing rate multiplier is 1 at minSpeed and 4 at boostSpeedPx. The two terms
        // interpolate linearly between those speeds.
        this.angle = this.angle + speed * ((((this.currentSpeed - minSpeed) * 4.0f) / (boostSpeedPx - minSpeed)) + ((this.currentSpeed - boostSpeedPx) / (minSpeed - boostSpeedPx))) * 1.1f * 0.3926991f / 1000.0f * this.swingDirection;
        // At either limit the angle is clamped and the swing direction reverses, so the legs
        // oscillate between -pi/8 and pi/8.
        if (this.angle < -0.3926991f) {
            this.angle = -0.3926991f;
            this.swingDirection = -this.swingDirection;
        }
        if (this.angle > 0.3926991f) {
            this.angle = 0.3926991f;
            this.swingDirection = -this.swingDirection;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float heading = this.rotation;
        // Direction 0 faces the other way. The angle is mirrored here and the canvas is flipped
        // vertically below.
        if (this.direction == 0) {
            heading = (float) Math.PI - heading;
        }
        canvas.translate(this.posX + this.offsetX, this.posY);
        if (this.direction == 0) {
            canvas.scale(1.0f, -1.0f);
        }
        // Radians to degrees; 6.2831855 is 2π.
        canvas.rotate(-heading * 360.0f / 6.2831855f);
        // Pivot point for the rotation: horizontally centred, and 75% of the height down.
        canvas.translate((-getBitmapWidth()) * 0.5f, (-getBitmapHeight()) * 0.75f);
        canvas.save();
        canvas.translate(0.0f, getBitmapHeight() * 0.4f);
        // Each leg hinges near its lower inner corner. The left and right legs turn by opposite
        // angles so they open and close together.
        canvas.rotate(this.angle * 360.0f / 6.2831855f, leftBitmap.getWidth() * 0.85f, leftBitmap.getHeight() * 0.75f);
        canvas.drawBitmap(leftBitmap, 0.0f, 0.0f, null);
        canvas.restore();
        canvas.save();
        canvas.translate(leftBitmap.getWidth() * 0.8f, 0.0f);
        canvas.drawBitmap(middleBitmap, 0.0f, 0.0f, null);
        canvas.restore();
        canvas.save();
        canvas.translate(0.0f, getBitmapHeight() * 0.4f);
        canvas.rotate((-this.angle) * 360.0f / 6.2831855f, rightBitmap.getWidth() * 0.85f, rightBitmap.getHeight() * 0.75f);
        canvas.drawBitmap(rightBitmap, 0.0f, 0.0f, null);
        canvas.restore();
        // The body is drawn last so it covers the leg bases.
        canvas.translate(leftBitmap.getWidth() * 0.8f, 0.0f);
        canvas.drawBitmap(bodyBitmap, 0.0f, 0.0f, null);
    }

    @Override
    public float getBitmapHeight() {
        return bodyBitmap.getHeight();
    }

    @Override
    public float getBitmapWidth() {
        // Matches originalWidth in configureBitmapOptions, so the pivot offsets in draw match the
        // scaled parts.
        return bodyBitmap.getWidth() + ((int) (leftBitmap.getWidth() * 0.8f));
    }

    @Override
    public void advance(long timeMs) {
        super.advance(timeMs);
        // The elapsed time is clamped so that a very long gap cannot overflow the int.
        int elapsed = (int) Math.min(Integer.MAX_VALUE, timeMs - this.lastTime);
        // The legs only move while the diver is on screen.
        if (isOnScreen()) {
            updateAngle(elapsed);
        }
    }

    @Override
    public float getScrollSpeed() {
        if (!enabled) {
            MyWallpaperService mWallpaperService = MyWallpaperService.instance;
            // A 120 px drag moves a diver of speed 2 by 20 px and one of speed 6 by 60 px. This
            // applies only when the launcher is not paging.
            this.offsetX = (mWallpaperService.scrollX - mWallpaperService.touchDownX) / (8.0f - this.speed);
        }
        return this.offsetX;
    }

    @Override
    public void boostSpeed(int duration) {
        startBoost(duration, boostSpeedPx);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // A touch during a boost neither restarts it nor vibrates.
        if (!this.boosted) {
            startBoost(3000, boostSpeedPx);
            if (MyWallpaperService.vibrateOnTouch) {
                ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            }
        }
    }
}
