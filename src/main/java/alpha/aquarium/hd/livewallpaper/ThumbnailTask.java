package alpha.aquarium.hd.livewallpaper;

import app.background.BackgroundDatabase;
import app.prefs.SettingsFragment;

/**
 * Deletes the stored image off the UI thread, then updates the preference on the UI thread.
 */
class ThumbnailTask implements Runnable {
	final ImageSourceListener listener;

	ThumbnailTask(ImageSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		int id;
		if (listener.imageType == SettingsActivity.ImageType.PHOTOFRAME) {
			id = listener.activity.getResources().getInteger(R.integer.portrait_background_id);
		}
		else {
			id = 301;
		}

		BackgroundDatabase backgroundDatabase = new BackgroundDatabase(listener.activity);
		backgroundDatabase.openWritable();
		backgroundDatabase.deleteBackground(id);
		backgroundDatabase.close();

		// The preference update touches views, so it must run on the UI thread.
		listener.activity.runOnUiThread(() -> {
			refreshThumbnail(id);
		});
	}

	private void refreshThumbnail(int id) {
		// If the deleted image was the chosen background, the choice falls back to "0".
		if (SettingsFragment.backgroundPref.getValue().equals(String.valueOf(id))) {
			String value = String.valueOf(0);
			SettingsFragment.backgroundPref.setValue(value);
			SettingsFragment.backgroundPref.callChangeListener(value);
		}

		if (listener.activity.pendingAction != null) {
			// Already on the UI thread here, so this only queues the action to run after the
			// current step finishes.
			listener.activity.runOnUiThread(listener.activity.pendingAction);
		}
	}
}
