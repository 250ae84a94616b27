/*
 * Routes a broadcast by the "io" preference: when true, it flags an interstitial, stops MyService
 * and brings MainActivity forward; when false, it opens the Test screen.
 */
package com.valvinix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences Pref=PreferenceManager.getDefaultSharedPreferences(context);
        Boolean ioEnabled=Pref.getBoolean("io",false);
        // MyService.knock sets "io" true when it finishes in test mode, and MainActivity's Test
        // button clears it.
        if(ioEnabled) {
            SharedPreferences.Editor prefsEditor = Pref.edit();
            // With "inters" set, MainActivity shows a loaded interstitial whenever the knock count
            // is not zero.
            prefsEditor.putBoolean("inters", true);
            prefsEditor.commit();
            context.stopService(new Intent(context,MyService.class).setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP));
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }else {
            Intent i = new Intent(context, Test.class);
            context.startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
