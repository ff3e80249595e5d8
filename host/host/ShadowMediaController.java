package host;

import android.media.session.MediaController;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's own shadow, which answers getMetadata, getSessionActivity and the
 * like from values a test sets: a phone's MediaController asks the session (MediaSessions), and so
 * does this one, having no method of its own. robolectric.properties registers it.
 */
@Implements(MediaController.class)
public class ShadowMediaController {
}
