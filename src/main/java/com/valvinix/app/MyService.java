/*
 * Detects knocks from the accelerometer. Samples with too much tilt reset everything. The first 10
 * in-range samples only fill the baseline. After that, a jump on Z followed by a steady sample
 * counts as a knock, and knocks close enough together form a sequence. When the sequence reaches
 * the wanted count it is armed, and if no further knock cancels it within "Ritardo" samples,
 * knock() records it and sets knockCount to -2. The next sample then stops sensing and either
 * broadcasts KnockTest (test mode) or starts the thread that opens a lock activity.
 */
package com.valvinix.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyService extends Service implements SensorEventListener {
    Boolean canLaunch=true;
    PowerManager.WakeLock wakeLock;
    PowerManager mgr;
    SharedPreferences Pref;
    SharedPreferences.Editor prefsEditor;
    private static SensorManager mSensorManager;
    Thread lockLauncher;
    /**
     * motionState goes negative to count out-of-range samples in a row and is 1 while Z is
     * jumping. armed is 1 once the wanted knock count is reached. delayCount counts in-range
     * samples since arming. knockCount -2 means finished.
     */
    int motionState = 0, sampleCount = 0, knockCount, delayCount, axisIndex, numToc, wantedKnocks, armed;
    long now,start,end,lastActionTime,timestamp2;
    /**
     * Holds one timestamp per knock, at index knockCount-1, with room for 10.
     */
    long[] knockTimes = new long[10];
    float[] previous = new float[3],valori,baseline = new float[3];
    float[] axisDiffs = new float[3];
    Intent startIntent,locker;
    Boolean ioMode=false,running=true;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Try","Service");
        Pref= PreferenceManager.getDefaultSharedPreferences(this);
        // Number of knocks that makes up a sequence, default 2.
        wantedKnocks=Pref.getInt("type",2);
        numToc=Pref.getInt("numToc",0);
        prefsEditor=Pref.edit();
        prefsEditor.putBoolean(".back",false);
        prefsEditor.commit();
        lastActionTime=System.currentTimeMillis();
        // A Thread can be started only once. canLaunch makes sure onSensorChanged starts it at most
        // once.
        lockLauncher=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // "dl" picks trasp. Otherwise the lock screen is chosen by SDK level.
                    // lock.pause is cleared before the start.
                    if(Pref.getBoolean("dl",false)==false){
                        if (MainActivity.vers > 10) {
                            locker = new Intent(getApplicationContext(), lock.class);
                        }else {
                            locker = new Intent(getApplicationContext(), lockPreHoney.class);
                        }
                    }else{
                        locker = new Intent(getApplicationContext(), trasp.class);
                    }
                    locker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    locker.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    locker.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    locker.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    locker.putExtra("close", false);
                    lock.pause=false;
                    startActivity(locker);
                }catch (Exception e){Log.i("Try","IntentFail");
                }
            }
        });

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // "Bs" chooses the fastest sensor rate; otherwise the game rate is used. The same choice
        // is repeated when the rate is restored further down.
        if(Pref.getBoolean("Bs",false))
            mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST);
        else
            mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        valori=event.values;
        now=0;
        // Once knock() sets knockCount to -2, the next event goes to the else branch and ends
        // sensing.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && knockCount!=-2) {
            // In test mode, |10 - z| is plotted on the Test graph. Any failure is only logged.
            if(ioMode) try{
                Test.line.addNewPoints(new Point(0.0001f, Math.abs(10f - valori[2])));
                Test.line.setStart();
                Test.view.repaint();
            }catch (Exception e){Log.i("Try","ErrorService");}

            //Check X/Y/Z
            if(Math.abs(valori[0])>Pref.getFloat("ax", 3) || Math.abs(valori[1])>Pref.getFloat("ay", 3) || Math.abs(10.2-valori[2])>Pref.getInt("max", 10)) {
                delayCount = 0;
                knockCount = 0;
                armed = 0;
                // motionState reaches -10 after ten out-of-range samples in a row, so the eleventh
                // switches to the slower UI rate before it drops to -11.
                if(motionState == -10){
                    mSensorManager.unregisterListener(this);
                    mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                    Log.i("Try", "Set-UI");
                }
                motionState --;
            } else if (sampleCount > 10) {
                // Knock detecting!!!
                if (motionState < 0) {
                    // Coming back in range after at least ten out-of-range samples restores the
                    // normal rate.
                    if(motionState <= -10){
                        mSensorManager.unregisterListener(this);
                        if(Pref.getBoolean("Bs",false))
                            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
                        else
                            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                        Log.i("Try", "Set-GAME");
                    }
                    motionState = 0;
                }
                if (armed == 1) {
                    delayCount++;
                }

                // Check for actual beat
                axisIndex = 0;
                // Per-axis change since the previous in-range sample, which previous holds.
                while (axisIndex < 3) {
                    axisDiffs[axisIndex] = Math.abs(valori[axisIndex]- previous[axisIndex]);
                    ++axisIndex;
                }

                // A change above 2 on both X and Y at once counts as a jolt, and the whole
                // sequence is reset.
                if (axisDiffs[0] > 2 && axisDiffs[1] > 2) {
                    // Moving on X and Y axes > too much of a jog to be a knock
                    knockCount = 0;
                    motionState = 0;
                    armed = 0;
                    delayCount = 0;
                    Log.i("Sensor","x o y >2");
                } else if (axisDiffs[2] > ((float)Pref.getInt("min", 6) / 10)) {
                    // Large diff on Z (moving up or down)
                    motionState = 1;
                    delayCount = 0;
                }
                else {
                    // Small diff on Z
                    if (motionState == 1) {
                        // was going up or down, now steady
                        start=end;
                        now = System.currentTimeMillis();
                        if (((float) (now-start) / 1000)>0.2) {
                            Log.i("Sensor","t++ "+axisDiffs[2]);
                            ++knockCount;
                            end = now;
                            if((knockCount==1)){
                                knockTimes[knockCount-1] = now;
                            }else if ((knockCount > 0) && (((float) (end - knockTimes[knockCount-2]) / 1000 )< 0.9)) {
                                try{
                                    knockTimes[knockCount-1] = now;
                                }catch(Exception e) {
                                    Log.i("Try","Catch"+knockCount);
                                    try {
                                        --knockCount;
                                        knockTimes[knockCount - 1] = now;
                                    }catch(Exception f) {
                                        Log.i("Try","CatchB"+knockCount);
                                    }
                                }
                                lastActionTime=System.currentTimeMillis();
                                // An extra knock after arming cancels everything. With wantedKnocks
                                // 2, a third quick knock leaves nothing armed.
                                if (armed == 1) {
                                    armed = 0;
                                    delayCount = 0;
                                    knockCount = 0;
                                }
                                if (knockCount == wantedKnocks)
                                    armed = 1;
                            } else if(knockCount > 0) {
                                float tempoecc =  ((float) (end - knockTimes[knockCount-2]) / 1000);
                                Log.i("Try", "ExitTime"+tempoecc);
                                knockTimes[0] = end;
                                knockCount = 1;
                                if (armed == 1) {
                                    armed = 0;
                                    delayCount = 0;
                                    knockCount = 0;
                                }
                            }
                        }
                    }
                    // Any small Z change clears motionState, so the next knock needs a fresh jump
                    // on Z.
                    motionState = 0;
                }

                axisIndex = 0;
                while (axisIndex < 3) {
                    previous[axisIndex] = valori[axisIndex];
                    ++axisIndex;
                }
                // In test mode the current count is shown on the Test screen.
                if(ioMode)Test.countView.setText("Knock x"+knockCount);
            } else {
                // Build buffer of samples
                ++sampleCount;
                // The first samples in range only build a baseline. The 10th copies its values
                // into previous and stamps end, and detection starts once sampleCount passes 10.
                if (sampleCount == 10){
                    axisIndex = 0;
                    while (axisIndex < 3) {
                        previous[axisIndex] = valori[axisIndex];
                        baseline[axisIndex] = valori[axisIndex];
                        end=System.currentTimeMillis();
                        ++axisIndex;
                    }
                }
            }
        }else{
            // Sensing stops for good here. canLaunch keeps the thread from being started twice.
            mSensorManager.unregisterListener(this);
            if(ioMode){
                Intent receiver=new Intent();
                receiver.setAction("android.intent.action.KnockTest");
                sendBroadcast(receiver);
            } else if(canLaunch){
                lockLauncher.start();
                canLaunch=false;
            }
            running=false;
        }
        // delayCount grows only while armed. With "Ritardo" at 10, the eleventh in-range sample
        // after arming with no cancelling knock calls knock().
        if(delayCount>Pref.getInt("Ritardo",10)){
            knock();
            delayCount=0;
        }
    }

    private void knock() {
        // The mode is read again from the start intent, which defaults to test mode when ".io" is
        // missing, so onStartCommand must have run first. Both paths add wantedKnocks to the
        // numToc value read in onCreate: numToc 4 with wantedKnocks 2 stores 6. Only test mode
        // sets "io" true.
        ioMode=startIntent.getBooleanExtra(".io", true);
        if(ioMode) {
            knockCount=-2;
            prefsEditor=Pref.edit();
            prefsEditor.putBoolean("io",true);
            prefsEditor.putInt("numToc", numToc + wantedKnocks);
            prefsEditor.commit();
        }else{
            knockCount=-2;
            canLaunch=true;
            prefsEditor=Pref.edit();
            prefsEditor.putInt("numToc",numToc+wantedKnocks);
            prefsEditor.commit();
        }
        Log.i("Try","KnockKnock"+ioMode);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        Log.i("Try","OnDestroyService");
        mSensorManager.unregisterListener(this);
        // Released only outside test mode, matching the acquire in onStartCommand, which happens
        // only when ".io" is false.
        if(!ioMode) {
            wakeLock.release();
            Log.i("Try","WakelockServiceSTOP");
        }
        prefsEditor=Pref.edit();
        // Clears the "notification" flag that onStartCommand sets in normal mode.
        prefsEditor.putBoolean("notification",false);
        prefsEditor.commit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startIntent=intent;
        Log.i("Try","OnStart");
        // ".io" defaults to true, so only an explicit false, as sent by MyScreenReceiver, resets
        // "numNoti" and takes a partial wake lock.
        if(!startIntent.getBooleanExtra(".io",true)){
            prefsEditor=Pref.edit();
            prefsEditor.putBoolean("notification", true);
            prefsEditor.putInt("numNoti", 0);
            prefsEditor.commit();
            try {
                mgr=(PowerManager) getSystemService(Service.POWER_SERVICE);
                wakeLock=mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyWakeLock");
                wakeLock.acquire();
            }catch(Exception e){
                Log.i("Try","wakelockFail");
            }
        }
        ioMode=startIntent.getBooleanExtra(".io",true);
        // START_NOT_STICKY keeps the system from recreating the service with a null intent, which
        // startIntent would not handle.
        return START_NOT_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("Try","TrimMemory");
    }

}
