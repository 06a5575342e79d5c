/*
 * Stores which note tile each home-screen widget shows, as an int in a private SharedPreferences
 * file keyed by "prefix_" plus the widget id, so widget id 42 uses "prefix_42". loadTilePref
 * returns DEFAULT_INT, -1, when no value was saved, and both providers treat that as a widget with
 * nothing to draw.
 */
package com.jo.jopad;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JoPadWidgetPref {
    static final String TAG = "JoPad";
    public static final String PREFS_NAME = "JoPadAppWidgetProvider";
    public static final String PREF_PREFIX_KEY = "prefix_";
    public static final int DEFAULT_INT = -1;
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    static void saveTilePref(Context context, int appWidgetId, int tileNumber) {
        Log.i(TAG, "saveTilePref key: " + PREF_PREFIX_KEY + appWidgetId + ", value: " + tileNumber );
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putInt(PREF_PREFIX_KEY + appWidgetId, tileNumber);
        // commit writes the change before returning instead of in the background.
        prefs.commit();
    }

    static int loadTilePref(Context context, int appWidgetId) {
        Log.i(TAG, "loadTilePref key: " + PREF_PREFIX_KEY + appWidgetId);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        int tileNumber = prefs.getInt(PREF_PREFIX_KEY + appWidgetId, DEFAULT_INT);

        return tileNumber;
    }

    static void deleteTilePref(Context context, int appWidgetId) {
        Log.i(TAG, "deleteTilePref key: " + PREF_PREFIX_KEY + appWidgetId );
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.commit();
    }

}
