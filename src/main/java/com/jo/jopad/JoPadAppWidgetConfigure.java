/*
 * Configures one home-screen widget by letting the user pick which of the four note tiles it
 * shows. onCreate reports cancel up front, paints previews of the notes, then reads the widget id
 * from the launching intent and finishes at once if none came. A tap on a preview saves that tile
 * number for the widget id through JoPadWidgetPref, redraws that widget via
 * JoPadAppWidgetProvider.updateAppWidget, and ends with RESULT_OK carrying the id.
 */
package com.jo.jopad;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class JoPadAppWidgetConfigure extends Activity {
    /**
     * Taken from the launching intent's extras; it stays INVALID_APPWIDGET_ID if absent, which
     * ends the activity.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    static final String TAG = "JoPad";
    private NotesDbAdapter mDbHelper;
    private static TextView[] textViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Set first so that leaving by Back, or the early finish below, reports cancel to the
        // widget host.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_configure);

        textViews = new TextView[4];
        textViews[0] = findViewById(R.id.config_text1);
        textViews[1] = findViewById(R.id.config_text2);
        textViews[2] = findViewById(R.id.config_text3);
        textViews[3] = findViewById(R.id.config_text4);

        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();

        // Previews are painted before the widget id is checked, so they are built even when the
        // activity finishes right away.
        fillData();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.i(TAG, "mAppWidgetId: " + mAppWidgetId);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.w(TAG, "mAppWidgetId is invalid!");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // Pairs with open() in onCreate.
        mDbHelper.close();
    }

    private void fillData() {
        Log.d(TAG, "fillData");

        // Paints like JoPad.fillTiles but without ids, colour strips or row creation: each row
        // fills the next preview in cursor order with its own colour and font size.
        Cursor cursor = mDbHelper.fetchAllNotes();
        // The activity manages this cursor's lifecycle, so it is not closed here.
        startManagingCursor(cursor);

        if (cursor.moveToFirst()) {
            int index = 0;
            do {
                // Only four previews exist; a fifth row is ignored.
                if (index > 3) {
                    Log.w(TAG, "more than 4 data!");
                    break;
                }
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                SpannableStringBuilder ssb = new SpannableStringBuilder(title + "\n" + body);
                // Bold first line
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViews[index].setText(ssb);
                int color = cursor.getInt(cursor.getColumnIndex("color"));
                float fontSize = cursor.getFloat(cursor.getColumnIndex("font_size"));
                textViews[index].setBackgroundColor(color);
                textViews[index].setTextSize(fontSize);
                ++index;
            } while (cursor.moveToNext());
        } else {
            Log.w(TAG, "The DB is empty!");
        }
    }

    public void onClickConfigText1(View view) {
        Log.d(TAG, "Setting the first tile text as the widget content... ");
        // The tile number is the ordinal plus one, matching the 1-based tile column. The choice is
        // saved, only this widget is redrawn, and then the result is returned; the other three
        // handlers do the same for their tiles.
        JoPadWidgetPref.saveTilePref(getApplicationContext(), mAppWidgetId, Tile.TILE1.ordinal() + 1);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        JoPadAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, mAppWidgetId);
        returnResults();
    }

    public void onClickConfigText2(View view) {
        Log.d(TAG, "Setting the second tile text as the widget content... ");
        JoPadWidgetPref.saveTilePref(getApplicationContext(), mAppWidgetId, Tile.TILE2.ordinal() + 1);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        JoPadAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, mAppWidgetId);
        returnResults();
    }

    public void onClickConfigText3(View view) {
        Log.d(TAG, "Setting the third tile text as the widget content... ");
        JoPadWidgetPref.saveTilePref(getApplicationContext(), mAppWidgetId, Tile.TILE3.ordinal() + 1);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        JoPadAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, mAppWidgetId);
        returnResults();
    }

    public void onClickConfigText4(View view) {
        Log.d(TAG, "Setting the fourth text as the widget content... ");
        JoPadWidgetPref.saveTilePref(getApplicationContext(), mAppWidgetId, Tile.TILE4.ordinal() + 1);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        JoPadAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, mAppWidgetId);
        returnResults();
    }

    /**
     * RESULT_OK with the widget id tells the host that configuration succeeded, and finish closes
     * the screen.
     */
    private void returnResults() {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
