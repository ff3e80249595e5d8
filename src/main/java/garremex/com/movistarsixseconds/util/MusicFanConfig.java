/*
 * Holds app-wide settings as static fields: server choice, ad and threshold numbers, request and
 * video limits, artwork URL bases and a tutorial flag.
 */
package garremex.com.movistarsixseconds.util;

import com.seldarel.client.apicalls.SMIServiceConfig;

public class MusicFanConfig {

    public static final SMIServiceConfig.GarremexServer SERVER = SMIServiceConfig.GarremexServer.PROD;
    public static final String MSISDN = null;
    /**
     * Boxed and null, so unboxing either into an int throws NullPointerException; callers must
     * check for null first.
     */
    public static final Integer CARRIER_ID = null;
    public static final Integer COUNTRY_ID = null;
    public static final String ADMOB_INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    public static final int APPIA_SITE_ID = 0;
    public static final int APPIA_THRESHOLD = 4;
    public static final int VISITS_THRESHOLD = 5;
    public static final int FAV_REFRESH_THRESHOLD = 5;
    public static final int INTERSTITIAL_STATION_CHANGE_THRESHOLD = 5;
    public static final int MAX_MEDIA_PLAYER_ERRORS_ALLOWED = 5;
    public static final int REQUEST_TIMEOUT = 50000;
    /**
     * The only non-final field, so any code can change it at run time and all readers see the new
     * value.
     */
    public static boolean UPDATE_CUSTOM_CHANNELS = false;
    public static final Integer MAX_TRACKS = 2;
    public static final int MIN_PLAY_VIDEO_TIME = 10000;
    public static final String ALBUM_ART_URL = "http://media.vendor.example/o2/album_art/300/";
    public static final String ALBUM_ART_BASE_URL = "http://media.vendor.example/o2/album_art/";
    public static final String CHANNEL_ART_URL = "http://media.vendor.example/o2/channel_art/";
    public final static boolean SHOW_TUTORIAL = true;
}
