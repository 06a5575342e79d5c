/*
 * Shows four note tiles from the notes database and lets the user edit, share, recolour and resize
 * them. fillTiles is the hub: it reads every row and paints the tile views. It records each row's
 * id and colour by its tile column in the static arrays, creates any of the four rows that are
 * missing, and then broadcasts a change notice to two widget providers. Every handler that changes
 * data writes through mDbHelper and then calls fillTiles, so the screen and the arrays are re-read
 * from the database rather than patched in place. Editing hands a row's id, tile, colour and the
 * shared font size to NoteEdit, and the screen refreshes when NoteEdit returns.
 */
package com.jo.jopad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class JoPad extends Activity {
    private static final String TAG = "JoPad";
    /**
     * Size given to newly created rows and restored by the reset button; setTextSize(float) reads
     * it as scaled pixels.
     */
    public static final float DEFAULT_FONT_SIZE = 14.0f;

    // Rad-ID:n för de fyra anteckningarna.
    private static long[] rowIDs = { -1, -1, -1, -1 };
    /**
     * Holds each tile's row colour in slot tile - 1, filled by fillTiles, and stays -1 until that
     * row has been read. Like rowIDs it is static, so values outlive one activity instance in the
     * same process; a -1 left in rowIDs marks a tile with no row, which fillTiles then creates.
     */
    private static int[] tileColors = { -1, -1, -1, -1 };
    /**
     * One font size shared by all tiles, -1 only before the first fillTiles. fillTiles overwrites
     * it from each row it reads, so it ends as the last row's size; plus and minus step it by 1
     * and write it back to all four rows.
     */
    private static float mFontSize = -1;

    /**
     * Request code for NoteEdit; onActivityResult refreshes without checking it.
     */
    private static final int ACTIVITY_EDIT = 1;

    // Menyval i alternativmenyn
    private static final int OPTION_MENU_ABOUT_ID = Menu.FIRST;
    private static final int OPTION_MENU_SEND_ID = Menu.FIRST + 1;
    // Kontextmeny
    private static final int CONTEXT_MENU_EDIT_ID1 = Menu.FIRST + 10;
    private static final int CONTEXT_MENU_EDIT_ID2 = Menu.FIRST + 11;
    private static final int CONTEXT_MENU_EDIT_ID3 = Menu.FIRST + 12;
    private static final int CONTEXT_MENU_EDIT_ID4 = Menu.FIRST + 13;
    /**
     * Edit IDs run FIRST+10 to 13 and send IDs FIRST+20 to 23, one per tile in tile order, so
     * onContextItemSelected can tell both the action and the tile from the id alone.
     */
    private static final int CONTEXT_MENU_SEND_ID1 = Menu.FIRST + 20;
    private static final int CONTEXT_MENU_SEND_ID2 = Menu.FIRST + 21;
    private static final int CONTEXT_MENU_SEND_ID3 = Menu.FIRST + 22;
    private static final int CONTEXT_MENU_SEND_ID4 = Menu.FIRST + 23;

    // Dialogfönster
    private static final int DIALOG_ABOUT_ID = 31;


    // Versionsnummer som visas i Om-dialogen.
    private static final String release_version = "1.1.1";

    /**
     * Slots 0 to 3 hold text1 to text4; though static, the array is rebuilt in every onCreate.
     */
    private static TextView[] textViews;
    /**
     * fillTiles paints colorTextViews[n] with the same colour as textViews[n].
     */
    private static TextView[] colorTextViews;

    // Databasadapter för anteckningarna.
    private NotesDbAdapter mDbHelper;

    /**
     * Views are looked up and the database opened before the first fillTiles, which needs both;
     * the four text views are registered for long-press menus at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_list);

        Button restoreColorButton = findViewById(R.id.restore_color_button);
        Button restoreFontButton = findViewById(R.id.restore_font_button);

        textViews = new TextView[4];
        textViews[0] = findViewById(R.id.text1);
        textViews[1] = findViewById(R.id.text2);
        textViews[2] = findViewById(R.id.text3);
        textViews[3] = findViewById(R.id.text4);

        colorTextViews = new TextView[4];
        colorTextViews[0] = findViewById(R.id.colortext1);
        colorTextViews[1] = findViewById(R.id.colortext2);
        colorTextViews[2] = findViewById(R.id.colortext3);
        colorTextViews[3] = findViewById(R.id.colortext4);

        mDbHelper = new NotesDbAdapter(this);
        // Opened here and closed in onDestroy; every handler below assumes it is open.
        mDbHelper.open();

        // 'Återställ färg'-knappen
        if (restoreColorButton != null) {
            // findViewById returns null when the layout lacks the button, so the listener is set
            // only when it exists. On click each row gets its own tile's default colour, its slot
            // chosen by the Tile constant's ordinal, then fillTiles repaints from the database.
            restoreColorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Resources res = getResources();
                    mDbHelper.updateNoteColor(rowIDs[Tile.TILE1.ordinal()],
                                              res.getColor(R.color.default_color1, getTheme()));
                    mDbHelper.updateNoteColor(rowIDs[Tile.TILE2.ordinal()],
                                              res.getColor(R.color.default_color2, getTheme()));
                    mDbHelper.updateNoteColor(rowIDs[Tile.TILE3.ordinal()],
                                              res.getColor(R.color.default_color3, getTheme()));
                    mDbHelper.updateNoteColor(rowIDs[Tile.TILE4.ordinal()],
                                              res.getColor(R.color.default_color4, getTheme()));
                    fillTiles();
                }
            });
        }

        // 'Återställ teckensnitt' -knappen
        if (restoreFontButton != null) {
            // Writes DEFAULT_FONT_SIZE to all four rows and to mFontSize, then repaints.
            restoreFontButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mDbHelper.updateNoteFontSize(rowIDs[Tile.TILE1.ordinal()], DEFAULT_FONT_SIZE);
                    mDbHelper.updateNoteFontSize(rowIDs[Tile.TILE2.ordinal()], DEFAULT_FONT_SIZE);
                    mDbHelper.updateNoteFontSize(rowIDs[Tile.TILE3.ordinal()], DEFAULT_FONT_SIZE);
                    mDbHelper.updateNoteFontSize(rowIDs[Tile.TILE4.ordinal()], DEFAULT_FONT_SIZE);
                    mFontSize = DEFAULT_FONT_SIZE;
                    fillTiles();
                }
            });
        }

        // First read; on an empty database this also creates the four rows.
        fillTiles();

        // A long press on any tile opens the menu built in onCreateContextMenu.
        for (int i = 0; i < textViews.length; i++) {
            registerForContextMenu(textViews[i]);
        }
    }

    // Stänger DB.
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // Pairs with open() in onCreate.
        mDbHelper.close();
    }

    // Uppdatera Tile-data från DB.
    private void fillTiles() {
        // Views are filled in cursor order (index), while rowIDs and tileColors are filled by each
        // row's tile column (tile - 1); for example a row with tile 3 and _id 7 sets rowIDs[2] = 7
        // whatever its cursor position.
        Log.d(TAG, "fillTiles");

        // Ger oss en cursor med alla inlägg.
        Cursor cursor = mDbHelper.fetchAllNotes();

        // moveToFirst is false for an empty result, so nothing is painted and the creation loop
        // below makes all four rows.
        if (cursor.moveToFirst()) {
            int index = 0;
            do {
                // Only four views exist, so a fifth row stops the loop and is not shown.
                if (index > 3) {
                    Log.w(TAG, "more than 4 data!");
                    break;
                }
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                // Title and body become one text: "Shop" and "milk" give "Shop\nmilk", and the
                // span below bolds characters 0 to 3, the title only; EXCLUSIVE_EXCLUSIVE keeps
                // text inserted at its edges out of the bold.
                SpannableStringBuilder ssb = new SpannableStringBuilder(title + "\n" + body);
                // Fetstil i den första raden
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A missing view stops painting; later rows are not read, so their slots in rowIDs
                // and tileColors keep their old values.
                if (textViews[index] == null) {
                    Log.e(TAG, "textView[" + index + "] is null!");
                    break;
                }
                textViews[index].setText(ssb);
                int tile = cursor.getInt(cursor.getColumnIndex("tile"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Tile column 1 to 4 maps to slot 0 to 3.
                rowIDs[tile - 1] = id;
                int color = cursor.getInt(cursor.getColumnIndex("color"));
                tileColors[tile - 1] = color;
                // Each view gets its own row's size, while mFontSize is left holding the last
                // row's size after the loop.
                mFontSize = cursor.getFloat(cursor.getColumnIndex("font_size"));
                textViews[index].setBackgroundColor(color);
                textViews[index].setTextSize(mFontSize);
                colorTextViews[index].setBackgroundColor(color);
                ++index;
            } while (cursor.moveToNext());
        } else {
            Log.w(TAG, "The DB is empty!");
        }
        // Closed before any row is created or fillTiles calls itself again.
        cursor.close();

        // Tomma tiles skapas för de som saknas i DB.
        boolean created = false;
        // Any slot still -1 has no row, so one is created from an empty string, the 'empty' text
        // resource, tile number i + 1, that tile's default colour and DEFAULT_FONT_SIZE. The
        // returned id fills the slot at once, so the next pass finds all four set.
        for (int i = 0; i < rowIDs.length; i++)
            if (rowIDs[i] == -1) {
                Log.i(TAG, "Creating tile [" + i + "]...");
                Resources res = getResources();
                int defaultColor = -1;
                // Slot i takes default_color(i + 1); i stays below 4, so the default branch is
                // never reached.
                switch (i) {
                case 0:
                    defaultColor = res.getColor(R.color.default_color1, getTheme());
                    break;
                case 1:
                    defaultColor = res.getColor(R.color.default_color2, getTheme());
                    break;
                case 2:
                    defaultColor = res.getColor(R.color.default_color3, getTheme());
                    break;
                case 3:
                    defaultColor = res.getColor(R.color.default_color4, getTheme());
                    break;
                default:
                    defaultColor = res.getColor(R.color.default_color1, getTheme());
                }
                rowIDs[i] = mDbHelper.createNote("", getString(R.string.empty), i + 1,
                                                 defaultColor, DEFAULT_FONT_SIZE);
                created = true;
            }
        // Show the new rows: read them back, which also sends the widget update below.
        if (created) {
            fillTiles();
            return;
        }

        // Uppdatera widget..
        Log.i(TAG, "Send an intent to update the widget.");
        // The same action goes to each of the two widget provider classes by explicit intent, once
        // per refresh, on the pass that created nothing.
        Intent intent = new Intent(this, JoPadAppWidgetProvider.class);
        intent.setAction("jo.DB_CHANGED");
        sendBroadcast(intent);

        Intent intent2 = new Intent(this, JoPadAppWidgetProvider2.class);
        intent2.setAction("jo.DB_CHANGED");
        sendBroadcast(intent2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the About item is added; onOptionsItemSelected handles its id.
        menu.add(Menu.NONE, OPTION_MENU_ABOUT_ID, Menu.NONE, R.string.about_jopad);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == OPTION_MENU_ABOUT_ID) {
            // showDialog calls onCreateDialog only the first time for an id; after that the
            // framework shows the kept dialog again.
            showDialog(DIALOG_ABOUT_ID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Ska bara finnas ett dialogfönster i detta program.
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog, id " + id);
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT_ID:
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.about_jopad_dialog);
            dialog.setTitle(R.string.about_jopad);
            TextView text = dialog.findViewById(R.id.about_jopad_text);
            // Shows the description, a blank line, the version label and then release_version on
            // its own line.
            text.setText(getString(R.string.desc_jopad) + "\n\n" +
                         getString(R.string.current_version) + "\n" + release_version);
            ImageView image = dialog.findViewById(R.id.about_jopad_image);
            image.setImageResource(R.drawable.android);
            ImageView image2 = dialog.findViewById(R.id.about_jopad_image2);
            image2.setImageResource(R.drawable.android_girl);
            break;
        default:
            Log.w(TAG, "No matching dialog ID??");
            dialog = null;
        }
        return dialog;
    }


    // -----------------------------------------------------------------
    // LYSSNARE
    // -----------------------------------------------------------------

    // Skriv kontextmeny konstruktion
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        Log.d(TAG, "onCreateContextMenu");
        super.onCreateContextMenu(menu, view, info);

        // The pressed view is matched against the four tiles so that each one gets its own pair of
        // ids; both items sit in group 1.
        if (view.equals(textViews[0])) {
            menu.add(1, CONTEXT_MENU_EDIT_ID1, Menu.NONE, R.string.edit_note);
            menu.add(1, CONTEXT_MENU_SEND_ID1, Menu.NONE, R.string.send);
        }
        else if (view.equals(textViews[1])) {
            menu.add(1, CONTEXT_MENU_EDIT_ID2, Menu.NONE, R.string.edit_note);
            menu.add(1, CONTEXT_MENU_SEND_ID2, Menu.NONE, R.string.send);
        }
        else if (view.equals(textViews[2])) {
            menu.add(1, CONTEXT_MENU_EDIT_ID3, Menu.NONE, R.string.edit_note);
            menu.add(1, CONTEXT_MENU_SEND_ID3, Menu.NONE, R.string.send);
        }
        else if (view.equals(textViews[3])) {
            menu.add(1, CONTEXT_MENU_EDIT_ID4, Menu.NONE, R.string.edit_note);
            menu.add(1, CONTEXT_MENU_SEND_ID4, Menu.NONE, R.string.send);
        }
        else
            Log.w(TAG, "No matching textView??");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG, "onContextItemSelected with itemId " + item.getItemId());
        // Both intents are built up front: the ACTION_SEND one is used only by the send cases, the
        // NoteEdit one only by the edit cases.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        Intent i = new Intent(this, NoteEdit.class);
        switch (item.getItemId()) {
        case CONTEXT_MENU_EDIT_ID1:
            // Same extras as onClickText1: row id, tile number 1 to 4, tile colour and the shared
            // font size.
            i.putExtra("_id",   rowIDs[0]);
            i.putExtra("tile",    1);
            i.putExtra("color",   tileColors[0]);
            i.putExtra("font_size", mFontSize);
            startActivityForResult(i, ACTIVITY_EDIT);
            break;
        case CONTEXT_MENU_EDIT_ID2:
            i.putExtra("_id",   rowIDs[1]);
            i.putExtra("tile",    2);
            i.putExtra("color",   tileColors[1]);
            i.putExtra("font_size", mFontSize);
            startActivityForResult(i, ACTIVITY_EDIT);
            break;
        case CONTEXT_MENU_EDIT_ID3:
            i.putExtra("_id",   rowIDs[2]);
            i.putExtra("tile",    3);
            i.putExtra("color",   tileColors[2]);
            i.putExtra("font_size", mFontSize);
            startActivityForResult(i, ACTIVITY_EDIT);
            break;
        case CONTEXT_MENU_EDIT_ID4:
            i.putExtra("_id",   rowIDs[3]);
            i.putExtra("tile",    4);
            i.putExtra("color",   tileColors[3]);
            i.putExtra("font_size", mFontSize);
            startActivityForResult(i, ACTIVITY_EDIT);
            break;
        case CONTEXT_MENU_SEND_ID1:
            Log.d(TAG, "textViews[0].getText() " + textViews[0].getText());
            // Shares the tile's displayed text, title and body joined by a newline, through a
            // chooser titled with the send string.
            intent.putExtra(Intent.EXTRA_TEXT, textViews[0].getText());
            startActivity(Intent.createChooser(intent, getString(R.string.send)));
            break;
        case CONTEXT_MENU_SEND_ID2:
            Log.d(TAG, "textViews[1].getText() " + textViews[1].getText());
            intent.putExtra(Intent.EXTRA_TEXT, textViews[1].getText());
            startActivity(Intent.createChooser(intent, getString(R.string.send)));
            break;
        case CONTEXT_MENU_SEND_ID3:
            Log.d(TAG, "textViews[2].getText() " + textViews[2].getText());
            intent.putExtra(Intent.EXTRA_TEXT, textViews[2].getText());
            startActivity(Intent.createChooser(intent, getString(R.string.send)));
            break;
        case CONTEXT_MENU_SEND_ID4:
            Log.d(TAG, "textViews[3].getText() " + textViews[3].getText());
            intent.putExtra(Intent.EXTRA_TEXT, textViews[3].getText());
            startActivity(Intent.createChooser(intent, getString(R.string.send)));
            break;
        default:
            Log.w(TAG, "No matching item ID??");
        }
        return super.onContextItemSelected(item);
    }

    // text1 Klickhanterare, gå till anteckningsredigera
    public void onClickText1(View view) {
        // Opens NoteEdit for tile 1; the result lands in onActivityResult, which repaints.
        Intent i = new Intent(this, NoteEdit.class);
        i.putExtra("_id",   rowIDs[0]);
        i.putExtra("tile",    1);
        i.putExtra("color",   tileColors[0]);
        i.putExtra("font_size", mFontSize);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    // text2 Klickhanterare, gå till anteckningsredigera
    public void onClickText2(View view) {
        // As onClickText1, for tile 2 and slot 1; the next two handlers follow the same pattern
        // for tiles 3 and 4.
        Intent i = new Intent(this, NoteEdit.class);
        i.putExtra("_id",   rowIDs[1]);
        i.putExtra("tile",    2);
        i.putExtra("color",   tileColors[1]);
        i.putExtra("font_size", mFontSize);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    // text3 Klickhanterare, gå till anteckningsredigera
    public void onClickText3(View view) {
        Intent i = new Intent(this, NoteEdit.class);
        i.putExtra("_id",   rowIDs[2]);
        i.putExtra("tile",    3);
        i.putExtra("color",   tileColors[2]);
        i.putExtra("font_size", mFontSize);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    // text4 Klickhanterare, gå till anteckningsredigera
    public void onClickText4(View view) {
        Intent i = new Intent(this, NoteEdit.class);
        i.putExtra("_id",   rowIDs[3]);
        i.putExtra("tile",    4);
        i.putExtra("color",   tileColors[3]);
        i.putExtra("font_size", mFontSize);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    // Plus text Klickhanterare, öka teckensnittets storlek
    public void onClickPlusText(View view) {
        // No upper limit: 14.0 becomes 15.0 and is written to all four rows, then fillTiles reads
        // it back and applies it.
        mFontSize += 1.0f;
        Log.i(TAG, "new FontSize " + mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[0], mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[1], mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[2], mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[3], mFontSize);
        fillTiles();
    }

    // Minus text Klickhanterare, minska teckensnittets storlek
    public void onClickMinusText(View view) {
        // For example, 14.0 becomes 13.0, written to all four rows the same way as
        // onClickPlusText. The size stops at 1, so the text never shrinks to nothing.
        if (mFontSize <= 1.0f) {
            return;
        }
        mFontSize -= 1.0f;
        Log.i(TAG, "new FontSize " + mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[0], mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[1], mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[2], mFontSize);
        mDbHelper.updateNoteFontSize(rowIDs[3], mFontSize);
        fillTiles();
    }

    public void onClickBetterText(View view) {
        // Shows the 'together' string briefly; nothing is stored.
        Toast.makeText(getApplicationContext(), R.string.together, Toast.LENGTH_SHORT).show();
    }

    public void onClickColorText1(View view) {
        Log.d(TAG, "onClickColorText1");
        // Opens the picker at tile 1's current colour for its row; the next three handlers do the
        // same for tiles 2 to 4.
        showColorPickerDialog(tileColors[0], rowIDs[0]);
    }

    public void onClickColorText2(View view) {
        Log.d(TAG, "onClickColorText2");
        showColorPickerDialog(tileColors[1], rowIDs[1]);
    }

    public void onClickColorText3(View view) {
        Log.d(TAG, "onClickColorText3");
        showColorPickerDialog(tileColors[2], rowIDs[2]);
    }

    public void onClickColorText4(View view) {
        Log.d(TAG, "onClickColorText4");
        showColorPickerDialog(tileColors[3], rowIDs[3]);
    }

    /**
     * The picker starts from the given colour. OK reads the chosen colour, writes it to rowID and
     * repaints, while Cancel has an empty listener and changes nothing. rowID is final because the
     * anonymous listener captures it.
     */
    private void showColorPickerDialog(int defaultColor, final long rowID) {
        final ColorPickerDialog picker = new ColorPickerDialog(this, defaultColor);
        picker.setAlphaSliderVisible(true);
        picker.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int color = picker.getColor();
                mDbHelper.updateNoteColor(rowID, color);
                fillTiles();
             }
        });
        picker.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        picker.show();
    }

    // Uppdatera tiles när redigeringen är klar.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Refreshes whatever the request or result code, so a cancelled edit also re-reads the
        // database.
        super.onActivityResult(requestCode, resultCode, intent);
        fillTiles();
    }
}
