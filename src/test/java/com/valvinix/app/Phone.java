/*
 * Static helpers shared by the tests. They reach the application and its default preferences, run
 * the main looper, and check the last started service or activity recorded by the shadow
 * application. They also drive a shadow accelerometer. Reading a started intent removes it from
 * the record, so tests must read starts in the order the app made them. addAccelerometer has to
 * run before the app asks SensorManager for an accelerometer.
 */
package com.valvinix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * What the phone does around the app in the tests: it hands started services their intent and
 * feeds the accelerometer as a phone lying on a table, knocked on from above.
 */
final class Phone {
    /**
     * Gravity on Z for a phone lying flat, in m/s².
     */
    static final float REST = 9.8f;
    /**
     * Set by addAccelerometer and attached to every sample.
     */
    static Sensor accelerometer;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences.Editor prefs() {
        // Each call returns a new editor, so chained puts need a commit at the end.
        return read().edit();
    }

    static SharedPreferences read() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the service that the app asked the system to start last, as the system would. */
    static <T extends Service> ServiceController<T> runStarted(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedService();
        // Fails on a different class. With no recorded start, intent is null and getComponent
        // throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Runs create, then one onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The activity that the app asked the system to start last, checked to be of that type. */
    static Intent startedActivity(Class<?> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void assertStopped(Class<? extends Service> type) {
        // Also takes the stop from the record, so two stops need two calls.
        assertEquals(type.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
    }

    static void addAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(accelerometer);
    }

    static void sample(float x, float y, float z) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    static void still(int samples) {
        // Each still sample is 0 on X and Y and REST on Z.
        for (int i = 0; i < samples; i++) sample(0, 0, REST);
    }

    /** One knock of the given strength, 0.3 s after the last one: a jump on Z that settles. */
    static void knock(float strength) throws InterruptedException {
        Thread.sleep(300);
        // Two samples at REST + strength, 11.0 for a strength of 1.2, then two back at REST.
        sample(0, 0, REST + strength);
        sample(0, 0, REST + strength);
        sample(0, 0, REST);
        sample(0, 0, REST);
    }

    /** Lies still long enough to start sensing, knocks, then lies still until the knocks fire. */
    static void knockKnock(int knocks) throws InterruptedException {
        // 12 still samples before the knocks and 13 after. With 3 knocks that makes 12 + 12 + 13 =
        // 37 samples.
        still(12);
        for (int i = 0; i < knocks; i++) knock(1.2f);
        still(13);
    }
}
