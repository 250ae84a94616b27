/*
 * Sets the window flags that turn the screen on, dismiss the keyguard and show over it, then calls
 * finish within the same onCreate without setting any layout.
 */
package com.valvinix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * See-through screen used when "dl" is set: it only wakes the screen, dismisses the keyguard and
 * goes.
 */
public class trasp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        finish();
    }
}
