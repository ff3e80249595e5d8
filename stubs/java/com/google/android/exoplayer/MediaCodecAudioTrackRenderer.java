package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Stand-in for ExoPlayer v1's MediaCodecAudioTrackRenderer; not the real library. It decodes and
 * outputs no audio: the stand-in player only loads its source.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source) {
        super(source);
    }
}
