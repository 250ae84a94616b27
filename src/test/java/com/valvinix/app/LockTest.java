/*
 * Robolectric tests of the screen-off session. setUp adds an accelerometer, clears lock.pause and
 * ImaBack.bm, stores start and type 2, sends KnockStart, and runs the MyIntentService that is
 * started. screenOff sends SCREEN_OFF and runs the MyService it starts. The tests cover the wake
 * lock and notification flag around a session, two knocks launching lock or trasp, close=true
 * reaching a paused lock screen, stopping when start is off, and what the lock screen shows.
 */
package com.valvinix.app;

import static com.valvinix.app.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;

/** The screen-off session, knock to wake, the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest {

    @Before
    public void setUp() {
        addAccelerometer();
        // Static fields, reset so each test starts with no paused lock screen and no decoded
        // bitmap.
        lock.pause = false;
        ImaBack.bm = null;
        prefs().putBoolean("start", true).putInt("type", 2).commit();
        // runStarted below fails unless this broadcast led to a MyIntentService start.
        app().sendBroadcast(new Intent("android.intent.action.KnockStart"));
        idle();
        runStarted(MyIntentService.class);
    }

    private ServiceController<MyService> screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return runStarted(MyService.class);
    }

    @Test
    public void knocksWithTheScreenOffOpenTheLockScreen() throws Exception {
        // Set to 5 so the reset to 0 at screen off can be seen.
        prefs().putInt("numNoti", 5).commit();
        ServiceController<MyService> service = screenOff();
        // The last wake lock created, expected to be the session's and to be held while it runs.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertTrue(read().getBoolean("notification", false));
        assertEquals(0, read().getInt("numNoti", -1));

        knockKnock(2);
        // Waits for lockLauncher to end, so the activity start has been recorded before it is
        // read.
        service.get().lockLauncher.join();
        // The default here is true, so the check fails both when close is missing and when it is
        // true.
        assertFalse(startedActivity(lock.class).getBooleanExtra("close", true));
        assertEquals(2, read().getInt("numToc", 0));

        // Screen on ends the session. MyService stops, and destroying it must release the wake
        // lock and clear notification.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertStopped(MyService.class);
        service.destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(read().getBoolean("notification", true));
    }

    @Test
    public void withDlKnocksOnlyWakeTheScreen() throws Exception {
        // With dl set, the same two knocks start trasp instead of lock.
        prefs().putBoolean("dl", true).commit();
        ServiceController<MyService> service = screenOff();
        knockKnock(2);
        service.get().lockLauncher.join();
        // Built from the started intent, trasp must already be finishing once setup returns.
        trasp screen = Robolectric.buildActivity(trasp.class, startedActivity(trasp.class)).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenOffClosesAPausedLockScreen() {
        // setup followed by pause leaves lock.pause true, the state that screen off looks for.
        ActivityController<lock> screen = Robolectric.buildActivity(lock.class).setup().pause();
        assertTrue(lock.pause);
        screenOff();
        Intent close = startedActivity(lock.class);
        assertTrue(close.getBooleanExtra("close", false));
        // Both paths are checked: the paused instance gets the intent through onNewIntent, and a
        // fresh instance gets it through onCreate.
        assertTrue(screen.newIntent(close).get().isFinishing());
        assertTrue(Robolectric.buildActivity(lock.class, close).setup().get().isFinishing());
    }

    @Test
    public void withStartOffAScreenEventStopsTheService() {
        // With start false, a screen event starts nothing new and stops the MyIntentService from
        // setUp.
        prefs().putBoolean("start", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertStopped(MyIntentService.class);
    }

    @Test
    public void lockScreenShowsBackgroundCountAndApp() throws Exception {
        // CT is unset, and lock reads it with a default of true, so the red colour is the
        // background.
        prefs().putInt("Color", android.graphics.Color.RED).putInt("numNoti", 4)
                .putInt("Icon", 1).putString("App", "com.whatsapp").commit();
        lock screen = Robolectric.buildActivity(lock.class).setup().get();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ImageView back = (ImageView) screen.findViewById(R.id.lockBack);
        assertEquals(android.graphics.Color.RED, ((ColorDrawable) back.getBackground()).getColor());
        assertEquals("4", ((TextView) screen.findViewById(R.id.numNoti)).getText().toString());
        assertEquals("com.whatsapp", ((TextView) screen.findViewById(R.id.app)).getText().toString());
        back.performClick();
        assertTrue(screen.isFinishing());

        // A 30×40 PNG in the app's files dir. The later height check of 40 shows the file was
        // decoded.
        File picture = new File(app().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // CT false switches to the picture, which is decoded because setUp cleared ImaBack.bm.
        // Icon -1 leaves the app text empty.
        prefs().putBoolean("CT", false).putString("File", picture.getPath()).putInt("Icon", -1).commit();
        screen = Robolectric.buildActivity(lock.class).setup().get();
        back = (ImageView) screen.findViewById(R.id.lockBack);
        assertEquals(40, ((BitmapDrawable) back.getDrawable()).getBitmap().getHeight());
        assertEquals("", ((TextView) screen.findViewById(R.id.app)).getText().toString());
    }
}
