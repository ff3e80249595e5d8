/*
 * Control runs from prepare() through RendererBuilder.buildRenderers to either onRenderers, which
 * prepares the ExoPlayer, or onRenderersError. After that, ExoPlayer callbacks on this object fan
 * out to the listeners list. A builder may answer within prepare(), so listeners must be added
 * before prepare() or they miss an immediate build error. Only the builder, the ExoPlayer and the
 * main Handler are shared with the builders, and release() must come last.
 */
package garremex.com.movistarsixseconds.exoplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one ExoPlayer: prepare() has the RendererBuilder build the renderers, which are then
 * handed to the ExoPlayer. Its state changes and errors, and renderer build errors, reach the
 * Listeners on the main thread.
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /**
     * Builds the renderers for one stream and hands them to onRenderers, or an error to
     * onRenderersError.
     */
    public interface RendererBuilder {
        /**
         * Called once per prepare(). ExtractorRendererBuilder answers within the call, while
         * HlsRendererBuilder answers later through getMainHandler.
         */
        void buildRenderers(DemoPlayer player);

        /** Stops a build still pending; called on release. */
        void cancel();
    }

    /**
     * Gets ExoPlayer state changes and playback errors, and also renderer build errors through
     * onError.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Renderer build errors (also reported to the Listeners), for logging. */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    /** Playback details: the renderers built here report none. */
    public interface InfoListener {
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * Bound to the main looper whichever thread builds this player, so work posted by a builder
     * always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not synchronized. A listener added twice receives every event twice, in the order it was
     * added.
     */
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Holds a single listener: a later setter call replaces it. When it is null, build errors
     * reach only the Listeners.
     */
    private InternalErrorListener internalErrorListener;
    /**
     * Only stored and returned here; no code in this class acts on it.
     */
    private boolean backgrounded;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // The renderer count is 1, matching the one-element renderer arrays the builders pass to
        // onRenderers.
        player = ExoPlayer.Factory.newInstance(1);
        // Registered before any prepare so that the first state change is relayed.
        player.addListener(this);
        // Wraps the same ExoPlayer, so a media controller using it changes the state that the
        // listeners hear about.
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /** Kept for the caller: the renderers built here report no playback details. */
    public void setInfoListener(InfoListener listener) {
    }

    /** Kept for the caller: no text renderer is built, so no cues arrive. */
    public void setCaptionListener(CaptionListener listener) {
    }

    /** Kept for the caller: no metadata renderer is built, so no ID3 frames arrive. */
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    /**
     * Returns as soon as the builder returns; whether renderers exist by then depends on the
     * builder.
     */
    public void prepare() {
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Package-private so only builders in this package can deliver renderers.
     */
    void onRenderers(TrackRenderer[] renderers) {
        player.prepare(renderers);
    }

    /**
     * The InternalErrorListener is told first, then each Listener, all on the thread the builder
     * calls from.
     */
    void onRenderersError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    /**
     * Cancels first, so a build still queued on the main handler cannot reach player.prepare on a
     * released ExoPlayer.
     */
    public void release() {
        rendererBuilder.cancel();
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }
}
