/*
 * Every way of starting playback ends in play(). play() makes the station AppController's current
 * one, refreshes the player bar, and sends playFromMediaId once the media controller exists. Lists
 * load asynchronously: the list of lists first, then one enhanced list at a time, with the
 * trending stations for the banner loading alongside. Results are appended only on the UI thread.
 * Favourites live in SharedPreferences; every change reloads them, rewrites them and rebuilds both
 * favourite adapters through refreshFavorites. The public handler, currentStation and the ad
 * methods are entry points for other code; exist and AppController's activity reference mark the
 * screen as alive between onCreate and onDestroy.
 */
package garremex.com.movistarsixseconds;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garremex.com.movistarsixseconds.adapter.EnhancedListsAdapter;
import garremex.com.movistarsixseconds.adapter.FavoritesCoverflowAdapter;
import garremex.com.movistarsixseconds.adapter.GenresAndFavAdapter;
import garremex.com.movistarsixseconds.adapter.SearchAdapter;
import garremex.com.movistarsixseconds.adapter.SuperBannerAdapter;
import garremex.com.movistarsixseconds.mvp.VO.EnhancedListItem;
import garremex.com.movistarsixseconds.mvp.VO.GarremexEnhancedListDefinition;
import garremex.com.movistarsixseconds.mvp.VO.ResponseEnhancedList;
import garremex.com.movistarsixseconds.mvp.VO.ResultItem;
import garremex.com.movistarsixseconds.mvp.clientapi.ServicesManager;
import garremex.com.movistarsixseconds.task.SearchTask;
import garremex.com.movistarsixseconds.util.ActivitySwipeDetector;
import garremex.com.movistarsixseconds.util.AudioAdVo;
import garremex.com.movistarsixseconds.vo.LatinGenres;
import garremex.com.movistarsixseconds.vo.MetaData;
import garremex.com.movistarsixseconds.vo.TopSong;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.ads.InterstitialPlaceholder;

/**
 * Home screen: search, a banner carousel, the enhanced lists, the favourites and the genres, and
 * a player bar. Playback is asked of MusicFanService through its media session.
 */
public class MainActivity extends AppCompatActivity implements FavoritesCoverflowAdapter.FavoritesCoverflowAdapterListener,
        GenresAndFavAdapter.GenresAndFavAdapterListener, ActivitySwipeDetector.ActivitySwipeDetectorListener, SearchTask.SearchListener {

    // Array types the grids pass to playStation: 9 (+ row) ranked enhanced lists, 0 the banners.
    static final int ENHANCED_LIST = 9, BANNER = 0;

    /**
     * Now-playing art, filled by updateImage.
     */
    public ImageView imageView;
    // Set by MusicFanService before it refreshes the player bar.
    public TopSong currentStation;
    // Message 0 refreshes the now-playing text from currentStation.
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes, or no station yet, change nothing but are still reported as
            // handled.
            if (msg.what == 0 && currentStation != null) {
                MetaData metadata = currentStation.getMetadata();
                ((TextView) findViewById(R.id.text_now_playing)).setText(currentStation.getCallsign() + "\n" + metadata.getArtist() + " " + metadata.getTitle());
            }
            return true;
        }
    });

    /**
     * True from the end of onCreate until the start of onDestroy; read through exist().
     */
    boolean exist = false;
    MusicFanService iradioService;
    MediaBrowserCompat browser;
    /**
     * Null until the browser connects, so every transport call checks it first.
     */
    MediaControllerCompat controller;
    /**
     * One row per enhanced list, in the order the list of lists gives. The list is shared by
     * reference with EnhancedListsAdapter, so it is only changed on the UI thread and each change
     * is followed by notifyDataSetChanged.
     */
    ArrayList<List<EnhancedListItem>> enhancedLists = new ArrayList<>();
    EnhancedListsAdapter enhancedAdapter;
    SuperBannerAdapter bannerAdapter;
    ImageView adImage;
    ListView listSearch;

    /**
     * Keeps the play button's text in step with the session. It is registered in onConnected and
     * unregistered in onDestroy.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updatePlayButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imageView = (ImageView) findViewById(R.id.image_now_playing);
        adImage = (ImageView) findViewById(R.id.image_audio_ad);
        listSearch = (ListView) findViewById(R.id.list_search);
        // Horizontal swipes on the now-playing text reach onRightToLeftSwipeEvent and
        // onLeftToRightSwipeEvent below.
        findViewById(R.id.text_now_playing).setOnTouchListener(new ActivitySwipeDetector(this, this));
        findViewById(R.id.button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only when the session reports playing. In any other state, including
                // before the controller exists, it replays AppController's current station.
                if (isPlaying()) {
                    controller.getTransportControls().pause();
                } else {
                    play(AppController.getInstance().getCurrentStation());
                }
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only query empty, so it is skipped too.
                String query = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
                // An empty query is not sent.
                if (!query.isEmpty()) {
                    // Results return through the SearchListener callbacks further down.
                    new SearchTask(query, MainActivity.this, false).execute();
                }
            }
        });
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play((TopSong) parent.getItemAtPosition(position));
            }
        });
        ((ListView) findViewById(R.id.list_genres)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with an empty genre name is ignored. A genre row only changes the stored
                // genre and starts nothing.
                TopSong item = (TopSong) parent.getItemAtPosition(position);
                if (!item.getGenreInList().isEmpty()) {
                    // The value is the query MusicFanService sends when it skips to next, the name is shown.
                    AppController.getInstance().setGenreString(item.getGenreInListValue());
                    AppController.getInstance().setGenreStringToShow(item.getGenreInList());
                }
            }
        });

        // Replaces AppController's station list with a fresh empty one. The banner adapter gets
        // that same list, the trending reply fills it, and removeBanner edits it.
        AppController.getInstance().setArrayAllStations(new ArrayList<>());
        // BANNER is the array type this adapter reports back, so playStation indexes
        // AppController's station list for banner taps.
        bannerAdapter = new SuperBannerAdapter(this, AppController.getInstance().getArrayAllStations(), R.drawable.placeholder, this, BANNER);
        RecyclerView banner = (RecyclerView) findViewById(R.id.recycler_banner);
        banner.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        banner.setAdapter(bannerAdapter);
        enhancedAdapter = new EnhancedListsAdapter(this, enhancedLists, this);
        ((ListView) findViewById(R.id.list_enhanced)).setAdapter(enhancedAdapter);
        // Runs after both adapters exist, because the load callbacks notify them.
        loadLists();

        refreshFavorites();
        syncFavorites();

        // Shows the station AppController already holds before the service connects. The button
        // reads Play until then, because isPlaying needs the controller.
        currentStation = AppController.getInstance().getCurrentStation();
        handler.sendEmptyMessage(0);
        updateImage();
        updatePlayButton();

        // Connecting is asynchronous; onConnected builds the controller that every transport call
        // uses.
        browser = new MediaBrowserCompat(this, new ComponentName(this, MusicFanService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                controller = new MediaControllerCompat(MainActivity.this, browser.getSessionToken());
                controller.registerCallback(controllerCallback);
                updatePlayButton();
                // A station pushed by a notification (SplashActivity) starts playing on arrival.
                if (AppController.getInstance().getStartInStation()) {
                    // The flag is cleared before play, so a later connection does not start the
                    // station again.
                    AppController.getInstance().setStartInStation(false, 0);
                    play(AppController.getInstance().getCurrentStation());
                }
            }
        }, null);
        browser.connect();

        // Marked alive only after the views, adapters and browser are set up.
        exist = true;
        AppController.getInstance().setActivityHome(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so code checking exist() stops using this activity before it is torn
        // down.
        exist = false;
        AppController.getInstance().destroyActivityHome();
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        browser.disconnect();
        super.onDestroy();
    }

    public boolean exist() {
        return exist;
    }

    public void setIradioService(MusicFanService service) {
        iradioService = service;
    }

    // Makes the station AppController's current station and asks MusicFanService to play it (the
    // service plays the current station whatever the media id).
    void play(TopSong station) {
        // Ignored, for example when AppController has no current station yet.
        if (station == null) {
            return;
        }
        AppController.getInstance().setCurrentStation(station);
        currentStation = station;
        handler.sendEmptyMessage(0);
        updateImage();
        // Before connection only the player bar changes. The station stays current, so the play
        // button can start it later.
        if (controller != null) {
            controller.getTransportControls().playFromMediaId(station.getStation_id(), null);
        }
    }

    /**
     * Buffering, paused, stopped or no state yet all count as not playing.
     */
    boolean isPlaying() {
        return controller != null && controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public void updatePlayButton() {
        ((Button) findViewById(R.id.button_play)).setText(isPlaying() ? R.string.main_pause : R.string.main_play);
    }

    // Song art when there is some, else the station's image.
    public void updateImage() {
        // Nothing to show until a station is set.
        if (currentStation == null) {
            return;
        }
        MetaData metadata = currentStation.getMetadata();
        // An empty art URL falls back to the station's image URL. The placeholder covers both the
        // wait and a failed load.
        Glide.with(getApplicationContext())
                .load(metadata.getArturl().isEmpty() ? metadata.getStation_url() : metadata.getArturl())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(imageView);
    }

    /**
     * Enhanced grids index enhancedLists[row]; for example (2, ENHANCED_LIST, 1) plays the third
     * item of the second row. Any other array type indexes AppController's station list and
     * ignores the row. An index out of range throws IndexOutOfBoundsException.
     */
    public void playStation(int position, int arrayType, int enhancedListRow) {
        if (arrayType == ENHANCED_LIST) {
            play(toTopSong(enhancedLists.get(enhancedListRow).get(position)));
        } else {
            play(AppController.getInstance().getArrayAllStations().get(position));
        }
    }

    /**
     * Same action as playStation; there is no separate large player here.
     */
    public void playStationBigPlayer(int position, int arrayType, int enhancedListRow) {
        playStation(position, arrayType, enhancedListRow);
    }

    // The same TopSong EnhancedListsAdapter builds for its grid.
    TopSong toTopSong(EnhancedListItem item) {
        // Only callsign, dial, genre, id and art are copied. The art goes into the metadata that
        // updateImage reads, and other metadata fields keep TopSong's defaults.
        TopSong station = new TopSong();
        station.setCallsign(item.getCallsign());
        station.setDial(item.getDial());
        station.setUberGenre(item.getUbergenre());
        station.setStation_id(item.getStation_id());
        station.getMetadata().setArturl(item.getImageurl());
        return station;
    }

    // The list of lists, then each list in turn so rows keep its order; a list that fails or comes
    // back empty is left out. The banner shows the trending stations.
    void loadLists() {
        // The same api instance is handed down the whole loadList chain.
        final ServicesManager api = AppController.getInstance().getRetrofit().create(ServicesManager.class);
        api.getListOfLists().enqueue(new Callback<List<GarremexEnhancedListDefinition>>() {
            @Override
            public void onResponse(Call<List<GarremexEnhancedListDefinition>> call, Response<List<GarremexEnhancedListDefinition>> response) {
                // A reply with no body, such as an HTTP error, loads no rows and logs nothing.
                if (response.body() != null) {
                    loadList(api, response.body(), 0);
                }
            }

            @Override
            public void onFailure(Call<List<GarremexEnhancedListDefinition>> call, Throwable t) {
                // A failure is only logged and not retried, so the screen keeps no enhanced rows.
                Log.i("OS_TEST", "getListOfLists " + t);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "trending");
        // This request runs alongside the enhanced-list chain and does not wait for it.
        api.getTrending(params).enqueue(new Callback<ResponseEnhancedList>() {
            @Override
            public void onResponse(Call<ResponseEnhancedList> call, final Response<ResponseEnhancedList> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // stationsOf returns an empty list for a null body, so a bad reply adds no
                        // banners.
                        for (EnhancedListItem item : stationsOf(response.body())) {
                            AppController.getInstance().getArrayAllStations().add(toTopSong(item));
                        }
                        bannerAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseEnhancedList> call, Throwable t) {
                Log.i("OS_TEST", "getTrending " + t);
            }
        });
    }

    // Sends cmd=CmdName plus each of the list's Params, written "name=value".
    void loadList(final ServicesManager api, final List<GarremexEnhancedListDefinition> lists, final int index) {
        // End of the chain; an empty list of lists stops here at once.
        if (index >= lists.size()) {
            return;
        }
        final GarremexEnhancedListDefinition list = lists.get(index);
        Map<String, String> params = new HashMap<>();
        params.put("cmd", list.CmdName);
        if (list.Params != null) {
            for (String param : list.Params) {
                // The limit of 2 keeps later '=' signs in the value: "a=b=c" gives a → "b=c", and
                // "flag" gives flag → "". A later Params entry overwrites an earlier one with the
                // same name, including cmd.
                String[] pair = param.split("=", 2);
                params.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        api.getEnhancedList(params).enqueue(new Callback<ResponseEnhancedList>() {
            @Override
            public void onResponse(Call<ResponseEnhancedList> call, final Response<ResponseEnhancedList> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every item is tagged with its list's name before the row is added.
                        List<EnhancedListItem> items = stationsOf(response.body());
                        for (EnhancedListItem item : items) {
                            item.setTitleList(list.ListName);
                        }
                        // EnhancedListsAdapter takes the title from a row's first item.
                        if (!items.isEmpty()) {
                            enhancedLists.add(items);
                            enhancedAdapter.notifyDataSetChanged();
                        }
                        // The next request starts only after this reply is handled. Each step
                        // begins in a fresh callback, so a long list of lists does not deepen the
                        // stack.
                        loadList(api, lists, index + 1);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseEnhancedList> call, Throwable t) {
                // A failed list is logged and skipped, so one bad list does not stop the ones
                // after it.
                Log.i("OS_TEST", "getEnhancedList " + list.CmdName + " " + t);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadList(api, lists, index + 1);
                    }
                });
            }
        });
    }

    /**
     * Flattens every result's stations into one list, in reply order. A null reply, null result or
     * null stations adds nothing, so callers always get a list, possibly empty.
     */
    List<EnhancedListItem> stationsOf(ResponseEnhancedList response) {
        List<EnhancedListItem> items = new ArrayList<>();
        if (response != null && response.result != null) {
            for (ResultItem result : response.result) {
                if (result.stations != null) {
                    items.addAll(result.stations);
                }
            }
        }
        return items;
    }

    // Called from a banner's failed image load, maybe while the carousel binds, so it is posted.
    // Rebinding all banners keeps the positions they report current.
    public void removeBanner(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Positions can be stale after an earlier removal. With three stations and two
                // posts for position 2, the first removes it and the second sees size 2 and does
                // nothing.
                if (position < AppController.getInstance().getArrayAllStations().size()) {
                    AppController.getInstance().getArrayAllStations().remove(position);
                    bannerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Favourites: TopSong JSON joined by "&&", where FavoritesCoverflowAdapter reads them.
    ArrayList<TopSong> loadFavorites() {
        ArrayList<TopSong> favorites = new ArrayList<>();
        // This split relies on no saved JSON containing "&&". Entries that parseJSONObjectSaved
        // turns into null are dropped.
        for (String saved : getSharedPreferences("GarremexRadioTFAndroid", MODE_PRIVATE).getString("stations", "").split("&&")) {
            TopSong station = TopSong.parseJSONObjectSaved(saved);
            if (station != null) {
                favorites.add(station);
            }
        }
        return favorites;
    }

    void saveFavorites(ArrayList<TopSong> favorites) {
        ArrayList<String> saved = new ArrayList<>();
        for (TopSong station : favorites) {
            saved.add(station.toJSON());
        }
        // Written in list order. refreshFavorites then reloads from the preferences, so the views
        // always show what was stored.
        getSharedPreferences("GarremexRadioTFAndroid", MODE_PRIVATE).edit().putString("stations", TextUtils.join("&&", saved)).commit();
        refreshFavorites();
    }

    // Rebuilds the coverflow and the list: genre groups, the genres of R.array.genre_list, then
    // the favourites.
    void refreshFavorites() {
        ArrayList<TopSong> favorites = loadFavorites();
        // New adapters are built each time, so every favourite change rebuilds both views from
        // storage.
        FavoritesCoverflowAdapter coverflow = new FavoritesCoverflowAdapter(this, this);
        GenresAndFavAdapter list = new GenresAndFavAdapter(this, this);
        list.addSectionHeaderItem(header(R.string.main_genres));
        for (LatinGenres group : AppController.getInstance().getLatinGenres()) {
            // AppController's groups use the group name both as the shown name and as the stored
            // query value.
            list.addItem(genre(group.getName(), group.getName(), true));
        }
        String[] names = getResources().getStringArray(R.array.genre_list);
        String[] values = getResources().getStringArray(R.array.genre_values);
        // Names and values are paired by index, so genre_values must have at least as many entries
        // as genre_list, or an ArrayIndexOutOfBoundsException follows.
        for (int i = 0; i < names.length; i++) {
            list.addItem(genre(names[i], values[i], false));
        }
        list.addSectionHeaderItem(header(R.string.main_favorites));
        // Each favourite goes into both the coverflow and the list, in saved order.
        for (TopSong station : favorites) {
            coverflow.addItem(station);
            list.addItem(station);
        }
        ((ViewPager) findViewById(R.id.pager_favorites)).setAdapter(coverflow);
        ((ListView) findViewById(R.id.list_genres)).setAdapter(list);
    }

    TopSong header(int title) {
        // A TopSong that serves only as a section title row.
        TopSong header = new TopSong();
        header.setTitleSectionHeader(getString(title));
        return header;
    }

    TopSong genre(String name, String value, boolean latin) {
        // The latin flag separates AppController's groups from the resource genres.
        TopSong genre = new TopSong();
        genre.setGenreInList(name);
        genre.setGenreInListValue(value);
        genre.setLatinGenre(latin);
        return genre;
    }

    // Sends the favourite stations (not songs) to the server until AppController marks "hasSyncFavorites".
    void syncFavorites() {
        ArrayList<String> ids = new ArrayList<>();
        for (TopSong station : loadFavorites()) {
            // Songs are skipped, so only station ids are sent.
            if (!station.isSong()) {
                ids.add(station.getStation_id());
            }
        }
        SharedPreferences prefs = getSharedPreferences("GarremexRadioTFAndroid", MODE_PRIVATE);
        // Nothing is sent when there are no favourite stations or once the flag is set. Until then
        // this repeats on every onCreate; for example ids a and b are sent as "a,b".
        if (!ids.isEmpty() && !prefs.getBoolean("hasSyncFavorites", false)) {
            AppController.getInstance().performRequestToAddMultipleDarStationsToFavorites(TextUtils.join(",", ids));
        }
    }

    // The grids ask here; FavoritesCoverflowAdapter holds the check.
    public boolean isStationFavFromGrid(TopSong topSong) {
        // A throwaway adapter is built just to run the check.
        return new FavoritesCoverflowAdapter(this, this).isStationFavFromGrid(topSong);
    }

    public void saveStationFromGrid(TopSong topSong) {
        // Appends without a duplicate check, saves and rebuilds the views, then tells the server.
        ArrayList<TopSong> favorites = loadFavorites();
        favorites.add(topSong);
        saveFavorites(favorites);
        AppController.getInstance().performRequestToAddDarStationToFavorites(topSong.getStation_id());
    }

    @Override
    public void deleteStation(String stationId) {
        ArrayList<TopSong> favorites = loadFavorites();
        // Walking backwards means removals never shift indexes not yet visited. Every matching
        // station is removed, while a song with the same id is kept.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (!favorites.get(i).isSong() && TextUtils.equals(favorites.get(i).getStation_id(), stationId)) {
                favorites.remove(i);
            }
        }
        saveFavorites(favorites);
        AppController.getInstance().performRequestToRemoveDarStationFromFavorites(stationId);
    }

    @Override
    public void deleteSong(String songTitle) {
        ArrayList<TopSong> favorites = loadFavorites();
        // Removes every song with that title, and only locally; unlike deleteStation, no server
        // request follows.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (favorites.get(i).isSong() && TextUtils.equals(favorites.get(i).getSongtitle(), songTitle)) {
                favorites.remove(i);
            }
        }
        saveFavorites(favorites);
    }

    @Override
    public void playFavoriteStationObject(TopSong song) {
        play(song);
    }

    @Override
    public void showDefaultStationAlert(final String stationId, TopSong selectedSong) {
        // Only OK changes the stored favourites.
        confirm(R.string.main_default_station_set, new Runnable() {
            @Override
            public void run() {
                setDefaultStation(stationId, true);
            }
        });
    }

    @Override
    public void removeDefaultStation(final String stationId, TopSong selectedSong) {
        confirm(R.string.main_default_station_remove, new Runnable() {
            @Override
            public void run() {
                setDefaultStation(stationId, false);
            }
        });
    }

    // Cancel rebuilds the list, undoing an icon the list already swapped.
    void confirm(int message, final Runnable onOk) {
        // Dismissing the dialog any other way than Cancel runs neither action.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshFavorites();
                    }
                })
                .show();
    }

    // The default station is the favourite marked isDefaultStation; one at most.
    void setDefaultStation(String stationId, boolean isDefault) {
        ArrayList<TopSong> favorites = loadFavorites();
        for (TopSong station : favorites) {
            boolean same = TextUtils.equals(station.getStation_id(), stationId);
            // When setting, every favourite becomes default only if it matches, so the chosen one
            // turns true and all others false. When removing, only matching favourites are cleared
            // and the rest are untouched.
            if (same || isDefault) {
                station.setDefaultStation(same && isDefault);
            }
        }
        saveFavorites(favorites);
    }

    @Override
    public void onResultSearchReceived(ArrayList<TopSong> result) {
        // A new adapter replaces the old results. An empty result hides the list and shows the
        // no-results text.
        listSearch.setAdapter(new SearchAdapter(this, result));
        listSearch.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.text_no_results).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResultSearchReceivedAndPlay(ArrayList<TopSong> result) {
        onResultSearchReceived(result);
        // Plays the first result, if any.
        if (!result.isEmpty()) {
            play(result.get(0));
        }
    }

    @Override
    public void onErrorResults(Boolean shouldPlaySong, String query) {
        // Any error is shown exactly like an empty result.
        onResultSearchReceived(new ArrayList<>());
    }

    @Override
    public void onRightToLeftSwipeEvent() {
        // The service chooses what comes next; without a controller the swipe does nothing.
        if (controller != null) {
            controller.getTransportControls().skipToNext();
        }
    }

    @Override
    public void onLeftToRightSwipeEvent() {
        if (controller != null) {
            controller.getTransportControls().skipToPrevious();
        }
    }

    /**
     * Vertical swipes and presses do nothing here.
     */
    @Override
    public void onTopToBottomSwipeEvent() {}

    @Override
    public void onBottomToTopSwipeEvent() {}

    @Override
    public void onPressButton() {}

    // The service may ask from its player's thread.
    public void showAudioAd() {
        // The ad is read on the caller's thread when the call is made, so the one shown is the ad
        // current at that moment.
        final AudioAdVo ad = AppController.getInstance().audioAdVo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adImage.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(ad.getImg()).into(adImage);
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty click-through URL makes the tap do nothing.
                        if (!ad.getClickThrough().isEmpty()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickThrough())));
                        }
                    }
                });
            }
        });
    }

    public void dismissAudioAd() {
        // Posted to the UI thread for the same reason as showAudioAd.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adImage.setVisibility(View.GONE);
            }
        });
    }

    public void showInterstitial(final String adUnitId) {
        // The placeholder is shown on the UI thread, whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialPlaceholder.show(MainActivity.this, adUnitId);
            }
        });
    }
}
