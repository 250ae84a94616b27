/*
 * Robolectric tests of the knock count on the Test screen. Each test adds an accelerometer and
 * marks notification access as on, stores type, opens MainActivity and clicks Test. It then builds
 * the Test activity from the intent that click started, and runs the MyService it asked for.
 * Samples from Phone drive the count shown in R.id.x and the stored numToc. The tests also cover
 * reset by a jolt, a pause splitting sequences, and how the screen and service end.
 */
package com.valvinix.app;

import static com.valvinix.app.Phone.*;
import static org.junit.Assert.*;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Knock detection, tried from the Test screen. */
@RunWith(RobolectricTestRunner.class)
public class KnockTest {
    private ActivityController<com.valvinix.app.Test> testScreen;

    @Before
    public void setUp() {
        addAccelerometer();
        // With access marked as on, MainActivity opens without the notification access dialog, as
        // MainActivityTest shows.
        prefs().putBoolean("isNotificationAccessEnabled", true).commit();
    }

    /** Main screen, Test button, MyReceiver, the Test screen and its MyService in test mode. */
    private ServiceController<MyService> openTestScreen(int type) {
        // The Test screen labels itself from type: 3 gives "3 Knock".
        prefs().putInt("type", type).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.Test).performClick();
        idle();
        // Built from the intent the click started, so the Test activity sees the same extras.
        testScreen = Robolectric.buildActivity(com.valvinix.app.Test.class,
                startedActivity(com.valvinix.app.Test.class)).setup();
        // Taken after the Test screen's setup, because that setup is what asks for MyService.
        return runStarted(MyService.class);
    }

    private String knockText() {
        return ((TextView) testScreen.get().findViewById(R.id.x)).getText().toString();
    }

    @Test
    public void knocksOnTheTestScreenAreCountedAndReturnToTheMainScreen() throws Exception {
        ServiceController<MyService> service = openTestScreen(3);
        assertEquals("3 Knock", ((TextView) testScreen.get().findViewById(R.id.knock)).getText().toString());
        assertSame(com.valvinix.app.Test.view,
                ((LinearLayout) testScreen.get().findViewById(R.id.linear)).getChildAt(0));
        // Baseline, so the check below counts only the points added during the knocks.
        int points = com.valvinix.app.Test.line.series.getItemCount();

        knockKnock(3);
        assertEquals("Knock x3", knockText());
        assertEquals(3, read().getInt("numToc", 0));
        assertTrue(read().getBoolean("io", false));
        // knockKnock(3) sends 12 + 3×4 + 13 = 37 samples, and the check asks for more than 20 new
        // points.
        assertTrue(com.valvinix.app.Test.line.series.getItemCount() > points + 20);

        idle(); // the KnockTest broadcast reaches MyReceiver
        assertTrue(read().getBoolean("inters", false));
        assertStopped(MyService.class);
        service.destroy();
        // Rebuilt from the intent the flow started. It must show the numToc of 3 in nToc.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedActivity(MainActivity.class)).setup().get();
        assertEquals("3", ((TextView) main.findViewById(R.id.nToc)).getText().toString());
        idle(); // the interstitial loads: 3 knocks and a finished test show it once
        assertFalse(read().getBoolean("inters", true));
    }

    @Test
    public void aJoltOnXAndYStartsOver() throws Exception {
        openTestScreen(2);
        still(12);
        knock(1.2f);
        assertEquals("Knock x1", knockText());
        // X and Y at 2.5 with Z at rest reset the count to 0 before the next knock.
        sample(2.5f, 2.5f, REST);
        assertEquals("Knock x0", knockText());
        knock(1.2f);
        still(13);
        assertEquals("Knock x1", knockText());
        // Only one knock counts after the reset, fewer than type 2 asks for, so numToc stays 0.
        assertEquals(0, read().getInt("numToc", 0));
    }

    @Test
    public void aPauseOfASecondStartsANewSequence() throws Exception {
        openTestScreen(3);
        still(12);
        knock(1.2f);
        knock(1.2f);
        // Together with the 300 ms inside knock, this leaves a 1.3 s gap. The first two knocks are
        // dropped, and the next three alone match type 3.
        Thread.sleep(1000);
        for (int i = 0; i < 3; i++) knock(1.2f);
        still(13);
        assertEquals(3, read().getInt("numToc", 0));
    }

    @Test
    public void backOnTheTestScreenReturnsToTheMainScreen() {
        openTestScreen(2);
        // Back must finish the Test screen, stop MyService and start MainActivity, and the lines
        // below check all three.
        testScreen.get().onBackPressed();
        idle();
        assertTrue(testScreen.get().isFinishing());
        assertStopped(MyService.class);
        startedActivity(MainActivity.class);
    }
}
