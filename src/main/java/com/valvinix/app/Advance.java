/*
 * Loads and saves the advanced settings through the default shared preferences, using parallel
 * arrays of keys, defaults and view ids. onCreate fills two float fields and three int fields from
 * stored values, or from the defaults, and sets three check boxes with false as their default.
 * Each box gets a listener that writes its own key. onPause parses every text field and writes
 * them all in a single commit.
 */
package com.valvinix.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Advanced settings, with the types and defaults that MyService and MyIntentService read. A box
 * is saved when it changes, a number when the screen is left.
 */
public class Advance extends Activity {
    /**
     * Keys, defaults, view ids and the edit arrays are matched by index: floatKeys[i] goes with
     * floatDefaults[i] and the i-th id in onCreate. A new setting must be added at the same
     * position in each of them.
     */
    static final String[] floatKeys = {"ax", "ay"}, intKeys = {"max", "min", "Ritardo"},
            flagKeys = {"Bs", "dl", "NotA"};
    static final float[] floatDefaults = {3, 3};
    /**
     * Values used when a key was never stored: max 10, min 6, Ritardo 10.
     */
    static final int[] intDefaults = {10, 6, 10};
    SharedPreferences Pref;
    /**
     * Sized from the key arrays so the loops in onCreate and onPause index them the same way.
     */
    EditText[] floatEdits = new EditText[floatKeys.length], intEdits = new EditText[intKeys.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance);
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        int[] floatIds = {R.id.ax, R.id.ay}, intIds = {R.id.max, R.id.min, R.id.Ritardo},
                flagIds = {R.id.Bs, R.id.dl, R.id.NotA};
        for (int i = 0; i < floatKeys.length; i++) {
            floatEdits[i] = (EditText) findViewById(floatIds[i]);
            // The float is shown in Float.toString form, so the default 3 appears as 3.0.
            floatEdits[i].setText("" + Pref.getFloat(floatKeys[i], floatDefaults[i]));
        }
        for (int i = 0; i < intKeys.length; i++) {
            intEdits[i] = (EditText) findViewById(intIds[i]);
            intEdits[i].setText("" + Pref.getInt(intKeys[i], intDefaults[i]));
        }
        for (int i = 0; i < flagKeys.length; i++) {
            // Copied to a final local so that each anonymous listener keeps the key of its own
            // box.
            final String key = flagKeys[i];
            CheckBox box = (CheckBox) findViewById(flagIds[i]);
            box.setChecked(Pref.getBoolean(key, false));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit writes before returning, so the new state is stored as soon as the
                    // box changes.
                    Pref.edit().putBoolean(key, isChecked).commit();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A number that does not parse keeps the stored value.
        SharedPreferences.Editor prefsEditor = Pref.edit();
        for (int i = 0; i < floatKeys.length; i++) {
            try {
                // An empty field, or text like "abc", throws and is skipped. "2.5" is stored.
                prefsEditor.putFloat(floatKeys[i], Float.parseFloat(floatEdits[i].getText().toString()));
            } catch (NumberFormatException e) {
            }
        }
        for (int i = 0; i < intKeys.length; i++) {
            try {
                // Integer.parseInt rejects a value such as "10.0", so a decimal typed here leaves
                // the old int in place.
                prefsEditor.putInt(intKeys[i], Integer.parseInt(intEdits[i].getText().toString()));
            } catch (NumberFormatException e) {
            }
        }
        // A single commit for every numeric key, made after every parse has been tried.
        prefsEditor.commit();
    }
}
