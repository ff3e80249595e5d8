/*
 * The constructor stores nothing. buildRenderers reports an error straight away, so an
 * InternalErrorListener gets onRendererInitializationError, and every Listener gets onError,
 * before DemoPlayer.prepare returns.
 */
package garremex.com.movistarsixseconds.exoplayer.player;

import android.content.Context;

import garremex.com.movistarsixseconds.exoplayer.SmoothStreamingTestMediaDrmCallback;

/**
 * Renderer builder for SmoothStreaming streams. MusicFanPlayer never selects it (its content type is never
 * 1), and the player engine here has no SmoothStreaming support: a build only reports an error.
 */
public class SmoothStreamingRendererBuilder implements DemoPlayer.RendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, SmoothStreamingTestMediaDrmCallback drmCallback) {
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderersError(new UnsupportedOperationException("SmoothStreaming is not supported"));
    }

    /**
     * No build is ever queued, so there is nothing for release to stop.
     */
    @Override
    public void cancel() {
    }
}
