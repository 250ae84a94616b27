/*
 * Adds window flags so the screen shows over the keyguard, turns on and stays on. It then finishes
 * at once for an intent with close=true, or builds its view from the default preferences. The view
 * shows a colour or picture background, the numNoti count, and the stored App text when Icon is
 * set. A later intent with close=true arriving through onNewIntent also finishes it. The static
 * pause flag follows onPause and onResume.
 */
package com.valvinix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The app's own lock screen, opened by a knock: the chosen background, the number of
 * notifications and the app of the last counted one. A tap unlocks; close=true closes it.
 */
public class lock extends Activity {
    /** True while the screen is paused; MyScreenReceiver then sends it close=true. */
    static boolean pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are added on every start, including one that only closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A start with close=true finishes before any layout is set.
        if (getIntent().getBooleanExtra("close", false)) {
            finish();
            return;
        }
        setContentView(R.layout.lock);
        SharedPreferences Pref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView back = (ImageView) findViewById(R.id.lockBack);
        // The same background as Setting's preview.
        if (Pref.getBoolean("CT", true)) {
            back.setBackgroundColor(Pref.getInt("Color", android.graphics.Color.BLACK));
        } else {
            // The decoded bitmap is kept in ImaBack.bm and reused while it stays non-null, so a
            // changed File is not decoded again until that field is cleared.
            if (ImaBack.bm == null)
                ImaBack.bm = BitmapFactory.decodeFile(Pref.getString("File", null));
            back.setImageBitmap(ImaBack.bm);
        }
        ((TextView) findViewById(R.id.numNoti)).setText("" + Pref.getInt("numNoti", 0));
        // With Icon at -1 or unset, the app text keeps what the layout gives it.
        if (Pref.getInt("Icon", -1) != -1)
            ((TextView) findViewById(R.id.app)).setText(Pref.getString("App", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance receives later intents here, and only those with close=true finish
        // it.
        if (intent.getBooleanExtra("close", false)) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static, so it holds the state of whichever instance was paused or resumed last.
        pause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
    }
}
