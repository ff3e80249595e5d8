package com.google.android.exoplayer.metadata.id3;

/**
 * Stand-in for ExoPlayer v1's GeobFrame (general encapsulated object ID3 frame); not the real
 * library.
 */
public class GeobFrame extends Id3Frame {

    public String mimeType;
    public String filename;
    public String description;
}
