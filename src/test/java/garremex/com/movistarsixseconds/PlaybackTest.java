/*
 * Exercises MusicFanService's media session as MainActivity uses it. connect() binds a
 * MediaBrowserCompat to the service and takes a MediaControllerCompat's transport controls, and
 * play() sets the current station on AppController before calling playFromMediaId, the order the
 * service needs to find the station. Assertions read the session's playback state, the
 * notification the service posts, the Answers log and StandInServer's request log counted from
 * mark. station(id) builds stations with callsign "C" plus the id and a live stream URL that names
 * the id, so every stream request shows which station played.
 */
package garremex.com.movistarsixseconds;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldarel.client.model.mobzillaservice.GarremexLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import garremex.com.movistarsixseconds.task.LoginPromoTask;
import garremex.com.movistarsixseconds.util.MusicFanPreferences;
import garremex.com.movistarsixseconds.vo.MetaData;
import garremex.com.movistarsixseconds.vo.TopSong;
import host.Phone;
import standin.StandInServer;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's jobs through MusicFanService as the app starts it: a MediaBrowserCompat binds to it
 * (the phone creates it) and a MediaControllerCompat drives its session, as MainActivity does; the
 * stand-in server answers and streams.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Rule
	public final Phone phone = new Phone();
	/**
	 * Size of the request log when this test instance is built, so sent() and count() see only
	 * this test's requests.
	 */
	private final int mark = StandInServer.requests().size();
	private MediaBrowserCompat browser;
	/**
	 * Set by connect(); play, state and tap all need it to have run first.
	 */
	private MediaControllerCompat.TransportControls controls;
	private MediaControllerCompat controller;

	@Test
	public void playPauseResumeAndStopDriveTheSessionAndReportThePlayTime() throws Exception {
		// Logs in without an activity, so that the session id is in AppController for the
		// playback-data URL checked below.
		MusicFanPreferences.saveInt("carid", 32);
		MusicFanPreferences.saveString("uname", "528112345678");
		new LoginPromoTask(new LoginPromoTask.LoginPromoListener() {
			public void onLoginPromoEnd(GarremexLogin login) {
				AppController.getInstance().setLogin(login);
			}

			public void onLoginPromoError() {}

			public void onLoginPromoErrorSecondTime() {}
		}).execute();
		connect();
		play(station("101"));
		assertEquals(STATE_PLAYING, state());
		assertEquals(1, count("streams.example/live/101.mp3"));
		// Starting playback puts the service in the foreground with a notification and sets
		// startTime, which must be above zero.
		assertNotNull(shadowOf(phone.service).getLastForegroundNotification());
		assertTrue(AppController.getInstance().startTime > 0);

		phone.pass(5); // a live station keeps playing
		controls.pause();
		phone.pass(0.3);
		assertEquals(STATE_PAUSED, state());
		// another app takes the audio focus and gives it back: what the user paused stays paused
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		phone.pass(0.2);
		assertEquals(STATE_PAUSED, state());
		// By now there is still one stream request and one playback-data report for C101, so
		// regaining focus did not reopen the stream.
		assertEquals(1, count("streams.example/live/101.mp3"));
		assertEquals(1, count("/(" + AppController.getInstance().getLogin().getSession() + ")/index.aspx?a=GarremexSetAirRadioPlaybackData&callsign=C101"));
		phone.pass(10); // paused past the now-playing poll's turn, so the poll has ended
		controls.play();
		phone.pass(0.2);
		assertEquals(STATE_PLAYING, state());
		assertEquals(2, count("streams.example/live/101.mp3"));
		// Resuming opens the stream a second time and starts mythread again, the now-playing poll
		// that ended during the 10 s pause.
		assertTrue(phone.service.mythread.isAlive());

		// The becoming-noisy broadcast (headphones unplugged) pauses playback, and this pause
		// brings the report count to 2.
		Phone.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		phone.pass(0.2);
		assertEquals(STATE_PAUSED, state());
		assertEquals(2, count("a=GarremexSetAirRadioPlaybackData"));

		controls.play();
		phone.pass(0.2);
		controls.stop();
		phone.pass(0.2);
		assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
		// A stop right after a short resume adds no report and removes the notification.
		assertEquals(2, count("a=GarremexSetAirRadioPlaybackData"));
		assertNull(notification());
	}

	@Test
	public void nextTakesTheStationsSourceSkippingRecentSongsAndPreviousGoesBack() throws Exception {
		AppController app = AppController.getInstance();
		// counterAd counts plays toward an audio ad, and at 3 the next play takes the ad (see the
		// ad test). Starting far below 3 keeps these plays ad-free.
		app.counterAd = -10; // no ad turn among these plays
		connect();
		play(station("101"));
		long now = System.currentTimeMillis();
		// songs_played maps a song title to when it was heard: one a minute ago, one eleven
		// minutes ago. Next is expected to pass over the recent song when it picks from the
		// genre's top songs.
		app.songs_played.put("Luz de Mar", now - 60_000);
		app.songs_played.put("Noche Clara", now - 11 * 60_000);
		controls.skipToNext();
		// Next asks topsongs for Hit Music and lands on 102; previous returns to 101 through its
		// playlist.
		assertPlaying("102", "topsongs.php?q=Hit+Music");
		controls.skipToPrevious();
		assertPlaying("101", "playlist.php");

		app.setGenreString("Rock en Español");
		controls.skipToNext();
		phone.pass(0.5);
		// Rock en Español draws from featured list 13, which may return either of two stations, so
		// the current id is read rather than fixed.
		assertTrue(List.of("103", "105").contains(current()));
		assertPlaying(current(), "FeaturedStations?partner_token=YOUR_PARTNER_TOKEN&id=13");
		app.setGenreString("dj");
		controls.skipToNext();
		// The lower-case genre "dj" selects featured list 155, fetched with a different partner
		// token.
		assertPlaying("110", "FeaturedStations?partner_token=YOUR_DJ_PARTNER_TOKEN&id=155");

		TopSong recommended = station("106");
		// A station flagged reco2 takes its next station from recommendations for its artist, here
		// 107.
		recommended.setReco2(true);
		play(recommended);
		controls.skipToNext();
		assertPlaying("107", "reco2.php?artist=Banda+del+Norte");

		// no recommendation for the artist: the first station of the saved default genre
		Phone.app().getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE).edit()
				.putString("defaultGenre", "{\"genreInListValue\":\"Rock en Español\",\"isLatinGenre\":true}").commit();
		TopSong alone = station("110");
		alone.setReco2(true);
		play(alone);
		controls.skipToNext();
		assertPlaying("103", "FeaturedStations?partner_token=YOUR_PARTNER_TOKEN&id=13");
	}

	@Test
	public void aBrokenStreamGoesDownTheFallbackChainThenToARecommendedStation() throws Exception {
		connect();
		TopSong broken = station("104");
		broken.setUrl("http://streams.example/offline/104.mp3");
		play(broken);
		// 1.5 s gives every fallback attempt time to fail in turn.
		phone.pass(1.5);
		// the stream with the system's and the player's user agent, then as HLS with both, then the relay
		assertEquals(4, count("streams.example/offline/104.mp3"));
		// Four tries on the original URL, then one on the relay; only then is the user told by
		// toast and an error event logged with the station name.
		assertEquals(1, count("stream.dar.fm/104"));
		assertEquals(Phone.app().getString(R.string.ERROR_FOUND_CURRENT_STATION_REDIRECTING), ShadowToast.getTextOfLatestToast());
		assertTrue(events().contains("music {Error playing station=Station 104}"));
		// Once the chain is exhausted, next takes a recommendation for the broken station's
		// artist.
		assertPlaying("103", "reco2.php?artist=Los+Truenos");
	}

	@Test
	public void nowPlayingFollowsThePollOnTheHomeScreenAndInTheNotification() throws Exception {
		// Only the current station is set and no session is started, so the home screen's own poll
		// must fill the metadata within 1.5 s.
		AppController.getInstance().setCurrentStation(station("101"));
		phone.launch(new Intent(Phone.app(), MainActivity.class));
		phone.pass(1.5);
		MetaData now = AppController.getInstance().getCurrentStation().getMetadata();
		assertEquals("Ana Sol", now.getArtist());
		assertEquals("Luz de Mar", now.getTitle());
		assertEquals("http://images.example/art/ana-sol.png", now.getArturl());
		assertNotNull(now.getImage());
		MainActivity home = (MainActivity) phone.top();
		assertTrue(((TextView) home.findViewById(R.id.text_now_playing)).getText().toString().contains("Ana Sol Luz de Mar"));
		// Comparing one pixel of the loaded art with the shown drawable tells the art apart from
		// the placeholder.
		assertEquals(now.getImage().getPixel(1, 1), ((BitmapDrawable) home.imageView.getDrawable()).getBitmap().getPixel(1, 1)); // the art, not the placeholder

		connect();
		play(station("103"));
		phone.pass(1);
		// The notification title follows the now-playing title of the station being played, and
		// the art becomes its large icon.
		assertEquals("Camino Largo", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(notification().getLargeIcon());
	}

	@Test
	public void onItsTurnTheAudioAdPlaysFirstHoldingTheControlsThenTheStation() throws Exception {
		phone.launch(new Intent(Phone.app(), MainActivity.class));
		connect();
		for (String id : new String[] {"101", "102", "103"}) {
			play(station(id));
		}
		assertEquals(0, count("ads.adhost.example"));
		// Three plays raise counterAd to 3 without any ad request.
		assertEquals(3, AppController.getInstance().counterAd);

		play(station("105"));
		// The fourth play fetches the ad for unit 7001 and plays its audio before the station,
		// showing the ad image on the home screen.
		assertEquals(1, count("ads.adhost.example/default.aspx?auid=7001"));
		assertEquals(1, count("streams.example/ad/7001.mp3"));
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.image_audio_ad).getVisibility());
		controls.pause();
		controls.skipToNext();
		controls.skipToPrevious();
		phone.pass(0.1);
		assertEquals(STATE_PLAYING, state());
		// While the ad plays, pause, next and previous are ignored: the state stays playing and no
		// such events are logged.
		assertFalse(events().contains("{Pause=}") || events().contains("{Skip=}") || events().contains("{Previous=}"));
		assertEquals(0, count("streams.example/live/105.mp3"));

		phone.pass(1);
		// When the ad ends, the station's stream opens, the ad image is hidden and audioAdVo is
		// cleared.
		assertEquals(1, count("streams.example/live/105.mp3"));
		assertTrue(phone.service.mPlayback.isPlaying());
		assertEquals(View.GONE, phone.top().findViewById(R.id.image_audio_ad).getVisibility());
		assertNull(AppController.getInstance().audioAdVo);
	}

	@Test
	public void theNotificationAndMediaButtonsReachTheSession() throws Exception {
		// A media-button broadcast to RemoteReceiver creates the service even though no browser is
		// bound yet.
		Phone.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(Phone.app(), RemoteReceiver.class)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		phone.pass(0.1);
		assertNotNull(phone.service);

		AppController.getInstance().counterAd = -10; // no ad turn among these plays
		connect();
		play(station("102"));
		// Notification action indices: 0 is previous, 1 is play/pause, 2 is next.
		tap(1);
		assertEquals(STATE_PAUSED, state());
		tap(1);
		assertEquals(STATE_PLAYING, state());
		tap(2);
		assertPlaying("101", "topsongs.php?q=Hit+Music");
		tap(0);
		assertPlaying("102", "playlist.php");

		// contentIntent brings up MainActivity. deleteIntent (the notification swiped away)
		// empties the activity stack and makes the service stop itself.
		notification().contentIntent.send();
		phone.pass(0.3);
		assertTrue(phone.top() instanceof MainActivity);
		notification().deleteIntent.send();
		phone.pass(0.2);
		assertTrue(phone.stack.isEmpty());
		assertTrue(shadowOf(phone.service).isStoppedBySelf());
	}

	@Test
	public void afterARestartTheBrowserOffersTheSavedStationAndPlaysIt() throws Exception {
		// setCurrentStation saves the station; clearing the in-memory field makes the service read
		// the saved copy back.
		AppController.getInstance().setCurrentStation(station("105"));
		AppController.getInstance().currentStation = null; // what a restart leaves: the saved one is read back
		connect();
		List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
		browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
			@Override
			public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
				items.addAll(children);
			}
		});
		phone.pass(0.2);
		// The root offers one playable item, the saved station, and playing its media id opens
		// that station's stream.
		assertEquals(1, items.size());
		assertTrue(items.get(0).isPlayable());
		controls.playFromMediaId(items.get(0).getMediaId(), null);
		phone.pass(0.3);
		assertEquals(1, count("streams.example/live/105.mp3"));
		// Any other package's root request gets the "__EMPTY__" root.
		assertEquals("__EMPTY__", phone.service.onGetRoot("other.app", 0, null).getRootId());
	}

	/** Binds to the service as MainActivity does and takes its session's controls. */
	private void connect() throws Exception {
		// The ConnectionCallback does nothing; the 0.3 s pass lets the bind finish before the
		// session token is read.
		browser = new MediaBrowserCompat(Phone.app(), new ComponentName(Phone.app(), MusicFanService.class), new MediaBrowserCompat.ConnectionCallback(), null);
		browser.connect();
		phone.pass(0.3);
		controller = new MediaControllerCompat(Phone.app(), browser.getSessionToken());
		controls = controller.getTransportControls();
	}

	/** Plays a station as MainActivity.play does. */
	private void play(TopSong station) throws Exception {
		AppController.getInstance().setCurrentStation(station);
		// The service plays the station set on AppController; the media id is its station id.
		controls.playFromMediaId(station.getStation_id(), null);
		phone.pass(0.3);
	}

	private static TopSong station(String id) {
		// JSON in the saved format, with callsign "C" plus the id and a live stream URL that names
		// the id.
		return TopSong.parseJSONObjectSaved("{\"station_id\":\"" + id + "\",\"callsign\":\"C" + id + "\",\"url\":\"http://streams.example/live/" + id + ".mp3\"}");
	}

	/** After the source was asked, the station is current, plays, and its stream was the last asked for. */
	private void assertPlaying(String id, String source) throws Exception {
		// Half a second lets the source answer and the stream start.
		phone.pass(0.5);
		assertTrue(count(source) > 0);
		assertEquals(id, current());
		assertEquals(STATE_PLAYING, state());
		// Only requests to the live stream path are kept, and the last one must be this station's,
		// so an earlier station's stream cannot pass.
		List<String> streams = sent().stream().filter(r -> r.startsWith("streams.example/live/")).toList();
		assertEquals("streams.example/live/" + id + ".mp3", streams.get(streams.size() - 1));
	}

	/** Sends the given action of the notification showing (previous, play or pause, next). */
	private void tap(int action) throws Exception {
		// Sends the action's PendingIntent as the system would when that button is pressed.
		notification().actions[action].actionIntent.send();
		phone.pass(0.3);
	}

	private Notification notification() {
		return shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MusicFanService.NOTIFICATION_ID);
	}

	private String current() {
		return AppController.getInstance().getCurrentStation().getStation_id();
	}

	private int state() {
		return controller.getPlaybackState().getState();
	}

	private List<String> sent() {
		List<String> all = StandInServer.requests();
		return all.subList(mark, all.size());
	}

	private long count(String part) {
		return sent().stream().filter(r -> r.contains(part)).count();
	}

	/** The analytics events sent, as the Answers stand-in logs them. */
	private static String events() {
		// The lines logged under the Answers tag, joined by List.toString, so contains matches
		// part of any one event.
		return ShadowLog.getLogsForTag("Answers").toString();
	}
}
