/*
 * Answers within buildRenderers by calling DemoPlayer.onRenderers, so the ExoPlayer is prepared
 * before DemoPlayer.prepare returns. The context argument is not kept; only the user agent and the
 * URI feed the source.
 */
package garremex.com.movistarsixseconds.exoplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Builds the renderers for a progressive stream (an Icecast/Shoutcast MP3 or AAC URL), the path
 * every play takes first: one source for the URL and one audio renderer.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        // Every call creates a new source and a new renderer. The one-element array matches the
        // renderer count DemoPlayer gives ExoPlayer.Factory.
        player.onRenderers(new TrackRenderer[] {new MediaCodecAudioTrackRenderer(new ExtractorSampleSource(uri, userAgent))});
    }

    /**
     * Because nothing is queued, release can call this at any time without effect.
     */
    @Override
    public void cancel() {
        // Nothing is pending: the renderers are built at once.
    }
}
