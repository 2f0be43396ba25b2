/*
 * Holds one process-wide map of settings parsed from key=value text lines. It is filled first from
 * a bundled raw resource. Whenever an accessor finds the data older than ten minutes of uptime, a
 * background thread refreshes it from a remote URL. Observers are notified after every refresh
 * attempt, whether the remote load worked or the local file was reloaded instead. All map access
 * goes through mapLock, because the refresh thread writes while callers read.
 */
package app.background;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.regex.PatternSyntaxException;

public class WhatsNewSettings extends Observable {

	/**
	 * Created once by obtainInstance and holds the context of the first caller.
	 */
	private static WhatsNewSettings instance;
	private static final Object instanceLock = new Object();
	private static final Object mapLock = new Object();
	/**
	 * Maps string keys to string values; later loads overwrite existing keys and never remove any.
	 */
	private Map settings;
	private Context context;
	private static Random random = new Random();
	/**
	 * Starting at 0 makes the first check stale once the device has been up for more than ten
	 * minutes.
	 */
	private long lastFetchTime = 0;

	private WhatsNewSettings(Context context) {
		this.context = context;
		settings = new HashMap();
		loadLocalSettings();
	}

	public static WhatsNewSettings getInstance(Context context) {
		return obtainInstance(context, false, null);
	}

	public static WhatsNewSettings getInstanceWithObserver(Context context, Observer observer) {
		return obtainInstance(context, true, observer);
	}

	/**
	 * Observable.addObserver ignores an observer that is already registered, so repeated calls
	 * with the same observer add it once.
	 */
	private static WhatsNewSettings obtainInstance(Context context, boolean addObserver, Observer observer) {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new WhatsNewSettings(context);
				}
			}
		}

		if (addObserver) {
			instance.addObserver(observer);
		}
		// Any accessor call can start a refresh. lastFetchTime is set before the thread starts, so
		// calls within the next ten minutes start no further refresh.
		if (instance.isStale()) {
			instance.refreshAsync();
		}
		return instance;
	}

	/**
	 * Adds a random query parameter, so "…?a=1" becomes "…?a=1&_sec=<random int>". Each line is
	 * split on '='; the first piece is the key and the rest is rejoined with '='. So "u=x?a=b"
	 * stores the value "x?a=b". Lines with no '=', or with nothing after the first '=', are
	 * skipped because split drops trailing empty strings.
	 */
	private void loadFromUrl(String defaultSettingsUrl) throws IOException {
		if (defaultSettingsUrl.contains("?")) {
			defaultSettingsUrl += "&";
		}
		else {
			defaultSettingsUrl += "?";
		}
		defaultSettingsUrl += "_sec=" + random.nextInt();
		URL url = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		InputStream inputStream = null;

		url = new URL(defaultSettingsUrl);
		inputStream = url.openConnection().getInputStream();
		try {
			if (inputStream != null) {
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				String line = null;
				do {
					line = bufferedReader.readLine();
					if (line != null) {
						String[] split = line.split("=");
						if (split.length >= 2) {
							String key = new String(split[0]);
							StringBuilder valueBuilder = new StringBuilder();
							valueBuilder.append(split[1]);
							if (split.length > 2) {
								String[] remainingArray = copyRange(split, 2, split.length);
								for (String remainingItem : remainingArray) {
									valueBuilder.append("=");
									valueBuilder.append(remainingItem);
								}
							}
							String value = valueBuilder.toString();
							synchronized (mapLock) {
								settings.put(key, value);
							}
						}
					}
				}
				while (line != null);
			}
		}
		finally {
			// Closed however the read ends, so no refresh leaves its connection open.
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Returns the elements from index start up to but not including index to.
	 */
	private static String[] copyRange(String[] original, int start, int to) {
		String[] range = new String[to - start];
		System.arraycopy(original, start, range, 0, range.length);
		return range;
	}

	/**
	 * uptimeMillis does not count deep sleep, so ten minutes here means ten minutes of uptime.
	 */
	private boolean isStale() {
		long now = SystemClock.uptimeMillis();
		return (now - lastFetchTime > 10 * 60 * 1000);

	}

	/**
	 * Parses the bundled file with the same key=value rules as loadFromUrl. Any exception is
	 * swallowed, so entries read before a failure stay in the map.
	 */
	private void loadLocalSettings() {

		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;
		try {
			inputStream = context.getResources().openRawResource(R.raw.whatsnew_settings);
			if (inputStream == null) {
				return;
			}
			inputStreamReader = new InputStreamReader(inputStream);
			br = new BufferedReader(inputStreamReader);
			String line = null;
			do {
				line = br.readLine();
				if (line != null) {
					String[] split = line.split("=");
					if (split.length >= 2) {
						String key = new String(split[0]);
						StringBuilder valueBuilder = new StringBuilder();
						valueBuilder.append(split[1]);
						if (split.length > 2) {
							String[] remainingArray = copyRange(split, 2, split.length);
							for (String remainingItem : remainingArray) {
								valueBuilder.append("=");
								valueBuilder.append(remainingItem);
							}
						}
						String value = valueBuilder.toString();

						synchronized (mapLock) {
							settings.put(key, value);
						}
					}
				}
			}
			while (line != null);
		}
		catch (Exception e) {

		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On an IOException it tries once more with the same URL resource; a second failure propagates
	 * to refreshAsync.
	 */
	private void fetchRemote() throws IOException {
		String defaultSettingsUrl;
		try {
			defaultSettingsUrl = context.getString(R.string.remote_whatsnew_settings_url1);
			loadFromUrl(defaultSettingsUrl);
		}
		catch (IOException e) {
			defaultSettingsUrl = context.getString(R.string.remote_whatsnew_settings_url1);
			loadFromUrl(defaultSettingsUrl);
		}
	}

	/**
	 * If the remote load throws, the bundled file is reloaded, and its values overwrite matching
	 * keys. setChanged and notifyObservers then run on the worker thread, so observers are called
	 * off the main thread.
	 */
	private void refreshAsync() {
		lastFetchTime = SystemClock.uptimeMillis();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					fetchRemote();
				}
				catch (Exception e) {
					loadLocalSettings();
				}
				setChanged();
				notifyObservers();
			}
		}).start();
	}

	/**
	 * Keys are copied under the lock and parsed outside it. The version is the second
	 * dot-separated part of the text before the first underscore: "1.7_title" and "1.7.2_x" both
	 * give 7. Keys with no dot or a non-numeric part count as 0, so an empty map returns 0.
	 */
	public int getMaxVersion() {
		ArrayList<String> keys = new ArrayList<String>();
		synchronized (mapLock) {
			for (Object k : settings.keySet()) {
				keys.add((String) k);
			}
		}
		int maxVersion = 0;
		for (String key : keys) {
			int version = 0;
			try {
				String[] keySplit = key.split("_");
				String[] versionSplit = keySplit[0].split("\\.");
				version = Integer.valueOf(versionSplit[1]);
			}
			catch (ClassCastException e) {
			}
			catch (NumberFormatException e) {
			}
			catch (NullPointerException e) {
			}
			catch (PatternSyntaxException e) {
			}
			catch (ArrayIndexOutOfBoundsException e) {
			}
			if (version > maxVersion) {
				maxVersion = version;
			}
		}
		return maxVersion;
	}

	/**
	 * The lookup and read happen under one lock, so a concurrent refresh cannot change the entry
	 * between them.
	 */
	public String getValue(String key, String fallback) {
		String retVal;
		synchronized (mapLock) {
			if (settings.containsKey(key)) {
				retVal = (String) settings.get(key);
			}
			else {
				retVal = fallback;
			}
		}
		return retVal;
	}
}
