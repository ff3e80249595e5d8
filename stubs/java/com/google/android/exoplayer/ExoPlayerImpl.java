package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for ExoPlayer v1's ExoPlayerImpl; not the real library. Loads the first renderer's
 * source on a background thread and posts the states to the main thread (see ExoPlayer). OkHttp
 * rather than HttpURLConnection, because only an OkHttp call can be closed from another thread
 * while a read of a chunked body is blocked. No read timeout: a stalled stream waits for release.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private volatile boolean released;
    private volatile Call call;
    private boolean playWhenReady;
    private long positionMs;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Only the first renderer's source is used, whereas ExoPlayer v1 prepares every renderer
        // it is given.
        final ExtractorSampleSource source = renderers[0].source;
        report(STATE_PREPARING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(source);
            }
        }, "ExoPlayerLoader").start();
    }

    private void load(ExtractorSampleSource source) {
        try {
            Request.Builder request = new Request.Builder().url(source.uri.toString());
            if (source.userAgent != null) {
                request.header("User-Agent", source.userAgent);
            }
            Call c = CLIENT.newCall(request.build());
            call = c;
            // release() cancels the call once it is set; a release just before is seen here.
            if (released) {
                return;
            }
            try (Response response = c.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Response code " + response.code() + " for " + source.uri);
                }
                report(STATE_BUFFERING, null);
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[4096];
                boolean ready = false;
                while (in.read(buffer) != -1) {
                    if (!ready) {
                        ready = true;
                        report(STATE_READY, null);
                    }
                }
                report(STATE_ENDED, null);
            }
        } catch (Exception e) {
            report(STATE_IDLE, new ExoPlaybackException(e));
        }
    }

    /**
     * Posts a state change to the listeners or, when error is set, the error alone (the player is
     * then idle). Nothing reaches them once the player is released.
     */
    private void report(final int state, final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (released) {
                        return;
                    }
                    if (error != null) {
                        listener.onPlayerError(error);
                    } else {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The flag is only stored and no listener hears of it, whereas ExoPlayer v1 reports the
        // change through onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public long getCurrentPosition() {
        // The position is whatever seekTo last stored; it does not advance with playback as it
        // does in ExoPlayer v1.
        return positionMs;
    }

    @Override
    public long getDuration() {
        // The duration is always unknown here; ExoPlayer v1 gives the media's duration once it is
        // known.
        return UNKNOWN_TIME;
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
