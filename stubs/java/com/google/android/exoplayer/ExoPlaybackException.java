package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer v1's ExoPlaybackException; not the real library. The error the stand-in
 * player reports when its source's URL fails.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
