/*
 * Stand-in for the third-party colour picker dialog that JoPad was built with, which no registry
 * here serves. It has only the members JoPad calls: one slider each for alpha, red, green and blue
 * (alpha shown only after setAlphaSliderVisible(true)), a preview of the picked colour, and
 * getColor().
 */
package com.jo.jopad;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
    private final View mPreview;
    private final View mAlphaRow;
    private final SeekBar[] mSliders = new SeekBar[4]; // alpha, red, green, blue

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPreview = new View(context);
        layout.addView(mPreview, LinearLayout.LayoutParams.MATCH_PARENT, 96);
        String[] names = { "Alpha", "Red", "Green", "Blue" };
        int[] values = { Color.alpha(initialColor), Color.red(initialColor),
                Color.green(initialColor), Color.blue(initialColor) };
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(names[i]);
            row.addView(label, 160, LinearLayout.LayoutParams.WRAP_CONTENT);
            mSliders[i] = new SeekBar(context);
            mSliders[i].setMax(255);
            mSliders[i].setProgress(values[i]);
            mSliders[i].setOnSeekBarChangeListener(this);
            row.addView(mSliders[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(row);
            rows[i] = row;
        }
        mAlphaRow = rows[0];
        mAlphaRow.setVisibility(View.GONE);
        mPreview.setBackgroundColor(getColor());
        setView(layout);
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The colour the sliders show now. */
    public int getColor() {
        return Color.argb(mSliders[0].getProgress(), mSliders[1].getProgress(),
                mSliders[2].getProgress(), mSliders[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mPreview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
