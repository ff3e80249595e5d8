package com.google.android.exoplayer.audio;

/**
 * Stand-in for ExoPlayer v1's AudioCapabilities; not the real library. Only the type that
 * AudioCapabilitiesReceiver.Listener receives; nothing creates one.
 */
public final class AudioCapabilities {
}
