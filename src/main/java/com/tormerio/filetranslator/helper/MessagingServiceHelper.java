/*
 * Turns each incoming Firebase message that carries a notification payload into a heads-up
 * notification with the default notification sound and expandable body text. On Android O and
 * later it registers the "note1" channel before posting, because a notification on an unknown
 * channel is not shown there. Every message is posted under id 0, so a newer notification replaces
 * the one still on screen.
 */
package com.tormerio.filetranslator.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.activity.WelcomeActivity;

/**
 * Shows one notification per incoming message, using its notification title and body; tapping it
 * opens WelcomeActivity. A message without a notification part shows nothing.
 */
public class MessagingServiceHelper extends FirebaseMessagingService {


    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

       // Both are overwritten from the notification payload below, so these empty defaults are
       // never shown.
       String messageTitle="",messageBody="";
        if (remoteMessage.getNotification() == null) {
            return;
        }

        messageTitle= remoteMessage.getNotification().getTitle();

        messageBody= remoteMessage.getNotification().getBody();

        // The builder and the channel created below must use the same id; on O and later the
        // channel decides sound, lights and importance.
        String NOTIFICATION_CHANNEL_ID = "note1";

        Intent intent = new Intent(this, WelcomeActivity.class);
        // If WelcomeActivity is already in the task, the activities above it are cleared instead
        // of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        String notiname="pro";
        bundle.putString("note1", notiname);
        intent.putExtras(bundle);
        // FLAG_ONE_SHOT lets the pending intent fire only once. FLAG_IMMUTABLE is required on
        // Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0/* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContentTitle(messageTitle);
        notificationBuilder.setSmallIcon(R.mipmap.notif);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);
        notificationBuilder.setStyle(bigTextStyle);
        // This replaces the PRIORITY_HIGH set above, so MAX is the priority used. Priority only
        // matters below Android O; on newer versions the channel's importance applies.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not change its sound, lights or
            // vibration afterwards; only its name and description can be updated that way.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "General", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).
                            setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mChannel.setSound(defaultSoundUri, attributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        if (notificationManager != null) {
            // The fixed id 0 means each new message overwrites the previous notification rather
            // than adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
