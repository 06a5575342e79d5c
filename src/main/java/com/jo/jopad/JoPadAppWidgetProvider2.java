/*
 * Second widget provider with the same drawing steps as JoPadAppWidgetProvider, but bound to its
 * own component, so DB_CHANGED and onUpdate redraw only widgets placed from this provider. Each
 * update reads the widget's tile number from JoPadWidgetPref and opens a NotesDbAdapter. fillData
 * then loads tile colours and creates missing tile notes, and makeWidgetText returns that tile's
 * text and font size. Its static fields are separate from the first provider's, though both read
 * the same notes table and the same tile preferences.
 */
package com.jo.jopad;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.RemoteViews;

public class JoPadAppWidgetProvider2 extends AppWidgetProvider {
    /**
     * NoteEdit addresses this class explicitly, so the shared action string reaches each provider
     * separately.
     */
    public static final String DB_CHANGED = "jo.DB_CHANGED";
    private static final String TAG = "JoPad";
    private static float mFontSize;
    /**
     * -1 has the same bits as 0xFFFFFFFF, opaque white; fillData overwrites every slot before a
     * read.
     */
    private static int[] mColors = {-1, -1, -1, -1};
    /**
     * A new adapter is assigned and opened per updateAppWidget call and closed when that call
     * ends.
     */
    private static NotesDbAdapter mDbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        String action = intent.getAction();
        Log.i(TAG, "action " + action);
        // The broadcast has no ids, so all widgets bound to this class are looked up and redrawn.
        if (action.equals(DB_CHANGED)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName jopadWidget = new ComponentName(context, JoPadAppWidgetProvider2.class);
            int[] appwidgetIds = appWidgetManager.getAppWidgetIds(jopadWidget);
            onUpdate(context, appWidgetManager, appwidgetIds);
        } else {
            // Standard widget broadcasts are dispatched by the base class to onUpdate, onDeleted
            // and the rest.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Widgets are drawn one at a time, and each call reopens the database and rereads all
            // notes.
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Only the widget-to-tile mapping goes; the tile's note stays in the database.
            JoPadWidgetPref.deleteTilePref(context, appWidgetIds[i]);
        }
    }

    /**
     * Fills mColors for all four tiles and inserts a default note for each tile with no row, so
     * every tile number from 1 to 4 has a note afterwards.
     */
    private static void fillData(Context context) {
        Log.d(TAG, "fillData");
        // -1 marks a tile that no row has claimed.
        long[] noteIds = {-1, -1, -1, -1};
        Cursor cursor = mDbHelper.fetchAllNotes();
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                SpannableStringBuilder builder = new SpannableStringBuilder(title + '\n' + body);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Tile 4, for example, goes to slot 3.
                int noteTile = cursor.getInt(cursor.getColumnIndex("tile"));
                int noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                // A second row with the same tile overwrites the slot, so the last one read wins
                // here, while makeWidgetText shows the first.
                noteIds[noteTile - 1] = noteId;
                int index = cursor.getColumnIndex("color");
                mColors[noteTile - 1] = cursor.getInt(index);
                index = cursor.getColumnIndex("font_size");
                // The last row read sets the size until makeWidgetText reads the widget's own tile.
                mFontSize = cursor.getFloat(index);
            } while (cursor.moveToNext());
        } else {
            Log.w(TAG, "The DB is empty!");
        }

        // Create a default note for every tile that has none yet
        for (int i = 0; i < 4; i++) {
            // Slot i stands for tile i + 1 and gets the matching default colour, with font size
            // 14.
            if (noteIds[i] == -1) {
                Log.i(TAG, "Creating tile [" + i + "]...");
                int defaultColorId = R.color.default_color1;
                switch(i){
                    case 0:
                        defaultColorId = R.color.default_color1;
                        break;
                    case 1:
                        defaultColorId = R.color.default_color2;
                        break;
                    case 2:
                        defaultColorId = R.color.default_color3;
                        break;
                    case 3:
                        defaultColorId = R.color.default_color4;
                        break;
                    default:
                        defaultColorId = R.color.default_color1;
                        break;
                }
                mColors[i] = context.getColor(defaultColorId);
                mFontSize = JoPad.DEFAULT_FONT_SIZE;
                // The returned row id marks the slot as filled; the title is empty and the body is
                // the R.string.empty text.
                noteIds[i] = mDbHelper.createNote("", context.getString(R.string.empty), i + 1,
                        mColors[i], JoPad.DEFAULT_FONT_SIZE);
            }
        }
        cursor.close();
    }

    /**
     * Returns the bold title plus body of the first note on tileNumber, or null when the table is
     * empty or no row matches. A found note's size goes to mFontSize.
     */
    private static CharSequence makeWidgetText(int tileNumber) {
        Log.i(TAG, "makeWidgetText with tileNumber: " + tileNumber);
        // Walks rows in cursor order and returns at the first row whose tile matches.
        Cursor cursor = mDbHelper.fetchAllNotes();
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int noteTile = cursor.getInt(cursor.getColumnIndex("tile"));
                if (noteTile == tileNumber) {
                    Log.i(TAG, "found matching tile: " + noteTile);
                    mFontSize = cursor.getFloat(cursor.getColumnIndex("font_size"));
                    SpannableStringBuilder builder = new SpannableStringBuilder(title + '\n' + body);
                    // Bold covers only the title's characters, not the newline or body.
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cursor.close();
                    return builder.subSequence(0, builder.length());
                }
            } while (cursor.moveToNext());
        } else {
            Log.e(TAG, "DB is empty!");
            // A null result makes the widget's text view show no text.
            return null;
        }
        Log.e(TAG, "No matching tile!");
        cursor.close();
        return null;
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.i(TAG, "updateAppWidget appWidgetId=" + appWidgetId);
        int tileNumber = JoPadWidgetPref.loadTilePref(context, appWidgetId);
        // -1 means this widget id has no saved tile, so it is left as it is.
        if (tileNumber == JoPadWidgetPref.DEFAULT_INT) {
            Log.i(TAG, "This widget is stale. Skip the update procedure.");
            return;
        }
        Intent startIntent = new Intent(context, JoPad.class);
        // Request code 0 with an equal intent yields one PendingIntent shared by all widgets; a
        // tap opens the JoPad activity.
        PendingIntent startPI = PendingIntent.getActivity(context, 0, startIntent,
                PendingIntent.FLAG_IMMUTABLE);
        mDbHelper = new NotesDbAdapter(context);
        mDbHelper.open();
        // Must run first: it sets mColors and adds any missing tile note, so makeWidgetText finds
        // a row.
        fillData(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.jopad_appwidget1);
        views.setOnClickPendingIntent(R.id.widgettext, startPI);
        int index = tileNumber - 1;
        // Logged before makeWidgetText runs, so this size is whatever fillData left, not yet the
        // tile's own.
        Log.i(TAG, "mColor[" + index + "] " + mColors[index] + ", mFontSize " + mFontSize);
        views.setTextViewText(R.id.widgettext, makeWidgetText(tileNumber));
        views.setInt(R.id.widgettext, "setBackgroundColor", mColors[index]);
        // mFontSize was set by the makeWidgetText call on the line above.
        views.setFloat(R.id.widgettext, "setTextSize", mFontSize);
        // The database is not needed once all values are on the views.
        mDbHelper.close();
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
