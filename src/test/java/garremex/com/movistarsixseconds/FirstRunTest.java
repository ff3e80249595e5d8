/*
 * Runs the app under Robolectric through the Phone rule, which launches activities, advances time
 * with pass and exposes the activity stack. StandInServer records each request URL. The from field
 * notes how many requests existed before this test, so sent searches only this test's requests.
 * until polls a condition, passing 0.1 s per step for at most 100 steps, and never fails by
 * itself. Each test therefore asserts afterwards, and tests that start past the tutorial set its
 * flag through tutorialSeen.
 */
package garremex.com.movistarsixseconds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import garremex.com.movistarsixseconds.util.MusicFanPreferences;
import garremex.com.movistarsixseconds.vo.LatinGenres;
import garremex.com.movistarsixseconds.vo.Region;
import host.Phone;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run against the stand-in server: app start, tutorial, region chooser, splash logins and a push tap. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * The number that the device login is expected to store under uname, and that known-user tests
	 * save beforehand.
	 */
	private static final String NUMBER = "528112345678";
	@Rule
	public final Phone phone = new Phone();
	/**
	 * JUnit builds a new instance for each test, so every test counts requests from its own start.
	 */
	private final int from = StandInServer.requests().size();

	@Test
	public void appStartStoresAdUnitsLocationAndGenresAndRegistersAPushToken() throws Exception {
		AppController app = AppController.getInstance();
		Context context = Phone.app();
		SharedPreferences ads = context.getSharedPreferences("AdUnitInfo", Context.MODE_PRIVATE);
		// Waits for three separate background results: the ad units, the genre list and the IP
		// location.
		until(() -> ads.contains("ADMOB") && app.getLatinGenres().size() > 0 && !MusicFanPreferences.getString("local_ip", "").isEmpty());
		assertTrue(ads.getString("GARREMEX", "").contains("\"7001\""));
		assertTrue(ads.getString("ADMOB", "").contains("admob-interstitial-1"));
		assertEquals("MX", MusicFanPreferences.getString("local_country_code", ""));
		assertEquals("Monterrey", MusicFanPreferences.getString("local_city_name", ""));
		List<String> genres = new ArrayList<>();
		for (LatinGenres g : app.getLatinGenres()) genres.add(g.getName());
		assertEquals(Arrays.asList("Regional Mexicano", "Rock en Español", "DJ"), genres);

		// first launch: no push token offline, so nothing is registered; a token goes to the backend
		assertEquals(context.getString(R.string.mobver), MusicFanPreferences.getString("version", ""));
		// No push token is saved on first launch.
		assertEquals("", MusicFanPreferences.getString("cloudRegId", ""));
		// cloudRegId is checked only after the request is seen, so the test does not depend on
		// whether saving comes before or after sending.
		app.registerInBackground("token-1");
		until(() -> sent("a=addCloudRegister&cloudRegId=token-1") != null);
		assertEquals("token-1", MusicFanPreferences.getString("cloudRegId", ""));
	}

	@Test
	public void tutorialPagesHintPrivacyAndStart() throws Exception {
		// The Start flag is unset, so after 0.2 s the splash has moved on to the tutorial.
		phone.launch(SplashActivity.class).pass(0.2);
		phone.stack.get(phone.stack.size() - 1).recreate(); // turned: the system rebuilds the pages
		// Read after recreate, because the earlier instance is destroyed.
		TutorialActivity tutorial = (TutorialActivity) phone.top();
		ViewPager pager = tutorial.findViewById(R.id.view_pager_instructions);
		assertEquals(4, pager.getAdapter().getCount());
		CirclePageIndicator indicator = tutorial.findViewById(R.id.indicator);
		View hint = tutorial.findViewById(R.id.swipe_button);

		// Turning the page hides the swipe hint at once, and it is visible again within 2.5 s.
		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		phone.pass(2.5);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Moving the indicator moves the pager with it, so both show page 3.
		indicator.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
		phone.pass(0.2);

		// The last page holds both the privacy link and the start button.
		View last = ((TutorialActivity.InstructionsPageAdapter) pager.getAdapter()).getItem(3).getView();
		last.findViewById(R.id.politicas).performClick();
		WebView privacy = phone.dialog().findViewById(R.id.webview_privacy);
		assertEquals("http://clickmetertracking.com/5rwp", shadowOf(privacy).getLastLoadedUrl());
		phone.dialog().dismiss();
		last.findViewById(R.id.buttonStart).performClick();
		phone.pass(0.2);
		assertTrue(phone.top() instanceof ChooseCountryActivity);
		// A stack of one means the tutorial finished itself when it opened the chooser.
		assertEquals(1, phone.stack.size());
	}

	@Test
	public void regionChooserWalksCountriesStatesCitiesAndBack() throws Exception {
		// Opened directly, with no splash or tutorial beneath it.
		phone.launch(new Intent(Phone.app(), ChooseCountryActivity.class));
		ChooseCountryActivity chooser = (ChooseCountryActivity) phone.top();
		// Tapping the country field starts the country download.
		chooser.findViewById(R.id.text_country).performClick();
		showsAfterLoad(chooser, "México", "Argentina", "Chile");
		EditText filter = chooser.findViewById(R.id.filter_text);
		// "zz" matches nothing. "ar" keeps "Argentina", so matching ignores case.
		filter.setText("zz");
		assertEquals(Arrays.asList(), rows(chooser));
		filter.setText("ar");
		assertEquals(Arrays.asList("Argentina"), rows(chooser));

		// a country without states goes to its cities, and Back to the countries
		click(chooser, 0);
		// Position 0 of the filtered list is Argentina. Its list starts with an "All cities" row.
		showsAfterLoad(chooser, "All cities", "Buenos Aires", "Córdoba");
		// The loader is hidden once rows arrive.
		assertEquals(View.GONE, chooser.findViewById(R.id.progressBar2).getVisibility());
		chooser.onBackPressed();
		showsAfterLoad(chooser, "México", "Argentina", "Chile");

		// no answer for the states: the loader stops and says so, and Back returns to the countries
		StandInServer.stop();
		// The finally block restarts the server even if waiting fails, so the later steps of this
		// test can reach it.
		try {
			click(chooser, 0);
			until(() -> chooser.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
		} finally {
			StandInServer.start();
		}
		assertEquals(View.GONE, chooser.findViewById(R.id.progressBar2).getVisibility());
		// The failed request ends with a no-connection toast.
		assertEquals(Phone.app().getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		chooser.onBackPressed();
		showsAfterLoad(chooser, "México", "Argentina", "Chile");

		// The full list is back, so position 0 is México.
		click(chooser, 0);
		// The states list begins with an "All" row.
		showsAfterLoad(chooser, "All", "Nuevo León", "Jalisco");
		// Position 2 is Jalisco.
		click(chooser, 2);
		// Jalisco's one city comes as an object
		showsAfterLoad(chooser, "All cities", "Guadalajara");
		// Back from a state's cities returns to the states, not to the countries.
		chooser.onBackPressed();
		showsAfterLoad(chooser, "All", "Nuevo León", "Jalisco");
		click(chooser, 2);
		showsAfterLoad(chooser, "All cities", "Guadalajara");
		// Position 1 is Guadalajara, below "All cities".
		click(chooser, 1);
		phone.pass(0.2);

		assertTrue(phone.top() instanceof SplashActivity);
		// Choosing a city sets the same Start flag that tutorialSeen sets, so later launches skip
		// the tutorial.
		assertTrue(Phone.app().getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE).getBoolean("Start", false));
		AppController app = AppController.getInstance();
		assertEquals("México", app.getCountry().getDescription());
		assertEquals("JAL", app.getState().getStateCode());
		assertEquals("GDL", app.getCity().getCitycode());
		// The chosen city is saved as text that contains its code.
		assertTrue(MusicFanPreferences.getString("CITY", "").contains("GDL"));
		// The splash then logs in and opens the home screen.
		until(() -> phone.top() instanceof MainActivity);
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void firstLoginLogsTheDeviceInThenOpensHome() throws Exception {
		tutorialSeen();
		phone.launch(SplashActivity.class);
		until(() -> phone.top() instanceof MainActivity);
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("MX", MusicFanPreferences.getString("country", ""));
		String login = sent("a=login&");
		// The device login sends carrier 32 and country id 1.
		assertTrue(login, login.contains("carid=32&") && login.contains("cid=1&"));
		assertEquals(NUMBER, MusicFanPreferences.getString("uname", ""));
		assertEquals(32, MusicFanPreferences.getInt("carid", 0));
		// The promo login follows, using the number the device login stored.
		assertTrue(sent("a=loginPromo").contains("uname=" + NUMBER));
		assertNotNull(AppController.getInstance().getLogin().getSession());
	}

	@Test
	public void knownUserTappingAPushLogsInDirectlyAndPlaysThatStation() throws Exception {
		tutorialSeen();
		MusicFanPreferences.saveString("uname", NUMBER);
		MusicFanPreferences.saveInt("carid", 32);
		// A launcher intent carrying a push command to play station 105.
		phone.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(Phone.app(), SplashActivity.class)
				.putExtra("commandType", "APICall").putExtra("commandName", "playStation").putExtra("stationid", "105"));
		// The station is set during launch itself, before any time passes.
		assertEquals("105", AppController.getInstance().getCurrentStation().getStation_id());
		until(() -> phone.top() instanceof MainActivity);
		assertTrue(phone.top() instanceof MainActivity);
		// A saved number skips the device login entirely.
		assertNull(sent("a=login&"));
		assertTrue(sent("a=loginPromo").contains("uname=" + NUMBER));
		assertEquals("105", AppController.getInstance().getCurrentStation().getStation_id());
	}

	@Test
	public void deviceTheServerDoesNotKnowStaysOnTheSplash() throws Exception {
		tutorialSeen();
		// StandInServer does not recognize this device, so the device login fails.
		ShadowBuild.setDevice("unknown-phone");
		phone.launch(SplashActivity.class);
		staysOnTheSplashAfter("a=login&");
		// Without a login there is no promo login, and no number is stored.
		assertNull(sent("a=loginPromo"));
		assertEquals("", MusicFanPreferences.getString("uname", ""));
	}

	@Test
	public void unknownNumberGetsALoginErrorAndStaysOnTheSplash() throws Exception {
		tutorialSeen();
		// The saved number is unknown, so loginPromo fails and no login object is kept.
		MusicFanPreferences.saveString("uname", "520000000000");
		MusicFanPreferences.saveInt("carid", 32);
		phone.launch(SplashActivity.class);
		staysOnTheSplashAfter("a=loginPromo");
		assertNull(AppController.getInstance().getLogin());
	}

	@Test
	public void ipLocationFailureGoesOnToTheDeviceLogin() throws Exception {
		tutorialSeen();
		// the IP lookup finds no server; the server is back for the first background task, the device login
		StandInServer.stop();
		try {
			// Each AsyncTask runs on a new thread that first restarts the server. This is why the
			// background device login succeeds while the earlier IP lookup failed.
			ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
				StandInServer.start();
				task.run();
			}).start());
			phone.launch(SplashActivity.class);
			until(() -> phone.top() instanceof MainActivity);
		} finally {
			StandInServer.start();
		}
		assertTrue(phone.top() instanceof MainActivity);
		// The "-" default tells a missing key from a stored "". The failed lookup leaves country
		// as "".
		assertEquals("", MusicFanPreferences.getString("country", "-"));
		// The device login still sends country id 1.
		assertTrue(sent("a=login&").contains("cid=1&"));
	}

	private void tutorialSeen() {
		// commit writes synchronously, so the flag is in place before the next launch reads it.
		Phone.app().getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE).edit().putBoolean("Start", true).commit();
	}

	private void staysOnTheSplashAfter(String call) throws InterruptedException {
		until(() -> sent(call) != null);
		// A further 3 s shows that no late navigation leaves the splash.
		phone.pass(3);
		assertTrue(phone.top() instanceof SplashActivity);
		assertEquals(1, phone.stack.size());
	}

	/** The first request since this test began that contains part, or null. */
	private String sent(String part) {
		List<String> all = StandInServer.requests();
		// Returns the first match in send order, looking only at requests made after from.
		for (String r : all.subList(from, all.size())) if (r.contains(part)) return r;
		return null;
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Stops as soon as the condition holds. After 10 s it returns quietly, leaving the
		// caller's assertion to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) phone.pass(0.1);
	}

	private List<String> rows(ChooseCountryActivity chooser) {
		ListAdapter adapter = ((ListView) chooser.findViewById(R.id.list_coutries_states_cities)).getAdapter();
		List<String> rows = new ArrayList<>();
		// A null adapter yields an empty list, so showsAfterLoad keeps polling until the list has
		// its adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(((Region) adapter.getItem(i)).getDescription());
		return rows;
	}

	private void showsAfterLoad(ChooseCountryActivity chooser, String... expected) throws InterruptedException {
		// Polls first, so rows loaded later still pass.
		until(() -> rows(chooser).equals(Arrays.asList(expected)));
		assertEquals(Arrays.asList(expected), rows(chooser));
	}

	/**
	 * Passes a null view and uses the position as the row id, which is enough for the chooser's
	 * item click listener.
	 */
	private void click(ChooseCountryActivity chooser, int position) {
		((ListView) chooser.findViewById(R.id.list_coutries_states_cities)).performItemClick(null, position, position);
	}
}
