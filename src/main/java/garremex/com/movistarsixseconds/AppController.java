/*
 * Application singleton that holds the app's shared playback, location and ad state and owns the
 * network clients every screen uses. onCreate sets up preferences, analytics and crash reporting,
 * then starts ad-unit, location and genre fetches and registers the push token on first launch;
 * results come back through Volley callbacks and the IPLocationListener methods and land in fields
 * on this object. Screens reach it through getInstance() and read or replace the current station,
 * previous-station stack, genres and location, most of which setters also persist to
 * MusicFanPreferences. Listening time is measured between setDurationOfStation calls and sent by
 * reportTime, while prepareAd and isTimeToAd keep a counter that decides when showAd fires.
 */
package garremex.com.movistarsixseconds;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.seldarel.client.apicalls.SMIServiceConfig;
import com.seldarel.client.model.mobzillaservice.GarremexCountriesList;
import com.seldarel.client.model.mobzillaservice.GarremexLogin;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import garremex.com.movistarsixseconds.model.IPLocation;
import garremex.com.movistarsixseconds.task.AddCloudRegisterTask;
import garremex.com.movistarsixseconds.task.GetLocationTask;
import garremex.com.movistarsixseconds.terra.vo.Token;
import garremex.com.movistarsixseconds.util.AdServer;
import garremex.com.movistarsixseconds.util.AdUnitsManager;
import garremex.com.movistarsixseconds.util.AudioAdVo;
import garremex.com.movistarsixseconds.util.MusicFanConfig;
import garremex.com.movistarsixseconds.util.MusicFanPreferences;
import garremex.com.movistarsixseconds.vo.City;
import garremex.com.movistarsixseconds.vo.Country;
import garremex.com.movistarsixseconds.vo.LatinGenres;
import garremex.com.movistarsixseconds.vo.State;
import garremex.com.movistarsixseconds.vo.TopSong;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registered as the process Application, so one instance exists per process and its fields act as
 * global state; it also receives the IP-location result because onCreate passes itself to
 * GetLocationTask.
 */
public class AppController extends Application implements GetLocationTask.IPLocationListener {

    /**
     * Default Volley request tag, so cancelPendingRequests(TAG) cancels every request queued
     * through the single-argument addToRequestQueue.
     */
    public static final String TAG = AppController.class.getSimpleName();
    public boolean isPlayingAudioAd = false;
    String TOPIC_FIREBASE = "ClaroMusicaRadioSMITestTopic2021JULY";
    /**
     * Parsed once from hex when the instance is built; both values are packed ARGB ints ready for
     * view APIs.
     */
    public int colorAccent = Color.parseColor("#D60812");
    public int colorPrimary = Color.parseColor("#000000");
    /**
     * Start as empty objects so callers never see null; updateCity replaces each with the stored
     * copy when one exists.
     */
    public State state = new State();
    public Country country = new Country();
    public City city = new City();
    public String BASE_URL = "http://radio.api.vendor.example/";
    public String BASE_BETA_URL = "http://radio.api.vendor.example/";
    /**
     * Glide's disk cache must be cleared off the main thread, hence the background task. An
     * AsyncTask instance can run only once, so a second execute on this same field in one process
     * throws IllegalStateException, which the caller's catch swallows.
     */
    AsyncTask<Void, Void, Void> clearCacheTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Uses appContext, which onCreate assigns before checkForReleaseMemoryCache can
                // start this task.
                Glide.get(appContext).clearDiskCache();
            } catch (Exception ex) {

            }

            return null;
        }
    };
    String URL_SAOS = "http://appconfig.example/app_config.json";
    /**
     * Built at construction from BASE_URL, which is declared earlier so its value is already set;
     * later changes to BASE_URL do not flow here unless getURLBase rewrites this field too.
     */
    public String URL_BASE_GENRE = BASE_URL + "genres";
    AudioAdVo audioAdVo;
    ArrayList<TopSong> arrayAllStations = new ArrayList<>();
    ArrayList<TopSong> arrayMusicStations = new ArrayList<>();
    ArrayList<TopSong> arrayNewsStations = new ArrayList<>();
    ArrayList<TopSong> arraySportsStations = new ArrayList<>();
    public ArrayList<TopSong> whiteListStations = new ArrayList<>();


    /**
     * Written as a side effect of prepareAd and isTimeToAd from the current ad unit's autorefresh
     * value; stays 0 until one of them parses it.
     */
    public int autorefresh = 0;

    /**
     * Selects which ad unit AdUnitsManager returns; isTimeToAd can switch it between GARREMEX and
     * ADMOB, and showAd uses whatever it holds at that moment.
     */
    AdServer adServer = AdServer.GARREMEX;

    public Boolean isShowingAudioAd = false;

    public int frecuency = 3;

    /**
     * Position in the ad cycle; prepareAd advances it and isTimeToAd reports true when it equals
     * the configured frequency. It starts at 0 and never goes negative.
     */
    int counterAd = 0;

    Boolean startInStation = false;


    public HashMap<String, Long> songs_played = new HashMap<>();
    ArrayList<LatinGenres> latinGenres = new ArrayList<>();
    String genreString = "Hit Music";
    String genreStringToShow = "Top 40";
    /**
     * Used as a stack: addPreviousStation pushes and removePreviousStation pops the last entry.
     */
    ArrayList<TopSong> previousStations = new ArrayList<>();
    Boolean isPlayingAList = false;
    Token terraToken = new Token();
    public Bitmap image = null;
    public ArrayList<TopSong> stations = new ArrayList<>();
    GarremexCountriesList validCountries = new GarremexCountriesList();
    public boolean showAskDialog_yet = false;
    private String URL_LATIN_GENRES = "http://tapradio.vendor.example/api/FeaturedStationsGroups?callback=json&partner_token=PARTNER_TOKEN";
    private String URL_REPORT_TIME = "http://api.vendor.example/(*SESSION*)/index.aspx?a=GarremexSetAirRadioPlaybackData";//for old DAR stations
    private String URL_REPORT_FAVORITE_STATIONS = "http://api.vendor.example/(*SESSION*)/index.aspx?a=setRating&etype=5";//for old DAR user favorites

    /**
     * Assigned in onCreate; getInstance returns null before the Application has been created.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    Context appContext;
    /**
     * Start of the current listening interval in epoch milliseconds; 0 means no interval is being
     * timed.
     */
    long startTime = 0;
    GarremexLogin login;
    MainActivity activityHome;
    MusicFanService service;
    /**
     * currentStation is what is playing now; old_currentStation is the station whose listening
     * time the next reportTime call is charged to.
     */
    TopSong currentStation, old_currentStation;

    private Retrofit retrofit;

    private Retrofit retrofitRadioApi;
    private Retrofit retrofitIpLocation;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        // Analytics must exist before anything below can call reportEvent, including the location
        // callback started a few lines later.
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Set early so getInstance() works for the requests queued by the calls that follow.
        mInstance = this;

        // Preferences are initialised first because every later step here reads or writes them.
        MusicFanPreferences.init(this);
        SMIServiceConfig.setServerUrl(MusicFanConfig.SERVER);
        SMIServiceConfig.setRequestsTimeout(MusicFanConfig.REQUEST_TIMEOUT);


        Log.i("OS-AppController", "OnCreate");
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers(), new Crashlytics());
        // The ad-unit, location and genre requests below run asynchronously; their results arrive
        // later through callbacks and fields.
        AdUnitsManager.getFreshInfo(getApplicationContext());
        new GetLocationTask(this);
        getLatinGenresFromService();
        // Restores country, city and state saved in an earlier session before any screen reads
        // them.
        updateCity();

        // first launch: store the version and register the push token
        if (MusicFanPreferences.getString("version", "").equalsIgnoreCase("")) {
            // Storing the version makes the check above fail on every later launch, so
            // registration happens only once per install unless the stored value is cleared.
            MusicFanPreferences.saveString("version", getString(R.string.mobver));
            String cloudId = MusicFanPreferences.getString("cloudRegId", "");
            if (cloudId.equalsIgnoreCase("")) {
                // Falls back to the current Firebase token when no id was stored; that call can
                // return null while the token is still being generated, which the next check
                // handles by skipping registration.
                cloudId = FirebaseInstanceId.getInstance().getToken();
            }
            if (cloudId != null)
                registerInBackground(cloudId);
        }
        // Must come before checkForReleaseMemoryCache, since the cache-clearing task reads
        // appContext.
        appContext = this;


        checkForReleaseMemoryCache();

    }


    /**
     * Clears Glide's disk cache at most about once a day. The very first call only records a
     * timestamp. Later calls compare against the stored time, e.g. last = 1,000,000 and now =
     * 87,500,000 gives 86,500,000 ms, above the 86,400,000 ms limit, so the cache is cleared.
     */
    public void checkForReleaseMemoryCache() {
        Log.i("OS_TEST", "checkForReleaseMemoryCache");
        Long lastTime = MusicFanPreferences.getLong("LastReleaseMemoryCache", 0L);
        if (lastTime == 0) {
            MusicFanPreferences.saveLong("LastReleaseMemoryCache", System.currentTimeMillis());
        } else {
            Long now = System.currentTimeMillis();
            if (now - lastTime > 24 * 60 * 60 * 1000) {
                Log.i("OS_TEST", "checkForReleaseMemoryCache CLEARING CACHE");
                // The timestamp is saved before the task starts, so a failed or skipped clear
                // still waits another full day.
                MusicFanPreferences.saveLong("LastReleaseMemoryCache", System.currentTimeMillis());
                try {
                    clearCacheTask.execute();
                } catch (Exception ex) {

                }
            } else {
                Log.i("OS_TEST", "checkForReleaseMemoryCache NOT CLEARING CACHE");

            }

        }

    }



    /**
     * Fetches a remote JSON config and overwrites BASE_URL and URL_BASE_GENRE from it. Keys
     * missing from the reply fall back to the literal defaults; a body that is not valid JSON
     * leaves both fields as they were. A network error only logs.
     */
    public void getURLBase() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL_SAOS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("OS_TEST", "Response SAOS: " + response);

                try {
                    JSONObject json = new JSONObject(response);
                    BASE_URL = json.optString("base_url", "http://api.dar.fm/");
                    // The genre URL is the base plus method name; with both keys absent it becomes
                    // the default host followed by "genres".
                    URL_BASE_GENRE = json.optString("base_url_genre", "http://radio.api.vendor.example/")
                            + json.optString("method_genre", "genres");

                    Log.i("OS_TEST", "new Base_URL " + BASE_URL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Referer", "RadioAppAndroid");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Caching is off so every call reaches the server instead of being answered from Volley's
        // cache.
        strReq.setShouldCache(false);
        int socketTimeout = 10000;//10 seconds
        // 10 seconds is the initial socket timeout; the default retry count and backoff multiplier
        // lengthen it on each retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        getInstance().addToRequestQueue(strReq);
    }


    /**
     * Reloads country, city and state from preferences through Gson. A field is replaced only when
     * its stored string is non-empty, so an unset key keeps the current in-memory object.
     */
    public void updateCity() {
        Gson gson = new Gson();
        if (!MusicFanPreferences.getString("COUNTRY", "").equalsIgnoreCase(""))
            country = gson.fromJson(MusicFanPreferences.getString("COUNTRY", ""), Country.class);
        if (!MusicFanPreferences.getString("CITY", "").equalsIgnoreCase(""))
            city = gson.fromJson(MusicFanPreferences.getString("CITY", ""), City.class);
        if (!MusicFanPreferences.getString("STATE", "").equalsIgnoreCase(""))
            state = gson.fromJson(MusicFanPreferences.getString("STATE", ""), State.class);
        Log.i("OS_TEST", "COUNTRY " + MusicFanPreferences.getString("COUNTRY", ""));
        Log.i("OS_TEST", "CITY " + MusicFanPreferences.getString("CITY", ""));
        Log.i("OS_TEST", "STATE " + MusicFanPreferences.getString("STATE", ""));

    }

    /**
     * Advances counterAd once per playback event. A frequency that is missing, non-numeric or 0
     * disables ads and leaves the counter untouched, as does a whitelisted station. With frequency
     * 3 and a counter starting at 0, calls give 1, 2, 3 (isTimeToAd is true here), 4, then 1
     * again.
     */
    public void prepareAd() {
        int frequency = 0;
        try {
            frequency = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getEventFrequency());
            autorefresh = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getAutorefresh());
        } catch (Exception ex) {
            frequency = 0;
        }
        if (frequency == 0) {
            // not showing ads
            Log.i("AD_OS", "notShowAds");

            return;
        }

        if (stationIsInWhiteList()) {
            // it should not be but check for it
            Log.i("AD_OS", "stationIsInWhiteList");
            return;
        }

        // This branch and the final else both increment; only a counter already past the frequency
        // wraps back to 1.
        if (counterAd == frequency) {

            counterAd++;
        } else if (counterAd > frequency) {
            counterAd = 1;
        } else {
            counterAd++;
        }
    }

    /**
     * Decides whether an interstitial is due, and may switch adServer. A frequency of -1 on the
     * current server moves to the other one. If ADMOB also reports -1, it goes back to GARREMEX
     * and keeps its frequency. Any parse or lookup exception becomes frequency 0, meaning no ads.
     * Since it can change adServer, call it before showAd so the ad unit shown matches the
     * frequency checked.
     */
    public Boolean isTimeToAd() {
        int frequency = 0;
        try {
            frequency = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getEventFrequency());
            autorefresh = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getAutorefresh());
            Log.i("AD_OS_", "FRECUENCIA GARREMEX " + frequency);
            Log.i("AD_OS_", "FRECUENCIA AD_SERVER " + adServer.name());
            if (frequency == -1 && adServer == AdServer.GARREMEX) {
                adServer = AdServer.ADMOB;
                frequency = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getEventFrequency());
                autorefresh = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getAutorefresh());
                Log.i("AD_OS_", "FRECUENCIA ADMOB " + frequency);
                if (frequency == -1) {
                    adServer = AdServer.GARREMEX;
                    frequency = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getEventFrequency());
                    autorefresh = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getAutorefresh());
                    Log.i("AD_OS_", "FRECUENCIA GARREMEX -* " + frequency);
                }
            } else if (frequency == -1 && adServer == AdServer.ADMOB) {
                adServer = AdServer.GARREMEX;
                frequency = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getEventFrequency());
                autorefresh = Integer.parseInt(AdUnitsManager.retrieveAdUnit(adServer.name()).getAutorefresh());
                Log.i("AD_OS_", "FRECUENCIA GARREMEX --* " + frequency);
            }

        } catch (Exception ex) {
            frequency = 0;
            Log.i("AD_OS_", "FRECUENCIA Exception " + ex.toString());
        }

        Log.i("AD_OS", "counterAd " + counterAd + " frecuencia " + frequency);

        // A frequency left at -1 after the fallbacks is not caught here, but counterAd never
        // equals -1, so the final check still returns false.
        if (frequency == 0) {
            // not showing ads
            return false;
        }

        if (stationIsInWhiteList()) {
            // it should not be but check for it
            Log.i("AD_OS", "stationIsInWhiteList");
            return false;
        }

        // Only an exact match triggers an ad; prepareAd moves the counter past the frequency on
        // the next call.
        if (counterAd == frequency) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag is cleared even when no home activity is attached, so the state stays right if the
     * screen is recreated later.
     */
    public void dismissAudioAd() {
        isShowingAudioAd = false;
        if (activityHome != null) {
            activityHome.dismissAudioAd();
        }
    }

    void showAudioAd() {
        isShowingAudioAd = true;
        if (activityHome != null) {
            activityHome.showAudioAd();
        }

    }

    /**
     * Uses the ad unit of whichever adServer isTimeToAd last selected; nothing is shown when the
     * home activity is gone.
     */
    void showAd() {
        Log.i("AD_OS", "SHOW AD");
        if (activityHome != null) {
            Log.i("AD_OS", "HOME CREATED");
            activityHome.showInterstitial(AdUnitsManager.retrieveAdUnit(adServer.name()).getAdUnit());
        } else {
            Log.i("AD_OS", "HOME DESTROYED");
        }
    }

    /**
     * Always returns true, whatever the device.
     */
    public Boolean isLowEndDevice() {

        return true;
    }

    /**
     * Compares station ids case-insensitively. An empty whitelist returns false without touching
     * currentStation; a non-empty one needs currentStation to be set.
     */
    public boolean stationIsInWhiteList() {
        if (whiteListStations.size() > 0) {
            for (TopSong top : whiteListStations)
                if (top.getStation_id().equalsIgnoreCase(currentStation.getStation_id())) {
                    return true;
                }
            return false;
        } else
            return false;
    }

    public ArrayList<TopSong> getArrayAllStations() {
        return arrayAllStations;
    }

    public void setArrayAllStations(ArrayList<TopSong> arrayAllStations) {
        this.arrayAllStations = arrayAllStations;
    }

    public ArrayList<TopSong> getArrayMusicStations() {
        return arrayMusicStations;
    }

    public void setArrayMusicStations(ArrayList<TopSong> arrayMusicStations) {
        this.arrayMusicStations = arrayMusicStations;
    }

    public ArrayList<TopSong> getArrayNewsStations() {
        return arrayNewsStations;
    }

    public void setArrayNewsStations(ArrayList<TopSong> arrayNewsStations) {
        this.arrayNewsStations = arrayNewsStations;
    }

    public ArrayList<TopSong> getArraySportsStations() {
        return arraySportsStations;
    }

    public void setArraySportsStations(ArrayList<TopSong> arraySportsStations) {
        this.arraySportsStations = arraySportsStations;
    }

    public State getState() {
        return state;
    }

    /**
     * Persists the object's toString() and then calls updateCity, which replaces the field with
     * the Gson-parsed copy of that string, so callers holding the passed object are not holding
     * the field afterwards.
     */
    public void setState(State state) {
        MusicFanPreferences.saveString("STATE", state.toString());
        this.state = state;
        updateCity();
    }

    public Country getCountry() {
        return country;
    }

    /**
     * Same persist-then-reload sequence as setState, for the country.
     */
    public void setCountry(Country country) {
        MusicFanPreferences.saveString("COUNTRY", country.toString());
        this.country = country;
        updateCity();
    }

    public City getCity() {
        return city;
    }

    /**
     * Same persist-then-reload sequence as setState, for the city.
     */
    public void setCity(City city) {

        MusicFanPreferences.saveString("CITY", city.toString());
        this.city = city;
        updateCity();
    }

    public Boolean getStartInStation() {
        return startInStation;
    }

    /**
     * Only a true flag loads a station; passing false just clears the flag and leaves
     * currentStation as it is.
     */
    public void setStartInStation(Boolean startInStation, int station_id) {
        this.startInStation = startInStation;
        if (startInStation) {
            getStation(station_id);

        }
    }

    /**
     * Builds a station that carries only its id, makes it current (which persists it) and records
     * an analytics event with the id as the label; other fields such as the stream URL are left
     * empty.
     */
    public void getStation(int station_id) {
        Log.i("OS_TEST", "START STATION ID " + station_id);

        currentStation = new TopSong();
        currentStation.setStation_id(station_id + "");
        setCurrentStation(currentStation);
        reportEvent("Notification", "Dar Station", station_id + "");

    }

    /**
     * Sends the same event to Firebase, with action and label under fixed bundle keys, and to
     * Answers, where the action string becomes the attribute name and the label its value.
     */
    public void reportEvent(String event, String action, String label) {

        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        mFirebaseAnalytics.logEvent(event, bundle);

        CustomEvent customEvent = new CustomEvent(event)
                .putCustomAttribute(action, label);
        Answers.getInstance().logCustom(customEvent);
    }

    /**
     * Same as reportEvent except that the Firebase bundle stores the label under the "screen" key.
     */
    public void reportEventScreen(String event, String action, String label) {

        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("screen", label);
        mFirebaseAnalytics.logEvent(event, bundle);

        CustomEvent customEvent = new CustomEvent(event)
                .putCustomAttribute(action, label);
        Answers.getInstance().logCustom(customEvent);
    }

    public Boolean getPlayingAList() {
        return isPlayingAList;
    }

    public void setPlayingAList(Boolean playingAList) {
        isPlayingAList = playingAList;
    }

    public void addPreviousStation(TopSong station) {
        previousStations.add(station);
        Log.i("OS_TEST", "PREVIOUSE COUNT " + previousStations.size());
    }

    /**
     * Removing from an empty stack does nothing instead of throwing.
     */
    public void removePreviousStation() {
        if (previousStations.size() > 0)
            previousStations.remove(previousStations.size() - 1);
        Log.i("OS_TEST", "PREVIOUSE COUNT " + previousStations.size());
    }

    public ArrayList<TopSong> getPreviousStations() {
        return previousStations;
    }

    public void setPreviousStations(ArrayList<TopSong> previousStations) {
        this.previousStations = previousStations;
    }

    public ArrayList<LatinGenres> getLatinGenres() {
        return latinGenres;
    }

    public void setLatinGenres(ArrayList<LatinGenres> latinGenres) {
        this.latinGenres = latinGenres;
    }

    public String getGenreString() {
        return genreString;
    }

    public void setGenreString(String genreString) {
        this.genreString = genreString;
    }

    public String getGenreStringToShow() {
        return genreStringToShow;
    }

    public void setGenreStringToShow(String genreStringToShow) {
        this.genreStringToShow = genreStringToShow;
    }

    /**
     * Plays the audio ad's URL in place of the requested one whenever an ad with non-empty audio
     * is held; otherwise the given url is returned unchanged. The log line reads currentStation,
     * so it needs a current station.
     */
    public String getUrlToPlay(String url) {
        Log.i("AD_OS", "getCurrentStation: " + counterAd + " " + currentStation.getUrl());
        if (audioAdVo != null && !audioAdVo.getAudio().isEmpty()) {
            Log.i("AD_OS", "getCurrentStation: " + counterAd + " " + audioAdVo.getAudio());
            return audioAdVo.getAudio();
        } else {
            return url;
        }
    }

    /**
     * Restores the last station from preferences when none is in memory; the "{}" default means a
     * first run parses an empty JSON object.
     */
    public TopSong getCurrentStation() {


        if (currentStation == null) {
            currentStation = TopSong.parseJSONObjectSaved(MusicFanPreferences.getString("last_currentStation", "{}"));
        }

        return currentStation;
    }

    /**
     * Fire-and-forget report of a failure count and code; the response body is ignored and the
     * code is appended to the query as it is.
     */
    public void reportError(int errorcount, String code) {
        Log.i("OS_TEST", "URL GENRES: " + URL_LATIN_GENRES);
        String url = "http://radio.api.vendor.example/offlineRadios.aspx?partner_token=PARTNER_TOKEN&radioStations=" + errorcount + "&app=RadioAppAndroid&extraParams=" + code;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Referer", "RadioAppAndroid");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        strReq.setShouldCache(false);
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        getInstance().addToRequestQueue(strReq);
    }

    /**
     * Persisting on every change lets getCurrentStation recover the station after the process
     * restarts.
     */
    public void setCurrentStation(TopSong station) {
        currentStation = station;
        //save current station in preferences to recall it later
        MusicFanPreferences.saveString("last_currentStation", currentStation.toJSON());
        Log.i("OS_TEST", "URL TO PLAY " + (MusicFanPreferences.getString("last_currentStation", "{}")));
        Log.i("OS_TEST", "SAVE LAST STATION " + MusicFanPreferences.getString("last_currentStation", ""));
        // Only the first station is captured here; after that old_currentStation advances in
        // setDurationOfStation and in reportTime's callbacks so time is charged to the right
        // station.
        if (old_currentStation == null) {
            old_currentStation = currentStation;
        }
    }

    public Token getTerraToken() {
        return terraToken;
    }

    public void setTerraToken(Token terraToken) {
        this.terraToken = terraToken;
    }

    public void setBitmap(Bitmap b) {
        image = b;
    }

    public Bitmap getBitmapImage() {
        return image;
    }

    public void addStation(TopSong station) {
        stations.add(station);
    }

    public void removeLastStation() {
        if (stations.size() > 0) {
            stations.remove(stations.size() - 1);
        }
    }

    public MainActivity getActivityHome() {
        return activityHome;
    }

    /**
     * Drops the reference only when the activity is already null or reports it no longer exists; a
     * live activity stays attached.
     */
    public void destroyActivityHome() {
        if (activityHome == null || !activityHome.exist()) {
            activityHome = null;
            Log.i(TAG, "setActivityHome " + activityHome);
        }
    }

    public void setActivityHome(MainActivity activityHome) {
        Log.i(TAG, "setActivityHome " + activityHome);

        this.activityHome = activityHome;
    }

    public MusicFanService getService() {
        return service;
    }

    /**
     * Also hands the service to the home activity when one is attached; an activity attached later
     * does not get it from this call.
     */
    public void setService(MusicFanService service) {
        this.service = service;
        if (activityHome != null) {
            activityHome.setIradioService(this.service);
        }
    }

    public GarremexCountriesList getValidCountries() {
        return validCountries;
    }

    public void setValidCountries(GarremexCountriesList validCountries) {
        this.validCountries = validCountries;
    }

    /**
     * Static accessor for the instance stored in onCreate.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Created lazily with the application context, so one queue serves the whole process and
     * outlives any activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Lazily built client shared by every caller. It waits up to 30 seconds to connect and does
     * not retry failed connections; the two interceptors log headers and then full bodies.
     */
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            HttpLoggingInterceptor interceptorheaders = new HttpLoggingInterceptor();
            interceptorheaders.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            HttpLoggingInterceptor interceptorbody = new HttpLoggingInterceptor();
            interceptorbody.setLevel(HttpLoggingInterceptor.Level.BODY);


            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(interceptorheaders)
                    .addInterceptor(interceptorbody)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl("http://enhancedlists-api.vendor.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * Lazily built client for the radio API, with OkHttp's default timeouts and the same header
     * and body logging.
     */
    public Retrofit getRetrofitRadioApi() {
        if (retrofitRadioApi == null) {
            HttpLoggingInterceptor interceptorheaders = new HttpLoggingInterceptor();
            interceptorheaders.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            HttpLoggingInterceptor interceptorbody = new HttpLoggingInterceptor();
            interceptorbody.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptorheaders)
                    .addInterceptor(interceptorbody)
                    .build();

            retrofitRadioApi = new Retrofit.Builder()
                    .baseUrl("http://radio.api.vendor.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofitRadioApi;
    }


    /**
     * Lazily built client for the IP-location service, with default timeouts and the same logging.
     */
    public Retrofit getRetrofitIpLocation() {
        if (retrofitIpLocation == null) {
            HttpLoggingInterceptor interceptorheaders = new HttpLoggingInterceptor();
            interceptorheaders.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            HttpLoggingInterceptor interceptorbody = new HttpLoggingInterceptor();
            interceptorbody.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptorheaders)
                    .addInterceptor(interceptorbody)
                    .build();

            retrofitIpLocation = new Retrofit.Builder()
                    .baseUrl("http://api.ipinfodb.com/v3/ip-city/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofitIpLocation;
    }


    /**
     * A null or empty tag falls back to TAG, so such requests are cancelled together with untagged
     * ones.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, since the queue is only created on first use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public boolean isShowAskDialog_yet() {
        return showAskDialog_yet;
    }

    public void setShowAskDialog_yet(boolean showAskDialog_yet) {
        this.showAskDialog_yet = showAskDialog_yet;
    }

    public void setLogin(GarremexLogin login) {
        this.login = login;
    }

    public GarremexLogin getLogin() {
        return login;
    }

    /**
     * Stores the device identifier and the push registration id in the
     * preferences and registers them with the backend in the background.
     */
    public void registerInBackground(String cloudId) {
        // The stored id wins over the system ANDROID_ID, so the first value saved stays the same
        // across later registrations.
        String android_id = MusicFanPreferences.getString("deviceUniqueIdentifier", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        MusicFanPreferences.saveString("deviceUniqueIdentifier", android_id);
        MusicFanPreferences.saveString("cloudRegId", cloudId);
        // The task runs in the background; this method returns before registration finishes.
        new AddCloudRegisterTask("RadioAppAndroid",
                cloudId, android_id, "Android",
                getApplicationContext(), getString(R.string.mobver)).execute("");
    }

    /**
     * Loads the featured genre groups into latinGenres. A reply that is not a JSON array is logged
     * and leaves the previous list; network errors only log.
     */
    public void getLatinGenresFromService() {
        Log.i("OS_TEST", "URL GENRES: " + URL_LATIN_GENRES);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL_LATIN_GENRES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("OS_TEST", "Response URL_LATIN_GENRES: " + response);

                try {
                    JSONArray json = new JSONArray(response);
                    Log.i("OS_TEST", "Response URL_LATIN_GENRES: " + LatinGenres.parseJSONArray(json).toString());
                    latinGenres = LatinGenres.parseJSONArray(json);
                    AppController.getInstance().setLatinGenres(latinGenres);
                    ArrayList<TopSong> songs = new ArrayList<>();
                    for (int i = 0; i < latinGenres.size(); i++) {
                        TopSong aCategory = new TopSong();
                        aCategory.setGenreInList(latinGenres.get(i).getName());
                        aCategory.setGenreInListValue(latinGenres.get(i).getName());
                        songs.add(aCategory);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Referer", "RadioAppAndroid");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        strReq.setShouldCache(false);
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        getInstance().addToRequestQueue(strReq);
    }

    /* Marks a Dar station as FAVORITE in the old reporting system */
    public void performRequestToAddDarStationToFavorites(String station_id) {
        performRequestToSetRatingOfDarStation(station_id, "5");
    }

    /* Marks a Dar station as NOT-FAVORITE in the old reporting system */
    public void performRequestToRemoveDarStationFromFavorites(String station_id) {
        performRequestToSetRatingOfDarStation(station_id, "0");
    }


    /**
     * Marks every id in the comma-separated list as favorite ("5") in one request.
     */
    public void performRequestToAddMultipleDarStationsToFavorites(String station_ids_comma_separators) {
        performRequestToSetRatingOfMultipleDarStation(station_ids_comma_separators, "5");
    }

    /* Reports a station as FAVORITE or NOT-FAVORITE to the old reporting system.
       Use RatingZeroToFive to specify if it is Fav ("5") or No-Favorite ("0")
     */
    public void performRequestToSetRatingOfDarStation(String station_id, String RatingZeroToFive) {
        // A null login makes getLogin().getSession() throw; the catch logs it and no request is
        // sent.
        try {
            String query = "&eid=" + station_id + "&rating=" + RatingZeroToFive;
            // Only the placeholder inside the parentheses is replaced, so a session "abc" yields a
            // path segment "(abc)".
            String urln = URL_REPORT_FAVORITE_STATIONS.replace("*SESSION*", getLogin().getSession()) + query;
            Log.i("FAVORITES", "URL_REPORT_FAVORITE_STATIONS: " + URL_REPORT_FAVORITE_STATIONS + query);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urln, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i("FAVORITES", "URL RESPONSE URL_REPORT_FAVORITE_STATIONS: " + response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("FAVORITES", "URL ERROR URL_REPORT_FAVORITE_STATIONS: " + error.getLocalizedMessage());
                }
            }) {};
            strReq.setShouldCache(false);
            int socketTimeout = 10000;//10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);
            getInstance().addToRequestQueue(strReq);
        }
        catch (Exception e){
            Log.e("Prevented_crash","AppController - performRequestToSetRatingOfDarStation crash: "+e.getLocalizedMessage());
        }
    }

    /* Reports several comma separated stations as FAVORITE or NOT-FAVORITE to the old reporting system.
       Use RatingZeroToFive to specify if it is Fav ("5") or No-Favorite ("0")
     */
    public void performRequestToSetRatingOfMultipleDarStation(String list_station_id_comma_separated, String RatingZeroToFive) {
        Log.i("FAVORITES", "Param list of stations: " + list_station_id_comma_separated);
        try {
            String query = "&eid=" + list_station_id_comma_separated + "&rating=" + RatingZeroToFive;
            String urln = URL_REPORT_FAVORITE_STATIONS.replace("*SESSION*", getLogin().getSession()) + query;
            Log.i("FAVORITES", "URL_REPORT_FAVORITE_STATIONS: " + URL_REPORT_FAVORITE_STATIONS + query);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urln, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i("FAVORITES", "URL RESPONSE performRequestToSetRatingOfMultipleDarStation: " + response);
                    if (response.contains("status code=\"200\"")) {
                        Log.i("FAVORITES", "Multiple stations reported correctly.");
                        SharedPreferences prefs = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("hasSyncFavorites", true);
                        // commit() writes synchronously, so the flag is on disk before this
                        // callback returns.
                        editor.commit();
                    } else Log.i("FAVORITES", "The info was not reported correctly.");

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("FAVORITES", "URL ERROR performRequestToSetRatingOfMultipleDarStation: " + error.getLocalizedMessage());
                }
            }) {
            };
            strReq.setShouldCache(false);
            int socketTimeout = 10000;//10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);
            getInstance().addToRequestQueue(strReq);
        }
        catch (Exception e){
            Log.e("Prevented_crash","AppController - performRequestToSetRatingOfMultipleDarStation crash: "+e.getLocalizedMessage());
        }


    }

    /**
     * Sends secondsPlayed for old_currentStation, not for the station playing now. Nothing is sent
     * when no old station has been recorded. A missing login is caught and logged.
     */
    public void reportTime(long secondsPlayed) {
        if (old_currentStation == null) return;
        String encodedCallsign = old_currentStation.getCallsign().trim();
        try {
            // If encoding fails, the trimmed callsign is sent as it is.
            encodedCallsign = URLEncoder.encode(old_currentStation.getCallsign().trim(), "utf-8");
        } catch (Exception ex) {

        }

        try {
            String session = getLogin().getSession();
            String query = "&callsign=" + encodedCallsign +
                    "&dial=" + "undefined" + "&notifApp=" + "RadioAppAndroid" +
                    "&osVer=" + "Android_" + Build.VERSION.SDK_INT + "&timeplayed=" + secondsPlayed + "&uid=" + getLogin().getUserId();
            String urln = URL_REPORT_TIME.replace("*SESSION*", session) + query;
            Log.i("OS_TEST", "URL_REPORT_TIME: " + URL_REPORT_TIME + query);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urln, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i("OS_TEST", "URL RESPONSE URL_REPORT_TIME: " + response);
                    // Success and failure both move the old station forward, so the next interval
                    // is charged to the station now playing whatever the outcome.
                    old_currentStation = currentStation;

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    old_currentStation = currentStation;
                }
            }) {};
            strReq.setShouldCache(false);
            int socketTimeout = 10000;//10 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            getInstance().addToRequestQueue(strReq);
        } catch (Exception ex) {
            Log.e("Prevented_crash", "AppController - Prevented crash: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Call on every station change. The first call (startTime 0) only starts the clock and
     * snapshots the current station. Later calls report whole elapsed seconds and restart the
     * clock, e.g. start 10,000 ms and now 75,500 ms gives 65 seconds, since integer division drops
     * the remainder.
     */
    public void setDurationOfStation() {
        Log.i("OS_TEST", "setDurationOfStation " + startTime);

        if (startTime == 0) {
            old_currentStation = currentStation;
            startTime = System.currentTimeMillis();
            return;
        }
        long result_seconds = ((System.currentTimeMillis() - startTime) / 1000);
        startTime = System.currentTimeMillis();
        // Report time for old stations
        getInstance().reportTime(result_seconds);
    }

    /**
     * Closes the running interval on pause and resets startTime to 0, so the next call starts a
     * fresh interval. When no interval is running it starts one without updating
     * old_currentStation.
     */
    public void setDurationOfStationForPause() {
        Log.i("OS_TEST", "setDurationOfStationForPause " + startTime);

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return;
        }
        long result_seconds = ((System.currentTimeMillis() - startTime) / 1000);
        startTime = 0;

        getInstance().reportTime(result_seconds);
    }

    @Override
    public void onIPLocationReceived(IPLocation ipLocation) {
        // A null result is ignored, so previously saved location values stay in place.
        if(ipLocation==null)
            return;

        MusicFanPreferences.saveString("local_country_code",ipLocation.countryCode);
        MusicFanPreferences.saveString("local_country_name",ipLocation.countryName);
        MusicFanPreferences.saveString("local_city_name",ipLocation.cityName);
        MusicFanPreferences.saveString("local_region_name",ipLocation.regionName);
        MusicFanPreferences.saveString("local_region_code",ipLocation.regionCode);
        MusicFanPreferences.saveString("local_ip",ipLocation.ipAddress);


        // Values are read back from preferences, so the labels below use exactly what was stored,
        // with "" for anything absent.
        String countryInfo =MusicFanPreferences.getString("local_country_code","");
        String cityInfo =MusicFanPreferences.getString("local_city_name","");
        String regionInfo =MusicFanPreferences.getString("local_region_name","");

        // Three events are sent at decreasing detail (country+region+city, country+region,
        // country) by filling the ctry_value, rgn_value and cty_value placeholders in string
        // resources.
        AppController.getInstance().reportEvent(getString(R.string.event_location),
                getString(R.string.action_real_location_reporting),
                getString(R.string.label_real_location_ctry_rgn_cty)
                        .replace("ctry_value",countryInfo)
                        .replace("rgn_value",regionInfo)
                        .replace("cty_value",cityInfo)
        );

        AppController.getInstance().reportEvent(getString(R.string.event_location),
                getString(R.string.action_real_location_reporting),
                getString(R.string.label_real_location_ctry_rgn)
                        .replace("ctry_value",countryInfo)
                        .replace("rgn_value",regionInfo)
        );

        AppController.getInstance().reportEvent(getString(R.string.event_location),
                getString(R.string.action_real_location_reporting),
                getString(R.string.label_real_location_ctry)
                        .replace("ctry_value",countryInfo)
        );

        Log.i("OS_TEST","AppController.onIPLocationReceived, ipLocation: "+countryInfo+" "+cityInfo+" "+regionInfo);
    }

    @Override
    public void onErrorLocation() {
        Log.i("OS_TEST","AppController.onErrorLocation");
    }

    /**
     * Lets callers check before using getLogin(), whose session and user id the reporting requests
     * need.
     */
    public boolean isLoginInitialized(){
        return login!=null;
    }
}
