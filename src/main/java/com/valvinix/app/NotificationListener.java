/*
 * Keeps the same "numNoti" count as the accessibility-based Notification service, but from
 * notification listener callbacks. Each posted notification raises the stored count and each
 * removed one lowers it, only while the "notification" preference is true. Posted notifications
 * from "android", from this app and from two other excluded packages are not counted. Other
 * packages are passed to NotifIcon to record the latest app and its icon index. Binding and
 * unbinding persist "isNotificationAccessEnabled" as true or false.
 */
package com.valvinix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationListener extends NotificationListenerService {
    static int numNoti;
    NotifIcon icon = new NotifIcon();
    SharedPreferences Pref;
    SharedPreferences.Editor prefsEditor;


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean notif = Pref.getBoolean("notification", false);
        Log.i("Try", "notificationposted=" + notif);
        android.app.Notification mNotification = sbn.getNotification();
        if (mNotification != null && notif) {
            numNoti = Pref.getInt("numNoti", 0);
            // The count is raised before filtering and lowered again for excluded packages, so
            // those leave the stored value unchanged.
            numNoti++;
            String packagename = String.valueOf(sbn.getPackageName());
            Log.i("Try", "Notification from " + packagename);
            if (!packagename.equals("com.chrome.beta") && !packagename.equals("com.google.android.googlequicksearchbox")
                    && !packagename.equals("android") && !packagename.equals("com.valvinix.app")) {
                icon.setPackage(packagename);
                icon.find(Pref, prefsEditor);
            } else {
                numNoti--;
            }
            prefsEditor = Pref.edit();
            prefsEditor.putInt("numNoti", numNoti);
            prefsEditor.commit();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // This local shadows the static field, so removals never change
        // NotificationListener.numNoti.
        int numNoti;
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean notif = Pref.getBoolean("notification", false);
        Log.i("Try", "notificationremove=" + notif);
        android.app.Notification mNotification = sbn.getNotification();
        if (mNotification != null && notif) {
            numNoti = Pref.getInt("numNoti", 0);
            // Removals are not filtered by package; this check keeps the stored count from going
            // below zero, so 0 stays 0.
            if (numNoti > 0) numNoti--;
            prefsEditor = Pref.edit();
            prefsEditor.putInt("numNoti", numNoti);
            prefsEditor.commit();
            String packagename = String.valueOf(sbn.getPackageName());
            Log.i("TryN", "Notification from " + packagename);
        }
    }

    @Override
    public IBinder onBind(Intent mIntent) {
        // The flag is written before delegating to the framework's bind.
        pref(true);
        IBinder mIBinder = super.onBind(mIntent);
        Log.i("Try", "onBind");
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent mIntent) {
        pref(false);
        boolean mOnUnbind = super.onUnbind(mIntent);
        Log.i("Try", "onUnbind");
        return mOnUnbind;
    }

    public void pref(Boolean f) {
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = Pref.edit();
        prefsEditor.putBoolean("isNotificationAccessEnabled", f);
        prefsEditor.commit();
    }

    @Override
    public void onDestroy() {
        // Pref is whatever instance an earlier callback, such as onBind, assigned.
        if (Pref.getBoolean("isNotificationAccessEnabled", false)) {
            Log.i("Try", "NotificationDestroy");
            super.onCreate();
        }
        super.onDestroy();
    }

}
