/*
 * Abstract fish sprite that swims across the scenery, turns on a timer and draws its body with a
 * bending front section. Each instance starts a steering thread in its constructor. That thread
 * sleeps a random interval, then steps `rotation` toward a random angle and back to zero, and
 * repeats until isStopped is set. advance moves the fish along rotation and direction by elapsed
 * time, turns it at the scenery edges, respawns it when it leaves vertically, and advances the
 * tail and fin phases that draw uses to warp flexBitmap. The shared static bitmaps are loaded by
 * loadResources and released by recycleBitmaps.
 */
package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public abstract class FishSprite extends BaseSprite {
    public static Bitmap bodyBitmap;
    public static Bitmap finBitmap;
    public static Bitmap bodyHalfBitmap;
    public static Bitmap finHalfBitmap;
    public static float baseSpeed = 10.0f;
    public static boolean shoalUnlockedDefault = true;
    public static float unitScale;
    public static float ratio;
    public static int fishCount;
    public int direction = 1;
    public boolean isTurning = false;
    public boolean isAccelerating = false;
    public float targetAngle = 0;
    public float overlayX = 0;
    public float overlayY = 0;
    public Bitmap flexBitmap;
    public float speedScale = 0.5f;
    public float finPhaseSpeed = 1.0f;
    //factor to determine how much must the fish bend
    public float bendFactor = 0.3f;
    //max wave variation
    public float waveFactor = 0.05f;
    public boolean isStopped = false;
    public Bitmap overlayBitmap;
    public float currentSpeed;
    public Thread accelerateThread;
    /**
     * Steering thread that writes rotation and isTurning while advance and draw read them.
     */
    public Thread thread;
    /**
     * Extra milliseconds added to every steering pause.
     */
    public int startDelay;

    public double tailPhase = 0;
    public double finPhase = 0;
    /**
     * Zero means the radius has not been computed yet; see getRadius.
     */
    private float cachedRadius;

    public FishSprite(Context context) {
        super(context);

        //invocar al thread de cambiar la posicion
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopped) {
                    try {
                        // Pauses 5000 to 9999 ms divided by velocityScale, plus startDelay. With
                        // velocityScale 2 that becomes 2500 to 4999 ms.
                        Thread.sleep((int) ((5000 + random.nextInt(5000)) / MyWallpaperService.velocityScale) + startDelay);
                    } catch (InterruptedException e) {
                        Log.d("OldFish", "thread interrumpted: " + Thread.currentThread().getId() + " Class: " + this.getClass().getSimpleName());
                    }

                    // Choose a new random angle
                    targetAngle = ((random.nextFloat()) * 2 - 1) * 1.1780972f;
                    isTurning = true;
                    // There are two passes: the first turns toward the random target and the
                    // second turns back to level.
                    for (int j = 0; j < 2; j++) {
                        //la segunda vez vuelve al angulo 0
                        if (j == 1) {
                            targetAngle = 0.0f;
                        }
                        int rotateDelay = 50;
                        int retorno = 1;
                        if (targetAngle < rotation) {
                            retorno = -1;
                        }
                        // Each step moves rotation 0.005 rad and then sleeps 100/velocityScale ms.
                        // Turning 0.5 rad therefore takes 100 steps, about 10 s at velocityScale
                        // 1. The loop also exits as soon as isStopped is set.
                        while (retorno * rotation < retorno * targetAngle & !isStopped) {
                            if (targetAngle < rotation) {
                                retorno = -1;
                            } else {
                                retorno = 1;
                            }
                            rotation += retorno * 0.005f;
                            try {
                                Thread.sleep((int) (rotateDelay * 2 / MyWallpaperService.velocityScale));
                            } catch (InterruptedException e) {
                                Log.d("OldFish", "thread interrumpted: " + Thread.currentThread().getId() + " Class: " + this.getClass().getSimpleName());
                            }
                        }
                        // Leaves the two-pass turn early, so the outer loop sees isStopped and the
                        // thread ends.
                        if (isStopped) {
                            break;
                        }
                    }
                    isTurning = false;
                }
            }
        });
        thread.start();
        currentSpeed = FishSprite.baseSpeed;
        // speed lies in [2, 6), which keeps the parallax divisor 8 - speed in draw between 2 and
        // 6.
        speed = random.nextFloat() * 4f + 2.0f;
        tailPhase = random.nextDouble() * 2 * Math.PI;
        finPhase = random.nextDouble() * 2 * Math.PI;

        rotation = ((random.nextFloat()) * 2 - 1) * 1.1780972f;
        // Direction 1 swims right along rotation. Direction 0 swims left, using the mirrored angle
        // PI - rotation.
        direction = random.nextInt(2);
    }

    /**
     * Must run before any fish is drawn. The body and fin widths are capped at 18% of the shorter
     * screen side and never upscaled, so a 1080 px side gives at most 194 px, with height kept to
     * aspect.
     */
    public static void loadResources(Resources resources, BitmapFactory.Options options) {
        BaseSprite.configureBitmapOptions(resources, options);

        FishSprite.baseSpeed = DisplayUtils.scaleFloatHalf(10, resources);
        int fishScale = (int) (Math.min(BaseSprite.screenHeight, BaseSprite.screenWidth) * 0.18f);

        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.fish_body, options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth = Math.min(fishScale, width);
        int newHeight = newWidth * height / width;

        bodyBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        // The half bitmaps keep the left 40% of each scaled bitmap's width at full height.
        bodyHalfBitmap = Bitmap.createBitmap(bodyBitmap, 0, 0, (int) (bodyBitmap.getWidth() * 0.4f), bodyBitmap.getHeight());


        Bitmap fin = BitmapFactory.decodeResource(resources, R.drawable.fish_fin, options);
        width = fin.getWidth();
        height = fin.getHeight();

        newWidth = Math.min(fishScale, width);
        newHeight = newWidth * height / width;

        finBitmap = Bitmap.createScaledBitmap(fin, newWidth, newHeight, false);

        finHalfBitmap = Bitmap.createBitmap(finBitmap, 0, 0, (int) (finBitmap.getWidth() * 0.4f), finBitmap.getHeight());
    }

    public static void recycleBitmaps() {
        BaseSprite.resetStatics();

        if (bodyBitmap != null) {
            bodyBitmap.recycle();
        }

        if (finBitmap != null) {
            finBitmap.recycle();
        }

        if (bodyHalfBitmap != null) {
            bodyHalfBitmap.recycle();
        }

        if (finHalfBitmap != null) {
            finHalfBitmap.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        //cambiar la posicion de la aleta
        float finPositionX = Math.abs((float) Math.cos(tailPhase)) * 0.5f;
        float topPointY = Math.abs((float) Math.sin(finPhase)) * bendFactor;
        float waveOffset = ((float) Math.sin(finPhase)) * waveFactor;

        Rect meshRect = new Rect();
        meshRect.left = 0;
        meshRect.top = 0;
        meshRect.right = flexBitmap.getWidth();
        meshRect.bottom = flexBitmap.getHeight();
        RectF topRect = new RectF();
        // The left edge of the warped section moves right by topPointY times its width, which
        // squeezes the front of the fish as finPhase cycles.
        topRect.left = (meshRect.right - meshRect.left) * topPointY;
        topRect.top = 0;
        topRect.right = meshRect.right;
        topRect.bottom = meshRect.bottom;

        if (!BaseSprite.enabled) {
            // While BaseSprite.enabled is false, faster fish shift more with the drag. Speed 6
            // divides by 2, while speed 2 divides by 6.
            offsetX = (MyWallpaperService.instance.scrollX - MyWallpaperService.instance.touchDownX) / (8.0f - speed);
        }
        canvas.translate(posX + offsetX, posY);

        // A left-facing fish is flipped vertically and drawn at PI - rotation, which mirrors it
        // horizontally once the canvas is rotated.
        float actualRotation = direction == 0 ? (float) Math.PI - rotation : rotation;
        if (direction == 0) {
            canvas.scale(1.0f, -1.0f);
        }

        //configuracion para invocar al canvas
        float coveredAngle = -actualRotation;
        // Converts radians to degrees for Canvas.rotate. The next translate centres the bitmap on
        // posX, posY.
        canvas.rotate(coveredAngle * 360 / (2 * (float) Math.PI));
        canvas.translate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);


        // A 1x1 mesh has 4 vertices, so only the first 8 floats of this array are used.
        float mesh[] = new float[(4 + 1) * (1 + 1) * 2];
        mesh[0] = topRect.left;
        // The top-left vertex rises and the bottom-left vertex drops by waveOffset times the
        // height, so the left edge stretches or shrinks as sin(finPhase) changes sign.
        mesh[1] = topRect.top - flexBitmap.getHeight() * waveOffset;
        mesh[2] = topRect.right;
        mesh[3] = topRect.top;
        mesh[4] = topRect.left;
        mesh[5] = topRect.bottom + flexBitmap.getHeight() * waveOffset;
        mesh[6] = topRect.right;
        mesh[7] = topRect.bottom;


        canvas.drawBitmapMesh(flexBitmap, 1, 1, mesh, 0, null, 0, null);


        // The part of bitmap to the right of flexBitmap's width is drawn unwarped next to the
        // mesh. flexBitmap must therefore line up with the left part of bitmap and be no wider
        // than it.
        Rect bottomHalfRect = new Rect();
        bottomHalfRect.left = meshRect.right;
        bottomHalfRect.top = 0;
        bottomHalfRect.right = (int) bitmap.getWidth();
        bottomHalfRect.bottom = meshRect.bottom;
        RectF bounds = new RectF();
        bounds.left = topRect.right;
        bounds.top = 0;
        bounds.right = bitmap.getWidth();
        bounds.bottom = topRect.bottom;
        canvas.drawBitmap(bitmap, bottomHalfRect, bounds, null);

        if (overlayBitmap != null) {
            RectF rect2 = new RectF();
            // Only the overlay's left edge moves with finPositionX, so the overlay is compressed
            // by up to half its width.
            rect2.left = overlayX + overlayBitmap.getWidth() * finPositionX;
            rect2.top = overlayY;
            rect2.right = overlayX + overlayBitmap.getWidth();
            rect2.bottom = overlayY + overlayBitmap.getHeight();
            canvas.drawBitmap(overlayBitmap, null, rect2, null);
        }
    }

    @Override
    public void advance(long now) {
        // The elapsed time is capped at Integer.MAX_VALUE before the int cast.
        int timeSinceLastFrame = (int) Math.min(Integer.MAX_VALUE, now - lastTime);
        //determinar si esta mirando a la izquierda o derecha y normalizar el angulo

        int retorno = -1;
        float coveredAngle = rotation;
        if (direction == 0) {
            coveredAngle = (float) Math.PI - coveredAngle;
            retorno = 1;
        }

        // Screen y grows downward, so retorno -1 makes a positive rotation swim up when facing
        // right. For example, currentSpeed 10, speed 4, 16 ms and velocityScale 1 move the fish
        // 0.64 px.
        posX += Math.cos(coveredAngle) * 0.001 * currentSpeed * timeSinceLastFrame * MyWallpaperService.velocityScale * speed;
        posY += Math.sin(coveredAngle) * 0.001 * currentSpeed * timeSinceLastFrame * MyWallpaperService.velocityScale * speed * retorno;

        //ajustar la direccion si supera los limites
        if (direction == 1) {
            // A fish past the right edge of the scenery, including its offset and scroll delta,
            // turns around. One more than a screen width to the left is shifted back by one screen
            // width.
            if (posX - offsetX - getRadius() > (MyWallpaperService.getSceneryWidth() + MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta)) {
                direction = 0;
            } else if (posX + getRadius() < -BaseSprite.screenWidth) {
                posX += BaseSprite.screenWidth;
            }
        } else if (direction == 0) {
            if (posX + offsetX + getRadius() < (MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta)) {
                direction = 1;
            } else if (posX + getRadius() < -BaseSprite.screenWidth) {
                posX += BaseSprite.screenWidth;
            }
        }

        // Leaving above or below by more than half the radius resets any boost, respawns the fish
        // on the opposite side and picks a new heading.
        if (posY < -getRadius() / 2 || posY > BaseSprite.screenHeight + getRadius() / 2) {
            currentSpeed = FishSprite.baseSpeed;
            respawn();
            rotation = ((random.nextFloat()) * 2 - 1) * 1.1780972f;
        }

        //solo cambiar las fases si la imagen es visible
        if (isOnScreen()) {
            // At currentSpeed equal to baseSpeed and velocityScale 1, the tail completes a cycle
            // every 5000 ms and the fin every 3333 ms. Both phases wrap at 2*PI.
            tailPhase = (tailPhase + speedScale * 0.00004f * 10 / baseSpeed * currentSpeed * timeSinceLastFrame * MyWallpaperService.velocityScale * 2 * Math.PI) % (2 * Math.PI);
            finPhase = (finPhase + finPhaseSpeed * 0.00003f * 10 / baseSpeed * currentSpeed * timeSinceLastFrame * MyWallpaperService.velocityScale * 2 * Math.PI) % (2 * Math.PI);
        }
        updateVisibility();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        float vectorAngle = rotation;

        float remainingY = 0;
        float remainingX = 0;

        int retorno = 1;
        if (direction == 0) {
            retorno = -1;
        }
        //obtener el angulo entre la mano y el objetivo
        remainingY = -(y - posY);
        remainingX = retorno * (x - posX);
        float remainingRadius = (float) Math.sqrt(remainingY * remainingY + remainingX * remainingX);
        float remainingAngle = (float) Math.atan2(remainingY, remainingX) - vectorAngle;
        remainingX = retorno * remainingRadius * (float) Math.cos(remainingAngle);
        remainingY = (float) (remainingRadius * (float) Math.sin(remainingAngle));

        if (remainingX >= -bitmap.getWidth() / 2
                && remainingX <= bitmap.getWidth() / 2
                && remainingY >= -bitmap.getHeight() / 2
                && remainingY <= bitmap.getHeight() / 2
                ) {
            return true;
        }
        return false;
    }

    /**
     * Boosts currentSpeed to speed for duration ms on a new thread, then restores the speed
     * captured at call time. A call made during another boost therefore saves and later restores
     * the boosted value.
     */
    public void accelerate(final int duration, final float speed) {
        final float savedSpeed = currentSpeed;
        final FishSprite fish = this;
        accelerateThread = new Thread(new Runnable() {
            private boolean finished;

            @Override
            protected void finalize() throws Throwable {
                // Also restores the speed if the runnable is finalized before run finishes, and
                // only then, so a later acceleration is left alone.
                if (!finished) {
                    currentSpeed = savedSpeed;
                    fish.isAccelerating = false;
                }
                super.finalize();
            }

            @Override
            public void run() {
                isAccelerating = true;
                currentSpeed = speed;

                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    Log.d("OldFish", "acccelerate thread interrupted");
                }
                currentSpeed = savedSpeed;
                isAccelerating = false;
                finished = true;
            }
        });
        accelerateThread.start();
    }

    public void resetPosition() {
        // Picks a random height, but a fish whose top half would be above the screen is placed one
        // bitmap height down.
        posY = random.nextFloat() * BaseSprite.screenHeight - this.getBitmapHeight() * 1.0f;
        if (posY - getBitmapHeight() / 2.0f < 0) {
            posY = getBitmapHeight();
        }
        float offset = 0;
        float width = BaseSprite.screenWidth;
        // When a scenery bitmap exists, x spans the scenery width shifted by its offset and scroll
        // delta; otherwise it spans the screen width.
        if (MyWallpaperService.sceneryBitmap != null) {
            width = MyWallpaperService.getSceneryWidth();
            offset = MyWallpaperService.sceneryOffset + MyWallpaperService.scrollDelta;
        }
        posX = random.nextFloat() * width + offset;
    }

    public float getRadius() {
        // The radius is the bitmap diagonal, computed once. For example, 200x100 gives about
        // 223.6.
        if (cachedRadius == 0) {
            cachedRadius = (float) Math.sqrt((((float) getBitmapWidth()) * getBitmapWidth()) + (((float) getBitmapHeight()) * getBitmapHeight()));
        }
        return cachedRadius;
    }

    /**
     * Flips the direction and places the fish up to one bitmap width beyond the edge it will swim
     * away from, then compensates for twice the current parallax offset.
     */
    public void respawn() {
        posY = random.nextFloat() * BaseSprite.screenHeight - getBitmapHeight() / 2.0f;

        if (posY - getBitmapHeight() / 2.0f < 0) {
            posY = getBitmapHeight();
        }

        if (direction == 1) {
            direction = 0;
            posX = BaseSprite.screenWidth + this.getBitmapWidth() + random.nextFloat() * this.getBitmapWidth();
        } else if (direction == 0) {
            direction = 1;
            posX = -this.getBitmapWidth() - random.nextFloat() * this.getBitmapWidth();
        }
        posX -= offsetX * 2;
    }

}
