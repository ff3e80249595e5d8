package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Stand-in for ExoPlayer v1's TrackRenderer; not the real library. It only holds the source that
 * the stand-in player loads on prepare; nothing is rendered.
 */
public abstract class TrackRenderer {

    final ExtractorSampleSource source;

    TrackRenderer(ExtractorSampleSource source) {
        this.source = source;
    }
}
