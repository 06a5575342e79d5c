/*
 * Robolectric tests of the home-screen widgets and their configure screen. ShadowAppWidgetManager
 * creates widget ids for either provider, configure starts JoPadAppWidgetConfigure with such an
 * id, and JoPadWidgetPref maps each widget id to a tile number. The tests then change notes,
 * usually with storeNote or direct adapter writes, and press a JoPad button so that JoPad
 * broadcasts and the providers redraw. setUp only clears JoPad's static state, so each test
 * chooses whether JoPad starts before or after its widgets.
 */
package com.jo.jopad;

import static com.jo.jopad.JoPadTest.background;
import static com.jo.jopad.JoPadTest.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        JoPadTest.newProcess();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The home screen adds the widget and starts its configure screen. */
    private JoPadAppWidgetConfigure configure(int widgetId) {
        Intent intent = new Intent(app, JoPadAppWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(JoPadAppWidgetConfigure.class, intent).setup().get();
    }

    private TextView widget(int widgetId) {
        // The cast takes the root of the widget's view to be a TextView.
        return (TextView) widgets.getViewFor(widgetId);
    }

    @Test
    public void configureShowsTheTilesAndStoresTheTappedOne() {
        // JoPad starts first so that tile rows exist for storeNote to update.
        JoPadTest.startJoPad();
        JoPadTest.storeNote(3, "Shop", "milk");
        int id = widgets.createWidget(JoPadAppWidgetProvider2.class, R.layout.jopad_appwidget1);
        JoPadAppWidgetConfigure screen = configure(id);
        TextView third = screen.findViewById(R.id.config_text3);
        assertEquals("Shop\nmilk", third.getText().toString());
        StyleSpan[] bold = ((Spanned) third.getText()).getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(app.getColor(R.color.default_color3), background(third));
        assertEquals(14f, size(third), 0.01f);

        // The tap stores tile 3 for this widget id, draws the widget at once and finishes with
        // RESULT_OK. The result intent carries the same widget id back.
        third.performClick();
        assertEquals(3, JoPadWidgetPref.loadTilePref(app, id));
        assertEquals("Shop\nmilk", widget(id).getText().toString());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void configureWithoutAWidgetIdCancels() {
        // Without EXTRA_APPWIDGET_ID the screen finishes at once with RESULT_CANCELED.
        JoPadAppWidgetConfigure screen = Robolectric.buildActivity(
                JoPadAppWidgetConfigure.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void widgetSetUpBeforeJoPadShowsTheDefaultTile() {
        // The widget is configured before JoPad has ever run, yet it shows the default text,
        // colour and 14 sp, and JoPad started afterwards gives tile 2 the same colour.
        int id = widgets.createWidget(JoPadAppWidgetProvider.class, R.layout.jopad_appwidget1);
        configure(id).findViewById(R.id.config_text2).performClick();
        assertEquals("\n" + app.getString(R.string.empty), widget(id).getText().toString());
        assertEquals(app.getColor(R.color.default_color2), background(widget(id)));
        assertEquals(14f, size(widget(id)), 0.01f);
        JoPad jopad = JoPadTest.startJoPad();
        assertEquals(app.getColor(R.color.default_color2),
                background(JoPadTest.tile(jopad, 2)));
    }

    @Test
    public void bothProvidersRedrawTheirWidgetsWhenTheNotesChange() {
        int first = widgets.createWidget(JoPadAppWidgetProvider.class, R.layout.jopad_appwidget1);
        int second = widgets.createWidget(JoPadAppWidgetProvider2.class, R.layout.jopad_appwidget1);
        // A widget with no stored tile ends with empty text after the redraw.
        int unset = widgets.createWidget(JoPadAppWidgetProvider.class, R.layout.jopad_appwidget1);
        JoPadWidgetPref.saveTilePref(app, first, 1);
        JoPadWidgetPref.saveTilePref(app, second, 4);
        JoPad jopad = JoPadTest.startJoPad();
        JoPadTest.storeNote(4, "Call", "Anna");
        // One plus click both raises the size to 15 sp and makes JoPad notify both providers; idle
        // delivers those broadcasts.
        jopad.findViewById(R.id.plus_button).performClick();
        JoPadTest.idle();

        // The first widget's tile 1 has no note, while the second shows tile 4's note written by
        // storeNote, together with its colour and the new size.
        assertEquals("\n" + app.getString(R.string.empty), widget(first).getText().toString());
        assertEquals(app.getColor(R.color.default_color1), background(widget(first)));
        CharSequence text = widget(second).getText();
        assertEquals("Call\nAnna", text.toString());
        assertEquals(Typeface.BOLD,
                ((Spanned) text).getSpans(0, 4, StyleSpan.class)[0].getStyle());
        assertEquals(app.getColor(R.color.default_color4), background(widget(second)));
        assertEquals(15f, size(widget(second)), 0.01f);
        assertEquals("", widget(unset).getText().toString());

        // Tapping a widget launches JoPad.
        widget(second).performClick();
        assertEquals(JoPad.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachWidgetTakesItsOwnTilesSize() {
        int first = widgets.createWidget(JoPadAppWidgetProvider.class, R.layout.jopad_appwidget1);
        int second = widgets.createWidget(JoPadAppWidgetProvider2.class, R.layout.jopad_appwidget1);
        JoPadWidgetPref.saveTilePref(app, first, 1);
        // Both widgets show tile 1, one through each provider, so both must read the same row.
        JoPadWidgetPref.saveTilePref(app, second, 1);
        JoPad jopad = JoPadTest.startJoPad();
        NotesDbAdapter db = new NotesDbAdapter(app).open();
        db.updateNoteFontSize(1, 20); // A new install gives tile 1 row id 1.
        db.close();
        // Restore colour makes JoPad broadcast. The widgets then show the 20 sp taken from the
        // row, although JoPad itself was never given that size.
        jopad.findViewById(R.id.restore_color_button).performClick();
        JoPadTest.idle();
        assertEquals(20f, size(widget(first)), 0.01f);
        assertEquals(20f, size(widget(second)), 0.01f);
    }

    @Test
    public void deletedWidgetDropsItsTile() {
        int id = widgets.createWidget(JoPadAppWidgetProvider.class, R.layout.jopad_appwidget1);
        JoPadWidgetPref.saveTilePref(app, id, 2);
        // The deletion broadcast goes to the provider by class, and after it the widget's tile is
        // no longer stored, so loadTilePref gives DEFAULT_INT.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, JoPadAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        JoPadTest.idle();
        assertEquals(JoPadWidgetPref.DEFAULT_INT, JoPadWidgetPref.loadTilePref(app, id));
    }
}
