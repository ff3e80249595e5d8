/*
 * Holds no state: its constructor takes a content id and a provider and stores neither.
 */
package garremex.com.movistarsixseconds.exoplayer;

/**
 * DRM callback for Widevine test content, handed to DashRendererBuilder. Nothing reaches it: DASH
 * is never selected, and the player engine here has no DRM.
 */
public class WidevineTestMediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
    }
}
