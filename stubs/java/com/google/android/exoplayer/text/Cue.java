package com.google.android.exoplayer.text;

/**
 * Stand-in for ExoPlayer v1's Cue; not the real library. Only the type of the caption listener's
 * list; the stand-in player renders no text, so nothing creates one.
 */
public class Cue {
}
