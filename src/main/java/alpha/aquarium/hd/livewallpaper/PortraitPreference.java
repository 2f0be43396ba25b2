/*
 * A checkbox preference that asks BackgroundDatabase for the photo stored under
 * portrait_background_id. When a photo is found, binding shows it as the icon. Checking the box
 * opens the activity's image source dialog, telling it whether a photo already exists. When that
 * dialog is done, it calls notifyChanged, which rebinds the row so a new photo shows.
 */
package alpha.aquarium.hd.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.background.BackgroundDatabase;

/**
 * The photo frame switch. Its icon is the stored photo; turning it on asks for a photo.
 */
public class PortraitPreference extends CheckBoxPreference {

    public PortraitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens and closes its own database connection on each call.
     */
    private boolean hasPhoto() {
        BackgroundDatabase db = new BackgroundDatabase(getContext());
        db.openReadable();
        boolean stored = db.hasBackground(getContext().getResources().getInteger(R.integer.portrait_background_id));
        db.close();
        return stored;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        Bitmap photo = null;
        if (hasPhoto()) {
            BackgroundDatabase db = new BackgroundDatabase(getContext());
            db.openReadable();
            photo = db.loadBitmap(getContext(), getContext().getResources().getInteger(R.integer.portrait_background_id), new BitmapFactory.Options());
            db.close();
        }
        super.onBindViewHolder(holder);
        // This runs after super.onBindViewHolder, which sets the icon and its visibility from the
        // preference itself; doing it afterwards lets the photo override them.
        if (photo != null) {
            ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
            icon.setImageBitmap(photo);
            icon.setVisibility(View.VISIBLE);
            holder.findViewById(R.id.icon_frame).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // super.onClick has already toggled the state, so only a click that turns the box on asks
        // for a photo. The cast needs the preference to be shown inside a SettingsActivity.
        if (isChecked()) {
            ((SettingsActivity) getContext()).showImageSourceDialog(SettingsActivity.ImageType.PHOTOFRAME, hasPhoto(), this::notifyChanged);
        }
    }
}
