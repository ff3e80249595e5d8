/*
 * Handles the broadcast sent when the app's notification is dismissed. It stops the service held
 * by AppController, if there is one, and when the home activity is still alive it finishes that
 * too, so dismissing the notification ends both.
 */
package garremex.com.movistarsixseconds.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import garremex.com.movistarsixseconds.AppController;

public class NotificationDismissedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras().getInt(
				"com.my.app.notificationId");

		Log.i("OS_TEST", "NOTIFICATION DISMISS");

        // Both branches stop the service; they differ only in whether a home activity exists to
        // finish, and the null checks keep a missing service or activity from throwing.
        if (AppController.getInstance().getActivityHome() == null)
        {
            Log.i("OS_TEST", "NOTIFICATION DISMISS !EXIST HOME");

            if (AppController.getInstance().getService() != null) {
                AppController.getInstance().getService().stopSelf();
            }

        }else
        {
            Log.i("OS_TEST", "NOTIFICATION DISMISS EXIST HOME");
            if (AppController.getInstance().getService() != null) {
                AppController.getInstance().getService().stopSelf();
            }

            AppController.getInstance().getActivityHome().finish();
        }
	}


}
