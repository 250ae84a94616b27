/*
 * Builds a vertical list of buttons, one for each entry of the parallel colors and names arrays.
 * Each button is painted in its colour, with text in black or white depending on how bright the
 * colour is. A tap writes that colour, commits, and closes the screen.
 */
package com.valvinix.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Background colour choice: the picked colour is stored under "Color" with CT true, and Setting
 * shows it when it resumes.
 */
public class Color extends Activity {
    /**
     * colors[i] is labelled names[i], so both arrays must keep the same length and order.
     */
    static final int[] colors = {android.graphics.Color.BLACK, android.graphics.Color.WHITE,
            android.graphics.Color.RED, android.graphics.Color.GREEN, android.graphics.Color.BLUE,
            android.graphics.Color.YELLOW, android.graphics.Color.GRAY};
    static final String[] names = {"Black", "White", "Red", "Green", "Blue", "Yellow", "Gray"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences Pref = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < colors.length; i++) {
            // Final copy so that each click listener stores the colour of its own button.
            final int c = colors[i];
            Button b = new Button(this);
            b.setText(names[i]);
            b.setBackgroundColor(c);
            // Sum of the three channels, from 0 to 765. Above 384, about half of the maximum, the
            // text is black. For example, yellow gives 255+255+0=510 and gets black text, red
            // gives 255 and gets white, and gray at 136 per channel gives 408 and gets black.
            int light = android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c);
            b.setTextColor(light > 384 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefsEditor = Pref.edit();
                    prefsEditor.putInt("Color", c);
                    prefsEditor.putBoolean("CT", true);
                    // Committed before finish, so the colour is already stored when the screen
                    // below resumes.
                    prefsEditor.commit();
                    finish();
                }
            });
            list.addView(b);
        }
        setContentView(list);
    }
}
