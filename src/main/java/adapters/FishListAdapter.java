/*
 * Binds each WallpaperItem to a row inflated from one of two layouts, picked once by the inverted
 * flag. The bind changes the items themselves: the seek bar writes sortOrder as it moves, and the
 * jellyfish picture flips the selected flag. Values are committed to the RemotePreferences store
 * named in MyApplication, which is the same store the wallpaper engine opens and listens to. The
 * count is committed under item.name when a drag ends, and the animation flag under item.animKey.
 */
package adapters;

import alpha.aquarium.hd.livewallpaper.JellyfishLinearLayout;
import alpha.aquarium.hd.livewallpaper.MyApplication;
import alpha.aquarium.hd.livewallpaper.R;
import alpha.aquarium.hd.livewallpaper.SettingsActivity;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.background.WallpaperItem;

import com.crossbowffs.remotepreferences.RemotePreferences;

import java.util.List;

/**
 * One row a fish: its picture and a count bar stored under the fish's name, or, while locked, a
 * row that opens the unlock dialog. Jellyfish rows cycle their colour while their animation is
 * on; on an unlocked row a tap on the picture turns it on or off.
 */
public class FishListAdapter extends RecyclerView.Adapter<FishListAdapter.Row> {
    /**
     * The list is held as given, not copied, so the changes a bind makes to its items (sortOrder,
     * selected) are seen by whoever owns it.
     */
    private final List<WallpaperItem> items;
    private final SettingsActivity activity;
    /**
     * When true, every row uses jellyfish_row instead of fish_row; the jellyfish binding further
     * down runs only when the inflated root is a JellyfishLinearLayout.
     */
    private final boolean inverted;
    private final SharedPreferences prefs;

    /**
     * The holder keeps no child references, so each bind looks up the children by id again.
     */
    static class Row extends RecyclerView.ViewHolder {
        Row(View view) {
            super(view);
        }
    }

    public FishListAdapter(List<WallpaperItem> items, SettingsActivity activity, boolean inverted) {
        this.items = items;
        this.activity = activity;
        this.inverted = inverted;
        this.prefs = new RemotePreferences(activity, MyApplication.remotePrefsAuthority, MyApplication.settingsPrefsName);
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Row(LayoutInflater.from(activity).inflate(inverted ? R.layout.jellyfish_row : R.layout.fish_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Row holder, int position) {
        WallpaperItem item = items.get(position);
        // Both layouts are taken to have a LinearLayout root.
        LinearLayout row = (LinearLayout) holder.itemView;
        // The item is tagged on the row view, and that row view is what the unlock dialog
        // receives.
        row.setTag(item);
        ImageView image = row.findViewById(R.id.imageView1);
        image.setImageResource(item.imageResId);
        TextView count = row.findViewById(R.id.textView1);
        count.setText(String.valueOf(item.sortOrder));
        SeekBar seekBar = row.findViewById(R.id.seekBar1);
        // The max is set before the progress because setProgress clamps to the current max, which
        // on a recycled row is the previous item's slot; for example, slot 5 with sortOrder 3
        // shows 3 of 5.
        seekBar.setMax(item.slot);
        seekBar.setProgress(item.sortOrder);
        // A new listener replaces the previous item's listener on a recycled row.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Each step updates the item and the label at once; only the end of the drag
                // writes to the store, so a drag costs one commit.
                item.sortOrder = progress;
                count.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // commit is synchronous and stores the value where the drag stopped.
                prefs.edit().putInt(item.name, bar.getProgress()).commit();
            }
        });
        // A locked row shows the lock text and image and hides the count and the bar; an unlocked
        // row shows the reverse.
        int locked = item.unlocked ? View.GONE : View.VISIBLE;
        int unlocked = item.unlocked ? View.VISIBLE : View.GONE;
        row.findViewById(R.id.lockedTextView).setVisibility(locked);
        row.findViewById(R.id.lockedImageView).setVisibility(locked);
        count.setVisibility(unlocked);
        seekBar.setVisibility(unlocked);
        // The listener is cleared on unlocked rows so that a recycled row does not keep a locked
        // item's tap handler.
        row.setOnClickListener(item.unlocked ? null : v -> activity.showUnlockDialog((LinearLayout) v));
        if (row instanceof JellyfishLinearLayout) {
            JellyfishLinearLayout jellyfishRow = (JellyfishLinearLayout) row;
            // The animation state is restored from the item on every bind, since the row may be
            // recycled.
            jellyfishRow.setAnimationActive(item.isSelected());
            image.setOnClickListener(v -> {
                // The picture's click listener takes the tap before the row sees it, so a locked
                // jellyfish picture opens the unlock dialog here too.
                if (!item.unlocked) {
                    activity.showUnlockDialog(jellyfishRow);
                    return;
                }
                // The toggle is stored first, then the animation follows the new value.
                item.setSelected(!item.isSelected());
                prefs.edit().putBoolean(item.animKey, item.isSelected()).commit();
                jellyfishRow.setAnimationActive(item.isSelected());
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
