package garremex.com.movistarsixseconds.exoplayer;

/**
 * DRM callback for SmoothStreaming test content, handed to SmoothStreamingRendererBuilder. Nothing
 * reaches it: SmoothStreaming is never selected, and the player engine here has no DRM.
 */
public class SmoothStreamingTestMediaDrmCallback {
}
