/*
 * Writes player events to Logcat with the time since the session began. startSession records the
 * elapsedRealtime origin and should run before any event arrives; otherwise the times count from
 * boot. Every state change, playback error and renderer build error is logged with that offset.
 * The class implements DemoPlayer's listener interfaces, so it receives those callbacks once it is
 * attached to a DemoPlayer.
 */
package garremex.com.movistarsixseconds.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

import garremex.com.movistarsixseconds.exoplayer.player.DemoPlayer;

/**
 * Logs one player session: its start and end, state changes and errors, each with the seconds
 * since the session started.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";
    // Indexed by ExoPlayer.STATE_* (1 to 5).
    private static final String[] STATE_NAMES = {"?", "idle", "preparing", "buffering", "ready", "ended"};

    /**
     * Stays 0 until startSession runs. elapsedRealtime counts from boot and keeps counting through
     * deep sleep.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException, and index 0 prints "?".
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + STATE_NAMES[state] + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Audio only: no video size is reported.
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "rendererInitError [" + getSessionTimeString() + "]", e);
    }

    private String getSessionTimeString() {
        // Locale.US keeps a dot as the decimal sign on every device. For example, 1500 ms after
        // startSession gives 1.5f, printed as "1.50".
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
