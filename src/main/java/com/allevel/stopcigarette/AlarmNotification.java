/*
 * Builds a notification for one fact, showing that fact's description. Tapping it opens the main
 * activity on that fact, and Show posts it. The fact id serves three purposes: notification id,
 * pending intent request code, and a string extra that the main activity parses to choose the tab.
 */
package com.allevel.stopcigarette;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmNotification {

    /**
     * Fact id; because it is also the notification id, a second notification for the same fact
     * replaces the first.
     */
    private int mParam;

    Notification mNotification;

    public static final String EXTRA_PARAM = "EXTRA_PARAM";

    public AlarmNotification(Context context, int notificationParam) {
        mParam = notificationParam;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent i = new Intent(context, MainActivity.class);
        // If the main activity is already on top, the intent is delivered to its onNewIntent
        // rather than starting a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(EXTRA_PARAM,String.valueOf(mParam));
        // Ouverture de l'activity principale; the fact id as request code keeps one pending intent
        // per fact, so an older notification still opens its own fact.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,mParam,i,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Titre
        String notificationTitle = context.getResources().getString(R.string.alarm_achievement);
        builder.setTicker(notificationTitle);

        builder.setContentTitle(notificationTitle);

        CharSequence msg = MainApplication.smokingFacts.getFactById(mParam).getDescription();
        builder.setContentText(msg);

        // Icône
        builder.setSmallIcon(R.drawable.ic_cigarette);

        // Notification
        builder.setAutoCancel(true);

        // BigText
        NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
        bts.bigText(msg);
        builder.setStyle(bts);

        mNotification = builder.build();
    }

    public void Show(Context context) {
        // Afficher la notification
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(mParam, mNotification);
    }

}
