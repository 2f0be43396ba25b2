/*
 * Turns a download's result messages into changes of one chooser row's state and redraws the list,
 * so each new state shows in its row.
 */
package app.scenery;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import scenery.SceneryAdapter;

/**
 * Shows a scenery download's end in its chooser row: message 0 is done, 1 finished with an error,
 * 2 to 9 the kind of that error.
 */
public class ProgressHandler extends Handler {
    private final Context context;
    private final SceneryAdapter adapter;
    private final SceneryAdapter.SceneryItem item;
    public int error;

    public ProgressHandler(Context context, SceneryAdapter adapter, SceneryAdapter.SceneryItem item) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the messages.
        super(Looper.getMainLooper());
        this.context = context;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            item.state = 2;
        } else if (msg.what == 1) {
            item.state = 0;
            Toast.makeText(context, context.getString(R.string.bg_couldnt_be_downloaded) + " (" + error + ")", Toast.LENGTH_LONG).show();
        } else {
            // Kept for the toast of message 1; if no kind arrives first, the toast shows 0.
            error = msg.what;
        }
        adapter.notifyDataSetChanged();
    }
}
