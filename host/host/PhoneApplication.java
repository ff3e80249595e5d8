package host;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import garremex.com.movistarsixseconds.AppController;

/**
 * The app's Application as the phone starts it: a phone creates the manifest's content providers,
 * Firebase's among them, before Application.onCreate; Robolectric does not, so this does it first.
 * robolectric.properties names it for the tests and the console host.
 */
public class PhoneApplication extends AppController {

	@Override
	public void onCreate() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "garremex.com.movistarsixseconds.firebaseinitprovider");
		super.onCreate();
	}
}
