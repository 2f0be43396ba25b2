/*
 * Keeps one process-wide key/value settings map, first filled from a bundled raw resource of
 * key=value lines, then updated from the same format fetched over HTTP. getInstance creates the
 * instance lazily and, when the last refresh started more than 30 minutes of uptime ago, starts a
 * background refresh. Refreshes only put entries and never clear the map, so keys missing from the
 * remote file keep their local values. A failed fetch falls back to reading the local resource
 * again, and isReady reports whether a remote fetch has succeeded within the current window.
 */
package app.background;

import alpha.aquarium.hd.livewallpaper.R;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstraction for loading application settings from local file or from remote server
 */
public class RemoteSettings {

    private static RemoteSettings instance;
    private static final Object lock = new Object();
    private static Random random = new Random();

    /**
     * Uptime in milliseconds when the latest refresh began; stays 0 until the first one.
     */
    private long lastFetchTime;
    /**
     * Volatile so that the value set on a refresh thread is seen by threads calling isReady.
     */
    private volatile boolean loaded;
    private Context context;
    private Map<String, String> settings;

    private RemoteSettings(Context context) {
        this.lastFetchTime = 0;
        this.loaded = false;
        this.context = context;
        // Concurrent, as the refresh thread writes it while callers read it.
        this.settings = new ConcurrentHashMap<>();
        this.loadLocal();
    }

    /**
     * The null check is repeated inside the lock so two racing threads do not each build an
     * instance. The context from the first call is kept, and later contexts are ignored.
     */
    public static RemoteSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RemoteSettings(context);
                }
            }
        }
        // Because lastFetchTime starts at 0, a first call at 10 minutes of uptime gives 600000 - 0
        // > 1800000, which is false, so no refresh starts until uptime passes 30 minutes.
        if (instance.isExpired()) {
            instance.refreshInBackground();
        }
        return instance;
    }

    /**
     * Copies from inclusive to to exclusive; from 2 and to 4 return a two-element array.
     */
    private static String[] copyRange(String[] source, int from, int to) {
        String[] ret = new String[to - from];
        System.arraycopy(source, from, ret, 0, ret.length);
        return ret;
    }

    private void parseRemote(String url) throws IOException {
        // Appends a random _sec parameter so each request has a distinct URL, using & or ?
        // depending on whether a query is already present.
        if (url.contains("?"))
            url += ("&_sec=" + random.nextInt());
        else
            url += ("?_sec=" + random.nextInt());
        URLConnection urlc = new URL(url).openConnection();
        // Closed however the read ends, so no refresh leaves its connection open.
        try (InputStream in = urlc.getInputStream()) {
            if (in != null) {
                InputStreamReader input = new InputStreamReader(in);
                BufferedReader buffReader = new BufferedReader(input);
                String inputLine;
                while ((inputLine = buffReader.readLine()) != null) {
                    // split cuts at every '=' and the loop below rejoins the parts after the
                    // first, so "a=b=c" gives key a and value b=c. Lines without '=' are skipped,
                    // and because split drops trailing empty parts, "k=" is skipped too.
                    String[] params = inputLine.split("=");
                    if (params.length >= 2) {
                        String key = params[0];
                        StringBuilder value = new StringBuilder(params[1]);
                        if (params.length > 2) {
                            for (String param : copyRange(params, 2, params.length)) {
                                value.append("=").append(param);
                            }
                        }
                        settings.put(key, value.toString());
                    }
                }
            }
        }
    }

    /**
     * Expired once more than 1,800,000 ms of uptime have passed since lastFetchTime; uptime does
     * not advance during deep sleep.
     */
    private boolean isExpired() {
        return SystemClock.uptimeMillis() - lastFetchTime > DateUtils.MINUTE_IN_MILLIS * 30;
    }

    /**
     * Any exception, including a missing resource, is swallowed, so the map just keeps the entries
     * it already held.
     */
    private void loadLocal() {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.app_settings);
            if (in != null) {
                InputStreamReader input = new InputStreamReader(in);
                BufferedReader buffReader = new BufferedReader(input);
                String inputLine;
                while ((inputLine = buffReader.readLine()) != null) {
                    String[] params = inputLine.split("=");
                    if (params.length >= 2) {
                        String key = new String(params[0]);
                        StringBuilder value = new StringBuilder(params[1]);
                        if (params.length > 2) {
                            for (String param : copyRange(params, 2, params.length)) {
                                value.append("=").append(param);
                            }
                        }
                        settings.put(key, value.toString());
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * After an IOException the same URL resource is read once more; a second failure propagates
     * and loaded is left unchanged.
     */
    private void fetchRemote() throws IOException {
        try {
            parseRemote(context.getString(R.string.remote_app_settings_url1));
        } catch (IOException ioException1) {
            parseRemote(context.getString(R.string.remote_app_settings_url1));
        }
        loaded = true;
    }

    private void refreshInBackground() {
        // Set before the thread starts, so later calls within 30 minutes start no further refresh,
        // even while this one runs or after it fails.
        lastFetchTime = SystemClock.uptimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteSettings.this.fetchRemote();
                } catch (Exception ignored) {
                    RemoteSettings.this.loadLocal();
                }
            }
        }).start();
    }

    /**
     * With silent true, a failure ends the thread with no local reload and no callback. Otherwise
     * the callback runs on the worker thread after the map has been updated.
     */
    public void refreshWithCallback(final boolean silent, final Runnable callback) {
        lastFetchTime = SystemClock.uptimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteSettings.this.fetchRemote();
                } catch (Exception ignored) {
                    if (silent)
                        return;
                    RemoteSettings.this.loadLocal();
                }
                callback.run();
            }
        }).start();
    }

    /**
     * The default is returned only for an absent key; the map never receives a null value.
     */
    public String getSetting(String key, String defaultValue) {
        if (!settings.containsKey(key))
            return defaultValue;
        return settings.get(key);
    }

    /**
     * False until a remote fetch succeeds, and false again 30 minutes after the last refresh
     * started, even though the fetched data stays in the map.
     */
    public boolean isReady() {
        return loaded && !isExpired();
    }

}
