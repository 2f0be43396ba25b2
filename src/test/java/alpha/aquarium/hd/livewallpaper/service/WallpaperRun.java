package alpha.aquarium.hd.livewallpaper.service;

import alpha.aquarium.hd.livewallpaper.MyApplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import app.background.BackgroundDatabase;

import com.crossbowffs.remotepreferences.RemotePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** README's "run wallpaper": the wallpaper in Robolectric, its host, for a few seconds. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {

    /**
     * Asserts nothing and fails only on an exception. The last frame is written to
     * target/run/wallpaper.png for inspection.
     */
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as if a photo had been chosen for the frame
        Bitmap photo = Bitmap.createBitmap(120, 180, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(250, 240, 200));
        // The photo is stored as background 400. The preferences then turn on the portrait frame
        // with frame list "1" and a shoal of 12.
        BackgroundDatabase db = new BackgroundDatabase(context);
        db.openWritable();
        db.saveBitmap(photo, 400);
        db.close();
        new RemotePreferences(context, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName).edit()
                .putBoolean("checkbox_portrait", true).putString("list_portrait_frames", "1").putInt("fish_shoal", 12).commit();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without an added sensor, getDefaultSensor returns null in Robolectric and the sensor
        // events below reach no listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        MyWallpaperService service = Robolectric.buildService(MyWallpaperService.class).create().get();
        MyWallpaperService.AquariumEngine engine = (MyWallpaperService.AquariumEngine) service.onCreateEngine();
        // The holder draws into a 720×1280 bitmap, the one saved at the end. The same size is
        // passed again to onSurfaceChanged.
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(720, 1280);
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        engine.onVisibilityChanged(true);
        // Advances the paused main looper by two seconds so the work posted by the engine runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Touches the position of the last sprite. Four alternating 20/0 readings then follow with
        // no delay between them.
        BaseSprite fish = engine.sprites.get(engine.sprites.size() - 1);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fish.posX, fish.posY, 0));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 4; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? 20f : 0f, 0f, 0f}).build());
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        File out = new File("target/run/wallpaper.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // The engine is hidden before it is destroyed, in the order the system uses.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
