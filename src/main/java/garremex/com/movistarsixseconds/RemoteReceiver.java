/*
 * Starts MusicFanService when a media-button broadcast carries a play/pause key press, and ignores
 * other keys and actions.
 */
package garremex.com.movistarsixseconds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key presses count, so each press is acted on once and not again on release.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    context.startService(new Intent(context, MusicFanService.class));
            }
        }
    }

}
