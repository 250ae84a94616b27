/*
 * Robolectric tests of notification counting in NotificationListener and in the accessibility
 * service Notification. Both write numNoti, Icon and App to the default preferences only while
 * notification is true. The tests post and remove StatusBarNotifications, send accessibility
 * events, and check skipped packages and the floor of zero on numNoti. They also check
 * isNotificationAccessEnabled being set on bind and cleared on unbind, and the isInit flag.
 */
package com.valvinix.app;

import static com.valvinix.app.Phone.*;
import static org.junit.Assert.*;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Counting notifications, with the listener (API 18+) and the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private NotificationListener listener;

    @Before
    public void setUp() {
        // notification true lets counting happen, and numNoti starts from 0.
        prefs().putBoolean("notification", true).putInt("numNoti", 0).commit();
        listener = Robolectric.buildService(NotificationListener.class).create().get();
    }

    private static StatusBarNotification from(String pkg) {
        // Uses id 1, no tag, post time 0, a bare Notification and the current user, so only the
        // package varies between calls.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new android.app.Notification(),
                Process.myUserHandle(), null, 0);
    }

    private static void assertCounted(int numNoti, int icon, String app) {
        // The -9 defaults make a missing key fail rather than match 0 or -1.
        assertEquals(numNoti, read().getInt("numNoti", -9));
        assertEquals(icon, read().getInt("Icon", -9));
        assertEquals(app, read().getString("App", null));
    }

    @Test
    public void postsAreCountedWithTheirApp() {
        listener.onNotificationPosted(from("com.whatsapp"));
        // The first package is expected to map to Icon 1.
        assertCounted(1, 1, "com.whatsapp");
        listener.onNotificationPosted(from("org.example.chat"));
        // A package with no icon still counts, but stores Icon -1.
        assertCounted(2, -1, "org.example.chat");
        for (String skipped : new String[]{"com.chrome.beta", "com.google.android.googlequicksearchbox",
                "android", "com.valvinix.app"})
            listener.onNotificationPosted(from(skipped));
        assertCounted(2, -1, "org.example.chat");

        // With notification false, both posts and removals leave every key as it was.
        prefs().putBoolean("notification", false).commit();
        listener.onNotificationPosted(from("com.whatsapp"));
        listener.onNotificationRemoved(from("com.whatsapp"));
        assertCounted(2, -1, "org.example.chat");
    }

    @Test
    public void removalsCountDownToZero() {
        prefs().putInt("numNoti", 1).commit();
        listener.onNotificationRemoved(from("com.whatsapp"));
        assertEquals(0, read().getInt("numNoti", -9));
        // After 1 → 0, a second removal keeps numNoti at 0 rather than going negative.
        listener.onNotificationRemoved(from("com.whatsapp"));
        assertEquals(0, read().getInt("numNoti", -9));
    }

    @Test
    public void bindingSetsNotificationAccess() {
        // Binding with the listener's SERVICE_INTERFACE intent must set
        // isNotificationAccessEnabled, and unbinding must clear it.
        ServiceController<NotificationListener> bound = Robolectric.buildService(NotificationListener.class,
                new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE)).create().bind();
        assertTrue(read().getBoolean("isNotificationAccessEnabled", false));
        bound.unbind();
        assertFalse(read().getBoolean("isNotificationAccessEnabled", true));
    }

    @Test
    public void accessibilityServiceCountsNotificationEvents() {
        ServiceController<Notification> controller = Robolectric.buildService(Notification.class).create();
        Notification service = controller.get();
        service.onServiceConnected();
        // The info that onServiceConnected set, read from the framework's private mInfo field.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
        assertTrue(read().getBoolean("isInit", false));

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.google.android.gm");
        service.onAccessibilityEvent(event);
        // Counted as the listener counts, and this package is expected to store Icon 3.
        assertCounted(1, 3, "com.google.android.gm");
        event.setPackageName("com.chrome.beta");
        service.onAccessibilityEvent(event);
        // A skipped package and an event of another type leave the count at 1.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        assertCounted(1, 3, "com.google.android.gm");

        // Already initialised: a new connection leaves the service info alone.
        Notification again = Robolectric.buildService(Notification.class).create().get();
        again.onServiceConnected();
        // isInit is already true from the first service, so this connection sets no info and mInfo
        // stays null.
        assertNull(ReflectionHelpers.getField(again, "mInfo"));
        again.onInterrupt();
        // onInterrupt must clear isInit.
        assertFalse(read().getBoolean("isInit", true));
    }
}
