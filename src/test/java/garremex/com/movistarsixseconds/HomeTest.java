/*
 * Drives MainActivity under Robolectric after logging in through LoginPromoTask, as the splash
 * does, then checks what the home screen shows and which requests reach StandInServer. Every test
 * starts with home(), which saves the user name and carid, runs the login task, launches
 * MainActivity from its success callback and waits until three enhanced lists are loaded. The
 * helpers read views straight from the layout (cell, row, titles, banner) and look up requests in
 * StandInServer's log from the index kept in from, so requests from earlier tests are ignored.
 * until polls a condition while time passes on the phone, and never fails on its own, so the
 * assertion after it does.
 */
package garremex.com.movistarsixseconds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.seldarel.client.model.mobzillaservice.GarremexLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garremex.com.movistarsixseconds.mvp.VO.GarremexEnhancedListDefinition;
import garremex.com.movistarsixseconds.mvp.clientapi.ServicesManager;
import garremex.com.movistarsixseconds.task.LoginPromoTask;
import garremex.com.movistarsixseconds.util.AdServer;
import garremex.com.movistarsixseconds.util.AudioAdVo;
import garremex.com.movistarsixseconds.util.MusicFanPreferences;
import garremex.com.movistarsixseconds.vo.TopSong;
import host.Phone;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen against the stand-in server, opened as the splash opens it once the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public final Phone phone = new Phone();
	/**
	 * Size of StandInServer's request log when this instance is built. JUnit builds a new instance
	 * for each test, so sent searches only the requests of the running test.
	 */
	private final int from = StandInServer.requests().size();
	/**
	 * Set by home() and null until then, so every helper that reads views must run after it.
	 */
	private MainActivity home;

	@Test
	public void enhancedListsShowTitledRankedRowsAndAFailingListLeavesTheOthers() throws Exception {
		home();
		assertEquals(Arrays.asList("Cerca de ti", "Rock", "Tendencias"), titles());
		assertEquals("1", text(cell(1, 0), R.id.position));
		// Row 1 is the second enhanced list, "Rock", and positions are shown 1-based, so its first
		// cell reads "1".
		assertEquals("XROK", text(cell(1, 0), R.id.title));
		// the answer to the first list can't be read: it is left out and the next one still loads
		GarremexEnhancedListDefinition[] lists = new Gson().fromJson("[{CmdName:'getlistoflists',ListName:'Broken'},"
				+ "{CmdName:'stationsbygenre',ListName:'Pop',Params:['genre=Hit Music']}]", GarremexEnhancedListDefinition[].class);
		// Calls loadList directly with two definitions, starting at index 0. The test expects the
		// unreadable "Broken" answer to be skipped and "Pop" to be appended as a fourth title
		// after the three lists already shown.
		home.loadList(AppController.getInstance().getRetrofit().create(ServicesManager.class), Arrays.asList(lists), 0);
		// until does not fail on a timeout; the assertEquals below checks both the count and the
		// order.
		until(() -> titles().size() == 4);
		assertEquals(Arrays.asList("Cerca de ti", "Rock", "Tendencias", "Pop"), titles());
	}

	@Test
	public void bannerShowsTrendingStationsAndDropsOneWhoseImageFails() throws Exception {
		home();
		List<TopSong> banners = AppController.getInstance().getArrayAllStations();
		// getArrayAllStations is the live list the banner adapter shows, so reaching 11 entries
		// means the trending stations have arrived.
		until(() -> banners.size() == 11);
		TopSong broken = new TopSong();
		broken.getMetadata().setArturl("http://streams.example/missing.png");
		// The broken station goes in at index 0 and the adapter is told, so the banner tries to
		// load its art. When that load fails the station must be dropped, which leaves the same 11
		// entries with KHIT first again.
		banners.add(0, broken);
		home.bannerAdapter.notifyDataSetChanged();
		until(() -> !banners.contains(broken));
		assertEquals(11, banners.size());
		assertEquals("KHIT", banners.get(0).getCallsign());
	}

	@Test
	public void tappingAGridOrBannerStationMakesItCurrentAndAsksTheServiceToPlayIt() throws Exception {
		home();
		// A cover in row 1 (Rock) makes station 103 current, and the service then asks for its
		// playlist; awaited waits up to about 10 s for that request.
		cell(1, 0).findViewById(R.id.album_cover).performClick();
		assertEquals("103", current().getStation_id());
		assertNotNull(awaited("playlist.php?callback=json&station_id=103&"));
		// The RecyclerView gets its children only after layout, so its first child may not exist
		// yet.
		until(() -> banner().getChildCount() > 0);
		banner().getChildAt(0).findViewById(R.id.album_cover).performClick();
		assertEquals("KHIT", current().getCallsign());
		// Plays through the same path the grid uses, without a tap. With these arguments the test
		// expects XPOP (station 102), not the grid cell's 103.
		home.playStationBigPlayer(1, MainActivity.ENHANCED_LIST, 0);
		assertEquals("XPOP", current().getCallsign());
		assertNotNull(awaited("playlist.php?callback=json&station_id=102&"));
	}

	@Test
	public void heartsKeepFavouritesInTheStoredStringThatCoverflowAndListShow() throws Exception {
		home();
		// The first two cells of row 0 are KHIT (101) and XPOP (102). Each heart appends to the
		// favourites string in prefs, in the order tapped.
		cell(0, 0).findViewById(R.id.button_favorite).performClick();
		cell(0, 1).findViewById(R.id.button_favorite).performClick();
		assertEquals(Arrays.asList("KHIT", "XPOP"), stored());
		assertTrue(home.isStationFavFromGrid(AppController.getInstance().getArrayAllStations().get(1)));
		ViewPager pager = home.findViewById(R.id.pager_favorites);
		// The coverflow pager and the end of the genres list both read the stored favourites, so
		// two hearts give two pages and XPOP as the last list row.
		assertEquals(2, pager.getAdapter().getCount());
		ListView list = home.findViewById(R.id.list_genres);
		assertEquals("XPOP", ((TopSong) list.getItemAtPosition(list.getCount() - 1)).getCallsign());
		// the heart again takes it out; the coverflow's heart too, and its cover plays
		cell(0, 0).findViewById(R.id.button_favorite).performClick();
		assertEquals(Arrays.asList("XPOP"), stored());
		phone.pass(0.2);
		pager.getChildAt(0).findViewById(R.id.album_cover).performClick();
		assertEquals("XPOP", current().getCallsign());
		pager.getChildAt(0).findViewById(R.id.button_favorite).performClick();
		assertEquals(Arrays.asList(), stored());
		// Each heart change sends a setRating with the station id as eid: rating 5 to add, 0 to
		// remove. Only the last one is awaited because it may still be in flight; the earlier ones
		// have already been logged.
		assertNotNull(awaited("eid=102&rating=0"));
		assertNotNull(sent("a=setRating&etype=5&eid=101&rating=5"));
		assertNotNull(sent("eid=102&rating=5"));
		assertNotNull(sent("eid=101&rating=0"));
	}

	@Test
	public void genresAndFavouritesListSetsTheGenreDeletesAndSetsTheDefaultStation() throws Exception {
		// Three saved entries joined by "&&", as the app stores them: KHIT and XPOP as stations,
		// then a song heard on KHIT that shares id 101 and has the song flag set.
		prefs().edit().putString("stations", favourite("101", "KHIT", false) + "&&" + favourite("102", "XPOP", false) + "&&"
				+ favourite("101", "KHIT", true)).commit();
		home();
		// stored favourites are sent to the server once
		until(() -> prefs().getBoolean("hasSyncFavorites", false));
		// Both station ids go in a single setRating, as a comma-separated eid list.
		assertNotNull(sent("eid=101,102&rating=5"));
		ListView list = home.findViewById(R.id.list_genres);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) rows.add(text(row(list, i), R.id.lbl_name));
		// Headers and items share one list: "Genres" at 0, seven genres, "Favourites" at 8, then
		// the favourites, with the song shown by its title. So position 4 is Top 40, 9 is KHIT, 10
		// is XPOP and 11 is Luz de Mar.
		assertEquals(Arrays.asList("Genres", "Regional Mexicano", "Rock en Español", "DJ", "Top 40", "Rock", "Sports", "Electronic",
				"Favourites", "KHIT", "XPOP", "Luz de Mar"), rows);
		// For Top 40 the genre string sent ("Hit Music") differs from the name shown. Regional
		// Mexicano at position 1 uses the same text for both.
		list.performItemClick(null, 4, 4);
		assertEquals("Hit Music", AppController.getInstance().getGenreString());
		assertEquals("Top 40", AppController.getInstance().getGenreStringToShow());
		list.performItemClick(null, 1, 1);
		assertEquals("Regional Mexicano", AppController.getInstance().getGenreString());

		// Row 10 is XPOP, the second stored entry, hence split index 1. The default button asks
		// for confirmation first, and a second tap turns the default off again.
		row(list, 10).findViewById(R.id.boton_predeterminado).performClick();
		ok();
		assertTrue(TopSong.parseJSONObjectSaved(prefs().getString("stations", "").split("&&")[1]).isDefaultStation());
		row(list, 10).findViewById(R.id.boton_predeterminado).performClick();
		ok();
		assertFalse(TopSong.parseJSONObjectSaved(prefs().getString("stations", "").split("&&")[1]).isDefaultStation());

		// deleting the station KHIT keeps the song heard on it
		row(list, 9).findViewById(R.id.menu_icon).performClick();
		ok();
		assertEquals(Arrays.asList("XPOP", "KHIT"), stored());
		// With KHIT gone the rows shift up, so row 10 is now the song entry, and deleting it
		// leaves only XPOP.
		row(list, 10).findViewById(R.id.menu_icon).performClick();
		ok();
		assertEquals(Arrays.asList("XPOP"), stored());
	}

	@Test
	public void searchListsResultsPlaysATapAndSaysWhenNothingIsFound() throws Exception {
		home();
		ListView results = home.findViewById(R.id.list_search);
		View nothing = home.findViewById(R.id.text_no_results);
		// sent returns the first musicSearch request, so the query=luz check below also shows that
		// the blank query sent no search request.
		search("   ");
		search("luz");
		until(() -> results.getVisibility() == View.VISIBLE);
		assertTrue(sent("a=musicSearch").contains("query=luz"));
		// Each result row reads "artist - title".
		assertEquals(Arrays.asList("Ana Sol - Luz de Mar", "Ana Sol - Otra Luz"), Arrays.asList(text(row(results, 0), R.id.lbl_name),
				text(row(results, 1), R.id.lbl_name)));
		results.performItemClick(null, 1, 1);
		assertEquals("LRBA", current().getCallsign());
		search("zzz");
		// With no results the list is hidden (GONE) and the no-results text is shown instead.
		until(() -> nothing.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void playerBarFollowsTheSessionShowsNowPlayingAndSwipesSkip() throws Exception {
		home();
		Button play = home.findViewById(R.id.button_play);
		cell(0, 0).findViewById(R.id.album_cover).performClick();
		// The button label follows the session state: "Pause" while playing, "Play" while paused.
		until(() -> play.getText().toString().equals("Pause"));
		assertEquals("Pause", play.getText().toString());
		play.performClick();
		until(() -> play.getText().toString().equals("Play"));
		assertEquals("Play", play.getText().toString());

		TopSong station = current();
		station.getMetadata().setArtist("Ana Sol");
		station.getMetadata().setTitle("Luz de Mar");
		station.getMetadata().setArturl("http://images.example/art/now-playing.png");
		// The metadata is set by hand and pushed into the activity's field. Handler message 0 is
		// expected to redraw the bar as "callsign\nartist title", and updateImage requests the art
		// URL.
		home.currentStation = station;
		home.handler.sendEmptyMessage(0);
		home.updateImage();
		assertNotNull(awaited("images.example/art/now-playing.png"));
		assertEquals("KHIT\nAna Sol Luz de Mar", text(home.getWindow().getDecorView(), R.id.text_now_playing));

		// a swipe to the left skips to next (the top songs of the genre), to the right back to the station before
		List<TopSong> before = AppController.getInstance().getPreviousStations();
		swipe(300, 20);
		assertNotNull(awaited("topsongs.php?q=Hit+Music"));
		assertEquals(1, before.size());
		assertEquals("101", before.get(0).getStation_id());
		swipe(20, 300);
		until(before::isEmpty);
		assertTrue(before.isEmpty());
	}

	@Test
	public void audioAdShowsItsImageAndLinkUntilDismissedAndAnInterstitialShowsItsUnit() throws Exception {
		home();
		AppController app = AppController.getInstance();
		AudioAdVo ad = new AudioAdVo();
		ad.setImg("http://images.example/ad/home.png");
		ad.setClickThrough("http://ads.example/click");
		// showAudioAd reads the ad from audioAdVo, so the field must be set first.
		app.audioAdVo = ad;
		app.showAudioAd();
		phone.pass(0.2);
		View image = home.findViewById(R.id.image_audio_ad);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		phone.pass(0.2);
		// phone.outside holds the intents that leave the app; the ad's click-through link must be
		// the first of them.
		assertEquals(Uri.parse("http://ads.example/click"), phone.outside.get(0).getData());
		assertNotNull(sent("images.example/ad/home.png"));
		app.dismissAudioAd();
		phone.pass(0.1);
		assertEquals(View.GONE, image.getVisibility());

		// With ADMOB chosen, showAd opens a dialog that names the interstitial unit, and ok()
		// closes it, leaving no dialog.
		app.adServer = AdServer.ADMOB;
		app.showAd();
		phone.pass(0.1);
		assertEquals("Ad unit admob-interstitial-1", text(phone.dialog().getWindow().getDecorView(), android.R.id.message));
		ok();
		assertNull(phone.dialog());
	}

	/** Logs the known user in as the splash does, then opens home as its timer does, and waits for the lists. */
	private void home() throws InterruptedException {
		// The user name and carid are saved before the login task runs, as the splash saves them.
		MusicFanPreferences.saveString("uname", "528112345678");
		MusicFanPreferences.saveInt("carid", 32);
		new LoginPromoTask(new LoginPromoTask.LoginPromoListener() {
			public void onLoginPromoEnd(GarremexLogin login) {
				AppController.getInstance().setLogin(login);
				// MainActivity is launched only from the success callback, after the login is set.
				// The error callbacks do nothing, so a failed login just lets the wait below run
				// out.
				phone.launch(new Intent(Phone.app(), MainActivity.class));
			}

			public void onLoginPromoError() {}

			public void onLoginPromoErrorSecondTime() {}
		}).execute();
		// The instanceof check comes first, so the cast cannot fail while another activity is on
		// top.
		until(() -> phone.top() instanceof MainActivity && ((MainActivity) phone.top()).enhancedLists.size() == 3);
		home = (MainActivity) phone.top();
		phone.pass(0.3);
	}

	private List<String> titles() {
		ListView lists = home.findViewById(R.id.list_enhanced);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lists.getCount(); i++) titles.add(text(row(lists, i), R.id.title_list));
		return titles;
	}

	/** The index-th station shown in the row-th enhanced list. */
	private View cell(int row, int index) {
		// getChildAt counts only the rows laid out on screen; the grid's children are its station
		// cells.
		ViewGroup grid = ((ListView) home.findViewById(R.id.list_enhanced)).getChildAt(row).findViewById(R.id.gridViewAll);
		return grid.getChildAt(index);
	}

	private RecyclerView banner() {
		return home.findViewById(R.id.recycler_banner);
	}

	private View row(ListView list, int position) {
		// Builds a fresh view from the adapter with no recycled view, so rows off screen can be
		// read too.
		return list.getAdapter().getView(position, null, list);
	}

	private void search(String query) throws InterruptedException {
		((EditText) home.findViewById(R.id.search_text)).setText(query);
		home.findViewById(R.id.search_button).performClick();
		phone.pass(0.3);
	}

	private void swipe(float fromX, float toX) throws InterruptedException {
		View bar = home.findViewById(R.id.text_now_playing);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
		phone.pass(0.2);
	}

	/** Taps the dialog's positive button. */
	private void ok() throws InterruptedException {
		phone.dialog().findViewById(android.R.id.button1).performClick();
		phone.pass(0.1);
	}

	/**
	 * Builds one saved favourite in the form TopSong.toJSON gives; a song entry also gets the
	 * title Luz de Mar.
	 */
	private static String favourite(String id, String callsign, boolean song) {
		TopSong station = new TopSong();
		station.setStation_id(id);
		station.setCallsign(callsign);
		station.setSong(song);
		if (song) station.setSongtitle("Luz de Mar");
		return station.toJSON();
	}

	private static SharedPreferences prefs() {
		// The same preferences file that holds the favourites string and the hasSyncFavorites
		// flag.
		return Phone.app().getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
	}

	/** The callsigns in the stored favourites string. */
	private static List<String> stored() {
		List<String> callsigns = new ArrayList<>();
		// Entries are split on "&&" and empty pieces skipped, so a missing or empty string gives
		// an empty list.
		for (String saved : prefs().getString("stations", "").split("&&")) if (!saved.isEmpty()) callsigns.add(TopSong.parseJSONObjectSaved(saved).getCallsign());
		return callsigns;
	}

	private static TopSong current() {
		return AppController.getInstance().getCurrentStation();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first request since this test began that contains part, or null. */
	private String sent(String part) {
		List<String> all = StandInServer.requests();
		// Searches only after from, in log order, so the earliest match is returned.
		for (String r : all.subList(from, all.size())) if (r.contains(part)) return r;
		return null;
	}

	/** Waits for a request that contains part: the request, or null after 10 s. */
	private String awaited(String part) throws InterruptedException {
		// until allows 100 steps of 0.1 s, about 10 s. After a timeout sent returns null, and the
		// caller's assertNotNull fails.
		until(() -> sent(part) != null);
		return sent(part);
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Stops as soon as done holds; after 100 steps it simply returns without throwing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) phone.pass(0.1);
	}
}
