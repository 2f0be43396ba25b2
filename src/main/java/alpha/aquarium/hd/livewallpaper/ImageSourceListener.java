package alpha.aquarium.hd.livewallpaper;

import android.content.DialogInterface;

/**
 * Handles the image source list: 0 is camera, 1 is gallery, and 2 (shown only when removal is
 * offered) deletes the stored image on a background thread.
 */
class ImageSourceListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	final SettingsActivity.ImageType imageType;

	ImageSourceListener(SettingsActivity activity, SettingsActivity.ImageType imageType) {
		this.activity = activity;
		this.imageType = imageType;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0)
			activity.startCameraIntent(imageType);
		else if (which == 1)
			activity.startGalleryIntent(imageType);
		else if (which == 2) {
			Thread thread = new Thread(new ThumbnailTask(this));
			thread.start();
		}
	}
}
