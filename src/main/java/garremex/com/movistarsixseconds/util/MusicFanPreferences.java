/*
 * Gives static access to one private SharedPreferences file through a single stored Editor. init
 * must run before any other method, since both fields stay null until then; calling it again swaps
 * in a new file handle and editor. Each save commits synchronously on the calling thread. The
 * string constants below are the keys callers pass, and clear() restores the two login flags as
 * explicit false.
 */
package garremex.com.movistarsixseconds.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MusicFanPreferences {

    /**
     * Separate from AdUnitsManager's AdUnitInfo file, so clear() here leaves stored ad units
     * alone.
     */
    private static final String PREFS_NAME = "garremex_radio_preferences";

    private static SharedPreferences preferences;
    /**
     * Shared by every save; since each save commits at once, no change stays pending between
     * calls.
     */
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {

        editor.putString(key, value);
        // commit() blocks until the write finishes; its boolean result is not checked.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {

        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {

        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static void saveLong(String key, long value) {

        editor.putLong(key, value);
        editor.commit();
    }

    public static void clear() {

        // Wipes every key, then writes false for both login flags, so getBoolean(FACEBOOK_LOGIN,
        // true) afterwards returns false, not the caller's default.
        editor.clear().commit();
        saveBoolean(FACEBOOK_LOGIN, false);
        saveBoolean(GOOGLE_PLUS_LOGIN, false);
    }

    public static boolean isAuthenticated() {

        // True when demo mode or the GOOGLE_PLUS_LOGIN flag is set; FACEBOOK_LOGIN is not read, so
        // a stored true there alone returns false.
        return getBoolean(DEMO_MODE, false) || getBoolean(GOOGLE_PLUS_LOGIN, false);
    }

    /**
     * Key names as stored on disk; changing a value leaves data saved under the old name
     * unreachable.
     */
    public static final String FACEBOOK_LOGIN = "facebook";
    public static final String GOOGLE_PLUS_LOGIN = "google_plus";
    public static final String CURRENT_HOME_CONTENT = "current_home_content";
    public static final String REGION_ID = "region_id";
    public static final String REGION_NAME = "region_name";
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    public static final String COUNTRY_ID = "country_id";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_CODE = "country_code";
    public final static String LOCAL_COUNTRY_CODE = "local_country_code";
    public final static String LOCAL_COUNTRY_NAME = "local_country_name";
    public final static String LOCAL_REGION_CODE = "local_region_code";
    public final static String LOCAL_REGION_NAME = "local_region_name";
    public final static String LOCAL_CITY_NAME = "local_city_name";
    public final static String LOCAL_IP = "local_ip";
    /**
     * A preference key, unrelated to MusicFanConfig.MSISDN, which is a null value rather than a
     * key name.
     */
    public static final String MSISDN = "phone_number";
    public static final String INTERSTITIAL_TIME_ELAPSED = "interstitial_time_elapsed";
    public static final String VISITS_COUNTER = "visits_counter";
    public static final String VISITS_COUNTER_RATE = "visits_counter_rate";
    public static final String SHOW_CLICK_SMALL_PLAYER_COUNTER = "show_click_small_player_counter";
    public static final String SMALL_PLAYER_CLICK_REMIND_ME = "small_player_click_remind_me";
    /**
     * Keys for whole lists; the accessors here handle only strings and primitives, so callers must
     * encode a list into one of them.
     */
    public static final String COUNTRIES = "countries";
    public static final String REGIONS = "regions";
    public static final String CITIES = "cities";
    public static final String ALREADY_RATED = "already_rated";
    public static final String DEMO_MODE = "demo_mode";
    public static final String LAST_ARTISTS = "last_artists";
    public static final String FACEBOOK_FRIENDS_INVITED = "facebook_friends_invited";
    public static final String TOP_SONGS_GENRE_POSITION = "top_songs_genre_position";
    public static final String TOP_SONGS_GENRE = "top_songs_genre";
    public static final String TOP_SONGS_GENRE_VALUE = "top_songs_genre_value";

    public static final String SHOW_AM = "show_am";
    public static final String SHOW_FM = "show_fm";
    public static final String SHOW_NET = "show_net";

    //Login Params:
    public final static String LOGIN_COUNTRY = "country";
    public final static String LOGIN_REGION_NAME = "regionName";
    public final static String LOGIN_CITY = "city";
    public final static String LOGIN_CID = "cid";
    public final static String LOGIN_CARID = "carid";
    public final static String LOGIN_NOTIFAPP = "notifApp";
    public final static String LOGIN_DEVICE_UNIQUE_IDENTIFIER = "deviceUniqueIdentifier";
    public final static String LOGIN_CLOUD_REG_ID = "cloudRegId";
    public final static String LOGIN_SOURCE = "source";
    public final static String LOGIN_MOBVER = "mobver";
    public final static String LOGIN_OS = "os";
    public final static String LOGIN_OSVER = "osVer";
    public final static String LOGIN_MOD = "mod";
    public final static String LOGIN_MAN = "man";
    public final static String LOGIN_UNAME = "uname";
}
