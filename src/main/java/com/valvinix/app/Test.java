/*
 * Knock test screen. It shows the saved knock count from "type" and adds a line graph from the
 * shared static LineGraph, seeded with one point at (1, 1). It also starts MyService with the
 * ".io" extra set to true. Pressing back stores "io" as true, sends the
 * "android.intent.action.KnockTest" broadcast and closes the screen.
 */
package com.valvinix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.achartengine.GraphicalView;

public class Test extends Activity {
    static GraphicalView view;
    /**
     * Static, so one LineGraph is shared by every instance of this activity in the process.
     */
    static LineGraph line = new LineGraph();
    static private Thread thread;
    static TextView countView;
    int count=0;
    SharedPreferences Pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test);
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        int type = Pref.getInt("type", 2);
        TextView knockView = (TextView) findViewById(R.id.knock);
        TextView hintView = (TextView) findViewById(R.id.text);
        countView = (TextView) findViewById(R.id.x);
        knockView.setText(type + " Knock");
        hintView.setText("table, knocking " + type + " times.");
        LinearLayout layout = (LinearLayout) findViewById(R.id.linear);
        // A new view is built for this activity on each creation, while the static line object it
        // comes from stays the same.
        view = line.getView(this);
        layout.addView(view);
        line.addNewPoints(new Point(1.0f, 1.0f));
        view.repaint();
        Intent in = new Intent(this, MyService.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(".io", true);
        startService(in);
    }

    @Override
    public void onBackPressed() {
        Intent receiver = new Intent();
        receiver.setAction("android.intent.action.KnockTest");
        SharedPreferences.Editor prefsEditor = Pref.edit();
        // Committed before the broadcast so that a receiver reading "io" finds it already true;
        // commit writes synchronously.
        prefsEditor.putBoolean("io", true);
        prefsEditor.commit();
        sendBroadcast(receiver);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
