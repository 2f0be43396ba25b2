/*
 * Stand-in for the RemotePreferences library's provider, which no registry serves: a
 * ContentProvider that serves the named SharedPreferences files to RemotePreferences clients.
 * Reads and edits go through ContentResolver.call; a change to a served file is announced as
 * content://<authority>/<file>/<key>.
 */
package com.crossbowffs.remotepreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemotePreferenceProvider extends ContentProvider {
    static final String METHOD_GET_ALL = "getAll";
    static final String METHOD_EDIT = "edit";
    static final String KEY_CLEAR = "clear";
    static final String KEY_REMOVE = "remove";
    static final String KEY_PUT = "put";
    static final String KEY_SETS = "sets";

    private final String authority;
    private final List<String> prefNames;
    private final Map<String, SharedPreferences> files = new HashMap<>();
    // SharedPreferences keeps its listeners weakly, so this provider holds it.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = (prefs, key) -> notifyChanged(prefs, key);

    public RemotePreferenceProvider(String authority, String[] prefNames) {
        this.authority = authority;
        this.prefNames = Arrays.asList(prefNames);
    }

    @Override
    public boolean onCreate() {
        for (String name : prefNames) {
            SharedPreferences prefs = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(changeListener);
            files.put(name, prefs);
        }
        return true;
    }

    private void notifyChanged(SharedPreferences prefs, String key) {
        for (Map.Entry<String, SharedPreferences> file : files.entrySet()) {
            if (file.getValue() == prefs && key != null) {
                Uri uri = Uri.parse("content://" + authority).buildUpon().appendPath(file.getKey()).appendPath(key).build();
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
    }

    @Override
    public Bundle call(String method, String prefName, Bundle extras) {
        SharedPreferences prefs = files.get(prefName);
        if (prefs == null) {
            throw new IllegalArgumentException("Unknown preference file: " + prefName);
        }
        if (METHOD_GET_ALL.equals(method)) {
            Bundle all = new Bundle();
            ArrayList<String> sets = new ArrayList<>();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Set) {
                    sets.add(entry.getKey());
                    value = new ArrayList<>((Set<String>) value);
                }
                putValue(all, entry.getKey(), value);
            }
            all.putStringArrayList(KEY_SETS, sets);
            return all;
        }
        if (METHOD_EDIT.equals(method)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (extras.getBoolean(KEY_CLEAR)) {
                editor.clear();
            }
            for (String key : extras.getStringArrayList(KEY_REMOVE)) {
                editor.remove(key);
            }
            Bundle put = extras.getBundle(KEY_PUT);
            for (String key : put.keySet()) {
                Object value = put.get(key);
                if (value instanceof String) editor.putString(key, (String) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else if (value instanceof Float) editor.putFloat(key, (Float) value);
                else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof ArrayList) editor.putStringSet(key, new HashSet<>((ArrayList<String>) value));
            }
            Bundle result = new Bundle();
            result.putBoolean("result", editor.commit());
            return result;
        }
        throw new IllegalArgumentException("Unknown method: " + method);
    }

    static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof String) bundle.putString(key, (String) value);
        else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
        else if (value instanceof Long) bundle.putLong(key, (Long) value);
        else if (value instanceof Float) bundle.putFloat(key, (Float) value);
        else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
        else if (value instanceof ArrayList) bundle.putStringArrayList(key, (ArrayList<String>) value);
    }

    /**
     * This stub answers query, insert, delete and update with null or 0, and only call works. The
     * library's provider serves preference reads and writes through these methods.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
