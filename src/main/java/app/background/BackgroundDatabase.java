package app.background;

import alpha.aquarium.hd.livewallpaper.R;
import alpha.aquarium.hd.livewallpaper.service.DisplayUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Random;

/**
 * Stores backgrounds as blobs split across rows of at most 1 MiB under one bg_id, and notifies
 * observers with percent progress.
 */
public class BackgroundDatabase extends Observable {

    private static final Object lock = new Object();

    private DatabaseHelper helper;

    private SQLiteDatabase database;

    private Random random;

    private String[] projectionAll;

    private String[] projectionId;

    private String[] projectionBgId;

    /**
     * Consturcts a new instance.
     *
     * @param ctx the application context.
     */
    public BackgroundDatabase(Context ctx) {
        projectionAll = new String[]{"_id", "bg_id", "data"};
        projectionId = new String[]{"_id"};
        projectionBgId = new String[]{"bg_id"};
        random = new Random();
        helper = new DatabaseHelper(ctx);
    }

    /**
     * Loads a BLOB with the specified <b>bgId</b> and returns it as
     * byte array.
     *
     * @param bgId the background id.
     * @return the byte array blob, or <tt>null</tt> if no such blob exists.
     */
    private byte[] readBlob(final int bgId) {
        // Query is built by concatenating the integer id; rows are joined in the order the cursor
        // returns them.
        Cursor cursor = database.query("background", projectionAll, "bg_id = " + bgId, null, null, null, null);
        byte[] data = null;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // Each row copies all prior data, so joining n chunks copies earlier bytes
                    // again each time.
                    if (data != null)
                        out.write(data);
                    out.write(cursor.getBlob(2));
                    data = out.toByteArray();
                } catch (IOException ioException) {
                    {
                        throw new IllegalStateException();
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Loads image data from the <b>url</b> and splits it into chunks of
     * database rows.
     *
     * @param url  the url to load from
     * @param bgId background id
     * @return the list of chunks representing the content of the <b>url</b>.
     * @throws IOException
     */
    private ArrayList downloadChunks(String url, int bgId) throws IOException {
        if (url.contains("?"))
            url += ("&_sec=" + random.nextInt());
        else
            url += ("?_sec=" + random.nextInt());
        URLConnection urlc = new URL(url).openConnection();
        int fileSize = urlc.getContentLength();
        InputStream input = urlc.getInputStream();
        BufferedInputStream buffReader = new BufferedInputStream(input);
        // Each chunk holds at most 0x100000 bytes, 1 MiB, one database row.
        ByteArrayOutputStream out = new ByteArrayOutputStream(0x100000);
        ArrayList list = new ArrayList();
        byte[] buffer = new byte[128];
        int count = 0;
        try {
            while ((count = buffReader.read(buffer, 0, 128)) != -1) {
                // One notification per tenth of the file; a 1 280 000 byte file gives step 1000 blocks
                // of 128 bytes.
                int progressStep = fileSize / 128 / 10;
                // Zero or unknown length gives step 0, which disables progress and avoids dividing by
                // zero below.
                if (progressStep > 0 && (list.size() * 0x100000 + out.size()) / 128 % progressStep == 0) {
                    setChanged();
                    notifyObservers((list.size() * 0x100000 + out.size()) * 100 / fileSize);
                }
                // A chunk is closed before it would exceed 1 MiB, so no row passes that size.
                if (out.size() + count > 0x100000) {
                    list.add(out);
                    out = new ByteArrayOutputStream(0x100000);
                }
                out.write(buffer, 0, count);
            }
        } finally {
            buffReader.close();
        }
        // The last chunk is added even when empty, so an empty download still yields one row.
        list.add(out);
        setChanged();
        notifyObservers(100);
        ArrayList chunkList = new ArrayList();
        Iterator itr = list.iterator();
        ContentValues values;
        while (itr.hasNext()) {
            values = new ContentValues();
            values.put("bg_id", bgId);
            values.put("data", ((ByteArrayOutputStream) itr.next()).toByteArray());
            chunkList.add(values);
        }
        return chunkList;
    }

    /**
     * Begins an SQLite transaction.
     */
    public void beginTransaction() {

        database.beginTransaction();
    }

    /**
     * Close the database.
     */
    public void close() {

        helper.close();
    }

    /**
     * Deletes a background with the specified id from the database.
     *
     * @param bgId the background id.
     */
    public void deleteBackground(final int bgId) {

        database.delete("background", "bg_id = " + bgId, null);
    }

    /**
     * Downloads the background with the specified <b>bgId</b> and saves it
     * to the database.
     *
     * @param ctx  the application context.
     * @param bgId the background id.
     * @throws IOException When failing to load from the Internet.
     */
    public void downloadBackground(Context ctx, final int bgId) throws IOException {
        // The primary URL list is tried first; on IOException the fallback list is used, and its
        // failure propagates.
        HashMap<Integer, CharSequence> bgURLs = DisplayUtils.getUrlMap(ctx);
        ArrayList chunkList;
        try {
            chunkList = downloadChunks(bgURLs.get(bgId).toString(), bgId);

        } catch (IOException e) {
            bgURLs = DisplayUtils.getSecondUrlMap(ctx);
            chunkList = downloadChunks(bgURLs.get(bgId).toString(), bgId);
        }
        // All chunks are inserted in one transaction, so a failure leaves no partial background.
        synchronized (lock) {
            Iterator itr = chunkList.iterator();
            database.beginTransaction();
            try {
                while (itr.hasNext()) {
                    database.insertOrThrow("background", null, (ContentValues) itr.next());
                }

                // Reached only when every insert succeeded; otherwise endTransaction rolls back.
                database.setTransactionSuccessful();
            } catch (SQLiteConstraintException e) {
                // a constraint violation ends the transaction without committing it
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Ends an SQLite transaction.
     */
    public void endTransaction() {

        database.endTransaction();
    }

    /**
     * Quering whether a background with the given <b>bgId</b> exists in the database.
     * Note that the ids 0, 14, 15, 100 and 200 always count as present.
     *
     * @param bgId the background id
     * @return <tt>true</tt> if it exists or is one of those ids, <tt>false</tt> otherwise.
     */
    public boolean hasBackground(final int bgId) {
        // These ids are reported present without querying the table.
        if (bgId == 100 || bgId == 0 || bgId == 14 || bgId == 15 || bgId == 200)
            return true;
        Cursor cursor = database.query("background", projectionBgId, "bg_id = " + bgId, null, null, null, null);
        cursor.moveToFirst();
        boolean result = !cursor.isAfterLast();
        cursor.close();
        return result;
    }

    /**
     * Loads the background with the specified <b>bgId</b> and
     * return it as a bitmap.
     *
     * @param ctx  the application context.
     * @param bgId the background id.
     * @param opts the decoder option.
     * @return the bitmap, or <tt>null</tt> if loading failed.
     */
    public Bitmap loadBitmap(Context ctx, final int bgId, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        byte[] data = null;
        try {
            data = readBlob(bgId);
            if (data != null)
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opts);
        } catch (IllegalStateException ignored) {
        }
        // A failed decode warns the user and removes stored data, so a corrupt blob is not read
        // again.
        if (bitmap == null) {
            ToastHelper.showToastFor(Toast.makeText(ctx, R.string.bg_couldnt_be_loaded_loading_def_bg, Toast.LENGTH_LONG), 5 * 1000 /*ms*/);
            if (data != null)
                try {
                    // A separate writable connection is used, as this instance may be open
                    // read-only.
                    BackgroundDatabase bd = new BackgroundDatabase(ctx);
                    bd.openWritable();
                    bd.deleteBackground(bgId);
                    bd.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
        return bitmap;
    }

    /**
     * Open the database for reading.
     */
    public void openReadable() {

        database = helper.getReadableDatabase();
    }

    /**
     * Open the database for writing.
     */
    public void openWritable() {

        database = helper.getWritableDatabase();
    }

    /**
     * Saves the specified <b>bgId</b> to the database.
     * <p>
     * Throws SQLException if the background cannot be stored.
     * </p>
     *
     * @param bitmap the bitmap to save
     * @param bgId   the background id.
     */
    public void saveBitmap(Bitmap bitmap, int bgId) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG ignores the quality value; it is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        final int pngSize = stream.size();
        BufferedInputStream buffReader = new BufferedInputStream(new ByteArrayInputStream(stream.toByteArray()));
        ByteArrayOutputStream out = new ByteArrayOutputStream(0x100000);
        ArrayList list = new ArrayList();
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
            while ((count = buffReader.read(buffer, 0, 1024)) != -1) {
                int progressStep = pngSize / 1024 / 10;
                // Same progress scheme as downloads, with 1024-byte blocks.
                if (progressStep > 0 && (list.size() * 0x100000 + out.size()) / 1024 % progressStep == 0) {
                    setChanged();
                    notifyObservers((list.size() * 0x100000 + out.size()) * 100 / pngSize);
                }
                if (out.size() + count > 0x100000) {
                    list.add(out);
                    out = new ByteArrayOutputStream(0x100000);
                }
                out.write(buffer, 0, count);
            }
        } catch (IOException ioException) {
            throw new SQLException(ioException.getMessage());
        }
        list.add(out);
        setChanged();
        notifyObservers(100);
        Iterator itr = list.iterator();
        // Inserts run without a transaction here; callers wanting all-or-nothing must wrap them
        // with beginTransaction.
        synchronized (lock) {
            while (itr.hasNext()) {
                ContentValues values = new ContentValues();
                values.put("bg_id", bgId);
                values.put("data", ((ByteArrayOutputStream) itr.next()).toByteArray());
                database.insertOrThrow("background", null, values);
            }
        }
    }

    /**
     * Sets the SQLite transaction as successful.
     */
    public void setTransactionSuccessful()

    {
        database.setTransactionSuccessful();
    }

}
