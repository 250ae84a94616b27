/*
 * Counts incoming notifications reported as accessibility events. The running total is kept under
 * "numNoti" in the default shared preferences. Each counted package goes to NotifIcon, which
 * records it under "App" and its list index under "Icon". Events are handled only while the
 * "notification" preference is true. onServiceConnected registers for notification-state events
 * once, guarded by the persisted "isInit" flag, and onInterrupt clears that flag so the next
 * connection registers again.
 */
package com.valvinix.app;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class Notification extends AccessibilityService {
    static int numNoti;
    SharedPreferences Pref;
    SharedPreferences.Editor prefsEditor;
    Boolean isInit;
    NotifIcon icon = new NotifIcon();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean notif = Pref.getBoolean("notification", false);
        Log.i("Try", "notification=" + notif);
        // Other event types, or a false "notification" preference, leave the stored count
        // untouched.
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && notif) {
            numNoti = Pref.getInt("numNoti", 0);
            // The count is raised first and lowered again for the two excluded packages, so an
            // excluded event stores the value it read: 4 becomes 5 and then 4 again.
            numNoti++;
            String packagename = String.valueOf(accessibilityEvent.getPackageName());
            if (!packagename.equals("com.chrome.beta") && !packagename.equals("com.google.android.googlequicksearchbox")) {
                icon.setPackage(packagename);
                icon.find(Pref, prefsEditor);
            } else {
                numNoti--;
            }
            prefsEditor = Pref.edit();
            prefsEditor.putInt("numNoti", numNoti);
            prefsEditor.commit();
            Log.i("TryN", "Notification from " + packagename);
        }
    }

    @Override
    protected void onServiceConnected() {
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        isInit = Pref.getBoolean("isInit", false);
        Log.i("Try", "isInit " + isInit);
        // When "isInit" is already true from an earlier connection, this connection keeps whatever
        // service info it already has.
        if (!isInit) {
            // Set the type of events that this service wants to listen to.  Others
            // won't be passed to this service.
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

            // Set the type of feedback your service will provide.
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

            // Minimum gap, in milliseconds, between two events of the same type delivered to this
            // service.
            info.notificationTimeout = 100;

            this.setServiceInfo(info);
            isInit = true;
            prefsEditor = Pref.edit();
            prefsEditor.putBoolean("isInit", true);
            prefsEditor.commit();
        }
    }

    @Override
    public void onInterrupt() {
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = Pref.edit();
        prefsEditor.putBoolean("isInit", false);
        prefsEditor.commit();
        isInit = false;
    }
}
