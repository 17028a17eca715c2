package fr.fenratro.hotellerierestauration.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.fenratro.hotellerierestauration.MainActivity;
import fr.fenratro.hotellerierestauration.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // "link" is optional data; without it the value is null and a null extra is passed on.
        String link = remoteMessage.getData().get("link");
        // A data-only message has no notification part: it is shown without a body.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        sendNotification(notification != null ? notification.getBody() : null, link);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String link) {
        Intent intent =  new Intent(this,MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so the link
        // reaches that screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("link",link);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, after which it is cancelled;
        // FLAG_UPDATE_CURRENT gives a pending one that was not tapped yet the new link.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        int notifIcon = R.drawable.ic_push;
        int color = Color.WHITE;
        // From Lollipop on, small icons are drawn as white silhouettes, so the transparent icon is
        // used and tinted with the primary color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            color = ContextCompat.getColor(this, R.color.colorPrimary);
            notifIcon = R.drawable.ic_push_transparent;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(notifIcon)
                .setContentTitle("LHR")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setColor(color)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
