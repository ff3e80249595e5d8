/*
 * Keeps the service's playback state and drives a MusicFanPlayer through audio focus, a Wi-Fi lock
 * and state callbacks. play requests focus, then either resumes through configMediaPlayerState or
 * starts AppController's current station again. pause and stop both close the stream, and
 * relaxResources drops foreground status and the Wi-Fi lock. mState and mPlayOnFocusGain are
 * shared by every path: focus changes set the flag, and configMediaPlayerState acts on it and
 * reports the result. The MediaPlayer callbacks update position and state or pass events to the
 * optional Callback.
 */
package garremex.com.movistarsixseconds;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import garremex.com.movistarsixseconds.vo.MusicProvider;

/**
 * Class to handle playback, reproduction and controls, all relative to the
 * player itself.
 */
public class Playback implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener
{
    /**
     * Gets state changes, completion and error messages. Every call is skipped while no callback
     * is set.
     */
    interface Callback {
        void onCompletion();
        void onPlaybackStatusChanged(int state);
        void onError(String error);
    }

    /**
     * Only AUDIO_NO_FOCUS_NO_DUCK is tested, so configMediaPlayerState treats
     * AUDIO_NO_FOCUS_CAN_DUCK the same as AUDIO_FOCUSED.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED  = 2;
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;
    private static final String TAG = "OS-" + Playback.class.getSimpleName();

    private final MusicFanService mService;
    private final MusicProvider mMusicProvider;
    private Callback mCallback;
    private boolean mPlayOnFocusGain;
    private MusicFanPlayer musicFanPlayer;
    public int mState = PlaybackStateCompat.STATE_NONE;

    // Type of audio focus we have:
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    private AudioManager mAudioManager;
    /**
     * Media id of the last item passed to play. The next play compares against it to choose
     * between resuming and restarting.
     */
    private volatile String mCurrentMediaId;
    private volatile int mCurrentPosition;
    /**
     * Held from a successful play until the next relaxResources or stop.
     */
    private final WifiManager.WifiLock mWifiLock;


    public Playback(MusicFanService service, MusicProvider musicProvider) {
        final Context context = service.getApplicationContext();
        this.mService = service;
        this.mMusicProvider = musicProvider;

        this.mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // Create the Wifi lock (this does not acquire the lock, this just creates it)
        this.mWifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "sample_lock");
    }

    /**
     * Reports STOPPED first, then gives up focus and drops the player through
     * relaxResources(true), so the next play creates a new MusicFanPlayer.
     */
    public void stop() {
        this.mState = PlaybackStateCompat.STATE_STOPPED;
        if (this.mCallback != null)
            this.mCallback.onPlaybackStatusChanged(mState);

        this.mCurrentPosition = getCurrentStreamPosition();

        // Give up Audio focus
        giveUpAudioFocus();
        relaxResources(true);

        // We don't have to use the WifiLock anymore
        if (this.mWifiLock.isHeld())
            this.mWifiLock.release();
    }

    public int getState() {
        return mState;
    }

    public boolean isPlaying() {
        // Also true while a start is waiting for focus, even when no stream is open.
        return mPlayOnFocusGain || (musicFanPlayer != null && musicFanPlayer.isPlaying());
    }

    public int getCurrentStreamPosition() {
        return 1;
    }

    public void play(MediaSessionCompat.QueueItem item) {
        Log.i(TAG,"play item");

        this.mPlayOnFocusGain = true;
        tryToGetAudioFocus();

        String mediaId = item.getDescription().getMediaId();
        // TextUtils.equals treats two nulls as equal, so a null id is "unchanged" the second time.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);
        if (mediaHasChanged) {
            if (musicFanPlayer != null)
                Log.i(TAG,"DURATION " + musicFanPlayer.getDuration());
            this.mCurrentPosition = 0;
            this.mCurrentMediaId = mediaId;
        }
        AppController.getInstance().setDurationOfStation();
        // Resumes only when paused on the same item with a player still present. pause cleared the
        // stream, so configMediaPlayerState sets the URL again. Without focus, the state stays
        // PAUSED and mPlayOnFocusGain stays true until focus returns.
        if (this.mState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && musicFanPlayer != null) {
            configMediaPlayerState();
        } else {
            this.mState = PlaybackStateCompat.STATE_STOPPED;
            // false keeps the existing MusicFanPlayer. Its setChannel releases the old stream
            // itself.
            relaxResources(false);

            // Configuration
            AppController.getInstance().getCurrentStation().buildFromTopSong();

            try {
                this.createMediaPlayerIfNeeded();

                this.mState = PlaybackStateCompat.STATE_PLAYING;


                this.musicFanPlayer.setChannel(AppController.getInstance().getCurrentStation());
                // Started: a later pause must not come back when focus returns.
                this.mPlayOnFocusGain = false;
                // Reached only if setChannel did not throw. On an exception the lock and the
                // status callback are skipped and onError is sent instead.
                this.mWifiLock.acquire();

                if (this.mCallback != null)
                    this.mCallback.onPlaybackStatusChanged(this.mState);

            } catch (Exception e) {
                Log.e(TAG, "Exception playing song", e);
                if (this.mCallback != null)
                    this.mCallback.onError(e.getMessage());
            }
        }
    }

    public void pause() {
        // A seek leaves a playing stream BUFFERING, as nothing completes it.
        if (this.mState == PlaybackStateCompat.STATE_PLAYING || this.mState == PlaybackStateCompat.STATE_BUFFERING) {
            // Pause media player and cancel the 'foreground service' state.
            if (musicFanPlayer != null && musicFanPlayer.isPlaying()) {
                // stopPlaying closes the stream and clears its URL, so resuming needs a new
                // setChannel.
                musicFanPlayer.stopPlaying();
                this.mCurrentPosition = 1;
                AppController.getInstance().setDurationOfStationForPause();
            }
            relaxResources(false); // while paused, retain the MediaPlayer
        }
        // Set even when the state was STOPPED or NONE.
        this.mState = PlaybackStateCompat.STATE_PAUSED;

        if (this.mCallback != null)
            this.mCallback.onPlaybackStatusChanged(this.mState);
    }

    /**
     * The stream itself is not moved. Only the stored position or the reported state changes.
     */
    public void seekTo(int position) {
        Log.d(TAG, "seekTo called with " + position);

        if (musicFanPlayer == null) {
            // If we do not have a current media player, simply update the current position
            this.mCurrentPosition = position;
        } else {
            if (musicFanPlayer.isPlaying())
                this.mState = PlaybackStateCompat.STATE_BUFFERING;

            if (this.mCallback != null)
                this.mCallback.onPlaybackStatusChanged(this.mState);
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    private void tryToGetAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");

        // Asks for permanent focus on the music stream. Any result other than granted counts as no
        // focus.
        int result = this.mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        this.mAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                ? AUDIO_FOCUSED : AUDIO_NO_FOCUS_NO_DUCK;
    }

    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");

        // The focus level changes only if abandoning was granted.
        if (this.mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            this.mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    }

    private void configMediaPlayerState() {
        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);

        // Any other level, including the ducking one, lets playback go on.
        if (this.mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (this.mState == PlaybackStateCompat.STATE_PLAYING || this.mState == PlaybackStateCompat.STATE_BUFFERING)
                pause();

        } else {
            // If we were playing when we lost focus, we need to resume playing.
            if (this.mPlayOnFocusGain) {
                // Restarts only when the stream is closed, using the station's plain URL, which
                // starts MusicFanPlayer's fallback chain fresh.
                if (musicFanPlayer != null && !musicFanPlayer.isPlaying()) {
                    Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " + this.mCurrentPosition);

                    this.mState = PlaybackStateCompat.STATE_PLAYING;

                    String url = AppController.getInstance().getCurrentStation().getUrl();
                    musicFanPlayer.setChannel(url);
                }

                // Cleared even when nothing restarted, for example when there is no player.
                this.mPlayOnFocusGain = false;
            }
        }

        if (this.mCallback != null)
            this.mCallback.onPlaybackStatusChanged(this.mState);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);

        // It is called when Audio Focus is gained.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            this.mAudioFocus = AUDIO_FOCUSED;
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            this.mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;
            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            if (this.mState == PlaybackStateCompat.STATE_PLAYING && !canDuck)
                this.mPlayOnFocusGain = true;
        } else {
            // configMediaPlayerState still runs afterwards and reports the current state.
            Log.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }

        configMediaPlayerState();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete from MediaPlayer:" + mp.getCurrentPosition());
        this.mCurrentPosition = mp.getCurrentPosition();
        // Ends the BUFFERING state that seekTo set.
        if (this.mState == PlaybackStateCompat.STATE_BUFFERING) {
            this.mState = PlaybackStateCompat.STATE_PLAYING;
        }
        if (this.mCallback != null)
            this.mCallback.onPlaybackStatusChanged(this.mState);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion from MediaPlayer");

        if (this.mCallback != null)
            this.mCallback.onCompletion();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared from MediaPlayer");

        configMediaPlayerState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
        if (this.mCallback != null)
            this.mCallback.onError("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true keeps MediaPlayer from calling onCompletion after the error.
        return true; // true indicates we handled the error
    }

    public boolean isConnected() {
        return true;
    }

    private void createMediaPlayerIfNeeded() {
        Log.d(TAG, "createMediaPlayerIfNeeded. needed? " + (musicFanPlayer==null));

        // Created lazily with the no-argument constructor and reused across channels until
        // relaxResources(true).
        if (musicFanPlayer == null)
            musicFanPlayer = new MusicFanPlayer(); // We can use the same player to play multiple channels
    }

    /**
     * Always leaves the foreground and releases the Wi-Fi lock. false keeps the player object so a
     * paused item can be resumed.
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        Log.d(TAG, "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);

        // stop being a foreground service
        this.mService.stopForeground(true);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && musicFanPlayer != null) {
            this.musicFanPlayer.stopPlaying();
            this.musicFanPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (this.mWifiLock.isHeld())
            this.mWifiLock.release();
    }

}
