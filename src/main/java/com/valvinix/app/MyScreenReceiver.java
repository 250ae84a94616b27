/*
 * Reacts to screen events while "start" is true. Screen off starts MyService in normal mode with
 * ".io" false, and if lock.pause is set it also opens the lock screen with "close" true. Screen on
 * stops MyService. With "start" false, any event stops MyIntentService instead.
 */
package com.valvinix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyScreenReceiver extends BroadcastReceiver {
    Intent in,closeLock;
    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean enabled=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("start",false);
        if (enabled && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            in=new Intent(context,MyService.class);
            // ".io" false makes MyService take a wake lock, reset "numNoti" and, once knocks are
            // confirmed, open the lock screen instead of reporting a test.
            in.putExtra(".io", false);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(in);
            Log.i("Try","ScreenReceiverOn");
            if(lock.pause) {
                Log.i("Try","LockPause");
                // The lock screen is chosen by SDK level: lock above 10, lockPreHoney otherwise,
                // matching MyService.
                if (MainActivity.vers > 10) {
                    closeLock = new Intent(context, lock.class);
                }else {
                    closeLock = new Intent(context, lockPreHoney.class);
                }
                closeLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                closeLock.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                closeLock.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                closeLock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                closeLock.putExtra("close",true);
                context.startActivity(closeLock);
            }
        }else if(enabled && intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            in=new Intent(context,MyService.class);
            try{
                // A failure to stop MyService is only logged.
                context.stopService(in);
            }catch(Exception e){
                Log.i("Try","StopMyServiceError");
            }
            Log.i("Try","ScreenReceiverOff");
        } else {
            in=new Intent(context,MyIntentService.class);
            in.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            context.stopService(in);
            Log.i("Try","ScreenReceiverOffB");
        }
    }
}
