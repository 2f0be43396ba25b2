package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts the stored rows of one bg_id through its own helper, apart from BackgroundDatabase.
     */
    private int rows(int id) {
        try (Cursor cursor = new DatabaseHelper(context).getReadableDatabase()
                .query("background", new String[]{"_id"}, "bg_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aLargeBitmapIsStoredInChunksLoadedAndDeleted() {
        // Seeded random noise barely compresses, so the 640×640 image must span at least two rows.
        Bitmap noise = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 640; x++) {
                noise.setPixel(x, y, random.nextInt());
            }
        }
        BackgroundDatabase db = new BackgroundDatabase(context);
        db.openWritable();
        // Ids 0, 14, 15, 100 and 200 exist before any save; 301 does not.
        assertTrue(db.hasBackground(0) && db.hasBackground(14) && db.hasBackground(15) && db.hasBackground(100) && db.hasBackground(200));
        assertFalse(db.hasBackground(301));
        db.saveBitmap(noise, 301);
        assertTrue(db.hasBackground(301));
        assertTrue(rows(301) >= 2);
        Bitmap loaded = db.loadBitmap(context, 301, new BitmapFactory.Options());
        assertEquals(640, loaded.getWidth());
        // Exact pixel equality holds only if storage is lossless.
        assertEquals(noise.getPixel(17, 33), loaded.getPixel(17, 33));
        db.deleteBackground(301);
        assertFalse(db.hasBackground(301));
        db.close();
    }

    @Test
    public void aDownloadFallsBackToTheSecondUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BackgroundDatabase db = new BackgroundDatabase(context);
        db.openWritable();
        // Only /mirror/1.png is served and any other path gets 404, so the image can only come
        // from the fallback URL.
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.bodies.put("/mirror/1.png", png.toByteArray());
            db.downloadBackground(context, 1);
        }
        assertTrue(db.hasBackground(1));
        assertEquals(30, db.loadBitmap(context, 1, new BitmapFactory.Options()).getWidth());
        db.close();
    }
}
