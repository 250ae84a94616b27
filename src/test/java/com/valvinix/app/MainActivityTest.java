/*
 * Robolectric tests of MainActivity. They cover the numToc total and the start button label, and
 * restarting MyIntentService when start is set unless ActivityManager already lists it. They also
 * cover the notification access dialog, the start button turning the service and the screen
 * receiver on and off, and the boot broadcast that starts the service only when start is set.
 */
package com.valvinix.app;

import static com.valvinix.app.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Open the app, notification access, the service switch, boot. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, so its service starts and dialogs are recorded before the
        // checks.
        idle();
        return activity;
    }

    @Test
    public void openingShowsTotalAndBringsTheServiceBack() {
        prefs().putInt("numToc", 7).putBoolean("start", true).commit();
        MainActivity activity = open();
        assertEquals("7", ((TextView) activity.findViewById(R.id.nToc)).getText().toString());
        assertEquals("StopService", ((Button) activity.findViewById(R.id.Start)).getText().toString());
        // With start true and no running service listed, opening starts MyIntentService again.
        runStarted(MyIntentService.class);

        // Already running: nothing is broadcast.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), MyIntentService.class);
        // The shadow ActivityManager now lists MyIntentService as running, which the second open
        // checks.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        open();
        // runStarted consumed the first open's start, so only a start from the second open could
        // show up here.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void notificationAccessPrompt() {
        open();
        // Without isNotificationAccessEnabled stored, opening shows this dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("NotificationDisable!", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.Enable).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app()).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Clears the recorded dialog, so the null check sees only what the next open shows.
        ShadowDialog.reset();
        prefs().putBoolean("isNotificationAccessEnabled", true).commit();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startButtonSwitchesTheServiceOnAndOff() {
        Button start = (Button) open().findViewById(R.id.Start);
        start.performClick();
        idle();
        assertTrue(read().getBoolean("start", false));
        assertEquals("StopService", start.getText().toString());
        ServiceController<MyIntentService> service = runStarted(MyIntentService.class);
        // 1000 is the id the service must use for its foreground notification.
        assertEquals(1000, shadowOf(service.get()).getLastForegroundNotificationId());
        boolean screenReceiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            // Both screen actions must be in one filter of a MyScreenReceiver registration. Two
            // separate registrations would not pass.
            screenReceiver |= r instanceof MyScreenReceiver
                    && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)
                    && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(screenReceiver);

        // A second click turns start off, relabels the button and stops the service.
        start.performClick();
        idle();
        assertFalse(read().getBoolean("start", true));
        assertEquals("StartService", start.getText().toString());
        assertStopped(MyIntentService.class);
    }

    @Test
    public void bootStartsTheServiceOnlyWhenSwitchedOn() {
        // With start unset, boot starts no service.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        prefs().putBoolean("start", true).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStarted(MyIntentService.class);
    }
}
