/*
 * Subclasses the app's Application so that the test environment is ready before the app's own
 * start-up runs: StandInServer first, then the Firebase provider, then the app's onCreate.
 */
package host;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import garremex.com.movistarsixseconds.AppController;
import standin.StandInServer;

/**
 * The app's Application as the phone starts it: a phone creates the manifest's content providers,
 * Firebase's among them, before Application.onCreate; Robolectric does not, so this does it first.
 * It also starts the stand-in server before the app's first call. robolectric.properties names it
 * for the tests and the console host.
 */
public class PhoneApplication extends AppController {

	@Override
	public void onCreate() {
		// the hosts the app calls answer from the stand-in server (stubs/hosts points them here)
		StandInServer.start();
		// The provider is created before super.onCreate, so its initialisation has already run
		// when the app's own start-up begins.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "garremex.com.movistarsixseconds.firebaseinitprovider");
		super.onCreate();
	}
}
