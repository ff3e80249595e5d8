/*
 * Builds a fresh Notification on each call, so the caller must call again whenever the station or
 * playback state changes. The channel and the three actions are set up every time. Title, subtitle
 * and large icon come from the metadata's description only when buildFromTopSong returns metadata.
 * On Android 8 and later the channel has low importance, so the notification makes no sound.
 */
package garremex.com.movistarsixseconds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import garremex.com.movistarsixseconds.receivers.NotificationDismissedReceiver;

/**
 * Builds the player notification from the current station (the service updates its now-playing
 * text and art there, not on the session) and the session's playback state: previous,
 * play or pause, and next go to the session through MediaButtonReceiver, a tap opens the session
 * activity and dismissing it tells NotificationDismissedReceiver.
 */
public class MediaNotificationHelper {

    /**
     * A channel id shared by every call; creating a channel that already exists changes nothing.
     */
    private static final String CHANNEL_ID = "player";

    public static Notification createNotification(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        // AppController must hold a current station here, or this line throws
        // NullPointerException.
        MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
        PlaybackStateCompat state = controller.getPlaybackState();
        // No state yet counts as not playing, so the middle action offers Play.
        boolean playing = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        Intent dismissed = new Intent(context, NotificationDismissedReceiver.class);
        // Tells the receiver which notification was dismissed.
        dismissed.putExtra("com.my.app.notificationId", MusicFanService.NOTIFICATION_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, dismissed, 0))
                .addAction(android.R.drawable.ic_media_previous, "Previous", mediaButton(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, playing ? "Pause" : "Play",
                        mediaButton(context, playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, "Next", mediaButton(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));

        // Without metadata the notification shows only its icon and actions.
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setLargeIcon(description.getIconBitmap());
        }
        return builder.build();
    }

    // The manifest has two MEDIA_BUTTON receivers, so the androidx one is named explicitly.
    private static PendingIntent mediaButton(Context context, long action) {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                new ComponentName(context, MediaButtonReceiver.class), action);
    }
}
