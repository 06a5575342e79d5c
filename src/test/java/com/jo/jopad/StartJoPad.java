/*
 * Launches JoPad once under Robolectric and prints each tile's text, with newlines shown as \n,
 * its background as eight hex digits of ARGB and its text size in sp; it asserts nothing.
 */
package com.jo.jopad;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the phone and launches JoPad as Android does, then this
 * prints what the main screen shows. Run it with: mvn -q test -Dtest=StartJoPad
 */
@RunWith(RobolectricTestRunner.class)
public class StartJoPad {
    @Test
    public void start() {
        JoPad jopad = Robolectric.buildActivity(JoPad.class).setup().get();
        int[] tiles = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
        for (int i = 0; i < tiles.length; i++) {
            TextView tile = jopad.findViewById(tiles[i]);
            // The size is computed as JoPadTest.size does and rounded to a whole sp. Since
            // newProcess is never called, static state left by other tests in the same run can
            // show.
            System.out.printf("tile %d: text \"%s\", colour #%08X, size %.0f%n", i + 1,
                    tile.getText().toString().replace("\n", "\\n"),
                    ((ColorDrawable) tile.getBackground()).getColor(),
                    tile.getTextSize() / tile.getResources().getDisplayMetrics().scaledDensity);
        }
    }
}
