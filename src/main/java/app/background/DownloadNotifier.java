/*
 * Runs one background download on its own thread and shows its progress in a notification for that
 * download. run() opens a BackgroundDatabase and registers itself as an observer, so update()
 * receives percentages. It then downloads the background keyed by notificationId and finally
 * closes the database and unregisters. On success it cancels the progress notification and posts a
 * shared, numbered completion notification under id 1000. On failure it turns the progress
 * notification into an error notice. The handler receives 0 on success, or a status code followed
 * by 1 on failure. The notification manager, completion builder and completion count are static
 * and shared by every instance.
 */
package app.background;

import alpha.aquarium.hd.livewallpaper.R;
import alpha.aquarium.hd.livewallpaper.SettingsActivity;
import app.scenery.ProgressHandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;

public class DownloadNotifier implements Runnable, Observer {

	/**
	 * Set by the first constructor call and reused by every instance after that.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Volatile so the unlocked null test in getCompletedBuilder sees a builder fully published by
	 * another thread.
	 */
	public static volatile Notification.Builder completedBuilder;
	/**
	 * Successful downloads so far in this process; changed only under lock and shown as the
	 * completion notification's number and text suffix.
	 */
	public static int completedCount;

	private Notification.Builder progressBuilder;
	/**
	 * notificationId serves as the notification id, the pending intent request code and the key
	 * handed to downloadBackground; progress is the last percentage shown.
	 */
	private int notificationId, largeIconResId, progress;
	private boolean downloadDone;
	private ProgressHandler handler;
	private Context context;

	private static final Object lock = new Object();

	public DownloadNotifier(Context ctx, int notificationId, int resId, ProgressHandler handler) {
		this.notificationId = notificationId;
		this.largeIconResId = resId;
		this.handler = handler;
		this.downloadDone = false;
		this.progress = 0;
		this.context = ctx;
		if (notificationManager == null) {
			notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// From Android O, notifications must name a channel, so the channel is registered
			// once, together with the shared manager.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("background_download", context.getResources().getString(R.string.gb_notification_title), NotificationManager.IMPORTANCE_DEFAULT);
				channel.setDescription(context.getResources().getString(R.string.download_in_progress));
				channel.setShowBadge(false);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationManager.createNotificationChannel(channel);
			}
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			progressBuilder = new Notification.Builder(context, "background_download");
		}
		else {
			progressBuilder = new Notification.Builder(context);
		}
	}

	/**
	 * Builds the single completion builder lazily with double-checked locking. The unlocked null
	 * test skips the lock once the builder exists, and the second test under the lock stops two
	 * threads from both building it. Tapping the notification opens SettingsActivity (request code
	 * 1000) and dismisses it.
	 */
	public static Notification.Builder getCompletedBuilder(Context context) {

		if (completedBuilder == null) {

			synchronized (lock) {

				if (completedBuilder == null) {

					Intent launchIntent = new Intent(context, SettingsActivity.class);
					launchIntent.setAction("ignoreInterstitial");
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					Bitmap bitmap = null;
					boolean sampled = false;
					int sampleSize = 1;

					BitmapFactory.Options options = new BitmapFactory.Options();
					int density = context.getResources().getDisplayMetrics().densityDpi;
					// Above hdpi, turning off inScaled decodes the icon at its resource size
					// instead of scaling it to the screen density.
					if (density > DisplayMetrics.DENSITY_HIGH) {
						options.inScaled = false;
					}

					// Tries sample sizes 1, 2, 4 and 8, doubling after each OutOfMemoryError. If
					// decoding at 8 also fails, sampleSize becomes 16, the loop breaks, sampled
					// stays false and no large icon is set.
					while (!sampled) {
						if (sampleSize <= 8) {
							try {
								options.inSampleSize = sampleSize;
								bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher, options);
								sampled = true;
							}
							catch (OutOfMemoryError e) {
								if (bitmap != null) {
									bitmap.recycle();
								}
								sampleSize *= 2;
							}
						}
						else {
							break;
						}
					}

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						completedBuilder = new Notification.Builder(context, "background_download");
					}
					else {
						completedBuilder = new Notification.Builder(context);
					}

					completedBuilder.setContentTitle(context.getResources().getString(R.string.gb_notification_title)).setContentText(context.getResources().getString(R.string.download_complete))
							.setSmallIcon(R.drawable.robotron_bg_logo_small).setContentIntent(pendingIntent).setAutoCancel(true);

					if (sampled) {
						completedBuilder.setLargeIcon(bitmap);
					}
				}
			}
		}
		return completedBuilder;
	}

	@Override
	public void run() {

		Intent launchIntent = new Intent(context, SettingsActivity.class);
		launchIntent.setAction("ignoreInterstitial");
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using notificationId as the request code keeps each download's pending intent separate;
		// FLAG_CANCEL_CURRENT replaces an earlier one with the same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		progressBuilder.setContentTitle(context.getResources().getString(R.string.gb_notification_title)).setContentText(context.getResources().getString(R.string.download_in_progress))
				.setSmallIcon(R.drawable.robotron_bg_logo_download).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId)).setPriority(Notification.PRIORITY_DEFAULT)
				.setContentIntent(pendingIntent);

		int status;
		BackgroundDatabase backgroundDatabase = new BackgroundDatabase(context);
		// The observer is registered before the download starts so progress reaches update(); the
		// finally block closes the database and unregisters whatever the outcome.
		backgroundDatabase.addObserver(this);
		backgroundDatabase.openWritable();

		// Status codes: -1 success, 2 malformed URL, 4 file not found, 5 unknown host, 6
		// connection refused, 3 other I/O, 7 disk I/O, 8 other SQL, 9 out of memory. Subclasses
		// are caught before IOException and SQLException so they keep their own codes. Any other
		// exception leaves run() after the finally block.
		try {
			backgroundDatabase.downloadBackground(context, notificationId);
			downloadDone = true;
			status = -1;
		}
		catch (MalformedURLException e) {
			status = 2;
		}
		catch (FileNotFoundException e) {
			status = 4;
		}
		catch (UnknownHostException e) {
			status = 5;
		}
		catch (ConnectException e) {
			status = 6;
		}
		catch (IOException e) {
			status = 3;
		}
		catch (SQLiteDiskIOException e) {
			status = 7;
		}
		catch (SQLException e) {
			status = 8;
		}
		catch (OutOfMemoryError e) {
			status = 9;
		}
		finally {
			backgroundDatabase.close();
			backgroundDatabase.deleteObserver(this);
		}

		// downloadDone is true only if downloadBackground returned normally; it also makes any
		// late update() call return early.
		if (downloadDone) {
			progress = 100;
			handler.sendEmptyMessage(0);
			notificationManager.cancel(notificationId);
			// Under the lock, so concurrent completions neither lose an increment nor build the
			// shared builder while another sets it.
			synchronized (lock) {
				completedCount++;
				// The shared builder is changed in place, so the notification shows the latest
				// count and the icon of the latest download. For example, the third completion
				// reads "(3)" and replaces the earlier notification, because all completions use
				// id 1000.
				Notification.Builder tmpBuilder = getCompletedBuilder(context).setNumber(completedCount)
						.setContentText(context.getResources().getString(R.string.download_complete) + " (" + completedCount + ")")
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId));
				notificationManager.notify(1000, tmpBuilder.build());
			}
		}
		else {
			progress = 100;
			handler.sendEmptyMessage(status);
			// setProgress(0, 0, false) removes the progress bar from the now-failed notification.
			progressBuilder.setContentText(context.getResources().getString(R.string.bg_couldnt_be_downloaded)).setProgress(0, 0, false).setSmallIcon(R.drawable.robotron_bg_logo_download_error);
			progressBuilder.setAutoCancel(true);
			handler.sendEmptyMessage(1);
			notificationManager.notify(notificationId, progressBuilder.build());
		}
	}

	/**
	 * Receives an Integer percentage from the database. While nothing has been shown yet, any
	 * value is posted. After that, a value is posted only if it is more than 25 above the last one
	 * shown and below 100. For example, with 30 shown, 50 and 55 are skipped and 56 is posted.
	 * This limits how often the notification is rebuilt.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (downloadDone) {
			return;
		}
		int progress = (Integer) data;
		if (this.progress != 0) {
			if (progress <= this.progress + 25 || progress >= 100) {
				return;
			}
		}
		this.progress = progress;
		progressBuilder.setProgress(100, progress, false);
		notificationManager.notify(notificationId, progressBuilder.build());
	}
}
