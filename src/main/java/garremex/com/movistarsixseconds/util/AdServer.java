package garremex.com.movistarsixseconds.util;

/**
 * Enumerates the different types of ad server that an ad unit can use.
 */

public enum AdServer {
    /**
     * AdUnitsManager maps an adServer named AdMob, in any case, to ADMOB and every other name to
     * GARREMEX.
     */
    ADMOB,
    GARREMEX
}
