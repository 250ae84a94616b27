/*
 * Runs as a foreground service with an ongoing notification that reopens MainActivity when tapped.
 * If "start" is true when the service is created, it also registers a MyScreenReceiver for
 * screen-on and screen-off events. When the service is destroyed it unregisters the receiver only
 * if "start" is already false, then always writes "start" false.
 */
package com.valvinix.app;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MyIntentService extends Service {
    /**
     * Static, so onDestroy unregisters whichever receiver object was stored most recently, even
     * one registered by an earlier instance.
     */
    static BroadcastReceiver mReceiver;
    SharedPreferences Pref;
    PackageManager pm;
    ComponentName compName;
    Boolean serviceEnabled;
    int flag;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Pref=PreferenceManager.getDefaultSharedPreferences(this);
        serviceEnabled=Pref.getBoolean("start",false);

        // Create notification to be displayed while the service runs
        android.app.Notification note=new android.app.Notification(R.drawable.ic_launcher,getString(R.string.app_name),System.currentTimeMillis());
        // Minimum priority is used only above SDK 15 with "NotA" set. If vers was never set it is
        // 0, and the default priority is kept.
        if(MainActivity.vers>15 && Pref.getBoolean("NotA",false))note.priority= android.app.Notification.PRIORITY_MIN;
        Intent i=new Intent(this,MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi=PendingIntent.getActivity(this, 0, i,0);
        // Rebuilt with NotificationCompat, copying the icon, ticker, time and priority from the
        // plain notification above.
        note=new NotificationCompat.Builder(this).setSmallIcon(note.icon).setTicker(note.tickerText).setWhen(note.when).setPriority(note.priority).setContentTitle(getString(R.string.app_name)).setContentText("Click to open app.").setContentIntent(pi).build();
        startForeground(1000,note);

        // Create screen on/off intentFilter
        if(serviceEnabled){
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Register the receiver
            mReceiver = new MyScreenReceiver();
            Log.i("Try","StartReceiver");
            try {
                // A failed registration is only logged, and the service keeps running without
                // screen events.
                registerReceiver(mReceiver, filter);
            }catch (Exception e){
                Log.i("Try","GiaRegistrato");
            }
        }

        Log.i("Try", "Service"+serviceEnabled);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("Try","TaskRemove");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // The default of true means a missing key leaves the receiver registered.
        if(!Pref.getBoolean("start",true)) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.i("Try", "ReceiverNotFound");
            }
        }
        SharedPreferences.Editor prefsEditor=Pref.edit();
        // From here on "start" reads false, so MainActivity shows StartService and MyReceiverBoot
        // stops rather than starts the service.
        prefsEditor.putBoolean("start",false);
        prefsEditor.commit();

        Log.i("Try","DestroyIntentService");
        stopForeground(true);
        super.onDestroy();
    }

}
