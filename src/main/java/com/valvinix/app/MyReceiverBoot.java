/*
 * Starts or stops MyIntentService at this broadcast according to the "start" preference.
 */
package com.valvinix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyReceiverBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean serviceEnabled;
        Log.i("Try","Boot");
        serviceEnabled=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("start",false);
        // Set here because MainActivity may not have run in this process, and MyIntentService
        // reads vers for its notification priority.
        MainActivity.vers= android.os.Build.VERSION.SDK_INT;
        if(serviceEnabled) {
            Intent service = new Intent(context, MyIntentService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);
            Log.i("Try","TrueStart");
        }else{
            try {
                // A failure to stop is only logged.
                context.stopService(new Intent(context,MyIntentService.class).setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP));
                Log.i("Try","FalseStop");
            }catch (Exception e){
                Log.i("Try","FalseError");
            }
        }
    }
}
