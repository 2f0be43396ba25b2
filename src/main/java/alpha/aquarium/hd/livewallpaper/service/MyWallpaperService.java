/*
 * Runs one AquariumEngine per wallpaper client, while static fields hold what the engines and the
 * sprite classes share: the scaled scenery, its offsets and the touch and bubble flags. Each
 * engine reads its settings from the RemotePreferences store. A settings change posts a reload,
 * which scales the scenery and rebuilds the sprites, bubbles and frame. While the engine is
 * visible, drawFrame reposts itself every 40 ms on the main looper and checks once a minute
 * whether a rotating scenery has moved on. Launcher page offsets or touch drags shift the scenery,
 * and a shake or a touch speeds the fish up.
 */
package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.MyApplication;
import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.background.BackgroundDatabase;
import app.background.WallpaperItem;

import com.crossbowffs.remotepreferences.RemotePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The live wallpaper: the chosen scenery, the fish of the fish list, the photo frame and the
 * bubbles, drawn on a frame loop while visible.
 */
public class MyWallpaperService extends WallpaperService {
    /**
     * Set to the service most recently created.
     */
    public static MyWallpaperService instance;
    public static float velocityScale = 1.0f;
    /**
     * Scaled to the screen height in loadScenery and recycled when replaced or when the last
     * engine goes.
     */
    public static Bitmap sceneryBitmap;
    /** Where the scenery's left edge is drawn, from the launcher's page offset. */
    public static float sceneryOffset;
    /** The scenery's shift by touch drags, where the launcher sends no page offsets. */
    public static float scrollDelta;
    public static boolean vibrateOnTouch;
    public static boolean bubblesEnabled;

    /**
     * scrollX is the last touch x; scrollX minus touchDownX is the current drag.
     */
    public float scrollX;
    public float touchDownX;

    /**
     * Android makes one engine per client, e.g. the picker's preview beside the wallpaper set; they
     * share the sizes, the scenery and the sprite bitmaps, made for one engine's surface at a time.
     */
    static int engineCount;
    /**
     * The engine whose surface the shared sizes and bitmaps were last made for; null makes the
     * next frame make them again.
     */
    static AquariumEngine sizedEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public Engine onCreateEngine() {
        return new AquariumEngine();
    }

    /**
     * Falls back to the screen width before any scenery is loaded.
     */
    public static int getSceneryWidth() {
        return sceneryBitmap == null ? BaseSprite.screenWidth : sceneryBitmap.getWidth();
    }

    /**
     * The leftmost edge position that still covers the screen: with a 1080 px screen and a 2000 px
     * scenery this is -920, and a scenery no wider than the screen gives 0.
     */
    public static float getMinOffset() {
        return Math.min(0, BaseSprite.screenWidth - getSceneryWidth());
    }

    public static float getMaxOffset() {
        return 0;
    }

    /**
     * The scenery's resting offset on a screen of that size: the own photo at its stored crop
     * offset, any other scenery centred.
     */
    public static float getBackgroundOffset(Context context, int width, int height) {
        SharedPreferences prefs = openSettings(context);
        // Centring a 2000 px scenery on a 1080 px screen gives -460. The own photo's stored value
        // is a fraction of the scenery width, so -0.2 gives -400; either result is then clamped
        // between the min and max offsets.
        float offset = (width - getSceneryWidth()) / 2f;
        if ("301".equals(prefs.getString("list_scenery", "0"))) {
            offset = prefs.getFloat("gallery-camera-background-offset", 0f) * getSceneryWidth();
        }
        return Math.max(Math.min(offset, getMaxOffset()), getMinOffset());
    }

    static SharedPreferences openSettings(Context context) {
        return new RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
    }

    /**
     * The scenery to show at the time now: 100 picks from the rotation set by the stored
     * frequency in hours, 200 shows the chosen scenery of The Ocean Agency.
     */
    static int chooseScenery(SharedPreferences prefs, long now) {
        int id = Integer.parseInt(prefs.getString("list_scenery", "0"));
        if (id == 100) {
            List<Integer> rotation = new ArrayList<>();
            // Sorting fixes the order, whatever order the set returns, so the same hour always
            // maps to the same scenery.
            for (String value : prefs.getStringSet("list_rotate_scenery", Collections.<String>emptySet())) {
                rotation.add(Integer.valueOf(value));
            }
            Collections.sort(rotation);
            // Hours are converted to milliseconds; the default of 2 gives 7,200,000.
            long period = prefs.getInt("rotate_scenery_frequency", 2) * 3600000L;
            // Example: a period of 2 h, rotation [3, 5, 9] and now at 10 h after the epoch give
            // 10/2 = 5 and 5 % 3 = 2, so scenery 9. An empty set falls back to 0.
            id = rotation.isEmpty() ? 0 : rotation.get((int) ((now / period) % rotation.size()));
        } else if (id == 200) {
            String chosen = prefs.getString("list_the_ocean_agency_scenery", "");
            // No chosen Ocean Agency scenery falls back to 0.
            id = chosen.isEmpty() ? 0 : Integer.parseInt(chosen);
        }
        return id;
    }

    class AquariumEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Frames and reloads are posted on the main looper, so they run one after another.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The runnables are kept in fields so that removeCallbacks finds the same instances that
         * were posted.
         */
        private final Runnable drawRunner = this::drawFrame;
        private final Runnable reloadRunner = this::reload;
        private final SharedPreferences prefs = openSettings(MyWallpaperService.this);
        private final ShakeDetector shakeDetector = new ShakeDetector();
        private final Paint dimPaint = new Paint();
        private final Paint mutePaint = new Paint();

        final List<BaseSprite> sprites = new ArrayList<>();
        BubbleScenery bubbles;
        FrameSprite frame;
        /**
         * Stays -1 until loadScenery runs; it may differ from chosenSceneryId after a fallback to
         * 0.
         */
        int sceneryId = -1;
        /** The scenery chosen, which sceneryId falls back from while it is not stored. */
        private int chosenSceneryId;
        /**
         * Starts at 0, so the first frame checks the rotation.
         */
        private long nextSceneryCheck;
        private SurfaceHolder holder;
        private int width;
        private int height;
        private boolean visible;
        private boolean light;
        private boolean scareOnShake;
        private boolean vibrateOnShake;
        private boolean muteButtonShown;
        private boolean bubblesSound;
        /**
         * Toggled by the mute button and held only in this engine, not in the settings.
         */
        boolean muted;
        private Bitmap muteBitmap;
        private final RectF muteRect = new RectF();
        private SoundPool soundPool;
        private int soundId;
        private int streamId;
        private boolean soundLoaded;

        AquariumEngine() {
            // Black at alpha 128 of 255 halves the brightness of everything drawn before it when
            // the light setting is off.
            dimPaint.setColor(Color.argb(128, 0, 0, 0));
            shakeDetector.setListener(this::onShake);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Counts engines from onCreate to onDestroy; the shared bitmaps are released only when
            // it drops to 0.
            engineCount++;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            // visible is cleared first so that updateSensorAndSound unregisters the sensor and
            // stops the sound.
            visible = false;
            // Removing pending frames and reloads keeps them from running after the destroy.
            handler.removeCallbacks(drawRunner);
            handler.removeCallbacks(reloadRunner);
            updateSensorAndSound();
            if (soundPool != null) {
                soundPool.release();
            }
            stopSprites();
            if (frame != null) {
                frame.recycleBitmaps();
            }
            if (--engineCount > 0) {
                // The next frame of an engine left makes the shared bitmaps for its own surface.
                if (sizedEngine == this) {
                    sizedEngine = null;
                }
                return;
            }
            // This is the last engine, so the shared bitmaps and sprite statics are released.
            sizedEngine = null;
            FishSprite.recycleBitmaps();
            SingleFishSprite.resetStatics();
            ScubaDiver.resetStatics();
            BubbleScenery.resetStatics();
            if (sceneryBitmap != null) {
                sceneryBitmap.recycle();
                sceneryBitmap = null;
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // drawFrame and reload return early while no holder is set.
            this.holder = holder;
            this.width = width;
            this.height = height;
            applySize();
        }

        /** Makes the shared sizes, bitmaps and scenery for this engine's surface, then its sprites. */
        private void applySize() {
            // Marks this engine as sized before the shared sizes and bitmaps are rebuilt.
            sizedEngine = this;
            BaseSprite.screenWidth = width;
            BaseSprite.screenHeight = height;
            Resources resources = getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // All three configure the same options object before FishSprite.loadResources receives
            // it, so this order must stay.
            SingleFishSprite.configureBitmapOptions(resources, options);
            ScubaDiver.configureBitmapOptions(resources, options);
            BubbleScenery.configureBitmapOptions(resources, options);
            FishSprite.loadResources(resources, options);
            muteBitmap = BitmapFactory.decodeResource(resources, R.drawable.not_mute);
            // A square one bitmap width wide, half a width in from the right and top edges: for a
            // 1080 px width and an 80 px bitmap, left 960, top 40, right 1040, bottom 120.
            muteRect.set(width - muteBitmap.getWidth() * 1.5f, muteBitmap.getWidth() * 0.5f,
                    width - muteBitmap.getWidth() * 0.5f, muteBitmap.getWidth() * 1.5f);
            // The scenery must be rescaled to the new height and the sprites rebuilt for the new
            // size.
            reload();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With no holder, drawFrame and reload stop short.
            this.holder = null;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // When another engine sized the shared state last, this surface gets its own sizes
            // before it draws.
            if (visible && holder != null && sizedEngine != this) {
                applySize();
            }
            updateSensorAndSound();
            // Any pending frame is removed before a direct draw, so only one frame loop runs.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // One commit reports each of its keys; they are applied together.
            handler.removeCallbacks(reloadRunner);
            // Removing the pending reload first leaves a single reload however many keys arrive
            // before it runs.
            handler.post(reloadRunner);
        }

        /** Reads every setting, then builds the scenery and the sprites for the surface anew. */
        void reload() {
            // The flags are read even without a surface, so they stay current until one appears.
            light = prefs.getBoolean("checkbox_light", true);
            bubblesEnabled = prefs.getBoolean("checkbox_bubbles", true);
            vibrateOnTouch = prefs.getBoolean("checkbox_vibrate_on_touch_fish", false);
            scareOnShake = prefs.getBoolean("checkbox_scare_on_shake", true);
            vibrateOnShake = prefs.getBoolean("checkbox_vivbrate_on_shake", false);
            muteButtonShown = prefs.getBoolean("checkbox_display_mute", false);
            bubblesSound = prefs.getBoolean("checkbox_bubbles_sound", false);
            if (holder == null) {
                return;
            }
            // The chosen id is kept so drawFrame can tell when the rotation moves on.
            chosenSceneryId = chooseScenery(prefs, System.currentTimeMillis());
            loadScenery(chosenSceneryId);
            // The old fish threads are stopped before the list is cleared; once cleared they could
            // no longer be reached.
            stopSprites();
            sprites.clear();
            // Only unlocked items become sprites; each entry is cast to WallpaperItem.
            for (Object entry : DisplayUtils.createFishList(MyWallpaperService.this)) {
                WallpaperItem item = (WallpaperItem) entry;
                if (item.unlocked) {
                    addSprites(item);
                }
            }
            // List order is the drawing order, so later sprites are drawn on top; the touch loop
            // walks the list backwards for that reason.
            Collections.sort(sprites, new DisplayUtils().new SpeedComparator());
            bubbles = bubblesEnabled ? new BubbleScenery(MyWallpaperService.this) : null;
            frame = null;
            if (prefs.getBoolean("checkbox_portrait", false)) {
                frame = new FrameSprite(MyWallpaperService.this);
                // The orientation, 1 for landscape and 0 for portrait, is set before the frames
                // are loaded.
                FrameSprite.setOrientation(prefs.getBoolean("checkbox_frame_landscape", false) ? 1 : 0);
                // The frame index is the list_portrait_frames value, with 0 when it is unset.
                frame.loadFrames(getResources(), Integer.parseInt(prefs.getString("list_portrait_frames", "0")));
                frame.resetPosition();
            }
            // Re-evaluated because the bubble, sound and shake flags may have changed.
            updateSensorAndSound();
        }

        private void addSprites(WallpaperItem item) {
            try {
                // A shoal class gets its count through a (Context, int, Resources) constructor;
                // any other class is built once per count through a (Context) constructor. A count
                // of 0 adds nothing in either case.
                if (MultiFishSprite.class.isAssignableFrom(item.targetClass)) {
                    // A shoal is one sprite holding all its fish.
                    if (item.sortOrder > 0) {
                        sprites.add((BaseSprite) item.targetClass.getConstructor(Context.class, int.class, Resources.class)
                                .newInstance(MyWallpaperService.this, item.sortOrder, getResources()));
                    }
                } else {
                    for (int i = 0; i < item.sortOrder; i++) {
                        sprites.add((BaseSprite) item.targetClass.getConstructor(Context.class).newInstance(MyWallpaperService.this));
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A class without the expected constructor stops the reload with an unchecked
                // exception.
                throw new IllegalStateException("Cannot build " + item.targetClass, e);
            }
        }

        private void stopSprites() {
            for (BaseSprite sprite : sprites) {
                // Only FishSprite has its own thread: the flag is set, then the thread is
                // interrupted so it notices.
                if (sprite instanceof FishSprite) {
                    ((FishSprite) sprite).isStopped = true;
                    ((FishSprite) sprite).thread.interrupt();
                }
            }
        }

        private void loadScenery(int id) {
            Bitmap image = null;
            // Ids 0, 14 and 15 are bundled drawables; every other id is read from the database.
            if (id == 0 || id == 14 || id == 15) {
                image = BitmapFactory.decodeResource(getResources(), id == 0 ? R.drawable.scenery_0 : id == 14 ? R.drawable.scenery_14 : R.drawable.scenery_15);
            } else {
                BackgroundDatabase db = new BackgroundDatabase(MyWallpaperService.this);
                db.openReadable();
                if (db.hasBackground(id)) {
                    image = db.loadBitmap(MyWallpaperService.this, id, new BitmapFactory.Options());
                }
                db.close();
            }
            // A scenery that is not stored falls back to 0, and sceneryId records that fallback.
            if (image == null) {
                id = 0;
                image = BitmapFactory.decodeResource(getResources(), R.drawable.scenery_0);
            }
            if (sceneryBitmap != null) {
                sceneryBitmap.recycle();
            }
            int height = BaseSprite.screenHeight;
            // Scaled to the screen height, keeping the aspect ratio: a 1600×1200 image on a 1920
            // px high screen becomes 2560 px wide. Math.max keeps the width at least 1.
            sceneryBitmap = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() * height / image.getHeight()), height, true);
            sceneryId = id;
            // A new width means a new resting offset, and any touch drag is dropped.
            sceneryOffset = getBackgroundOffset(MyWallpaperService.this, BaseSprite.screenWidth, BaseSprite.screenHeight);
            scrollDelta = 0;
        }

        private void updateSensorAndSound() {
            SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Unregistering first means repeated calls never register the listener twice.
            sensors.unregisterListener(shakeDetector);
            if (visible && scareOnShake) {
                sensors.registerListener(shakeDetector, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            }
            boolean play = visible && bubblesEnabled && bubblesSound && !muted;
            // The pool is created on first need, and loading is asynchronous: the listener records
            // whether the load succeeded and calls back in to start playback.
            if (play && soundPool == null) {
                soundPool = new SoundPool.Builder().setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA).build()).build();
                soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                    soundLoaded = status == 0;
                    updateSensorAndSound();
                });
                soundId = soundPool.load(MyWallpaperService.this, R.raw.bubbles, 1);
            }
            if (play && soundLoaded && streamId == 0) {
                // A loop count of -1 repeats until stopped. A streamId of 0 means nothing is
                // playing, and play also returns 0 on failure.
                streamId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f);
            } else if (!play && streamId != 0) {
                // Stopped as soon as any condition fails, such as being muted or hidden; the pool
                // is kept for later use.
                soundPool.stop(streamId);
                streamId = 0;
            }
        }

        void onShake() {
            for (BaseSprite sprite : sprites) {
                boost(sprite);
            }
            if (vibrateOnShake) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
            }
        }

        /**
         * Speeds the fish up for 3 s; a fish already boosted keeps its boost, so the speed from
         * before it is the one restored. Returns whether a boost started.
         */
        private boolean boost(BaseSprite sprite) {
            // SwimmingSprite is checked before FishSprite, and each only boosts when it is not
            // already boosted or accelerating.
            if (sprite instanceof SwimmingSprite && !((SwimmingSprite) sprite).boosted) {
                ((SwimmingSprite) sprite).boostSpeed(3000);
                return true;
            } else if (sprite instanceof FishSprite && !((FishSprite) sprite).isAccelerating) {
                ((FishSprite) sprite).accelerate(3000, SwimmingSprite.baseSpeed);
                return true;
            }
            return false;
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Launchers that do not page report a step of 0 (or 1): the scenery then follows
            // touch drags.
            BaseSprite.enabled = xOffsetStep > 0 && xOffsetStep < 1;
            if (BaseSprite.enabled) {
                // The xOffset range 0..1 maps onto 0..min offset: 0.5 with a min of -920 puts the
                // edge at -460.
                sceneryOffset = getMinOffset() * xOffset;
                scrollDelta = 0;
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (muteButtonShown && muteRect.contains(x, event.getY())) {
                    muted = !muted;
                    updateSensorAndSound();
                    return;
                }
                // The drag so far is kept, so a new touch goes on from where the last one ended.
                float drag = scrollX - touchDownX;
                scrollX = x;
                touchDownX = x - drag;
                // The list is walked from its end because the last sprite drawn is on top; the
                // break gives the touch to that sprite only.
                for (int i = sprites.size() - 1; i >= 0; i--) {
                    BaseSprite sprite = sprites.get(i);
                    if (sprite.containsPoint(x, event.getY())) {
                        // Swimming sprites handle the touch themselves; others are boosted, and
                        // vibrate for 50 ms only if a boost actually started.
                        if (sprite instanceof SwimmingSprite) {
                            ((SwimmingSprite) sprite).onTouch(event);
                        } else if (boost(sprite) && vibrateOnTouch) {
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                        }
                        break;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && !BaseSprite.enabled) {
                // Touch drags move the scenery only when the launcher sends no paging offsets.
                scrollX = x;
                // The scenery keeps covering the screen: the drag stops at its edges.
                float drag = Math.max(Math.min(scrollX - touchDownX, getMaxOffset() - sceneryOffset), getMinOffset() - sceneryOffset);
                // Resetting touchDownX means a drag past an edge does not pile up: with an offset
                // of -460 and a min of -920, the drag stays within -460..460, and moving back
                // responds at once.
                touchDownX = scrollX - drag;
                scrollDelta = drag;
            }
        }

        void drawFrame() {
            // Removing the pending frame first means a direct call does not start a second loop.
            handler.removeCallbacks(drawRunner);
            if (holder == null) {
                return;
            }
            if (sizedEngine == null) {
                // After the sized engine is destroyed, the next frame sizes the shared state for
                // this surface.
                applySize();
            }
            long time = System.currentTimeMillis();
            if (time >= nextSceneryCheck) {
                // A rotating scenery moves on by the hour: once a minute is often enough to look.
                nextSceneryCheck = time + 60000;
                // The check compares against the chosen id, not the loaded one, so a scenery that
                // fell back to 0 does not reload every minute.
                if (chosenSceneryId != chooseScenery(prefs, time)) {
                    reload();
                }
            }
            // lockCanvas can return null; the unlock runs in finally so the surface is posted even
            // if drawing throws.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    draw(canvas, SystemClock.uptimeMillis());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible) {
                // A 40 ms delay gives about 25 frames a second, and the loop stops once the
                // wallpaper is hidden.
                handler.postDelayed(drawRunner, 40);
            }
        }

        void draw(Canvas canvas, long now) {
            // Black fills any part of the screen the scenery does not cover.
            canvas.drawColor(Color.BLACK);
            // The left edge is the launcher or resting offset plus the current touch drag.
            canvas.drawBitmap(sceneryBitmap, sceneryOffset + scrollDelta, 0, null);
            if (frame != null) {
                // Each draw is wrapped in save and restore so that transforms made while drawing
                // do not carry over to the next one.
                canvas.save();
                frame.draw(canvas);
                canvas.restore();
            }
            for (BaseSprite sprite : sprites) {
                sprite.tick(now);
                sprite.getScrollSpeed();
                canvas.save();
                sprite.draw(canvas);
                canvas.restore();
            }
            if (bubbles != null) {
                bubbles.tick(now);
                canvas.save();
                bubbles.draw(canvas);
                canvas.restore();
            }
            // The dim covers everything except the mute button, which is drawn after it.
            if (!light) {
                canvas.drawRect(0, 0, BaseSprite.screenWidth, BaseSprite.screenHeight, dimPaint);
            }
            if (muteButtonShown) {
                // The button is drawn at alpha 96 while muted and fully opaque otherwise.
                mutePaint.setAlpha(muted ? 96 : 255);
                canvas.drawBitmap(muteBitmap, null, muteRect, mutePaint);
            }
        }
    }
}
