package scenery;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.background.BackgroundDatabase;

/**
 * Rows of the scenery choosers: thumbnail, label, a download mark while the scenery is not
 * stored, and a check box marking the chosen ones; where several can be chosen a tap toggles it.
 */
public class SceneryAdapter extends ArrayAdapter<SceneryAdapter.SceneryItem> {
    /**
     * The thumbnail is thumbnailId's resource only.
     */
    public static final int MEDIA_RESOURCE = 0;
    /** The thumbnail is the own photo's, stored under id 300 while the photo is stored. */
    public static final int MEDIA_DATABASE = 1;

    private final int layout;
    private final boolean multipleChoice;

    public static class SceneryItem {
        public String label;
        public int id;
        public int thumbnailId;
        public boolean selected;
        /** 0 not stored, 1 downloading, 2 stored */
        public int state;
        public int mediaType;

        public SceneryItem(String label, int id, int thumbnailId, boolean selected, int state, int mediaType) {
            this.label = label;
            this.id = id;
            this.thumbnailId = thumbnailId;
            this.selected = selected;
            this.state = state;
            this.mediaType = mediaType;
        }
    }

    public SceneryAdapter(Context context, int layout, SceneryItem[] items, boolean multipleChoice) {
        super(context, layout, items);
        this.layout = layout;
        this.multipleChoice = multipleChoice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set each time to drop the previous item's
        // state.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        SceneryItem item = getItem(position);
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        // The resource thumbnail is set first so it remains whenever the stored photo is not used.
        thumbnail.setImageResource(item.thumbnailId);
        if (item.mediaType == MEDIA_DATABASE && item.state == 2) {
            // The database is opened and closed on each getView of such a row.
            BackgroundDatabase db = new BackgroundDatabase(getContext());
            db.openReadable();
            if (db.hasBackground(300)) {
                thumbnail.setImageBitmap(db.loadBitmap(getContext(), 300, new BitmapFactory.Options()));
            }
            db.close();
        }
        ((TextView) row.findViewById(R.id.label)).setText(item.label);
        ImageView state = row.findViewById(R.id.state);
        // The download mark is hidden only for stored sceneries. It stays visible for states 0 and
        // 1.
        state.setVisibility(item.state == 2 ? View.GONE : View.VISIBLE);
        // a download under way shows its mark faded
        state.setAlpha(item.state == 1 ? 0.4f : 1f);
        CheckBox check = row.findViewById(R.id.checkbox);
        check.setChecked(item.selected);
        if (multipleChoice) {
            // The listener is bound to this position's item on every getView, so a recycled row
            // toggles the right one. There is no limit on how many can be selected.
            row.setOnClickListener(v -> {
                item.selected = !item.selected;
                notifyDataSetChanged();
            });
        }
        return row;
    }
}
