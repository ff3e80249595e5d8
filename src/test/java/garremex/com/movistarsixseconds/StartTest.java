/*
 * Checks the app's start-up paths and the state it brings back after a restart, under Robolectric,
 * with each test driving the app through the Phone rule (launch, pass, top, stack, dialog). A
 * fresh install must end on the tutorial alone. With the Start preference set and no active
 * network, the neutral button of the splash alert must leave no activity. The last test saves a
 * station and a region through AppController's setters, clears the fields and expects the getters
 * to return the saved values.
 */
package garremex.com.movistarsixseconds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garremex.com.movistarsixseconds.vo.City;
import garremex.com.movistarsixseconds.vo.Country;
import garremex.com.movistarsixseconds.vo.State;
import garremex.com.movistarsixseconds.vo.TopSong;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final Phone phone = new Phone();

	@Test
	public void freshInstallOpensTheTutorial() throws Exception {
		// No preference is set here, unlike the next test, so this launch takes the fresh-install
		// path.
		phone.launch(SplashActivity.class).pass(1);
		assertTrue(phone.top() instanceof TutorialActivity);
		// One entry with the tutorial on top: the splash activity has left the stack rather than
		// staying under the tutorial.
		assertEquals(1, phone.stack.size());
	}

	@Test
	public void withoutNetworkTheSplashAlertClosesTheApp() throws Exception {
		// commit writes synchronously, so Start is already true when the splash activity launches
		// below.
		Phone.app().getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE).edit().putBoolean("Start", true).commit();
		// Robolectric's shadow then reports no active network, the case the no-connection alert is
		// checked for.
		shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		phone.launch(SplashActivity.class).pass(1);
		AlertDialog alert = (AlertDialog) phone.dialog();
		assertEquals(Phone.app().getString(R.string.error_no_connection), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		phone.pass(0.5);
		assertTrue(phone.stack.isEmpty());
	}

	@Test
	public void savedStationAndRegionComeBackAfterARestart() {
		AppController app = AppController.getInstance();
		TopSong station = TopSong.parseJSONObjectSaved("{\"station_id\":\"101\",\"callsign\":\"KHIT\",\"url\":\"http://streams.example/live/101.mp3\"}");
		station.getMetadata().setArtist("Ana Sol");
		// Quotes and an accented letter check that the title survives being saved and read back
		// unchanged.
		station.getMetadata().setTitle("Luz \"de\" día");
		app.setCurrentStation(station);
		Country country = new Country();
		country.setCountryCode("MX");
		country.setName("México");
		app.setCountry(country);
		State state = new State();
		state.setStateCode("NL");
		app.setState(state);
		City city = new City();
		city.setCitycode("MTY");
		app.setCity(city);

		// what a restart leaves before AppController.onCreate restores them
		app.currentStation = null;
		app.country = new Country();
		app.state = new State();
		app.city = new City();
		app.updateCity();

		TopSong back = app.getCurrentStation();
		assertEquals("101", back.getStation_id());
		assertEquals("http://streams.example/live/101.mp3", back.getUrl());
		assertEquals("Luz \"de\" día", back.getMetadata().getTitle());
		assertEquals("Ana Sol", back.getMetadata().getArtist());
		// The name given with setName must come back through getDescription.
		assertEquals("México", app.getCountry().getDescription());
		assertEquals("NL", app.getState().getStateCode());
		assertEquals("MTY", app.getCity().getCitycode());
	}
}
