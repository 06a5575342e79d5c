/*
 * Robolectric tests of the JoPad main screen: its default tiles, the long-press menu, the font
 * buttons, the colour picker and the about dialog. Each test first clears JoPad's static tile
 * state through newProcess and then starts a fresh activity. A test that needs state read back
 * from the database writes it, calls newProcess and starts JoPad again, so the restarted screen
 * cannot rely on the static fields. The static helpers are shared with NoteEditTest and
 * WidgetTest.
 */
package com.jo.jopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoPadTest {
    /**
     * Indexed by tile number minus one, the same mapping that the tile helper uses.
     */
    static final int[] TILES = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
    static final int[] SWATCHES = { R.id.colortext1, R.id.colortext2, R.id.colortext3,
            R.id.colortext4 };
    static final int[] DEFAULT_COLORS = { R.color.default_color1, R.color.default_color2,
            R.color.default_color3, R.color.default_color4 };

    private final Application app = RuntimeEnvironment.getApplication();
    private JoPad jopad;

    /**
     * A new process: Robolectric keeps JoPad's static tile state from test to test, while each
     * test gets an empty database, as after a fresh install.
     */
    static void newProcess() throws Exception {
        // Each named field must be static, since it is read with a null target. A field that is
        // neither long[] nor int[] is set as a float, and setFloat throws if that field has some
        // other type.
        for (String name : new String[] { "rowIDs", "tileColors", "mFontSize" }) {
            Field field = JoPad.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof long[]) {
                Arrays.fill((long[]) value, -1);
            } else if (value instanceof int[]) {
                Arrays.fill((int[]) value, -1);
            } else {
                field.setFloat(null, -1);
            }
        }
    }

    static JoPad startJoPad() {
        // setup() runs create, start, postCreate, resume and visible, so the layout is already
        // filled in when get() returns.
        return Robolectric.buildActivity(JoPad.class).setup().get();
    }

    static TextView tile(JoPad jopad, int tile) {
        // Takes a tile number from 1 to 4; 0 or 5 falls outside TILES and throws.
        return jopad.findViewById(TILES[tile - 1]);
    }

    static int background(View view) {
        // The cast needs a plain colour background; any other drawable throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static float size(TextView view) {
        // getTextSize is in pixels, and dividing by scaledDensity turns it back into sp: for
        // example, 28 px at a scaledDensity of 2 gives 14.
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Writes a note's title and body straight into the store, by tile. */
    static void storeNote(int tile, String title, String body) {
        // This opens its own adapter on the same database file and updates every row whose tile
        // column matches. If JoPad has not yet created the rows, nothing is written.
        NotesDbAdapter db = new NotesDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor cursor = db.fetchAllNotes();
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("tile")) == tile) {
                db.updateNote(cursor.getLong(cursor.getColumnIndex("_id")), title, body);
            }
        }
        cursor.close();
        db.close();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as dialog button actions and broadcast
        // delivery, which do not happen inside performClick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // The static state is cleared first, so the new activity does not start from the values
        // left by an earlier test.
        newProcess();
        jopad = startJoPad();
    }

    @Test
    public void mainScreenCreatesAndShowsTheFourDefaultTiles() {
        for (int n = 1; n <= 4; n++) {
            int colour = app.getColor(DEFAULT_COLORS[n - 1]);
            // A tile without a note shows an empty title line, so the text is a newline followed
            // by the empty-note string.
            assertEquals("\n" + app.getString(R.string.empty), tile(jopad, n).getText().toString());
            assertEquals(colour, background(tile(jopad, n)));
            assertEquals(colour, background(jopad.findViewById(SWATCHES[n - 1])));
            assertEquals(14f, size(tile(jopad, n)), 0.01f);
        }
        List<String> receivers = new ArrayList<>();
        // Startup sends jo.DB_CHANGED once to each widget provider by component, so the names are
        // collected from every broadcast recorded since the start.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("jo.DB_CHANGED".equals(intent.getAction())) {
                receivers.add(intent.getComponent().getClassName());
            }
        }
        assertTrue(receivers.contains(JoPadAppWidgetProvider.class.getName()));
        assertTrue(receivers.contains(JoPadAppWidgetProvider2.class.getName()));
    }

    @Test
    public void longPressEditsOrSendsThatTile() throws Exception {
        // The rows exist because setUp started JoPad. After the write, newProcess and a restart
        // make JoPad show a note that it only finds in the database.
        storeNote(2, "Shop", "milk");
        newProcess();
        jopad = startJoPad();
        ContextMenuBuilder menu = new ContextMenuBuilder(jopad);
        // Calling onCreateContextMenu directly with tile 2 as the view takes the place of a long
        // press on that tile.
        jopad.onCreateContextMenu(menu, tile(jopad, 2), null);
        assertEquals(app.getString(R.string.edit_note), menu.getItem(0).getTitle().toString());

        jopad.onContextItemSelected(menu.getItem(0));
        // Editing starts NoteEdit for a result, with the tile number 2 in the tile extra.
        Intent edit = shadowOf(jopad).getNextStartedActivityForResult().intent;
        assertEquals(NoteEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("tile", -1));

        MenuItem send = menu.getItem(1);
        assertEquals(app.getString(R.string.send), send.getTitle().toString());
        jopad.onContextItemSelected(send);
        Intent chooser = shadowOf(jopad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and its text is the title, a
        // newline and the body.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Shop\nmilk", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void fontButtonsResizeEveryTileAndTheSizeIsKept() throws Exception {
        // Starting from 14 sp, the clicks go 14 to 15 to 16 and back to 15, one sp per click.
        jopad.findViewById(R.id.plus_button).performClick();
        jopad.findViewById(R.id.plus_button).performClick();
        jopad.findViewById(R.id.minus_button).performClick();
        // The restart after newProcess shows that 15 was stored, not only held in a static field.
        newProcess();
        jopad = startJoPad();
        for (int n = 1; n <= 4; n++) {
            assertEquals(15f, size(tile(jopad, n)), 0.01f);
        }
        // Restoring brings the size back to 14 sp, and the second restart shows that this is
        // stored too.
        jopad.findViewById(R.id.restore_font_button).performClick();
        newProcess();
        jopad = startJoPad();
        for (int n = 1; n <= 4; n++) {
            assertEquals(14f, size(tile(jopad, n)), 0.01f);
        }
    }

    /**
     * A depth-first walk that collects the SeekBars in layout order, which in the picker is alpha,
     * red, green, blue.
     */
    private static List<SeekBar> sliders(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sliders(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void swatchPicksATileColourAndRestoreColourResetsIt() {
        int green = app.getColor(R.color.default_color2);
        jopad.findViewById(R.id.colortext2).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> argb = sliders(shadowOf(picker).getView(), new ArrayList<>());
        // The alpha row is shown, so the picker was opened with its alpha slider on.
        assertTrue(argb.get(0).isShown());
        // The sliders start on the tile's current colour, here the red channel of tile 2's
        // default.
        assertEquals(Color.red(green), argb.get(1).getProgress());
        argb.get(0).setProgress(0x80);
        argb.get(1).setProgress(0x12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Alpha 0x80 and red 0x12 come from the sliders, while green and blue keep the default's
        // values.
        int picked = Color.argb(0x80, 0x12, Color.green(green), Color.blue(green));
        assertEquals(picked, background(tile(jopad, 2)));
        assertEquals(picked, background(jopad.findViewById(R.id.colortext2)));

        jopad.findViewById(R.id.colortext3).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        sliders(shadowOf(picker).getView(), new ArrayList<>()).get(2).setProgress(0);
        // The negative button drops the slider change, so tile 3 keeps its default colour.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(app.getColor(R.color.default_color3), background(tile(jopad, 3)));

        // Restore colour acts at once, without idle, and resets both the tile and its swatch.
        jopad.findViewById(R.id.restore_color_button).performClick();
        assertEquals(green, background(tile(jopad, 2)));
        assertEquals(green, background(jopad.findViewById(R.id.colortext2)));
    }

    @Test
    public void betterButtonShowsTogether() {
        jopad.findViewById(R.id.better_button).performClick();
        assertEquals(app.getString(R.string.together), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuAboutOpensTheAboutDialog() {
        RoboMenu menu = new RoboMenu(jopad);
        jopad.onCreateOptionsMenu(menu);
        MenuItem about = menu.getItem(0);
        assertEquals(app.getString(R.string.about_jopad), about.getTitle().toString());
        jopad.onOptionsItemSelected(about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.about_jopad_text)).getText().toString();
        // The about text is the description, a blank line, the version label, a newline and the
        // version number.
        assertEquals(app.getString(R.string.desc_jopad) + "\n\n"
                + app.getString(R.string.current_version) + "\n1.1.1", text);
        // getCreatedFromResId tells which drawable resource each ImageView was given.
        assertEquals(R.drawable.android, shadowOf(((ImageView) dialog.findViewById(
                R.id.about_jopad_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.android_girl, shadowOf(((ImageView) dialog.findViewById(
                R.id.about_jopad_image2)).getDrawable()).getCreatedFromResId());
    }
}
