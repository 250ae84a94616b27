/*
 * Runs the main screen: it reads the shared default preferences, shows the stored knock count,
 * turns the background service on or off through broadcasts, starts a knock test, opens settings,
 * loads a banner ad and an interstitial ad, and asks for accessibility or notification-listener
 * access when it is missing. All state shared with the other classes lives in the default
 * SharedPreferences: "start", "numToc", "type", "inters", "io" and "isInit". The Start button
 * flips "start" and sends a KnockStart broadcast whose ".end" extra says whether to stop. The Test
 * button clears "io" and then sends KnockTest. onCreate also sets the static vers, which
 * MyIntentService, MyScreenReceiver and MyService read to choose notification priority and the
 * lock screen.
 */
package com.valvinix.app;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends ActionBarActivity {

    /**
     * Added to the ad request next to the emulator ID, so ads served to that device are test ads.
     */
    static final String TestDevice="YOUR_TEST_DEVICE_ID";
    /**
     * SDK level shared across classes. It stays 0 until onCreate here or MyReceiverBoot sets it.
     */
    static int   vers;
    SharedPreferences Pref;
    Button enableButton,settingButton,startButton,testButton;
    TextView nToc;
    Boolean enable,notificationAccess,startEnabled,inters;
    Intent setting, receiver, startrec;
    SharedPreferences.Editor prefsEditor;
    int numToc,type;

    private AdView adView;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private static InterstitialAd interstitial;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window features before setContentView, so this call has to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        vers= android.os.Build.VERSION.SDK_INT;
        // On SDK 13 or lower the support action bar is hidden. Higher levels switch to a Holo
        // theme without an action bar before the layout is inflated.
        if(vers<=13 ) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }else{
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        setContentView(R.layout.activity_main);

        Log.i("Try","StartApp");

        Pref= PreferenceManager.getDefaultSharedPreferences(this);
        // numToc defaults to 0 and type defaults to 2. MyService uses type as the number of knocks
        // it waits for.
        numToc=Pref.getInt("numToc",0);
        type=Pref.getInt("type",2);
        inters=Pref.getBoolean("inters", false);
        prefsEditor=Pref.edit();
        // "isInit" is reset to false each time this screen is created.
        prefsEditor.putBoolean("isInit", false);
        prefsEditor.commit();
        nToc=(TextView) findViewById(R.id.nToc);
        settingButton=(Button) findViewById(R.id.Setting);
        startButton=(Button) findViewById(R.id.Start);
        testButton=(Button) findViewById(R.id.Test);
        receiver=new Intent();
        receiver.setAction("android.intent.action.KnockTest");
        receiver.putExtra(".r",true);
        startrec=new Intent();
        startrec.setAction("android.intent.action.KnockStart");
        setting=new Intent(this,Setting.class);

        // If "start" says the service should run but MyIntentService is not in the
        // running-services list, KnockStart is sent again with ".end" false to bring it back.
        if(!isMyServiceRunning() && Pref.getBoolean("start",false)){
            startrec.putExtra(".end", false);
            sendBroadcast(startrec);
        }
        if(!Pref.getBoolean("start",false))startButton.setText("StartService");else startButton.setText("StopService");
        nToc.setText(""+numToc);

        //Admob
        adView = (AdView)this.findViewById(R.id.adMain);
        // The same request is reused for the banner and the interstitial.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(TestDevice).build();
        adView.loadAd(adRequest);

        // Create the interstitial add and set the adUnitId
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AD_UNIT_ID);

        // load the interstitial ad
        interstitial.loadAd(adRequest);

        // Prepare an intersitial Add Listerner
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // The ad shows only after at least one knock has been counted, and only when
                // "inters" was set (MyReceiver sets it) or the count is a multiple of 5. For
                // example, numToc 10 shows the ad; numToc 7 with inters false does not. Both
                // values are read once in onCreate.
                if(numToc!=0 && (inters || numToc%5==0)) {
                    displayInterstitial();
                    Log.i("Try","inters");
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "start" is committed before it is read back, so startEnabled holds the new
                // state. Turning the service off broadcasts ".end" true and turning it on
                // broadcasts false. The reused intent's extra is overwritten each time.
                prefsEditor=Pref.edit();
                prefsEditor.putBoolean("start",!Pref.getBoolean("start",false));
                prefsEditor.commit();
                startEnabled=Pref.getBoolean("start",false);
                if(!startEnabled){startButton.setText("StartService");startrec.putExtra(".end",true);sendBroadcast(startrec);}else{startButton.setText("StopService");startrec.putExtra(".end",false);sendBroadcast(startrec);}

            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor=Pref.edit();
                // Clearing "io" before the broadcast matters because MyReceiver opens the Test
                // screen when "io" is false.
                prefsEditor.putBoolean("io", false);
                prefsEditor.commit();
                sendBroadcast(receiver);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(setting);
            }
        });

        // Below SDK 18 the check reads the system accessibility settings. From 18 up it relies
        // only on the stored "isNotificationAccessEnabled" flag. The dialog's argument picks which
        // settings screen it leads to.
        if (vers<18) {
            if (!isAccessibilitySettingsOn(getApplicationContext())) {
                dialog(false);
            }
        }else{
            enable=Pref.getBoolean("isNotificationAccessEnabled",false);
            if(!enable){
                dialog(true);
            }
        }
    }

    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for Integer.MAX_VALUE entries so the list is not cut short before MyIntentService
        // is found.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.valvinix.app.MyIntentService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void displayInterstitial() {
        // Does nothing if the ad has not loaded. After showing, "inters" is cleared, so later
        // launches show the ad again only on a multiple of 5 unless the flag is set again.
        if (interstitial.isLoaded()) {
            interstitial.show();
            prefsEditor=Pref.edit();
            prefsEditor.putBoolean("inters",false);
            prefsEditor.commit();
        }
    }
    public void dialog(Boolean diag){
        final Dialog setdiag = new Dialog(this);
        setdiag.setContentView(R.layout.dialog);
        setdiag.setTitle("NotificationDisable!");
        setdiag.setCancelable(true);
        enableButton=(Button) setdiag.findViewById(R.id.Enable);
        // The flag is kept in a field because the click listener reads it later. A second dialog
        // would overwrite it for both. true opens notification-listener settings; false opens
        // accessibility settings.
        notificationAccess=diag;
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notificationAccess) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                }else{
                    startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
                }
                setdiag.cancel();
            }
        });
        setdiag.show();
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String TAG = "Try";
        boolean accessibilityFound = false;
        try {
            // If the setting is missing, the exception is logged and accessibilityEnabled stays 0,
            // which falls into the disabled branch.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The enabled-services value is a colon-separated list of component names, matched
                // without regard to case. For example,
                // "a/b:com.valvinix.app/com.valvinix.app.Notification" yields true on its second
                // entry.
                mStringColonSplitter.setString(settingValue);
                while ( mStringColonSplitter.hasNext()) {
                    String accessabilityService =  mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessabilityService :: "
                                    + accessabilityService);
                    if (accessabilityService
                            .equalsIgnoreCase("com.valvinix.app/com.valvinix.app.Notification")) {
                        Log.v(TAG,
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILIY IS DISABLED***");
        }

        // accessibilityFound is never set to true, so every path that reaches this line returns
        // false.
        return accessibilityFound;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics start and stop are paired with onStart and onStop so each visible period is
        // tracked.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);

    }

}
