package com.valvinix.app;

import android.content.SharedPreferences;

public class NotifIcon {
    static int num = 7;
    static String[] list = new String[]{
            "com.google.android.talk"
            , "com.whatsapp"
            , "com.facebook.orca"
            , "com.google.android.gm"
            , "com.google.android.exchange"
            , "com.google.android.calendar"
            , "com.facebook.katana"
    };

    public String packageName;

    void setPackage(String pack) {
        packageName = pack;
    }

    /**
     * Saves the index of packageName in list under "Icon", or -1 if it is not listed or is null,
     * and saves packageName under "App".
     */
    void find(SharedPreferences Pref, SharedPreferences.Editor prefsEditor) {
        int r = -1;
        for (int i = 0; i < num; i++) {
            if (list[i].equals(packageName)) {
                r = i;
                break;
            }
        }
        prefsEditor = Pref.edit();
        prefsEditor.putInt("Icon", r);
        prefsEditor.putString("App", packageName);
        prefsEditor.commit();
    }
}
