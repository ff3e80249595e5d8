/*
 * The constructor keeps none of its arguments. buildRenderers reports through onRenderersError
 * before returning, so every listener already has onError when prepare() returns.
 */
package garremex.com.movistarsixseconds.exoplayer.player;

import android.content.Context;

import garremex.com.movistarsixseconds.exoplayer.WidevineTestMediaDrmCallback;

/**
 * Renderer builder for DASH streams. MusicFanPlayer never selects it (its content type is never
 * 0), and the player engine here has no DASH support: a build only reports an error.
 */
public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderersError(new UnsupportedOperationException("DASH is not supported"));
    }

    /**
     * No build is ever left pending, so there is nothing to stop.
     */
    @Override
    public void cancel() {
    }
}
