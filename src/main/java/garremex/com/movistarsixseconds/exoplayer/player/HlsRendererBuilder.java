/*
 * buildRenderers stores the player and posts one Runnable to its main handler, then returns before
 * any renderer exists. When the Runnable runs, it clears pendingBuild and hands DemoPlayer a
 * single audio renderer reading the parsed URL. cancel removes the Runnable only while
 * pendingBuild is set, so calling it before any build, or after the build ran, does nothing.
 */
package garremex.com.movistarsixseconds.exoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Builds the renderers for an HLS stream, MusicFanPlayer's fallback after the extractor attempts
 * fail: one source for the URL and one audio renderer. The build runs later on the player's main
 * handler, so cancel() can stop one still pending when the player is released.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;
    /**
     * Set by buildRenderers. cancel reads it only when pendingBuild is non-null, which happens
     * only after this field was set.
     */
    private DemoPlayer player;
    /**
     * Non-null only between the post and the run.
     */
    private Runnable pendingBuild;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final DemoPlayer player) {
        this.player = player;
        pendingBuild = new Runnable() {
            @Override
            public void run() {
                // Cleared before building, so a cancel that comes later does not try to remove a
                // Runnable that has already run.
                pendingBuild = null;
                player.onRenderers(new TrackRenderer[] {new MediaCodecAudioTrackRenderer(new ExtractorSampleSource(Uri.parse(url), userAgent))});
            }
        };
        player.getMainHandler().post(pendingBuild);
    }

    @Override
    public void cancel() {
        if (pendingBuild != null) {
            player.getMainHandler().removeCallbacks(pendingBuild);
            pendingBuild = null;
        }
    }
}
