package com.google.android.exoplayer.metadata.id3;

/**
 * Stand-in for ExoPlayer v1's Id3Frame; not the real library. The stand-in player reads no ID3
 * metadata, so nothing creates a frame; the fields are those the app logs.
 */
public abstract class Id3Frame {

    public String id;
}
