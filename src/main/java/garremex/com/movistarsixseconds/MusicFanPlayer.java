/*
 * Streams one station URL at a time through an ExoPlayer-based DemoPlayer, and builds a new player
 * whenever the URL or the stream settings change. Each setChannel form stores the URL, content
 * type and user agent in fields, releases any current player, and calls preparePlayer, which gets
 * its renderer from getRendererBuilder. The player's callbacks act on those same fields. onError
 * works through a fallback chain of remaining playlist tracks, another user agent, HLS and then a
 * station-id URL before it hands off to the service. onStateChanged restarts the stream when it
 * ends. releasePlayer and preparePlayer must stay paired, because releasePlayer also ends the
 * EventLogger session that preparePlayer opened.
 */
package garremex.com.movistarsixseconds;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.Util;

import java.util.List;

import garremex.com.movistarsixseconds.exoplayer.EventLogger;
import garremex.com.movistarsixseconds.exoplayer.SmoothStreamingTestMediaDrmCallback;
import garremex.com.movistarsixseconds.exoplayer.WidevineTestMediaDrmCallback;
import garremex.com.movistarsixseconds.exoplayer.player.DashRendererBuilder;
import garremex.com.movistarsixseconds.exoplayer.player.DemoPlayer;
import garremex.com.movistarsixseconds.exoplayer.player.ExtractorRendererBuilder;
import garremex.com.movistarsixseconds.exoplayer.player.HlsRendererBuilder;
import garremex.com.movistarsixseconds.exoplayer.player.SmoothStreamingRendererBuilder;
import garremex.com.movistarsixseconds.vo.TopSong;

import saschpe.android.parser.pls.Playlist;

/**
 * Each player it builds gets this object as its state, caption and ID3 listener. The caption and
 * video-size callbacks do nothing.
 */
public class MusicFanPlayer implements DemoPlayer.Listener, DemoPlayer.CaptionListener,  DemoPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener {

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    // For key handling
    private MediaController mediaController;
    // Media Player
    public DemoPlayer player;
    /**
     * Passed to seekTo on each new player. releasePlayer sets it to 0 and nothing else here
     * changes it, so every new player starts at position 0.
     */
    private long playerPosition;
    private boolean enableBackgroundAudio;

    EventLogger eventLogger;
    /**
     * True only between building a player and its first prepare, so a repeat preparePlayer on the
     * same player only changes playWhenReady.
     */
    private boolean playerNeedsPrepare;
    /**
     * Starts as an empty TopSong, so the null check in onError passes even before
     * setChannel(TopSong) replaces it.
     */
    TopSong currentStation = new TopSong();
    /**
     * URL the next player opens. An empty string means stopped, and isPlaying depends on that.
     */
    String channel = "";

    // PLS
    Playlist playlist = null;
    /**
     * Index of the next playlist track to try. After setChannel(TopSong) loads track 0 it is 1.
     * With three tracks, onError can move on to tracks 1 and 2 before it uses the user-agent
     * fallbacks.
     */
    int indexPlaylist = 0;

    // Exoplayer config: 0 = DASH, 1 = SmoothStreaming, 2 = HLS, 3 = other
    int contentType = 3;
    String contentId = "";
    String provider = "";
    /**
     * Either the system http.agent property or ExoPlayer's Util user agent. onError compares it
     * with the system property to tell which one it has already tried.
     */
    String userAgent = System.getProperty("http.agent");
    /**
     * Set true only when onError switches to the station-id URL, so a further error goes to the
     * final branch instead of starting the chain again.
     */
    Boolean ultimateOption = false;

    String TAG = "OS_TEST";

    private MusicFanService service;



    /**
     * The MediaController is built on the application context. preparePlayer attaches each new
     * player's control to it.
     */
    public MusicFanPlayer() {

        mediaController = new KeyCompatibleMediaController(AppController.getInstance().getApplicationContext());
    }

    public MusicFanPlayer(MusicFanService service) {
        this.service=service;

        mediaController = new KeyCompatibleMediaController(AppController.getInstance().getApplicationContext());

    }

    /**
     * This method sets the channel to be played
     *
     * @param currentStation Station from DAR
     * @return boolean Playback Status
     */
    public boolean setChannel(TopSong currentStation) {
        Log.i("OS_TEST", "URL TO PLAY " + channel);
        this.currentStation = currentStation;
        contentType = 3;
        userAgent = System.getProperty("http.agent");
        // A station with a parsed playlist starts at its first track and keeps the rest for
        // onError. Otherwise the station URL is used and the playlist is cleared, so onError skips
        // track fallback.
        if (currentStation.getPlaylist() != null) {
            Log.i("PLS_LOG", "ES PLS");
            playlist = currentStation.getPlaylist();
            indexPlaylist = 0;

            // get(0) throws if the playlist has no tracks.
            channel = AppController.getInstance().getUrlToPlay(playlist.getTracks().get(indexPlaylist).getFile());
            indexPlaylist++;
        } else {
            Log.i("PLS_LOG", "NO ES PLS");
            playlist = null;
            channel = AppController.getInstance().getUrlToPlay(currentStation.getUrl());
        }
        // Together with the contentType and userAgent resets above, this starts the error fallback
        // chain fresh for each new station.
        ultimateOption = false;
        // preparePlayer only builds a new player when player is null, so without this release the
        // old player would keep its old URL.
        if (player != null) {
            releasePlayer();
        }
        preparePlayer(true);
        return true;
    }

    /**
     * This method sets the channel to be played
     *
     * @param url audio URL
     * @return boolean Playback Status
     */
    public boolean setChannel(String url) {
        Log.i("OS_TEST", "URL TO PLAY " + url);
        contentType = 3;
        userAgent = System.getProperty("http.agent");
        channel = url;
        ultimateOption = false;
        if (player != null) {
            releasePlayer();
        }
        preparePlayer(true);
        return true;
    }

    /**
     * This method sets the channel to be played
     *
     * @param currentStation Station from DAR
     * @param urlToPlay      Station URL
     * @return boolean Playback Status
     */
    public boolean setChannel_new(TopSong currentStation, String urlToPlay) {
        // Unlike the other forms, this leaves userAgent, ultimateOption, playlist and
        // currentStation as they were, so onError continues from the current fallback state.
        Log.i("OS_TEST", "URL TO PLAY " + urlToPlay);
        contentType = 3;
        channel = urlToPlay;
        if (player != null) {
            releasePlayer();
        }
        preparePlayer(true);
        return true;
    }

    /**
     * This method plays a station loaded on the player
     *
     * @return boolean Playback Status
     */
    public boolean play() {
        // Reuses an existing player and only sets playWhenReady. If stopPlaying has released it, a
        // new player is built from the stored channel.
        preparePlayer(true);
        return true;
    }

    /**
     * This method Stops a station playing
     *
     * @return boolean Playback Status
     */
    public boolean stopPlaying() {
        if (player != null) {
            releasePlayer();
        }
        // Clearing the URL is what makes both isPlaying methods return false.
        channel = "";
        return false;
    }

    /**
     * Check if its playing a station
     *
     * @param channel_url current station
     * @return boolean Playback Status
     */
    public boolean isPlaying(String channel_url) {
        // The comparison is against channel as stored, which for station objects is the result of
        // getUrlToPlay, not the raw station URL.
        if (isPlaying() == true && channel.equalsIgnoreCase(channel_url)) {
            return true;
        }

        return false;
    }

    /**
     * Check if its playing
     *
     * @return boolean Playback Status
     */
    public boolean isPlaying() {
        // Reports only whether a channel is set, not the player's real state. It becomes false
        // after stopPlaying.
        if (channel.equalsIgnoreCase("")) {
            return false;
        }

        return true;
    }

    // Internal methods
    private DemoPlayer.RendererBuilder getRendererBuilder() {
        Log.i(TAG, "ContentType " + contentType);
        switch (contentType) {
            case 0:
                return new DashRendererBuilder(AppController.getInstance().getApplicationContext(), userAgent, channel, new WidevineTestMediaDrmCallback(contentId, provider));
            case 1:
                return new SmoothStreamingRendererBuilder(AppController.getInstance().getApplicationContext(), userAgent, channel,
                        new SmoothStreamingTestMediaDrmCallback());
            case 2:
                return new HlsRendererBuilder(AppController.getInstance().getApplicationContext(), userAgent, channel);
            case 3:
                return new ExtractorRendererBuilder(AppController.getInstance().getApplicationContext(), userAgent, Uri.parse(channel));
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Builds and wires a player only when none exists: its listeners, start position,
     * MediaController control and a new EventLogger session. prepare runs once for each player.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
            // Log
            eventLogger = new EventLogger();
            // The session ends in releasePlayer, which needs eventLogger to be non-null whenever
            // player is.
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Get station duration
     *
     * @return long Station duration
     */
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }


    // AudioCapabilitiesReceiver.Listener methods
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player on the same channel and keeps playWhenReady and the backgrounded
        // flag. Position restarts at 0 because releasePlayer clears playerPosition.
        if (player == null) {
            return;
        }
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
        // Must run after preparePlayer, because the flag has to go on the new player.
        player.setBackgrounded(backgrounded);
    }


    /**
     * Release Player
     */
    public void releasePlayer() {
        if (player != null) {
            // Because of this reset, every rebuilt player starts from the beginning.
            playerPosition = 0;
            player.release();
            player = null;
            // Release session
            eventLogger.endSession();
            eventLogger = null;
        }
    }


    // Listeners
    // DemoPlayer.Listener implementation
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // After an audio ad ends, the ad is cleared and the saved station plays again. Otherwise
        // the same channel is restarted.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            Log.i("onStateChanged", "onStateChanged ExoPlayer.STATE_ENDED");
            // Runs on every end, before the check on audioAdVo.
            AppController.getInstance().dismissAudioAd();
            if (AppController.getInstance().audioAdVo != null) {
                AppController.getInstance().audioAdVo = null;
                // Going through setChannel(TopSong) also reloads the station's playlist and resets
                // the fallback fields.
                setChannel(AppController.getInstance().currentStation);
            } else {
                // The ended player is rebuilt on the same channel.
                releasePlayer();
                preparePlayer(true);
            }
        }
        // Used only for the log line.
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        Log.i("onStateChanged", "onStateChanged " + text);
        // Runs on every change to READY, including after each rebuild.
        if (playbackState == ExoPlayer.STATE_READY)
            AppController.getInstance().prepareAd();
    }

    @Override
    public void onError(Exception e) {
        // Fallback trace for a stream with no playlist tracks left. Extractor with the system
        // agent moves to extractor with the ExoPlayer agent, then to HLS with the system agent,
        // then to HLS with the ExoPlayer agent. Next comes extractor with the system agent on the
        // station-id URL, with ultimateOption set true. The final branch then shows a toast,
        // reports an event and asks the service for the next station. Each step releases the
        // player and prepares a new one.
        Log.i("OS_TEST", "ERROR IN PLAYING " + channel);
        Log.i("OS_TEST", "ERROR IN PLAYING " + contentType + " " + e.toString());

        AppController.getInstance().dismissAudioAd();

        if (currentStation != null) {

            // Remaining playlist tracks are tried first and in order. Each one goes back to the
            // extractor with the system agent.
            if (playlist != null && indexPlaylist < playlist.getTracks().size()) {
                Log.i("OS_TEST", "ERROR_IN_PLAYING PLS " + indexPlaylist);
                contentType = 3;
                userAgent = System.getProperty("http.agent");
                channel = playlist.getTracks().get(indexPlaylist).getFile();
                indexPlaylist++;
                releasePlayer();
                preparePlayer(true);
            } else if (contentType == 3 && userAgent.equalsIgnoreCase(System.getProperty("http.agent")) && (!ultimateOption)) {
                Log.i("OS_TEST", "ERROR_IN_PLAYING 1");
                userAgent = Util.getUserAgent(AppController.getInstance().getApplicationContext(), "ExoPlayerDemo");
                contentType = 3;
                releasePlayer();
                preparePlayer(true);
                ultimateOption = false;
            } else if (contentType == 3 && (!userAgent.equalsIgnoreCase(System.getProperty("http.agent"))) && (!ultimateOption)) {
                Log.i("OS_TEST", "ERROR_IN_PLAYING 2");
                userAgent = System.getProperty("http.agent");
                contentType = 2;
                releasePlayer();
                preparePlayer(true);
                ultimateOption = false;
            } else if (contentType == 2 && userAgent.equalsIgnoreCase(System.getProperty("http.agent")) && (!ultimateOption)) {
                Log.i("OS_TEST", "ERROR_IN_PLAYING 3");
                userAgent = Util.getUserAgent(AppController.getInstance().getApplicationContext(), "ExoPlayerDemo");
                contentType = 2;
                releasePlayer();
                preparePlayer(true);
                ultimateOption = false;
            } else if (contentType == 2 && (!userAgent.equalsIgnoreCase(System.getProperty("http.agent"))) && (!ultimateOption)) {
                Log.i("OS_TEST", "ERROR_IN_PLAYING 4");
                // The station id comes from AppController's current station, not from the
                // currentStation field.
                channel = "http://stream.dar.fm/" + AppController.getInstance().getCurrentStation().getStation_id();
                userAgent = System.getProperty("http.agent");
                contentType = 3;
                releasePlayer();
                preparePlayer(true);
                ultimateOption = true;
            } else {
                Log.i("OS_TEST", "ERROR_IN_PLAYING 5");
                // The chain ends here for this channel. The next setChannel(TopSong) or
                // setChannel(String) resets contentType, userAgent and ultimateOption.
                ultimateOption = false;
                Toast.makeText(AppController.getInstance().getApplicationContext(), AppController.getInstance().getApplicationContext().getString(R.string.ERROR_FOUND_CURRENT_STATION_REDIRECTING), Toast.LENGTH_SHORT).show();
                AppController.getInstance().reportEvent(AppController.getInstance().getApplicationContext().getString(R.string.event_music), AppController.getInstance().getApplicationContext().getString(R.string.action_error_playing_station), AppController.getInstance().getApplicationContext().getString(R.string.label_dar_station_id).replace("station_id", currentStation.getStation_id()));
                AppController.getInstance().getService().handleNextRequestForError();
            }
        }
    }

    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {

        // Only logs each frame, with the fields that its subtype carries. Playback state does not
        // change.
        for (Id3Frame id3Frame : id3Frames) {
            if (id3Frame instanceof TxxxFrame) {
                TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id,
                        txxxFrame.description, txxxFrame.value));
            } else if (id3Frame instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
            } else if (id3Frame instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) id3Frame;
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", id3Frame.id));
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }


    // KeyCompatibleMediaController
    private static final class KeyCompatibleMediaController extends MediaController {

        private MediaPlayerControl playerControl;

        public KeyCompatibleMediaController(Context context) {
            super(context);
        }

        @Override
        public void setMediaPlayer(MediaPlayerControl playerControl) {
            super.setMediaPlayer(playerControl);
            // Kept for dispatchKeyEvent. It is null until setMediaPlayer, which preparePlayer
            // calls on each new player.
            this.playerControl = playerControl;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // The key is consumed on both press and release, but seeks only on press, so one press
            // moves once. For example, at 60000 ms fast-forward seeks to 75000 and rewind seeks to
            // 55000.
            if (playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + 15000); // milliseconds
                    show();
                }
                return true;
            } else if (playerControl.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() - 5000); // milliseconds
                    show();
                }
                return true;
            }
            // Also reached when the player reports it cannot seek in that direction.
            return super.dispatchKeyEvent(event);
        }
    }
}
