/*
 * Robolectric tests that drive the Setting screen and the screens it opens: the knock-count menu,
 * the colour or picture background dialog, the gallery pick and the Advance screen, whose values
 * the services then read. setUp clears the static ImaBack.bm, clicks through MainActivity to
 * Setting and builds Setting from the intent that click started. Each test then checks its results
 * in two places: the stored preferences (type, CT, Color, File, min, ax) and the Setting previews,
 * which are refreshed by a pause and resume. Picture saves run on ImaBack.saveThread, so
 * savedPicture joins that thread before it reads the saved file.
 */
package com.valvinix.app;

import static com.valvinix.app.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Knock count, background colour and picture, advanced settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
    /**
     * Built fresh in setUp for each test; preview() cycles it through pause and resume.
     */
    private ActivityController<Setting> setting;

    @Before
    public void setUp() {
        // bm is static, so a bitmap from an earlier test would otherwise carry into this one and
        // could let the assertSame in savedPicture pass on stale data.
        ImaBack.bm = null;
        // Committed before MainActivity is built, so its setup already finds this flag set to
        // true.
        prefs().putBoolean("isNotificationAccessEnabled", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Setting).performClick();
        // Uses the intent that the Setting click started, not a bare one, so Setting gets whatever
        // MainActivity put in it.
        setting = Robolectric.buildActivity(Setting.class, startedActivity(Setting.class)).setup();
    }

    /**
     * Each call reads the latest dialog and the next started intent of the given type, so it can
     * be called several times in one test.
     */
    private <T extends Activity> T openFromBackgroundDialog(int button, Class<T> type) {
        setting.get().findViewById(R.id.backSet).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return Robolectric.buildActivity(type, startedActivity(type)).setup().get();
    }

    private ImageView preview(int id) {
        // Running onResume again is what makes Setting pick up values stored since it was built;
        // the view is looked up only after that.
        setting.pause().resume();
        return (ImageView) setting.get().findViewById(id);
    }

    /** The saved picture covers the screen on one side and fits it on the other. */
    private Bitmap savedPicture(ImaBack ima) throws InterruptedException {
        // Waits for the background save to finish, so the File path and the decoded bitmap below
        // are final.
        ima.saveThread.join();
        idle();
        // CT false marks a picture background; picking a colour sets it to true.
        assertFalse(read().getBoolean("CT", true));
        Bitmap saved = BitmapFactory.decodeFile(read().getString("File", null));
        int width = ima.getResources().getDisplayMetrics().widthPixels;
        int height = ima.getResources().getDisplayMetrics().heightPixels;
        // The picture is scaled to cover the screen: both sides reach the screen and one side
        // matches it exactly. For example, on a 480x800 screen the 40x30 gallery picture scales by
        // max(12, 26.7) to about 1067x800.
        assertTrue(saved.getWidth() >= width && saved.getHeight() >= height);
        assertTrue(saved.getWidth() == width || saved.getHeight() == height);
        // The preview must hold the very bitmap object kept in ImaBack.bm.
        assertSame(ImaBack.bm, ((BitmapDrawable) preview(R.id.rback).getDrawable()).getBitmap());
        return saved;
    }

    @Test
    public void knockMenuStoresTheCount() {
        Button type = (Button) setting.get().findViewById(R.id.type);
        // The label carries the stored count, which is 2 when nothing has been stored yet.
        assertEquals("SelectYourKnock (2)", type.getText().toString());
        type.performClick();
        // Menu item i stores a count of i + 2, so item 1 stores 3 and item 7 stores 9.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(3, read().getInt("type", 0));
        type.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(7);
        assertEquals(9, read().getInt("type", 0));
        assertEquals("SelectYourKnock (9)", type.getText().toString());
    }

    @Test
    public void colourChoiceShowsInThePreview() {
        Color color = openFromBackgroundDialog(R.id.color, Color.class);
        ((LinearLayout) ((ViewGroup) color.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(color.isFinishing());
        assertTrue(read().getBoolean("CT", false));
        assertEquals(android.graphics.Color.RED, read().getInt("Color", 0));
        assertEquals(android.graphics.Color.RED, ((ColorDrawable) preview(R.id.render).getBackground()).getColor());
    }

    @Test
    public void bundledPictureIsScaledSavedAndShown() throws Exception {
        prefs().putBoolean("CT", false).commit();
        ImaBack ima = openFromBackgroundDialog(R.id.sBack, ImaBack.class);
        // Pressing scegli with no choice made saves the default bundled picture; its corner pixel
        // tells it apart from the one chosen by imageButton11.
        ima.findViewById(R.id.scegli).performClick();
        assertEquals(0xff1a237e, savedPicture(ima).getPixel(0, 0));
        ima = openFromBackgroundDialog(R.id.sBack, ImaBack.class);
        ima.findViewById(R.id.imageButton11).performClick();
        ima.findViewById(R.id.scegli).performClick();
        assertEquals(0xfff57f17, savedPicture(ima).getPixel(0, 0));
        assertTrue(ima.isFinishing());
        // Once a picture is set, the colour preview is transparent.
        assertEquals(android.graphics.Color.TRANSPARENT,
                ((ColorDrawable) preview(R.id.render).getBackground()).getColor());
    }

    @Test
    public void galleryPictureIsSavedAndACancelledPickSaysSo() throws Exception {
        File picked = new File(app().getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff123456);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty file, which fails to decode as an image.
        File broken = new File(app().getCacheDir(), "broken.png");
        new FileOutputStream(broken).close();
        ImaBack ima = openFromBackgroundDialog(R.id.sBack, ImaBack.class);
        ima.findViewById(R.id.imageButton1).performClick();
        Intent pick = shadowOf(ima).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A failed decode only shows a toast: CT is not turned false and ImaBack stays open for
        // another pick.
        shadowOf(ima).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertEquals("ImageNotSet", ShadowToast.getTextOfLatestToast());
        assertTrue(read().getBoolean("CT", true));
        assertFalse(ima.isFinishing());
        shadowOf(ima).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(0xff123456, savedPicture(ima).getPixel(0, 0));

        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 2000x2000 picture comes back from decodeUri at 500 pixels wide, a quarter of its
            // size.
            Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ima.decodeUri(Uri.fromFile(picked));
        assertEquals(500, ImaBack.bm.getWidth());

        ima = openFromBackgroundDialog(R.id.sBack, ImaBack.class);
        ima.findViewById(R.id.imageButton1).performClick();
        // A cancelled pick with null data gives its own toast.
        shadowOf(ima).receiveResult(shadowOf(ima).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("NoImageSelect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advancedValuesChangeWhatTheServicesDo() throws Exception {
        setting.get().findViewById(R.id.adv).performClick();
        ActivityController<Advance> advance = Robolectric.buildActivity(Advance.class, startedActivity(Advance.class)).setup();
        EditText min = (EditText) advance.get().findViewById(R.id.min);
        // These are the defaults before anything is stored.
        assertEquals("6", min.getText().toString());
        assertEquals("3.0", ((EditText) advance.get().findViewById(R.id.ax)).getText().toString());
        addAccelerometer();
        // With the defaults, one knock of strength 1.2 after the still readings counts once.
        assertEquals(1, knocksCounted(1.2f));

        min.setText("20");
        ((CheckBox) advance.get().findViewById(R.id.NotA)).setChecked(true);
        // Advance stores its fields on pause, so the preference reads must come after this call.
        advance.pause();
        assertEquals(20, read().getInt("min", 0));
        assertEquals(3f, read().getFloat("ax", 0), 0);
        // After min rises from 6 to 20, the same 1.2 knock is no longer counted but a 2.5 one is;
        // ax stays 3.
        assertEquals(0, knocksCounted(1.2f));
        assertEquals(1, knocksCounted(2.5f));

        // With start set and NotA checked, the KnockStart broadcast should run MyIntentService in
        // the foreground with a minimum-priority notification.
        prefs().putBoolean("start", true).commit();
        app().sendBroadcast(new Intent("android.intent.action.KnockStart"));
        idle();
        assertEquals(android.app.Notification.PRIORITY_MIN,
                shadowOf(runStarted(MyIntentService.class).get()).getLastForegroundNotification().priority);
    }

    /**
     * Starts a fresh MyService with ".io" set to false and feeds it still(12), then one
     * knock(strength). It destroys the service before reading knockCount, so each call counts from
     * a new instance.
     */
    private int knocksCounted(float strength) throws InterruptedException {
        ServiceController<MyService> service =
                Robolectric.buildService(MyService.class, new Intent().putExtra(".io", false)).create().startCommand(0, 1);
        still(12);
        knock(strength);
        service.destroy();
        return service.get().knockCount;
    }
}
