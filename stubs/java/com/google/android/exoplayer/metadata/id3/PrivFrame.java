package com.google.android.exoplayer.metadata.id3;

/**
 * Stand-in for ExoPlayer v1's PrivFrame (private ID3 frame); not the real library.
 */
public class PrivFrame extends Id3Frame {

    public String owner;
}
