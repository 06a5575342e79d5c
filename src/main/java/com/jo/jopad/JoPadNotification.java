/*
 * Sets up one notification channel and posts a note's title and body as a notification that opens
 * the JoPad activity when tapped. createNotificationChannel must have run before postNotification,
 * since the notification is built for CHANNEL_ID; NoteEdit calls it in onCreate. The notification
 * id is the tile number, so each tile has at most one notification at a time.
 */
package com.jo.jopad;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class JoPadNotification {
    private static final String TAG = "JoPad";
    static final String CHANNEL_NAME = "JoPad_DefaultChannel";
    static final String CHANNEL_ID = "JoPad_DefaultChannelId";

    /**
     * No instances; all members are static.
     */
    private  JoPadNotification() {
    }

    static void createNotificationChannel(Context context) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Calling this again with the same id does not add a second channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        channel.setDescription("JoPad channel description");

        // Register the channel with the system. We can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    static void postNotification(Context context, int tileNum, String title, String body) {
        Log.i(TAG, "Post a noti with " + tileNum);
        int icon;
        // Tiles 3 and 4 show one icon, tiles 1 and 2, or any smaller number, the other.
        if(tileNum > 2){
            icon = R.drawable.android_girl;
        }else{
            icon = R.drawable.android;
        }
        Intent intent = new Intent(context, JoPad.class);
        // The new task replaces any existing task, so a tap starts JoPad fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(tileNum, builder.build());
    }

}
