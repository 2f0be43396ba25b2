/*
 * Gives fish sprites their swimming behaviour: advance moves the sprite along its heading, scaled
 * by elapsed time, velocityScale and speed. It turns the sprite around at the scenery edges and
 * respawns it beyond the opposite side when it leaves vertically. The heading, held in rotation,
 * slowly wobbles to random angles and back. A touch starts a timed boost that restores the
 * previous speed when it runs out. direction is 1 or 0, and motion and hit tests both mirror on
 * it.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.view.MotionEvent;

// Abstract fish sprite with movement, wobble, boost, and collision detection
public abstract class SwimmingSprite extends BaseSprite {

    public static float wobbleAmplitude;
    public static boolean defaultUnlocked = true;
    /**
     * Cruise speed restored on respawn, while baseSpeed is the boost speed; configureBitmapOptions
     * rescales both for the resources.
     */
    public static float speedFactor = 10.0F;
    public static float sizeScale;
    public static int frameTick;
    public static float baseSpeed = 100.0F;

    public int direction;
    public float currentSpeed;
    /**
     * Added only to the horizontal component of motion.
     */
    protected float extraSpeed;
    public boolean boosted;
    protected float previousSpeed;
    public int boostRemaining;

    public boolean wobbling;
    public int wobbleCountdown;
    public float wobbleTarget;

    /**
     * 0 means not yet computed.
     */
    private float cachedDiagonal;

    public SwimmingSprite(Context context)
    {
        super(context);
        direction = 1;
        wobbling = false;
        boosted = false;
        boostRemaining = 0;
        wobbleCountdown = 0;
        wobbleTarget = 0.0F;
        currentSpeed = speedFactor;
        previousSpeed = currentSpeed;
        extraSpeed = 0.0F;
    }

    public static void configureBitmapOptions(Resources resources, BitmapFactory.Options options)
    {
        BaseSprite.configureBitmapOptions(resources, options);
        speedFactor = DisplayUtils.scaleFloatHalf(10F, resources);
        baseSpeed = DisplayUtils.scaleFloatHalf(100F, resources);
    }

    public static void resetStatics()
    {
        BaseSprite.resetStatics();
    }

    protected boolean isPointInside(float fx, float fy, float angle) {
        // Moves the touch into the sprite's frame: the offset from the centre is mirrored for
        // direction 0 and flipped in y, then turned by minus angle and tested against half the
        // bitmap size.
        int dirSign = direction != 0 ? 1 : -1;
        float localX = (fx - posX - offsetX) * dirSign;
        float localY = -(fy - posY);

        float distance = (float)Math.sqrt(localY * localY + localX * localX);
        float touchAngle = (float)Math.atan2(localY, localX) - angle;

        float rotatedX = dirSign * distance * (float)Math.cos(touchAngle);
        float rotatedY = distance * (float)Math.sin(touchAngle);

        return rotatedX >= -getBitmapWidth() / 2F && rotatedX <= getBitmapWidth() / 2F
                && rotatedY >= -getBitmapHeight() / 2F && rotatedY <= getBitmapHeight() / 2F;
    }

    @Override
    public void advance(long time) {
        int dt = (int) Math.min(Integer.MAX_VALUE, time - lastTime);

        int dirSign = -1;
        float heading = rotation;
        // direction 0 mirrors the heading as π minus rotation and flips the vertical sign, so it
        // swims toward lower x.
        if (direction == 0) {
            dirSign = 1;
            heading = (float) Math.PI - heading;
        }

        double dx = Math.cos(heading) * 0.001D * (currentSpeed + extraSpeed);
        double dy = Math.sin(heading) * 0.001D * currentSpeed;

        // Example: currentSpeed 10, rotation 0, dt 16, velocityScale 1 and speed 1 move posX by 10
        // × 0.001 × 16 = 0.16.
        posX = (float) (posX + dx * dt * MyWallpaperService.velocityScale * speed);
        posY = (float) (posY + dy * dt * MyWallpaperService.velocityScale * speed * dirSign);

        if (direction == 1) {
            // Turns around once the sprite and its diagonal pass the far edge of the scenery plus
            // scroll offsets; direction 0 turns at the near edge.
            if (posX - offsetX - getDiagonal() > MyWallpaperService.getSceneryWidth() + MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta) {
                direction = 0;
            } else if (posX + getDiagonal() < -screenWidth) {
                posX += screenWidth;
            }
        } else if (direction == 0) {
            if (posX + offsetX + getDiagonal() < MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta) {
                direction = 1;
            } else if (posX + getDiagonal() < -screenWidth) {
                posX += screenWidth;
            }
        }

        // Leaving the screen vertically by half a diagonal respawns the sprite at cruise speed
        // beyond the opposite side, heading within ±67.5 degrees.
        if (posY < -getDiagonal() / 2F || posY > screenHeight + getDiagonal() / 2F) {
            currentSpeed = speedFactor;
            resetOffscreen();
            rotation = (random.nextFloat() * 2F - 1F) * 1.1780972F;
        }

        updateWobble(dt);
        updateBoost(dt);
        updateVisibility();
    }

    @Override
    public float getScrollSpeed() {
        if (!BaseSprite.enabled) {
            MyWallpaperService service = MyWallpaperService.instance;
            offsetX = (service.scrollX - service.touchDownX) / (8F - speed);
        }
        return offsetX;
    }

    @Override
    public boolean containsPoint(float fx, float fy) {
        return isPointInside(fx, fy, rotation);
    }

    public void boostSpeed(int duration) {
        startBoost(duration, baseSpeed);
    }

    public void startBoost(int boostDuration, float boostSpeed) {
        boosted = true;
        boostRemaining = boostDuration;
        // updateBoost restores previousSpeed later; onTouch starts a boost only when none is
        // running, so this holds the pre-boost speed.
        previousSpeed = currentSpeed;
        currentSpeed = boostSpeed;
    }

    public void resetPosition() {
        // posY starts in [-height, screenHeight - height), and any position whose top half would
        // be above 0 is pushed down to one height.
        posY = random.nextFloat() * screenHeight - getBitmapHeight();
        if (posY - (getBitmapHeight() / 2) < 0.0f)
            posY = getBitmapHeight();

        int spawnWidth = screenWidth;
        float spawnOffset = 0.0f;
        // With a scenery bitmap, fish spawn across the whole scenery width at the current scroll
        // offset instead of across one screen.
        if(MyWallpaperService.sceneryBitmap != null)
        {
            spawnWidth = MyWallpaperService.getSceneryWidth();
            spawnOffset = MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta;
        }
        posX = random.nextFloat() * spawnWidth + spawnOffset;
    }

    protected void updateBoost(int dt) {
        if (boosted) {
            boostRemaining -= dt;
            if (boostRemaining <= 0) {
                currentSpeed = previousSpeed;
                boosted = false;
            }
        }
    }

    protected void updateWobble(int dt) {
        float maxAngle = 1.1780972F;  // 67.5 degrees
        float wobbleSpeed = 0.05f;

        if (!wobbling) {
            // Not wobbling - start a new wobble once the countdown runs out
            wobbleCountdown -= dt;
            if (wobbleCountdown <= 0) {
                // New target within ±67.5 degrees.
                wobbleTarget = (random.nextFloat() * 2.0f - 1.0f) * maxAngle;
                wobbling = true;
            }
        } else {
            // Rotate toward wobble target angle
            float direction = wobbleTarget < rotation ? -1.0f : 1.0f;
            // Turns at 0.05 rad per second, so dt 20 ms gives 0.001 rad.
            float rotationStep = direction * wobbleSpeed * dt / 1000.0f;
            rotation += rotationStep;

            if (Math.abs(rotation) > maxAngle) {
                rotation = rotation > maxAngle ? maxAngle : -maxAngle;
            }

            // If we passed the target, either pick new target or return to 0
            if (direction * rotation >= direction * wobbleTarget) {
                if (wobbleTarget == 0.0f) {
                    // Just completed rotation back to 0, start cooldown
                    wobbleCountdown = (int)((random.nextInt(5000) + 5000) / MyWallpaperService.velocityScale);
                    wobbling = false;
                } else {
                    // Reached wobble target, now rotate back to 0
                    wobbleTarget = 0.0f;
                }
            }
        }
    }

    public float getDiagonal() {
        // Computed once, so later size changes, such as a school gaining fish, do not update it;
        // for example 300 by 400 gives 500.
        if(cachedDiagonal == 0F)
            cachedDiagonal = (float) Math.sqrt(getBitmapWidth() * getBitmapWidth() + getBitmapHeight() * getBitmapHeight());
        return cachedDiagonal;
    }

    public void resetOffscreen() {
        posY = random.nextFloat() * screenHeight - getBitmapHeight() / 2F;
        if(posY - (getBitmapHeight() / 2F) < 0.0F)
            posY = getBitmapHeight();

        // Flips direction and spawns one to two widths beyond the side the sprite will then swim
        // away from.
        if(direction == 1)
        {
            direction = 0;
            posX = screenWidth + getBitmapWidth() + random.nextFloat() * getBitmapWidth();
        } else

        if(direction == 0)
        {
            direction = 1;
            posX = -getBitmapWidth() - random.nextFloat() * getBitmapWidth();
        }

        posX -= offsetX * 2F;
    }

    public void onTouch(MotionEvent event) {
        if(!boosted) {
            // A 3000 ms boost at baseSpeed, with an optional 50 ms vibration.
            startBoost(3000, baseSpeed);
            if(MyWallpaperService.vibrateOnTouch) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
            }
        }
    }
}
