package com.google.android.exoplayer.audio;

/**
 * Stand-in for ExoPlayer v1's AudioCapabilitiesReceiver; not the real library. Only its Listener:
 * no receiver is created or registered.
 */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
