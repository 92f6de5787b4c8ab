/*
 * Starts MessagingServiceHelper the way the system would for a Firebase message and checks the
 * notification it posts. A message without title and body posts none. A message with both posts
 * one on channel note1 whose tap opens WelcomeActivity with note1 set to pro, and a later message
 * replaces the earlier one.
 */
package com.tormerio.filetranslator.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.tormerio.filetranslator.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceHelperTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    /** Through the manifest's messaging-event filter. */
    private void deliver(String title, String body) {
        // The gcm.notification.* extras are where the Firebase messaging library reads a
        // notification's title and body.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        // Fails if the manifest does not route the event action to this service.
        assertEquals(MessagingServiceHelper.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // create() then startCommand with flags 0 and startId 1 hands the event intent to the
        // service.
        Robolectric.buildService(MessagingServiceHelper.class, event).create().startCommand(0, 1);
    }

    @Test
    public void messagePostsNotificationThatOpensWelcomeWithNote1Pro() {
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        deliver(null, null); // data only
        assertEquals(0, notifications.size());
        deliver("Sale", "Files half price");
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("note1", shown.getChannelId());
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Files half price", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("pro", tap.getStringExtra("note1"));
        // Android 12+ (targetSdk 34) refuses one without a mutability flag.
        assertTrue(shown.contentIntent.isImmutable());

        deliver("News", "A second message");
        // Still one notification, now with the new title, so each message is posted under the same
        // tag and id.
        assertEquals(1, notifications.size());
        shown = notifications.getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
