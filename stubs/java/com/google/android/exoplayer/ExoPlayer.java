package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer v1's ExoPlayer (r1.5.x, not served by Maven Central); not the real
 * library and no player engine. On prepare it opens its source's URL over HTTP, reads the body
 * and reports preparing, buffering, ready (first bytes) and ended (end of the body), or an error
 * when the URL fails. It decodes and outputs no audio. Listeners are called on the main thread.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    final class Factory {

        private Factory() {
        }

        /**
         * rendererCount is ignored here, while ExoPlayer v1 builds its player for that many
         * renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void release();
}
