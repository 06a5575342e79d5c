/*
 * Robolectric tests of the note editor, driven from a real JoPad. open taps a tile and builds
 * NoteEdit from the intent that JoPad started for a result. close pauses, stops and destroys the
 * editor, then hands its result code back to JoPad. The toast, tile text, widget broadcasts and
 * notifications are checked only after close, so they cover both the editor's shutdown and JoPad's
 * handling of the result. setUp clears JoPad's static state and starts it, so every test begins
 * with four empty tiles.
 */
package com.jo.jopad;

import static com.jo.jopad.JoPadTest.background;
import static com.jo.jopad.JoPadTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JoPad jopad;
    private Intent editIntent;
    private ActivityController<NoteEdit> editor;

    @Before
    public void setUp() throws Exception {
        JoPadTest.newProcess();
        jopad = JoPadTest.startJoPad();
    }

    /** Taps the tile and opens the editor that JoPad asked for. */
    private NoteEdit open(int tile) {
        // A plain click on a tile, not a long press, opens the editor.
        tile(jopad, tile).performClick();
        editIntent = shadowOf(jopad).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(NoteEdit.class, editIntent).setup();
        return editor.get();
    }

    /** The editor has finished: it is paused and destroyed, and JoPad gets its result. */
    private void close() {
        // The result code is read before the editor is destroyed, and JoPad receives it with no
        // data intent, as onActivityResult would.
        int result = shadowOf(editor.get()).getResultCode();
        // The lifecycle steps run before the result is delivered, so anything NoteEdit does on
        // pause or destroy has happened by the time JoPad reacts.
        editor.pause().stop().destroy();
        shadowOf(jopad).receiveResult(editIntent, result, null);
    }

    private void type(NoteEdit edit, String title, String body) {
        ((EditText) edit.findViewById(R.id.title)).setText(title);
        ((EditText) edit.findViewById(R.id.body)).setText(body);
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void confirmedEditIsSavedAndShownWithABoldTitle() {
        NoteEdit edit = open(2);
        // An empty tile opens with an empty title and the empty-note string as its body.
        assertEquals("", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.empty),
                ((EditText) edit.findViewById(R.id.body)).getText().toString());
        assertEquals(app.getColor(R.color.default_color2),
                background(edit.findViewById(R.id.title_box)));
        type(edit, "Shop", "milk");
        // Clearing the startup broadcasts leaves indices 0 and 1 for the ones sent by this save.
        shadowOf(app).clearBroadcastIntents();
        edit.findViewById(R.id.confirm).performClick();
        assertTrue(edit.isFinishing());
        close();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.note_saved)));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(JoPadAppWidgetProvider.class.getName(),
                shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
        assertEquals(JoPadAppWidgetProvider2.class.getName(),
                shadowOf(app).getBroadcastIntents().get(1).getComponent().getClassName());
        CharSequence shown = tile(jopad, 2).getText();
        assertEquals("Shop\nmilk", shown.toString());
        // The bold span runs from 0 to 4, which is exactly "Shop" and leaves out the newline and
        // the body.
        StyleSpan[] bold = ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, ((Spanned) shown).getSpanStart(bold[0]));
        assertEquals(4, ((Spanned) shown).getSpanEnd(bold[0]));
    }

    @Test
    public void typedTextAndTheTileOutlastAPauseAndARotation() {
        type(open(2), "Shop", "milk");
        // pause and resume keep the typed text on the same instance, and recreate builds a new
        // NoteEdit from saved state, as a rotation does.
        editor.pause().resume();
        assertEquals("Shop", ((EditText) editor.get().findViewById(R.id.title)).getText().toString());
        NoteEdit edit = editor.recreate().get();
        assertEquals("milk", ((EditText) edit.findViewById(R.id.body)).getText().toString());
        assertEquals(app.getColor(R.color.default_color2),
                background(edit.findViewById(R.id.title_box)));
        edit.findViewById(R.id.confirm).performClick();
        close();
        assertEquals("Shop\nmilk", tile(jopad, 2).getText().toString());
        // The notification id is the tile number, here 2.
        assertEquals("Shop", shadowOf(notifications()).getNotification(2).extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void cancelSavesNothing() {
        NoteEdit edit = open(1);
        type(edit, "Shop", "milk");
        // After a cancel, the tile stays empty and no notification is posted.
        edit.findViewById(R.id.cancel).performClick();
        assertTrue(edit.isFinishing());
        close();
        assertEquals(app.getString(R.string.note_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals("\n" + app.getString(R.string.empty), tile(jopad, 1).getText().toString());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void deleteAsksThenClearsTheNote() {
        // The store write relies on the rows that JoPad created in setUp.
        JoPadTest.storeNote(3, "Shop", "milk");
        NoteEdit edit = open(3);
        edit.findViewById(R.id.delete).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_alert), shadowOf(alert).getMessage().toString());
        // The negative button closes the alert only: the editor stays open and the body still
        // holds "milk".
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JoPadTest.idle();
        assertFalse(alert.isShowing());
        assertFalse(edit.isFinishing());
        assertEquals("milk", ((EditText) edit.findViewById(R.id.body)).getText().toString());

        edit.findViewById(R.id.delete).performClick();
        // The positive button deletes the note: the editor finishes, the tile is empty again and
        // no notification remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        JoPadTest.idle();
        assertTrue(edit.isFinishing());
        close();
        assertEquals("\n" + app.getString(R.string.empty), tile(jopad, 3).getText().toString());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void confirmedEditPostsTheTilesNotification() {
        // Tiles 3 and 1 are saved in turn, and each keeps its own notification under its tile
        // number.
        NoteEdit edit = open(3);
        type(edit, "Call", "Anna");
        edit.findViewById(R.id.confirm).performClick();
        close();
        edit = open(1);
        type(edit, "Buy", "bread");
        edit.findViewById(R.id.confirm).performClick();
        close();

        Notification third = shadowOf(notifications()).getNotification(3);
        assertEquals(JoPadNotification.CHANNEL_ID, third.getChannelId());
        assertEquals("Call", third.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Anna", third.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon differs by tile: android_girl for tile 3 and android for tile 1. A tap on
        // the notification opens JoPad.
        assertEquals(R.drawable.android_girl, third.getSmallIcon().getResId());
        assertEquals(JoPad.class.getName(), shadowOf(third.contentIntent).getSavedIntent()
                .getComponent().getClassName());
        Notification first = shadowOf(notifications()).getNotification(1);
        assertEquals(R.drawable.android, first.getSmallIcon().getResId());
    }
}
