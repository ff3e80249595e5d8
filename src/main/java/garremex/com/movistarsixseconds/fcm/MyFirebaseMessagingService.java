/*
 * Receives Firebase Cloud Messaging pushes and hands each message straight to the base service's
 * default handling.
 */
package garremex.com.movistarsixseconds.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

}
