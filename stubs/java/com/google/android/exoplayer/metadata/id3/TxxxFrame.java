package com.google.android.exoplayer.metadata.id3;

/**
 * Stand-in for ExoPlayer v1's TxxxFrame (user-defined text ID3 frame); not the real library.
 */
public class TxxxFrame extends Id3Frame {

    public String description;
    public String value;
}
