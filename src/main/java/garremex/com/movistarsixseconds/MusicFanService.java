/*
 * Runs radio playback as a media browser service: session transport callbacks become
 * handle*Request calls, and Next, Previous and the fallbacks choose a station through Volley
 * requests whose responses store it as AppController's current station, build mCurrentMedia and
 * call handlePlayRequest. handlePlayRequest reports analytics events, starts the service, may
 * fetch an audio ad before Playback.play, and calls getStation, which refreshes the now-playing
 * title and artist and chains artwork requests that feed the session, notification and home
 * screen. A background thread repeats getStation every 10 seconds while the tracking flag is true.
 * updatePlaybackState publishes state and actions to the session and switches the foreground
 * notification and the unplug receiver, while a STOP_CMD message stops the service once playback
 * is no longer running. Methods that pick a station assign the currentStation field and store it
 * in AppController, and getStation reloads the field from there.
 */
package garremex.com.movistarsixseconds;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import garremex.com.movistarsixseconds.util.AdServer;
import garremex.com.movistarsixseconds.util.AdUnitsManager;
import garremex.com.movistarsixseconds.util.AudioAdVo;
import garremex.com.movistarsixseconds.util.MusicFanPreferences;
import garremex.com.movistarsixseconds.vo.LatinGenres;
import garremex.com.movistarsixseconds.vo.MusicProvider;
import garremex.com.movistarsixseconds.vo.TopSong;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicFanService extends MediaBrowserServiceCompat {
    /**
     * Shared by startForeground, notify and cancel, so each post replaces the one notification and
     * a cancel removes it.
     */
    public static final int NOTIFICATION_ID = 412;
    private static final String TAG = "OS-" + MusicFanService.class.getSimpleName();
    /**
     * Request code of the PendingIntent that opens MainActivity; with FLAG_UPDATE_CURRENT a later
     * onCreate updates that same intent instead of adding another.
     */
    private static final int REQUEST_CODE = 99;

    /**
     * Last notification built by postNotification; null when the helper returned nothing.
     */
    Notification notification;
    /**
     * The what of the delayed-stop message; mDelayedStopHandler ignores any other message.
     */
    private static final int STOP_CMD = 31816;
    /**
     * 30 seconds, that is 30000 ms, between a pause and the check that may stop the service.
     */
    private static final long STOP_DELAY = TimeUnit.SECONDS.toMillis(30);

    /**
     * Polling thread from startTrackingMetadata; onCreate starts it, so it is non-null when
     * handlePlayRequest asks isAlive to decide whether to start another.
     */
    Thread mythread;
    public MusicFanPlayer player;
    private MusicProvider mMusicProvider;
    private MediaSessionCompat mSession;
    public Playback mPlayback;
    /**
     * True after handlePlayRequest has called startService; the stop handler clears it.
     */
    private boolean mServiceStarted;



    // Handle messages to stop the current song and stop playback if needed.
    // This removes the notification and the service.
    private Handler mDelayedStopHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Acts on STOP_CMD only while Playback is not playing, so a message that arrives after
            // playback resumed leaves the service running; both branches return false.
            if (msg != null && msg.what == STOP_CMD) {
                if (!mPlayback.isPlaying()) {
                    Log.d(TAG, "Stopping service");
                    stopSelf();
                    // Cleared after stopSelf so the next play calls startService again.
                    mServiceStarted = false;
                }
                return false;
            }
            return false;
        }
    });

    /**
     * Queue item of the station to play, with the station metadata's hashCode as queue id; null
     * until onPlayFromMediaId or a station fetch builds it, and until then onPlay does nothing and
     * handlePlayRequest returns before touching Playback.
     */
    private MediaSessionCompat.QueueItem mCurrentMedia;
    public NotificationManagerCompat mNotificationManager;
    /**
     * Created in onCreate; updatePlaybackState registers it while playing and unregisters it in
     * every other state.
     */
    private AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
    /**
     * getAudioAd appends the GARREMEX ad unit id after "auid=".
     */
    String urlAudioAd = "http://ads.adhost.example/default.aspx?auid=";

    /**
     * getTopSongs replaces *GENRE* with the URL-encoded genre; this and the other BASE_URL fields
     * read AppController.getInstance() while the service object is being constructed, so the
     * application controller must exist before the service does.
     */
    private String URL_TOPSONGS =  AppController.getInstance().BASE_URL+"topsongs.php?q=*GENRE*&beststation=1&callback=json&page_size=20&rand=true&secs=1000&partner_token=YOUR_PARTNER_TOKEN";



    private String URL_LATIN_GENRES = "http://api.radiohost.example/api/FeaturedStationsGroups" + "?callback=json" + "&partner_token=YOUR_PARTNER_TOKEN";

    /**
     * Ends in "id=", so getTopSongLatin appends the group id directly, e.g. id 12 gives a URL
     * ending "&id=12".
     */
    private String URL_TOP_LATIN_GENRES = "http://api.radiohost.example/api/FeaturedStations"  + "?partner_token=YOUR_PARTNER_TOKEN"+ "&id=";

    /**
     * Fixed group id; getTopSongsDJ uses this URL unchanged.
     */
    private String URL_DJS ="http://api.radiohost.example/api/FeaturedStations"  + "?partner_token=YOUR_DJ_PARTNER_TOKEN"+ "&id=155";

    /**
     * *ARTIST* is replaced by the URL-encoded artist of the current station in getReco2;
     * URL_SONGART below takes the same placeholder in getSongArt.
     */
    private String URL_RECO2 =  AppController.getInstance().BASE_URL+"reco2.php?artist=*ARTIST*&callback=json&partner_token=YOUR_PARTNER_TOKEN";
    private String URL_SONGART =  AppController.getInstance().BASE_URL + "songart.php?artist=*ARTIST*&callback=json&partner_token=YOUR_PARTNER_TOKEN";
    /**
     * *STATION* takes the current station id in getStation; URL_STATION_ART takes it in
     * getStationArt and getStationArtForMetadata.
     */
    private String URL_STATION =  AppController.getInstance().BASE_URL+"playlist.php?callback=json&station_id=*STATION*&partner_token=YOUR_PARTNER_TOKEN";
    private  String URL_STATION_ART =  AppController.getInstance().BASE_URL+ "darstations.php?station_id=*STATION*&callback=json&partner_token=YOUR_PARTNER_TOKEN";
    /**
     * *TITLE* takes the URL-encoded metadata title in getShowArt.
     */
    private  String URL_SHOWART =  AppController.getInstance().BASE_BETA_URL+"listings_logic.aspx?showname=*TITLE*&partner_token=YOUR_PARTNER_TOKEN";


    /**
     * Working copy of the station being played; getStation reloads it from AppController, and the
     * pick methods assign it and then store it back there.
     */
    TopSong currentStation = new TopSong();

    NotificationCompat.Builder builder;
    String genreStringToShow, genreString;
    /**
     * Last parsed station lists of a Latin genre group and of the DJ group; each response replaces
     * them.
     */
    ArrayList<TopSong> arrayLatin, arrayDJS;
    ArrayList<LatinGenres> latinGenres;

    /**
     * One Glide target shared by every artwork load, so a later load into it takes the place of an
     * earlier unfinished one; the ready bitmap goes into the current station's metadata and
     * updatePlaybackState then rebuilds the notification with it.
     */
    private CustomTarget target = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap iconBitmap, @Nullable Transition<? super Bitmap> transition) {
            currentStation.getMetadata().setImage(iconBitmap);
            AppController.getInstance().getService().updatePlaybackState(null);
        }

        // Nothing to release: the bitmap stays in the station metadata after Glide clears the
        // load.
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {


        }
    };

    /**
     * Root handed to other packages; loadChildrenImpl answers it with an empty list.
     */
    private static final String MEDIA_ID_EMPTY_ROOT = "__EMPTY__";
    private static final String MEDIA_ID_ROOT = "__ROOT__";

    /**
     * 10 * 60 * 1000 = 600000 ms; checkIfSongIsInMap skips a title chosen this long ago or less.
     */
    long allowed_difference = 10* 60 * 1000;

    /**
     * Loop flag for the polling thread. Play, next and previous set it true; pause and stop set it
     * false. The thread exits once it reads false; play starts a new one when it has ended.
     */
    Boolean tracking = false;

    /**
     * The order matters: AppController must hold this service before any artwork or station
     * callback calls getService(), mPlayback must exist before updatePlaybackState reads its state
     * in its first line, and the notification manager and noisy receiver must exist before that
     * first updatePlaybackState call uses them.
     */
    @Override
    public void onCreate() {
        Log.i("MFS", "SERVICE START");
        super.onCreate();
        player = new MusicFanPlayer(this);

        Log.d(TAG, "onCreate");
        AppController.getInstance().setService(this);
        mMusicProvider = new MusicProvider();
        mSession = new MediaSessionCompat(this, TAG);
        setSessionToken(mSession.getSessionToken());
        // Transport controls from clients and media buttons go to MediaSessionCallback.
        mSession.setCallback(new MediaSessionCallback());


        mPlayback = new Playback(this, mMusicProvider);

        // Playback reports back here: status changes republish state, the end of a stream is
        // treated as a stop rather than moving to another station, and an error is published as
        // STATE_ERROR with its message.
        mPlayback.setCallback(new Playback.Callback() {
            @Override
            public void onPlaybackStatusChanged(int state) {
                updatePlaybackState(null);
            }

            @Override
            public void onCompletion() {
                // The media player finished playing the current song, so we go ahead
                // and stop the player now
                handleStopRequest();
            }

            @Override
            public void onError(String error) {
                // Error playing the current song
                updatePlaybackState(error);
            }
        });

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the session or notification brings MainActivity forward; CLEAR_TOP removes
        // activities stacked above an existing instance.
        PendingIntent pi = PendingIntent.getActivity(context, REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mSession.setSessionActivity(pi);

        mNotificationManager = NotificationManagerCompat.from(this);
        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver(this);
        // Publishes a first state so connected clients see the allowed actions before any station
        // plays.
        updatePlaybackState(null);
        // Polling starts at once; while no current station is set, each pass of getStation throws
        // inside the thread, is swallowed, and is followed by the 10-second wait.
        startTrackingMetadata();

        // getStation dereferences the current station, so it runs here only when one is already
        // chosen.
        if (AppController.getInstance().getCurrentStation() != null) {
            getStation();
        }


    }


    /**
     * Media button intents arriving through startService are passed to the session, which turns
     * them into MediaSessionCallback calls; START_NOT_STICKY keeps the system from recreating the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        MediaButtonReceiver.handleIntent(mSession, startIntent);
        return Service.START_NOT_STICKY;
    }

    /**
     * handleStopRequest turns polling off, stops Playback and queues STOP_CMD, which
     * removeCallbacksAndMessages then discards; the session is released last because
     * handleStopRequest still publishes state through it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MFS", "SERVICE STOP");
        // The player is released and nulled before handleStopRequest, which works through
        // mPlayback rather than this field.
        player.releasePlayer();
        player = null;
        handleStopRequest();

        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mSession.release();
    }

    /**
     * Only this app's own package gets the browsable root; any other caller gets the empty root
     * and so an empty child list.
     */
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 Bundle rootHints) {

        // Clients other than this app only get an empty root
        if(!clientPackageName.equals(getPackageName())){
            return new BrowserRoot(MEDIA_ID_EMPTY_ROOT, null);
        }else {

            return new BrowserRoot(MEDIA_ID_ROOT, null);
        }

    }

    @Override
    public void onLoadChildren(@NonNull final String parentMediaId,
                               @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {

        Log.d(TAG, "OnLoadChildren: parentMediaId=" + parentMediaId);
        // Children are sent at once only when the provider reports itself initialized.
        if (!mMusicProvider.isInitialized()) {
            Log.d(TAG, "OnLoadChildren: !mMusicProvider.isInitialized()");
            // Use result.detach to allow calling result.sendResult from another thread:
            result.detach();
        } else {
            Log.d(TAG, "OnLoadChildren: mMusicProvider.isInitialized()");
            loadChildrenImpl(parentMediaId, result);
        }

    }

    /**
     * Sends exactly one result: the root yields one playable item built from AppController's
     * current station, and the empty root or any unknown id yields an empty list. With no current
     * station set, the root case throws a NullPointerException.
     */
    private void loadChildrenImpl(@NonNull final String parentMediaId,
                                  final Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, "OnLoadChildren: loadChildrenImpl");
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        switch (parentMediaId) {
            case MEDIA_ID_ROOT:
                Log.d(TAG, "OnLoadChildren: MEDIA_ID_ROOT");
                // The root lists only the current station. This needs AppController to hold a
                // current station.
                mediaItems.add(new MediaBrowserCompat.MediaItem(AppController.getInstance().getCurrentStation().buildFromTopSong().getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                break;
            case MEDIA_ID_EMPTY_ROOT:
                Log.d(TAG, "OnLoadChildren: MEDIA_ID_EMPTY_ROOT");

            break;
            default:
                Log.d(TAG, "OnLoadChildren: default");
                Log.w(TAG, "Skipping unmatched parentMediaId: " + parentMediaId);
        }
        // Sent synchronously in every branch, so this path needs no detach.
        result.sendResult(mediaItems);
    }

    /**
     * Pauses when audio is about to come out of the speaker, for example when headphones are
     * unplugged. mIsRegistered makes register and unregister idempotent, since updatePlaybackState
     * calls one of them on every state change and Android rejects unregistering a receiver that is
     * not registered.
     */
    private class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        private final Context mContext;
        private boolean mIsRegistered = false;
        private IntentFilter mAudioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        protected AudioBecomingNoisyReceiver(Context context) {
            // The application context is kept so register and unregister act on the same context.
            mContext = context.getApplicationContext();
        }

        public void register() {
            if (!mIsRegistered) {
                mContext.registerReceiver(this, mAudioNoisyIntentFilter);
                mIsRegistered = true;
            }
        }

        public void unregister() {
            if (mIsRegistered) {
                mContext.unregisterReceiver(this);
                mIsRegistered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("OS_TEST_RECEIVE", intent.getAction());
            // handlePauseRequest returns early while an audio ad is stored, so unplugging during
            // an ad does not pause it.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                handlePauseRequest();
            }
        }
    }


    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * The mediaId is not used: whatever id is asked for, AppController's current station is
         * played, with a fresh queue item whose id is the metadata's hashCode.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);
            MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
            if (metadata != null) {
                mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                handlePlayRequest();
            }
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "play");

            // Without a queue item there is nothing to resume, so play before any station was set
            // up does nothing.
            if (mCurrentMedia != null) {
                handlePlayRequest();
            }
        }


        @Override
        public void onSkipToNext() {
            Log.d(TAG, "onSkipToNext");
            handleNextRequest();
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "onSkipToPrevious");
            handlePreviousRequest();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause. current state=" + mPlayback.getState());
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "stop. current state=" + mPlayback.getState());
            handleStopRequest();
        }
    }


    /**
     * Plays mCurrentMedia in these steps: report analytics, turn polling on, cancel a pending
     * stop, start the service, activate the session, publish metadata, play directly or through an
     * ad, then refresh now-playing details and the home screen's play button. The events are sent
     * even when mCurrentMedia is null, since that check comes after them.
     */
    private void handlePlayRequest() {
        Log.d(TAG, "handlePlayRequest: mState=" + mPlayback.getState());

        AppController.getInstance().reportEvent(getString(R.string.event_music), getString(R.string.action_play), "");

        AppController.getInstance().reportEvent(getString(R.string.event_music),
                getString(R.string.action_play_station),
                getString(R.string.label_dar_station_id).replace("station_id", currentStation.getStation_id()));


        // Stored location values default to "", so a missing city, region or country leaves that
        // part of the labels empty.
        String local_country_code = MusicFanPreferences.getString("local_country_code","");
        String local_city_name = MusicFanPreferences.getString("local_city_name","");
        String local_region_name = MusicFanPreferences.getString("local_region_name","");

        // The same play is reported at three location levels: country, region and city here, then
        // country and region, then country alone; each label resource has its station_id and
        // location placeholders replaced with the values above.
        AppController.getInstance().reportEvent(getString(R.string.event_music_location),
                getString(R.string.action_play_station_location),
                getString(R.string.label_dar_station_id_location_ctry_rgn_cty).
                        replace("station_id", currentStation.getStation_id()).
                        replace("ctry_value", local_country_code).
                        replace("rgn_value",local_region_name).
                        replace("cty_value", local_city_name));

        AppController.getInstance().reportEvent(getString(R.string.event_music_location),
                getString(R.string.action_play_station_location),
                getString(R.string.label_dar_station_id_location_ctry_rgn).
                        replace("station_id", currentStation.getStation_id()).
                        replace("ctry_value", local_country_code).
                        replace("rgn_value",local_region_name));


        AppController.getInstance().reportEvent(getString(R.string.event_music_location),
                getString(R.string.action_play_station_location),
                getString(R.string.label_dar_station_id_location_ctry).
                        replace("station_id", currentStation.getStation_id()).
                        replace("ctry_value", local_country_code));

        // If the old polling thread is still in its 10-second wait it sees tracking true again
        // when it wakes and keeps looping, so isAlive keeps a second thread from starting; a new
        // one starts only once the old loop has ended.
        tracking = true;
        if (!mythread.isAlive()) startTrackingMetadata();
        if (mCurrentMedia == null) {
            return;
        }

        // Drops a stop still pending from a pause, so resuming within the 30 seconds keeps the
        // service alive.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        try {
            // startService is called once per started period; if it throws, the error is logged,
            // mServiceStarted stays false and the next play tries again.
            if (!mServiceStarted) {
                Log.v(TAG, "Starting service");
                // This service needs to keep running even after the calling MediaBrowser
                // is disconnected. Call startService(Intent) and then stopSelf(..) when we no longer
                // need to play media.
                startService(new Intent(getApplicationContext(), MusicFanService.class));
                mServiceStarted = true;
            }
        }catch (Exception exc){
            Log.e("Prevented_crash", "MusicFanService:handlePlayRequest - Prevented crash: "+exc.getLocalizedMessage());
        }
        if (!mSession.isActive()) {
            mSession.setActive(true);
        }
        // Needs mCurrentMedia, which the check above guarantees is non-null.
        updateMetadata();


        // When an ad is due and the server is GARREMEX, Playback.play is left to getAudioAd's
        // response, which plays on success, on fallback and on error; otherwise another ad type is
        // shown and play starts at once.
        if(AppController.getInstance().isTimeToAd()){

            if(AppController.getInstance().adServer== AdServer.GARREMEX){
                getAudioAd();
            }else {
                AppController.getInstance().showAd();
                mPlayback.play(mCurrentMedia);
            }
        }else{
            mPlayback.play(mCurrentMedia);
        }
        // Fetches the now-playing title and artist for the station just started, without waiting
        // for the next poll.
        getStation();

        if(AppController.getInstance().getActivityHome() != null){
            AppController.getInstance().getActivityHome().updatePlayButton();
        }
    }

    /**
     * Does nothing while an audio ad is stored in AppController. Otherwise it lowers counterAd by
     * one, turns polling off, pauses Playback and schedules STOP_CMD 30 seconds out: paused at 0 s
     * and not resumed, the service stops itself at 30 s.
     */
    private void handlePauseRequest() {

        if(AppController.getInstance().audioAdVo != null){
            return;
        }
        AppController.getInstance().counterAd --;

        AppController.getInstance().reportEvent(getString(R.string.event_music), getString(R.string.action_pause), "");
        // The polling thread exits after its current 10-second wait.
        tracking = false;
        Log.d(TAG, "handlePauseRequest: mState=" + mPlayback.getState());
        mPlayback.pause();
        // reset the delayed stop handler.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        // The earlier message was removed first, so only one stop check is pending at a time.
        mDelayedStopHandler.sendEmptyMessageDelayed(STOP_CMD, STOP_DELAY);

        if(AppController.getInstance().getActivityHome() != null){
            AppController.getInstance().getActivityHome().updatePlayButton();
        }
    }

    /**
     * Unlike pause, it is not blocked by an audio ad. STOP_CMD is queued with no delay, so the
     * handler runs after this method returns and stops the service if Playback is not playing by
     * then.
     */
    private void handleStopRequest() {
        AppController.getInstance().reportEvent(getString(R.string.event_music), getString(R.string.action_stop), "");
        tracking = false;
        Log.d(TAG, "handleStopRequest: mState=" + mPlayback.getState());
        mPlayback.stop();
        // reset the delayed stop handler.
        mDelayedStopHandler.removeCallbacksAndMessages(null);



        mDelayedStopHandler.sendEmptyMessage(STOP_CMD);

        // Unless Playback reports playing or paused, this cancels the notification, and in either
        // non-playing case foreground mode ends.
        updatePlaybackState(null);
    }

    /**
     * Publishes AppController's current station as session metadata. A notification is posted here
     * only when the metadata has an icon URI but no bitmap yet; artwork that arrives later goes
     * through the Glide target, which calls updatePlaybackState.
     */
    private void updateMetadata() {
        String mediaId = mCurrentMedia.getDescription().getMediaId();
        MediaMetadataCompat track = AppController.getInstance().getCurrentStation().buildFromTopSong();
        String trackId = track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        mSession.setMetadata(track);

        if (track.getDescription().getIconBitmap() == null &&
                track.getDescription().getIconUri() != null) {
            postNotification();
        }
    }

    private void fetchArtwork(final String trackMediaId, final Uri artworkUri) {

        AlbumArtCache.getInstance().fetch(artworkUri.toString(), new AlbumArtCache.FetchListener() {
            @Override
            public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                MediaSessionCompat.QueueItem queueItem = mCurrentMedia;
                MediaMetadataCompat track = mMusicProvider.getMusic(trackMediaId);

                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(AppController.getInstance().getCurrentStation().buildFromTopSong())
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                        .build();

                mMusicProvider.updateMusic(trackMediaId, metadata);

                // If we are still playing the same media, update the media session to be in sync.
                MediaDescriptionCompat description = queueItem.getDescription();
                String currentMediaId = description.getMediaId();
                if (trackMediaId.equals(currentMediaId)) {
                    mSession.setMetadata(metadata);
                    postNotification();
                }
            }
        });
    }

    /**
     * Rebuilds the whole session playback state. Play, play-from-id, next and previous are always
     * offered and pause only while playing, so a playing session offers five actions and any other
     * state four. mPlayback must already be set, since the log line reads it before the null check
     * below.
     */
    public void updatePlaybackState(String error) {
        Log.d(TAG, "updatePlaybackState, playback state=" + mPlayback.getState());
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // Until Playback is connected the position stays PLAYBACK_POSITION_UNKNOWN.
        if (mPlayback != null && mPlayback.isConnected()) {
            position = mPlayback.getCurrentStreamPosition();
        }

        long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        if (mPlayback.isPlaying()) {
            actions = actions |
                    PlaybackStateCompat.ACTION_PAUSE;

        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(actions);

        int state = mPlayback.getState();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            // Error states are really only supposed to be used for errors that cause playback to
            // stop unexpectedly and persist until the user takes action to fix it.
            stateBuilder.setErrorMessage(error);
            // Any non-null error replaces Playback's own state with STATE_ERROR.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Speed 1.0 and the current elapsedRealtime let clients extrapolate the position from this
        // update.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        // Set the activeQueueItemId if the current index is valid.
        if (mCurrentMedia != null) {
            // The queue id is the metadata hashCode given when mCurrentMedia was built.
            stateBuilder.setActiveQueueItemId(mCurrentMedia.getQueueId());
        }
        mSession.setPlaybackState(stateBuilder.build());

        // Playing keeps the service in the foreground with the notification and listens for
        // unplugging; paused reposts the notification so it stays visible; any other state, error
        // included, cancels it. In both non-playing cases stopForeground(false) ends foreground
        // mode without removing a shown notification, and the receiver is unregistered.
        if (state == PlaybackStateCompat.STATE_PLAYING ) {
            startForeground(NOTIFICATION_ID, postNotification());
            mAudioBecomingNoisyReceiver.register();
        } else {
            if(state == PlaybackStateCompat.STATE_PAUSED){
                // Stop the service from using the current notification, but leave the notification.

                postNotification();

            }else {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }

            stopForeground(false);
            mAudioBecomingNoisyReceiver.unregister();
        }
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public void setBuilder(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    /**
     * Builds the notification from the session's current metadata and state and posts it under
     * NOTIFICATION_ID, replacing the previous one; when the helper returns null nothing is posted
     * and null is returned.
     */
    private Notification postNotification(){
        notification = MediaNotificationHelper.createNotification(this, mSession);
        if (notification == null) {
            return null;
        }
        Log.i("Notification-OS_TEST", "notify");
         mNotificationManager.notify(NOTIFICATION_ID, notification);
        return notification;

    }

    /**
     * Goes straight to artist recommendations, skipping the audio ad check and the genre choice
     * made by handleNextRequest.
     */
    public void handleNextRequestForError(){
     getReco2();
    }

    /**
     * Requests an ad for the GARREMEX unit and ends every path by calling Playback.play with
     * mCurrentMedia, whether an audio ad was found, none was found, parsing failed or the request
     * failed. A failure or an empty audio value resets counterAd to 0 and switches AppController
     * to ADMOB for later ads.
     */
    public void getAudioAd() {
        StringRequest strReq = new StringRequest(Request.Method.GET, urlAudioAd + AdUnitsManager.retrieveAdUnit(AdServer.GARREMEX.name()).getAdUnit(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("AD_OS_", "RESPONSE " + response);
                try {

                    // The ad description is JSON text between the NonLinearClickThrough tags of
                    // the response. When the tags are missing, substringBetween returns null,
                    // parsing throws, and the catch below takes over.
                    String jsonString = StringUtils.substringBetween(response, "<NonLinearClickThrough>", "</NonLinearClickThrough>");
                    JSONObject obj = new JSONObject(jsonString);
                    AudioAdVo audioAdVo = new AudioAdVo();
                    // Missing keys become "", so an ad without "audio" takes the no-audio path.
                    audioAdVo.setAudio(obj.optString("audio", ""));
                    audioAdVo.setImg(obj.optString("img", ""));
                    audioAdVo.setClickThrough(obj.optString("clickThrough", ""));


                    if(audioAdVo.getAudio().equalsIgnoreCase("")){
                        AppController.getInstance().showAd();
                        AppController.getInstance().counterAd = 0;
                        AppController.getInstance().adServer = AdServer.ADMOB;
                    }else{
                        // While audioAdVo is set, pause, next and previous return without acting.
                        AppController.getInstance().audioAdVo = audioAdVo;
                        AppController.getInstance().showAudioAd();
                    }

                    mPlayback.play(mCurrentMedia);

                } catch (Exception e) {

                    e.printStackTrace();

                    AppController.getInstance().counterAd = 0;
                    AppController.getInstance().adServer = AdServer.ADMOB;
                    mPlayback.play(mCurrentMedia);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error: " + error.getMessage());
                AppController.getInstance().counterAd = 0;
                AppController.getInstance().adServer = AdServer.ADMOB;
                mPlayback.play(mCurrentMedia);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same fixed Referer header and JSON content type are sent with every request
                // in this class, although each is a GET without a body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        // 10-second timeout with Volley's default retry count and backoff multiplier, the policy
        // every request here uses.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Moves to another station; blocked while an audio ad is stored. The source follows the
     * current station: a recommendation station, or no station, leads to getReco2 for the artist;
     * otherwise the genre string picks the DJ group for "dj" in any case, a Latin genre group
     * whose name matches, or the genre's top songs. The old station keeps playing until the chosen
     * fetch succeeds, and a failed fetch leaves it playing.
     */
    public void handleNextRequest(){

        if(AppController.getInstance().audioAdVo != null){
            return;
        }

        AppController.getInstance().reportEvent(getString(R.string.event_music), getString(R.string.action_skip), "");
        tracking = true;
        // Pushed before the fetch, so even a Next whose fetch fails adds the current station to
        // the history.
        AppController.getInstance().addPreviousStation(AppController.getInstance().getCurrentStation());

        if(AppController.getInstance().getCurrentStation() != null && !AppController.getInstance().getCurrentStation().isReco2()){

            if(!AppController.getInstance().getGenreString().equalsIgnoreCase("dj")){
                int genreSelectedInt = -1;
                // Linear search by name, ignoring case; for example a genre string "SALSA" matches
                // a group named "Salsa" and its id goes to getTopSongLatin. With no match the id
                // stays -1 and top songs are fetched instead.
                for(int i=0;i<AppController.getInstance().getLatinGenres().size();i++){
                    if(AppController.getInstance().getLatinGenres().get(i).getName().equalsIgnoreCase(AppController.getInstance().getGenreString())){
                        genreSelectedInt=AppController.getInstance().getLatinGenres().get(i).getIdLatinGenre();
                        break;
                    }

                }
                if(genreSelectedInt!=-1){
                    getTopSongLatin(genreSelectedInt);
                } else{
                    getTopSongs();}
            }else{
                getTopSongsDJ();
            }
        }else{
            getReco2();
        }

    }


    /**
     * Returns to the last station on the previous-station list and removes it there, so repeated
     * presses walk back through history while each Next adds to it. An empty list changes nothing
     * beyond the event and the tracking flag; blocked while an audio ad is stored.
     */
    public void handlePreviousRequest(){

        if(AppController.getInstance().audioAdVo != null){
            return;
        }

        AppController.getInstance().reportEvent(getString(R.string.event_music), getString(R.string.action_previous), "");

        tracking = true;
        if(AppController.getInstance().getPreviousStations().size()>0){
            // Takes the last entry: with three stations stored, index 2 is removed and played.
            currentStation = AppController.getInstance().getPreviousStations().remove(AppController.getInstance().getPreviousStations().size() - 1);
            AppController.getInstance().setCurrentStation(currentStation);
            // getStation refreshes the title and artist; handlePlayRequest below requests them
            // again.
            getStation();
            tracking = true;
            MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
            if (metadata != null) {
                mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                handlePlayRequest();
            }
        }



    }

    /**
     * Fetches the stations of one Latin genre group, with latinGenreId appended after "id=", and
     * plays a random one of them.
     */
    public void getTopSongLatin(int latinGenreId) {

        Log.i("OS-AppController", "URL URL_TOP_LATIN_GENRES: " + URL_TOP_LATIN_GENRES + latinGenreId);
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_TOP_LATIN_GENRES + latinGenreId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response URL_TOP_LATIN_GENRES: " + response);

                try {

                    // This endpoint answers with a bare JSON array, not the success/result wrapper
                    // used by most other endpoints here.
                    JSONArray array = new JSONArray(response);



                        Log.i("OS-AppController", "Response URL_TOP_LATIN_GENRES: " + TopSong.parseJSONArrayDJS(array).toString());
                        Random rnd = new Random();

                        arrayLatin = TopSong.parseJSONArrayDJS(array);
                        // An empty group leaves the station that is playing.
                        if (arrayLatin.isEmpty()) return;


                        // A random pick that lands on the station already playing, compared by
                        // callsign ignoring case, is redrawn once without a second check; with a
                        // one-station group the same station comes back every time.
                        TopSong s = arrayLatin.get(rnd.nextInt(arrayLatin.size()));
                        if(s.getCallsign().equalsIgnoreCase(currentStation.getCallsign()))
                            currentStation = arrayLatin.get(rnd.nextInt(arrayLatin.size()));
                        else
                            currentStation =s;
                        // Marked as not a recommendation so the next Next stays with this genre
                        // group.
                        currentStation.setReco2(false);
                        AppController.getInstance().setCurrentStation(currentStation);
                        tracking = true;
                        MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
                        if (metadata != null) {
                            mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                            handlePlayRequest();
                        }

                } catch (JSONException e) {
                    // A malformed response, like a network error below, only logs and leaves the
                    // current station playing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Same as the one-argument form, but plays the station at the given position instead of a
     * random one; getReco2's fallback passes 0 for the group's first station.
     */
    public void getTopSongLatin(int latinGenreId, final int index) {


        Log.i("OS-AppController", "URL URL_TOP_LATIN_GENRES: " + URL_TOP_LATIN_GENRES + latinGenreId);
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_TOP_LATIN_GENRES + latinGenreId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response URL_TOP_LATIN_GENRES: " + response);

                try {

                    JSONArray array = new JSONArray(response);


                    Log.i("OS-AppController", "Response URL_TOP_LATIN_GENRES: " + TopSong.parseJSONArrayDJS(array).toString());
                    Random rnd = new Random();

                    arrayLatin = TopSong.parseJSONArrayDJS(array);
                    // A group without that position leaves the station that is playing.
                    if (arrayLatin.size() <= index) return;

                    TopSong s = arrayLatin.get(index);

                        currentStation =s;
                    currentStation.setReco2(false);
                    AppController.getInstance().setCurrentStation(currentStation);
                    tracking = true;
                    MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
                    if (metadata != null) {
                        mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                        handlePlayRequest();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Fetches the fixed DJ group and plays a random station from it, with the same single redraw
     * when the pick matches the current callsign; an empty list, bad JSON or a request error
     * leaves the current station playing.
     */
    public void getTopSongsDJ() {

        Log.i("OS-AppController", "URL DJS: " + URL_DJS);
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_DJS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response DJS: " + response);

                try {
                    JSONArray array = new JSONArray(response);



                        Log.i("OS-AppController", "Response DJS: " + TopSong.parseJSONArrayDJS(array).toString());
                        Random rnd = new Random();
                        arrayDJS = TopSong.parseJSONArrayDJS(array);
                        // An empty list leaves the station that is playing.
                        if (arrayDJS.isEmpty()) return;
                        TopSong s = arrayDJS.get(rnd.nextInt(arrayDJS.size()));
                        if(s.getCallsign().equalsIgnoreCase(currentStation.getCallsign()))
                            currentStation = arrayDJS.get(rnd.nextInt(arrayDJS.size()));
                        else
                            currentStation =s;
                        AppController.getInstance().setCurrentStation(currentStation);
                        currentStation.setReco2(false);
                        tracking = true;
                        MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
                        if (metadata != null) {
                            mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                            handlePlayRequest();
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Plays a station from the top-songs list of the current genre. An empty genre is first
     * replaced in AppController by "Hit Music", shown as "Top 40".
     */
    public void getTopSongs() {
        String genre = AppController.getInstance().getGenreString();
        Log.i("OS-AppController", "radio.api. " + genre);

        if (genre.equalsIgnoreCase("")) {
            genreString = "Hit Music";
            genreStringToShow = "Top 40";
            AppController.getInstance().setGenreString(genreString);
            AppController.getInstance().setGenreStringToShow(genreStringToShow);
        }

        String encodedGenre = genre;
        try {
            // The genre is read again from AppController so the default set above is used, not the
            // empty local value; URLEncoder turns "Hit Music" into "Hit+Music". If encoding
            // throws, the raw genre string is used.
            encodedGenre = URLEncoder.encode(AppController.getInstance().getGenreString(), "utf-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS-AppController", "URL TOPSONGS: " + URL_TOPSONGS.replace("*GENRE*", encodedGenre));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_TOPSONGS.replace("*GENRE*", encodedGenre), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response: " + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // Without "success": true nothing is played.
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        Log.i("OS-AppController", "Response: " + TopSong.parseJSONArray(obj.optJSONArray("result")).toString());
                        Random rnd = new Random();


                        ArrayList<TopSong> arrayTopSongs = TopSong.parseJSONArray(obj.optJSONArray("result"));

                        // Cleared flags keep the next Next on the genre path.
                        for (int i = 0; i < arrayTopSongs.size(); i++) {
                            arrayTopSongs.get(i).setReco2(false);
                        }

                        // May leave the current station unchanged when every candidate was chosen
                        // within the last 10 minutes; the lines below then replay whatever
                        // AppController holds.
                        checkIfSongIsInMap(arrayTopSongs);

                        tracking = true;
                        MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
                        if (metadata != null) {
                            mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                            handlePlayRequest();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Plays a recommendation based on the current station's artist. On success every result is
     * flagged as a recommendation, so later Next presses keep asking for recommendations, and
     * checkIfSongIsInMap picks one. Without success it falls back to the saved default genre, or
     * to Hit Music shown as Top 40 when none is saved.
     */
    public void getReco2() {
        String encodedArtist = currentStation.getMetadata().getArtist();

        try {
            encodedArtist = URLEncoder.encode(currentStation.getMetadata().getArtist(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS-AppController", "RECO2 URL " + URL_RECO2.replace("*ARTIST*", encodedArtist));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_RECO2.replace("*ARTIST*", encodedArtist), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response Reco2: " + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        Log.i("OS-AppController", "Response Reco2: " + TopSong.parseJSONArray(obj.optJSONArray("result")).toString());
                        Random rnd = new Random();


                        ArrayList<TopSong> arrayReco = TopSong.parseJSONArray(obj.optJSONArray("result"));

                        for (int i = 0; i < arrayReco.size(); i++) {
                            arrayReco.get(i).setReco2(true);
                        }

                        checkIfSongIsInMap(arrayReco);
                        tracking = true;

                        MediaMetadataCompat metadata = AppController.getInstance().getCurrentStation().buildFromTopSong();
                        if (metadata != null) {
                            mCurrentMedia = new MediaSessionCompat.QueueItem(metadata.getDescription(),metadata.hashCode());
                            handlePlayRequest();
                        }

                    } else {
                        // The default genre is a JSON station stored under "defaultGenre" in this
                        // preferences file; its genre value becomes the genre string and its list
                        // name the shown genre.
                        SharedPreferences preferences = getSharedPreferences("GarremexRadioTFAndroid",
                                Context.MODE_PRIVATE);
                        String defaultGenreObj = preferences.getString("defaultGenre", "");

                        if (!defaultGenreObj.equalsIgnoreCase("")) {

                            TopSong genre = TopSong.parseJSONObject(preferences.getString("defaultGenre", ""));
                            genreString = genre.getGenreInListValue();
                            genreStringToShow = genre.getGenreInList();
                            latinGenres = AppController.getInstance().getLatinGenres();

                            AppController.getInstance().setGenreString(genreString);
                            AppController.getInstance().setGenreStringToShow(genreStringToShow);
                            // A Latin default plays the first station of the group whose name
                            // matches, ignoring case; if no group matches, nothing is played.
                            if (genre.isLatinGenre) {
                                for (int i = 0; i < latinGenres.size(); i++) {

                                    if (latinGenres.get(i).getName().equalsIgnoreCase(genreString)) {
                                        getTopSongLatin(latinGenres.get(i).getIdLatinGenre(), 0); // the group's first station
                                        break;
                                    }


                                }
                            } else getTopSongs();

                        } else {
                            genreString = "Hit Music";
                            genreStringToShow = "Top 40";
                            AppController.getInstance().setGenreString(genreString);
                            AppController.getInstance().setGenreStringToShow(genreStringToShow);
                            getTopSongs();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Refreshes what the current station is playing. The field is first reloaded from
     * AppController, so a station chosen elsewhere is followed; a null current station throws
     * here. The polling thread calls this every 10 seconds, and play and previous call it too.
     */
    public void getStation() {
        currentStation = AppController.getInstance().getCurrentStation();

        Log.i("OS-AppController", "RESPONSE " + URL_STATION.replace("*STATION*", currentStation.getStation_id()));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_STATION.replace("*STATION*", currentStation.getStation_id()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response Station: " + response);

                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.optBoolean("success", false);
                    if (success) {
                        // A missing "result" or an empty array throws JSONException here or on the
                        // next access, caught below, so the metadata stays as it was.
                        JSONArray array = object.getJSONArray("result");
                        if (array != null) {
                            object = array.getJSONObject(0);

                            // Title and artist go into both the metadata and the station's song
                            // fields; checkIfSongIsInMap compares those song titles.
                            currentStation.getMetadata().setTitle(object.optString("title", ""));
                            currentStation.getMetadata().setGenre(object.optString("genre", ""));
                            currentStation.getMetadata().setCallsign(object.optString("callsign", ""));
                            currentStation.getMetadata().setArtist(object.optString("artist", ""));
                            currentStation.setSongtitle(object.optString("title", ""));
                            currentStation.setSongartist(object.optString("artist", ""));

                            Log.i("OS-AppController", "CurrentStation " + currentStation.toString());
                            // Each refresh then requests artwork by artist and the station image
                            // URL, republishes the session state through this same instance, and
                            // updates the home screen text, so every 10-second poll starts two
                            // more requests.
                            getSongArt();

                            getStationArtForMetadata();
                            AppController.getInstance().getService().updatePlaybackState(null);


                            updateTextView();


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Looks up artwork by the current artist. On success the first result's arturl goes into the
     * metadata, is loaded through the shared Glide target and the home image is refreshed; when
     * success is false the station image is used instead. A request error only logs and keeps the
     * old artwork.
     */
    public void getSongArt() {


        String encodedArtist = currentStation.getMetadata().getArtist();
        try {
            encodedArtist = URLEncoder.encode(currentStation.getMetadata().getArtist(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS-AppController", "SONG URL " + URL_SONGART.replace("*ARTIST*", encodedArtist));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_SONGART.replace("*ARTIST*", encodedArtist), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response SongArt: " + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        JSONArray array = obj.getJSONArray("result");
                        if (array != null) {
                            obj = array.getJSONObject(0);

                            currentStation.getMetadata().setArturl(obj.optString("arturl", ""));
                            Log.i("OS-AppController", "CurrentStation " + currentStation.toString());

                            Glide.with(AppController.getInstance()
                                    .getApplicationContext())
                                    .asBitmap()
                                    .load(currentStation.getMetadata().getArturl())
                                    .into(target);
                            // Called right after starting the Glide load, without waiting for the
                            // bitmap.
                            updateImageView();


                        }
                    } else {

                        getStationArt();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error : " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Looks up an image by the current title. A non-empty showimageurl becomes the artwork; an
     * empty one or an unparsable response falls back to the station image, while a request error
     * only logs.
     */
    public void getShowArt() {


        String encodedTitle = currentStation.getMetadata().getTitle();
        try {
            encodedTitle = URLEncoder.encode(currentStation.getMetadata().getTitle(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS-AppController", "SHOW URL " + URL_SHOWART.replace("*TITLE*", encodedTitle));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_SHOWART.replace("*TITLE*", encodedTitle), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("OS-AppController", "Response SongArt: " + response);

                try {
                    JSONObject obj = new JSONObject(response);

                    if (!obj.optString("showimageurl", "").equalsIgnoreCase("")) {

                        currentStation.getMetadata().setArturl(obj.optString("showimageurl", ""));
                        Glide.with(AppController.getInstance()
                                .getApplicationContext())
                                .asBitmap()
                                .load(currentStation.getMetadata().getArturl())
                                .into(target);
                        updateImageView();

                    } else {
                        getStationArt();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getStationArt();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS-AppController", "Error : " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reads result[0].stations[0].station_image from the station art endpoint into arturl, loads
     * it through the shared target and refreshes the home image. When success is false the home
     * image is refreshed with the arturl already held; missing arrays throw JSONException, which
     * is caught.
     */
    public void getStationArt() {

        String stationId = currentStation.getStation_id();
        Log.i(TAG, "SONG URL " + URL_STATION_ART.replace("*STATION*", stationId));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_STATION_ART.replace("*STATION*", stationId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        JSONArray array = obj.getJSONArray("result");
                        if (array != null) {
                            JSONArray stations = array.getJSONObject(0).getJSONArray("stations");

                            if (stations != null) {
                                 obj = stations.getJSONObject(0);
                                if (obj != null) {
                                    currentStation.getMetadata().setArturl(obj.optString("station_image", ""));

                                    Log.i("OS-AppController", "CurrentStation " + currentStation.toString());

                                    Glide.with(AppController.getInstance()
                                            .getApplicationContext())
                                            .asBitmap()
                                            .load(currentStation.getMetadata().getArturl())
                                            .into(target);
                                    updateImageView();

                                }
                            }
                        }
                    }
                    else{
                        updateImageView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error : " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Loads arturl straight into the home screen's image view, showing the placeholder while
     * loading and when the load fails; nothing happens when no home screen is registered.
     */
    public void updateImage() {

        Log.i("OS-AppController", " urlmetadata " + currentStation.getMetadata().getArturl());
        if (AppController.getInstance().getActivityHome() != null) {
            Glide.with(AppController.getInstance().getApplicationContext())
                    .load(currentStation.getMetadata().getArturl())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(AppController.getInstance().getActivityHome().imageView);
        }

    }

    /**
     * Chooses the next station from candidates by song title, using AppController's songs_played,
     * keyed by title with the time it was last chosen in ms. With nothing recorded yet and the
     * current song matching the first candidate, that candidate is taken. Otherwise the first
     * candidate that has an empty title, was never chosen, or was chosen over 10 minutes ago wins
     * and its time is stored; an empty title is taken without storing. If none qualifies, the
     * current station stays.
     */
    public void checkIfSongIsInMap(ArrayList<TopSong> arrayTopSongs) {

        Long now = System.currentTimeMillis();

        if (AppController.getInstance().songs_played.size() == 0 && !arrayTopSongs.isEmpty() && currentStation.getSongtitle().equalsIgnoreCase(arrayTopSongs.get(0).getSongtitle())) {

            currentStation = arrayTopSongs.get(0);
            AppController.getInstance().setCurrentStation(currentStation);

            AppController.getInstance().songs_played.put(arrayTopSongs.get(0).getSongtitle(), now);


        } else {
            for (int i = 0; i < arrayTopSongs.size(); i++) {

                Log.i("OS-AppController", "SONG TO CHECK " + arrayTopSongs.get(i).getSongtitle());

                if(arrayTopSongs.get(i).getSongtitle().equalsIgnoreCase("")){
                    currentStation = arrayTopSongs.get(i);
                    AppController.getInstance().setCurrentStation(currentStation);
                    break;
                }

                // containsKey is case-sensitive while the first check ignores case, so titles
                // differing only in case are tracked separately.
                if (!AppController.getInstance().songs_played.containsKey(arrayTopSongs.get(i).getSongtitle())) {
                    currentStation = arrayTopSongs.get(i);
                    AppController.getInstance().setCurrentStation(currentStation);
                    AppController.getInstance().songs_played.put(arrayTopSongs.get(i).getSongtitle(), now);
                    break;
                } else {

                    Long lastTime = AppController.getInstance().songs_played.get(arrayTopSongs.get(i).getSongtitle());

                    // Example: now = 1,000,000 ms; a title stored at 500,000 gives 500,000, not
                    // above 600,000, so it is skipped; one stored at 300,000 gives 700,000 and is
                    // taken, its time becoming 1,000,000.
                    Long diff = now - lastTime;

                    Log.i("OS-AppController", "SONG TO CHECK " + arrayTopSongs.get(i).getSongtitle() + " STATION " + arrayTopSongs.get(i).getCallsign() + " Difference  " + diff);

                    if (diff > allowed_difference) {
                        currentStation = arrayTopSongs.get(i);
                        AppController.getInstance().setCurrentStation(currentStation);
                        AppController.getInstance().songs_played.put(arrayTopSongs.get(i).getSongtitle(), now);
                        break;
                    }
                }
            }
        }

    }


    /**
     * Starts a new polling thread on every call; the loop runs getStation, waits 10 seconds, and
     * checks tracking before each pass, so if tracking turns false 3 seconds into a wait the
     * thread ends 7 seconds later. The wait is on the Runnable's own monitor, held through
     * synchronized (this), and nothing in this class notifies it, so only the timeout or an
     * interrupt ends it.
     */
    public void startTrackingMetadata() {

        // Set before the thread starts so its first check passes.
        tracking = true;
        // Polls the current station's playlist every 10 seconds while tracking is on
        Runnable mytask = new Runnable() {
            public void run() {
                while (tracking) {
                    synchronized (this) {
                        // Every exception, including an interrupt of the wait, is swallowed so
                        // that one failed pass does not end the loop. A failed pass waits too.
                        try {
                            try {
                                getStation();
                            } finally {
                                wait(1000*10);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };

        mythread = new Thread(mytask);
        mythread.start();

    }

    /**
     * Gives the home screen the current station and sends what 0 to its handler, leaving the text
     * update to that handler instead of touching views from here.
     */
    public void updateTextView() {
        if (AppController.getInstance().getActivityHome() != null) {
            AppController.getInstance().getActivityHome().currentStation = AppController.getInstance().getCurrentStation();

            AppController.getInstance().getActivityHome().handler.sendEmptyMessage(0);


        } else Log.i(TAG, "getActivityHome == null");

    }

    /**
     * Gives the home screen the current station and calls its updateImage directly, on whichever
     * thread delivers the response.
     */
    public void updateImageView() {
        if (AppController.getInstance().getActivityHome() != null) {
            AppController.getInstance().getActivityHome().currentStation = AppController.getInstance().getCurrentStation();

            AppController.getInstance().getActivityHome().updateImage();


        }

    }

    /**
     * Same endpoint and JSON path as getStationArt, but the image URL goes into station_url and no
     * image is loaded or shown; every failure is only logged.
     */
    public void getStationArtForMetadata() {

        String stationId = currentStation.getStation_id();
        Log.i(TAG, "SONG URL2 " + URL_STATION_ART.replace("*STATION*", stationId));
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_STATION_ART.replace("*STATION*", stationId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        JSONArray array = obj.getJSONArray("result");
                        if (array != null) {
                            JSONArray stations = array.getJSONObject(0).getJSONArray("stations");

                            if (stations != null) {
                                obj = stations.getJSONObject(0);
                                if (obj != null) {
                                    currentStation.getMetadata().setStation_url(obj.optString("station_image", ""));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error : " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "RadioAppAndroid");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // So that response is not cached
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }

    public void destroyService() {
    }

}
