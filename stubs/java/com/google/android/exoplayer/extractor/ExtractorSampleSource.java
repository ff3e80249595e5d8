package com.google.android.exoplayer.extractor;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer v1's ExtractorSampleSource (with its data source); not the real library.
 * The stream's URI and the user agent to request it with; the stand-in player loads it.
 */
public class ExtractorSampleSource {

    public final Uri uri;
    public final String userAgent;

    public ExtractorSampleSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }
}
