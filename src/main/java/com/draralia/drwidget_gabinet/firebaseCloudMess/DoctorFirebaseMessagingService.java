/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification and, for some
 * titles, flags a screen of the app for refresh. onMessageReceived logs any data payload, makes
 * sure the notification channel exists, and derives a notification id from the message id. It then
 * builds a one-shot PendingIntent that opens MainActivity with the title as an extra. The
 * notification is shown only when the message has a notification part. After it is shown, a title
 * containing "rezerwacja" or "recept" sets the matching flag on the refresh model held by the
 * Globals application object, posted to the main thread.
 */
package com.draralia.drwidget_gabinet.firebaseCloudMess;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.utils.Globals;

public class DoctorFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared by the channel, the channel group and the builder. On Android O and later a
     * notification whose channel id has no existing channel is not shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "firebase_not_channel";



    /**
     * The refreshed registration token is only logged here. Nothing in this class stores it or
     * sends it anywhere.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("TOKEN_FCM", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FMC_MESSAGE", "Od: " + remoteMessage.getFrom());

        String code;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FMC_MESSAGE", "Message data payload: " + remoteMessage.getData());

            // The "code" entry is read only for logging and does not change what is shown.
            code = remoteMessage.getData().get("code");


            if (code != null){
                Log.d("FMC_MESSAGE",code);
            }else{
                Log.d("FCM_MESSAGE","null");
            }
        }


        // nie korzystamy z datapalyod

        NotificationManager notifMangr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.O)){
            // Creating a channel whose id already exists does not reset the importance or other
            // settings the user changed, so running this for every message keeps their choices.
            NotificationChannel chann = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            chann.setShowBadge(true);

            notifMangr.createNotificationChannel(chann);

            NotificationChannelGroup channGroup_personal = new NotificationChannelGroup(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name));
            notifMangr.createNotificationChannelGroup(channGroup_personal);
        }


        // Fallback id, used when the message has no id or its digits cannot be parsed. Every such
        // message gets this same id, so each one replaces the previous one.
        int preNotificid = 123456789;
        try{
            String messID  = remoteMessage.getMessageId();
            if (messID != null){
                messID = messID.replaceAll("[\\D]", "");
                while(messID.startsWith("0")){
                    messID = messID.substring(1);
                }
                //jesli ma ponad dziesiec czesci maksymalizujemy dla Intiger
                if (messID.length() > 10){
                    messID = messID.substring(0,10);
                }
                // Example: digits "0012345678901234" lose their leading zeros, giving
                // "12345678901234", and are cut to ten, "1234567890". That is below
                // Integer.MAX_VALUE (2147483647), so it is parsed as is. Digits "9876543210"
                // exceed it and are cut to nine, "987654321".
                if (Float.parseFloat(messID) > Integer.MAX_VALUE){

                    messID = messID.substring(0,9);
                }

                preNotificid = Integer.parseInt(messID);
            }

        }catch (Exception ex){
            // If the id held no digits, the string is empty, parsing throws, and the fallback id
            // is kept.
            ex.printStackTrace();
        }

        int not_id = preNotificid;

        Intent intent = new Intent(this, MainActivity.class);
        if(remoteMessage.getNotification() != null) {
            // The notification title reaches MainActivity as the "notifText" extra.
            intent.putExtra("notifText", remoteMessage.getNotification().getTitle());
        }

        // If MainActivity is already in the task, the activities above it are closed and that
        // instance receives this intent.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.S)){
            // From Android S a PendingIntent must declare its mutability. The notification's id is
            // the request code, so each notification keeps its own PendingIntent and extras.
            pendingIntent = PendingIntent.getActivity(this, not_id, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }else{
            // FLAG_ONE_SHOT lets the PendingIntent fire only once. Because not_id is the request
            // code, notifications with different ids do not share one PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, not_id, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Data-only messages carry no notification part, so there is nothing to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_powiadomienie)
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.main_gray))
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification().getBody()))
                .setAutoCancel(true);
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        notifMangr.notify(not_id,
                notificationBuilder.build());

        if(remoteMessage.getNotification() != null) {
            Log.d("FMC_MESSAGE", "Treść: " + remoteMessage.getNotification().getBody());
        }

        Globals globals = (Globals) this.getApplication();
        if(remoteMessage.getNotification().getBody() != null){
            // onMessageReceived runs off the main thread, so the refresh flags are set through
            // this handler on the UI thread.
            Handler handler = new Handler (getBaseContext().getMainLooper());

            if(globals.getRefreshModel() != null){
                if (remoteMessage.getNotification().getTitle() != null){
                    // "rezerwacja" is checked first, so a title containing both words refreshes
                    // only the reservations. A refresh needs a non-null body, refresh model and
                    // title.
                    if (remoteMessage.getNotification().getTitle().contains("rezerwacja")){
                        handler.post(() -> globals.getRefreshModel().shouldRefreshVisitReservations().setValue(true));
                    }else if(remoteMessage.getNotification().getTitle().contains("recept")){
                        handler.post(() -> globals.getRefreshModel().shouldRefreshRecipes().setValue(true));
                    }
                }
            }
        }

    }
}
