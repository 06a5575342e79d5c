/*
 * Draws one note tile on each home-screen widget of this provider and redraws them all when the
 * notes change. Each update reads the widget's tile number (1 to 4) from JoPadWidgetPref and opens
 * a fresh NotesDbAdapter. fillData then loads every tile's colour and adds a default note for any
 * tile without one, and makeWidgetText fetches that tile's text and font size. The static fields
 * mColors, mFontSize and mDbHelper carry results between these steps, so fillData must run before
 * the colour and text are read. The DB_CHANGED broadcast, which NoteEdit sends after a save,
 * triggers a redraw of every widget of this provider.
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

public class JoPadAppWidgetProvider extends AppWidgetProvider {
    /**
     * Custom action that onReceive handles itself; the second provider uses the same string, and
     * NoteEdit names each class in its intent, so each provider gets its own copy.
     */
    public static final String DB_CHANGED = "jo.DB_CHANGED";
    private static final String TAG = "JoPad";
    /**
     * fillData overwrites it for each row, then makeWidgetText sets the size of the widget's own
     * tile.
     */
    private static float mFontSize;
    /**
     * One colour per tile, slot i for tile i + 1; the start value is opaque white, and fillData
     * sets every slot before updateAppWidget reads one.
     */
    private static int[] mColors = {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};
    /**
     * Replaced and opened at the start of each updateAppWidget and closed at its end; fillData and
     * makeWidgetText use it only in between.
     */
    private static NotesDbAdapter mDbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        final String action = intent.getAction();
        Log.i(TAG, "action " + action);

        // A DB_CHANGED broadcast carries no widget ids, so the ids of all widgets bound to this
        // provider are looked up and every one is redrawn.
        if (action.equals(DB_CHANGED)) {
            final AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, JoPadAppWidgetProvider.class);
            int[] widgetIds = widgetMgr.getAppWidgetIds(cn);
            onUpdate(context, widgetMgr, widgetIds);
        } else {
            // Standard widget broadcasts go to the base class, which turns them into onUpdate,
            // onDeleted and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        for (int appWidgetId : appWidgetIds) {
            // Drops only this widget's tile choice; the notes in the database stay.
            JoPadWidgetPref.deleteTilePref(context, appWidgetId);
        }
    }

    /**
     * Makes sure each of the four tiles has a note and loads each tile's colour into mColors. A
     * row with tile value t goes to slot t - 1, so t must be 1 to 4. Example: rows for tiles 1 and
     * 3 fill slots 0 and 2, and the loop below creates notes for tiles 2 and 4.
     */
    private static void fillData(Context context) {
        Log.d(TAG, "fillData");
        // -1 marks a slot that no row has claimed yet.
        long[] noteIds = {-1, -1, -1, -1};

        Cursor cursor = mDbHelper.fetchAllNotes();
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                SpannableStringBuilder builder = new SpannableStringBuilder(title + '\n' + body);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int noteTile = cursor.getInt(cursor.getColumnIndex("tile"));
                int noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                noteIds[noteTile - 1] = noteId;
                int index = cursor.getColumnIndex("color");
                mColors[noteTile - 1] = cursor.getInt(index);
                index = cursor.getColumnIndex("font_size");
                mFontSize = cursor.getFloat(index);
            } while (cursor.moveToNext());
        } else {
            Log.w(TAG, "The DB is empty!");
        }

        // Create a default note for every tile that has none yet
        for (int i = 0; i < 4; i++) {
            if (noteIds[i] == -1) {
                Log.i(TAG, "Creating tile [" + i + "]...");

                // Slot i takes colour resource default_colorN with N = i + 1; the default branch
                // is not reached because i stays within 0 to 3.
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
                // The new note has an empty title and the R.string.empty body, the same contents a
                // delete in NoteEdit writes, and its returned id marks the slot as filled.
                noteIds[i] = mDbHelper.createNote("", context.getString(R.string.empty), (i + 1),
                        mColors[i], JoPad.DEFAULT_FONT_SIZE);
            }
        }
        cursor.close();
    }

    /**
     * Returns the bold title, a newline and the body of the first note on the given tile. Returns
     * null when the table is empty or no row has that tile. A found note's size goes to mFontSize.
     */
    private static CharSequence makeWidgetText(int tileNumber) {
        Log.i(TAG, "makeWidgetText with tileNumber: " + tileNumber);
        // Scans rows in cursor order and stops at the first whose tile equals tileNumber, so a
        // later row with the same tile is never shown.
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
                    // The span covers characters 0 up to the title's length, so only the title is
                    // bold and the body after the newline keeps the normal style.
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cursor.close();
                    return builder.subSequence(0, builder.length());
                }
            } while (cursor.moveToNext());
        } else {
            Log.e(TAG, "DB is empty!");
            return null;
        }
        Log.e(TAG, "No matching tile!");
        cursor.close();
        return null;
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.i(TAG, "updateAppWidget appWidgetId: " + appWidgetId);

        int tileNumber = JoPadWidgetPref.loadTilePref(context, appWidgetId);
        // DEFAULT_INT means no tile was saved for this widget id, or it was removed in onDeleted,
        // so there is nothing to draw.
        if (tileNumber == JoPadWidgetPref.DEFAULT_INT) {
            Log.i(TAG, "This widget is stale. Skip the update procedure.");
            return;
        } else {
            // Intent to launch the parent activity
            Intent startIntent = new Intent(context, JoPad.class);
            // With request code 0 and an equal intent, every widget gets the same PendingIntent,
            // and a tap on any of them opens the JoPad activity.
            PendingIntent startPI = PendingIntent.getActivity(context, 0, startIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            mDbHelper = new NotesDbAdapter(context);
            mDbHelper.open();
            // Must come before the reads below: it fills mColors and adds any missing tile note,
            // so makeWidgetText finds a row for tileNumber.
            fillData(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.jopad_appwidget1);
            views.setOnClickPendingIntent(R.id.widgettext, startPI);

            // Check the preference and display the corresponding widget
            int index = tileNumber - 1;
            // Example: tile 3 reads mColors[2]. This log runs before makeWidgetText, so the size
            // it shows is the one fillData left, not yet this tile's own.
            Log.i(TAG, "mColor[" + index + "] " + mColors[index] + ", mFontSize " + mFontSize);
            views.setTextViewText(R.id.widgettext, makeWidgetText(tileNumber));
            views.setInt(R.id.widgettext, "setBackgroundColor", mColors[index]);
            // makeWidgetText already ran as an argument on the line above, so mFontSize now holds
            // this tile's size.
            views.setFloat(R.id.widgettext, "setTextSize", mFontSize);
            mDbHelper.close();

            // Pushes the finished views to this one widget id only.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
