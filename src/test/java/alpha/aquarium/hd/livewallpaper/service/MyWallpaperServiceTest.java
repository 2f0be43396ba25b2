/*
 * Runs the live-wallpaper service under Robolectric with stored settings cleared before each test.
 * It builds an engine on a 480x800 BitmapSurfaceHolder and drives its lifecycle by hand. Tests
 * then set fish counts, locks and scenery through RemotePreferences and idle the main looper so
 * the engine's settings listener runs. They then check the resulting sprites, touch and shake
 * boosts, scenery choice and offsets, and drawn pixels. Several checks read shared static state on
 * MyWallpaperService and BaseSprite, so the order of engine calls within a test matters.
 */
package alpha.aquarium.hd.livewallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.aquarium.hd.livewallpaper.MyApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import app.background.BackgroundDatabase;

import com.crossbowffs.remotepreferences.RemotePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
    /**
     * One settings key per fish item, in the order DisplayUtils lists them. DisplayUtilsTest also
     * uses the count of 18 keys.
     */
    static final String[] ITEMS = {"fish1", "fish2", "fish3", "fish4", "fish5", "fish6", "fish7", "fish8", "fish9",
            "fish10", "fish11", "fish12", "fish_shoal", "fish_shoal2", "fish_scuba_diver", "fish_jellyfish",
            "fish_seahorse1", "fish_seahorse2"};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The engine reads the same provider-backed settings, so writes here are what it sees when it
     * starts or when its listener fires.
     */
    private final SharedPreferences prefs = new RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
    private MyWallpaperService.AquariumEngine engine;
    private BitmapSurfaceHolder holder;

    /** Every item at 0 fish but the given ones, each of them at one. */
    private void onlyFish(String... names) {
        // Every key in ITEMS is written, so fish not named are set to 0 explicitly rather than
        // left at their defaults.
        SharedPreferences.Editor editor = prefs.edit();
        for (String item : ITEMS) {
            editor.putInt(item, Arrays.asList(names).contains(item) ? 1 : 0);
        }
        editor.commit();
    }

    /**
     * The service comes from Robolectric's controller after create(), and the engine draws into a
     * fresh 480x800 holder.
     */
    private void start() {
        holder = new BitmapSurfaceHolder(480, 800);
        engine = startEngine(Robolectric.buildService(MyWallpaperService.class).create().get(), holder);
    }

    /**
     * Calls onCreate, onSurfaceChanged with the bitmap's size, then onVisibilityChanged(true), in
     * that order. The holder never fires callbacks, so nothing else would start the engine.
     */
    private static MyWallpaperService.AquariumEngine startEngine(MyWallpaperService service, BitmapSurfaceHolder holder) {
        MyWallpaperService.AquariumEngine engine = (MyWallpaperService.AquariumEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.bitmap.getWidth(), holder.bitmap.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * A pixel matches when its red, green and blue channels each differ from the colour by less
     * than 8; alpha is ignored.
     */
    static int countColour(Bitmap bitmap, int colour) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A down event at the given point with no meta state, which is what the engine's touch
     * handling receives as a tap.
     */
    private static MotionEvent touch(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /**
     * Clearing before each test means every test starts from the code's defaults, not from what an
     * earlier test stored.
     */
    @Before
    public void defaults() {
        prefs.edit().clear().commit();
    }

    @Test
    public void aFrameDrawsTheSceneryAndEachFishOfTheList() {
        // fish4 at 1 and fish5 at 2 give the 3 sprites asserted below, one sprite per fish
        // counted.
        onlyFish("fish4");
        prefs.edit().putInt("fish5", 2).commit();
        start();
        assertEquals(3, engine.sprites.size());
        // Moving every sprite to the centre, unrotated, puts them in view, so their colours must
        // appear in the frame.
        for (BaseSprite sprite : engine.sprites) {
            sprite.posX = 240;
            sprite.posY = 400;
            sprite.rotation = 0;
        }
        engine.drawFrame();
        // Over 10000 pixels of rgb(0, 60, 120) stand for the scenery, and over 500 of the two fish
        // colours together stand for the sprites.
        assertTrue(countColour(holder.bitmap, Color.rgb(0, 60, 120)) > 10000);
        assertTrue(countColour(holder.bitmap, Color.rgb(50, 205, 50)) + countColour(holder.bitmap, Color.rgb(30, 144, 255)) > 500);
    }

    @Test
    public void aTouchBoostsTheFishUnderItAndNoneInOpenWater() {
        onlyFish("fish5", "fish_shoal");
        start();
        // The two sprites may come in either order, so the shoal's index is found by type and the
        // single fish takes the other slot.
        int shoalAt = engine.sprites.get(0) instanceof MultiFishSprite ? 0 : 1;
        SwimmingSprite fish = (SwimmingSprite) engine.sprites.get(1 - shoalAt);
        MultiFishSprite shoal = (MultiFishSprite) engine.sprites.get(shoalAt);
        fish.posX = shoal.posX = 240;
        fish.posY = 400;
        shoal.posY = 100;
        fish.rotation = shoal.rotation = 0;
        // A tap at (20, 20) lies away from both the fish at (240, 400) and the shoal at (240,
        // 100), so nothing is boosted.
        engine.onTouchEvent(touch(20, 20));
        assertFalse(fish.boosted);
        // while scrolled, the fish are drawn and hit offsetX further on
        fish.offsetX = shoal.offsetX = 200;
        // With offsetX at 200 the sprites are hit at x 440, so taps at their unshifted x of 240
        // must miss both.
        engine.onTouchEvent(touch(240, 400));
        engine.onTouchEvent(touch(240, 100));
        assertFalse(fish.boosted);
        assertEquals(null, shoal.accelerateThread);
        // The same taps shifted by offsetX hit: the fish becomes boosted and the shoal starts its
        // accelerateThread.
        engine.onTouchEvent(touch(440, 400));
        engine.onTouchEvent(touch(440, 100));
        assertTrue(fish.boosted);
        assertNotNull(shoal.accelerateThread);
    }

    @Test
    public void aShakeBoostsEveryFishOnlyWhileScareIsOn() {
        // An accelerometer is added to the shadow SensorManager so the service has a sensor to
        // register its shake listener with.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        onlyFish("fish1", "fish6");
        // With scare on shake off, the same shake that later boosts the fish must leave both
        // unboosted.
        prefs.edit().putBoolean("checkbox_scare_on_shake", false).commit();
        start();
        shake(sensors);
        for (BaseSprite sprite : engine.sprites) {
            assertFalse(((SwimmingSprite) sprite).boosted);
        }

        prefs.edit().putBoolean("checkbox_scare_on_shake", true).commit();
        // Idling lets the engine's settings listener take in the new value before the second
        // shake.
        ShadowLooper.idleMainLooper();
        shake(sensors);
        // fish1 and fish6 at one each give two sprites, and both must be boosted.
        assertEquals(2, engine.sprites.size());
        for (BaseSprite sprite : engine.sprites) {
            assertTrue(((SwimmingSprite) sprite).boosted);
        }
    }

    @Test
    public void aShakeDuringABoostLeavesTheFishAtItsSpeedFromBeforeOnceTheBoostEnds() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        onlyFish("fish5");
        start();
        SwimmingSprite fish = (SwimmingSprite) engine.sprites.get(0);
        // The speed before any shake is saved so it can be compared once the boost has run out.
        float before = fish.currentSpeed;
        shake(sensors);
        // The second shake arrives while the fish is already boosted, so the speed restored later
        // must still be the pre-boost one.
        shake(sensors);
        // Passing 3000 makes the boost end, after which currentSpeed must equal the saved value
        // exactly.
        fish.updateBoost(3000);
        assertFalse(fish.boosted);
        assertEquals(before, fish.currentSpeed, 0f);
    }

    /**
     * Four readings alternate between 20 and 0 on x, sent back to back with no delay, which the
     * test treats as one shake.
     */
    private static void shake(SensorManager sensors) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 4; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? 20f : 0f, 0f, 0f}).build());
        }
    }

    @Test
    public void twoEnginesDrawEachAtItsOwnSizeAndTheOneLeftGoesOnDrawing() {
        // No fish and no bubbles, so the bottom-row check below sees scenery pixels only.
        onlyFish();
        prefs.edit().putBoolean("checkbox_bubbles", false).commit();
        start();
        BitmapSurfaceHolder setHolder = new BitmapSurfaceHolder(720, 1280);
        // The second engine comes from the static MyWallpaperService.instance and gets a larger
        // 720x1280 surface, like a wallpaper set while a preview is open.
        MyWallpaperService.AquariumEngine set = startEngine(MyWallpaperService.instance, setHolder);
        // the preview shown again
        engine.onVisibilityChanged(true);
        // The shared static sceneryBitmap follows the engine most recently made visible, here the
        // 800-high preview.
        assertEquals(800, MyWallpaperService.sceneryBitmap.getHeight());
        engine.onDestroy();
        // Once the preview is destroyed, the remaining engine must still draw, with the scenery
        // sized to its own 1280-pixel height.
        set.drawFrame();
        // the scenery reaches the bottom row
        assertEquals(720, countColour(Bitmap.createBitmap(setHolder.bitmap, 0, 1279, 720, 1), Color.rgb(0, 60, 120)));
    }

    @Test
    public void aLockedItemBuildsNoSprite() {
        // Both fish have a count of 1, but their unlock flags are set false below.
        onlyFish("fish5", "fish_shoal");
        prefs.edit().putBoolean("fish5_unlocked", false).putBoolean("fish_shoal_unlocked", false).commit();
        start();
        // Locked items build no sprite even with a count above 0.
        assertEquals(0, engine.sprites.size());
        // Unlocking only the shoal and idling the looper makes the engine rebuild, giving one
        // MultiFishSprite.
        prefs.edit().putBoolean("fish_shoal_unlocked", true).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(1, engine.sprites.size());
        assertTrue(engine.sprites.get(0) instanceof MultiFishSprite);
    }

    @Test
    public void theSceneryIsTheChosenOneOrTheFirstWhenItIsNotStored() {
        onlyFish();
        prefs.edit().putString("list_scenery", "14").commit();
        start();
        // Scenery 14 needs nothing stored in the database and fills the 800-pixel height.
        assertEquals(14, engine.sceneryId);
        assertEquals(800, MyWallpaperService.sceneryBitmap.getHeight());

        // Id 2 has no stored bitmap yet, so the engine falls back to scenery 0.
        prefs.edit().putString("list_scenery", "2").commit();
        ShadowLooper.idleMainLooper();
        assertEquals(0, engine.sceneryId);

        // A 400x200 image is saved under id 2 so that the same choice can now be loaded.
        store(2, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // list_scenery already holds 2, so the extra touch key makes the commit carry a changed
        // key for the listener to act on.
        prefs.edit().putString("list_scenery", "2").putString("touch", "again").commit();
        ShadowLooper.idleMainLooper();
        assertEquals(2, engine.sceneryId);
        // Scaling 400x200 to the 800-pixel height multiplies both sides by 4, giving a width of
        // 1600. Centring on the 480-wide screen puts the offset at (480 - 1600) / 2 = -560.
        assertEquals(1600, MyWallpaperService.sceneryBitmap.getWidth());
        // centred
        assertEquals(-560f, MyWallpaperService.sceneryOffset, 0.5f);

        // A 1000x800 image already fits the height, so its width stays 1000. The stored offset of
        // -0.2 then gives the asserted -0.2 × 1000 = -200.
        store(301, Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
        prefs.edit().putString("list_scenery", "301").putFloat("gallery-camera-background-offset", -0.2f).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(301, engine.sceneryId);
        assertEquals(-200f, MyWallpaperService.sceneryOffset, 0.5f);
    }

    /**
     * Saves the bitmap under the id through BackgroundDatabase, opening it for writing and closing
     * it again before the engine reads it.
     */
    private void store(int id, Bitmap bitmap) {
        BackgroundDatabase db = new BackgroundDatabase(context);
        db.openWritable();
        db.saveBitmap(bitmap, id);
        db.close();
    }

    @Test
    public void rotationAndTheOceanAgencyPickTheirScenery() {
        prefs.edit().putString("list_scenery", "100").putStringSet("list_rotate_scenery", new HashSet<>(Arrays.asList("14", "0")))
                .putInt("rotate_scenery_frequency", 1).commit();
        // With rotation every 1 and the set {14, 0}, the assertions expect 0 at time 0, 14 after
        // 3600000 ms and 0 again after 7200000 ms.
        assertEquals(0, MyWallpaperService.chooseScenery(prefs, 0));
        assertEquals(14, MyWallpaperService.chooseScenery(prefs, 3600000L));
        assertEquals(0, MyWallpaperService.chooseScenery(prefs, 7200000L));
        prefs.edit().putStringSet("list_rotate_scenery", new HashSet<>()).commit();
        // An empty rotation set gives 0 at any time.
        assertEquals(0, MyWallpaperService.chooseScenery(prefs, 3600000L));

        // For list_scenery 200 the choice is 0 until list_the_ocean_agency_scenery is set, after
        // which its value, 201, is returned.
        prefs.edit().putString("list_scenery", "200").commit();
        assertEquals(0, MyWallpaperService.chooseScenery(prefs, 0));
        prefs.edit().putString("list_the_ocean_agency_scenery", "201").commit();
        assertEquals(201, MyWallpaperService.chooseScenery(prefs, 0));
    }

    @Test
    public void dragsScrollTheSceneryWithinItsEdgesWhereTheLauncherSendsNoOffsets() {
        onlyFish();
        start();
        // The offset before any drag, which the clamped drag below is measured against.
        float start = MyWallpaperService.sceneryOffset;
        engine.onTouchEvent(touch(100, 100));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 100, 0));
        // A move from x 100 to 150 after the down event adds its 50-pixel distance to scrollDelta.
        assertEquals(50f, MyWallpaperService.scrollDelta, 0.01f);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5000, 100, 0));
        // A far drag is clamped so that the offset plus delta stops at 0, the scenery's edge.
        assertEquals(0f, start + MyWallpaperService.scrollDelta, 0.01f);

        // Once the launcher reports an x offset of 1, the offset snaps to getMinOffset and any
        // drag delta is cleared.
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        assertTrue(BaseSprite.enabled);
        assertEquals(MyWallpaperService.getMinOffset(), MyWallpaperService.sceneryOffset, 0.01f);
        assertEquals(0f, MyWallpaperService.scrollDelta, 0f);
    }

    @Test
    public void thePhotoFrameAndTheBubblesFollowTheirSettings() {
        onlyFish();
        // A 100x200 bitmap is stored under id 400 before the engine starts with the portrait frame
        // on and bubbles off.
        store(400, Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        prefs.edit().putBoolean("checkbox_portrait", true).putBoolean("checkbox_bubbles", false).commit();
        start();
        assertNotNull(engine.frame);
        assertEquals(null, engine.bubbles);
        // Pixels of rgb(220, 20, 60) must appear after start alone, with no drawFrame call in this
        // test.
        assertTrue(countColour(holder.bitmap, Color.rgb(220, 20, 60)) > 0);
    }
}
