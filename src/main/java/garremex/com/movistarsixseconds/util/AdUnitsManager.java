/*
 * Downloads application info with Volley, walks its XML with Android SAX element listeners, and
 * stores each parsed ad unit as Gson JSON in the private AdUnitInfo preferences file. getFreshInfo
 * must run first, since it sets the static context that the preference methods use. parseResponse
 * clears the file, then builds each unit in one shared AdUnitVO that start listeners fill and the
 * adUnit end listener saves and resets; retrieveAdUnit reads an entry back or falls back to ADMOB
 * defaults.
 */
package garremex.com.movistarsixseconds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import garremex.com.movistarsixseconds.AppController;

import org.xml.sax.Attributes;

/**
 * This is an internal class that provides functionality to consume the XML response of the
 * getApplicationInfo call.
 *
 * The services also provides more data but only the information of AdUnits is processed. The
 * rest of the data is simply ignored.
 *
 */
public class AdUnitsManager {
    /**
     * Null until getFreshInfo runs; before that, clearSharedPreferences, saveToSharedPreferences
     * and retrieveAdUnit throw NullPointerException.
     */
    public static Context applicationContext;

    public static void getFreshInfo(final Context context){
        applicationContext = context;
        String url = "http://api.vendor.example/index.aspx?a=getApplicationInfo&notifApp=GarremexRadioTFAndroid";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("AD_UNITS_MANAGER", "The response is: \n" + response);
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("AD_UNITS_MANAGER","The error is: \n"+error.getLocalizedMessage());
                // A failed request is handled as empty input: the stored units are cleared, the
                // empty text fails to parse, and lookups then get the defaults.
                parseResponse("");
            }
        });
        // Caching is off so each call reaches the server; each attempt waits up to 10000 ms, with
        // Volley's default retry count and backoff.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the listeners later, on the main thread by default, so parsing and
        // preference writes happen there after this method returns.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public static void parseResponse(String xmlData) {
        clearSharedPreferences();
        // One holder serves the whole parse; it is final so the anonymous listeners can share it.
        final AdUnitVO currentAdUnitItem = new AdUnitVO();
        // Only garreMex/Application/Sections/section/AdUnits/adUnit and its adServer child are
        // matched. Elements on other paths are ignored.
        RootElement root = new RootElement("garreMex");
        Element sectionItem = root.getChild("Application").getChild("Sections").getChild("section");
        sectionItem.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Set once per section and kept for each of its adUnits.
                currentAdUnitItem.setSection(attributes.getValue("name"));
            }
        });
        Element adUnitItem = sectionItem.getChild("AdUnits").getChild("adUnit");
        adUnitItem.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Attributes.getValue returns null for a missing attribute, and that null is
                // stored as is.
                currentAdUnitItem.setName(attributes.getValue("name"));
                currentAdUnitItem.setAdUnit(attributes.getValue("auid"));
                currentAdUnitItem.setDomain(attributes.getValue("domain"));
                currentAdUnitItem.setAutorefresh(attributes.getValue("autoRefresh"));
                currentAdUnitItem.setEventFrequency(attributes.getValue("eventFrequency"));
            }
        });

        // Runs after the adUnit start and any adServer child, so the saved copy carries all of
        // their values.
        adUnitItem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                saveToSharedPreferences(currentAdUnitItem.copy());
                retrieveAdUnit(currentAdUnitItem.getName());
                // clearData wipes section too, so it is read before the reset and put back after
                // it.
                String section = currentAdUnitItem.getSection();
                currentAdUnitItem.clearData();
                // The section's later units keep its name.
                currentAdUnitItem.setSection(section);
            }
        });

        // Fires only for adServer inside an adUnit, between that unit's start and end listeners; a
        // unit without this child keeps whatever the holder already had, which is ADMOB after any
        // clearData.
        adUnitItem.getChild("adServer").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (attributes.getValue("name").equalsIgnoreCase("AdMob"))
                    currentAdUnitItem.setAdServer(AdServer.ADMOB);
                else
                    currentAdUnitItem.setAdServer(AdServer.GARREMEX);

            }
        });
        // parse errors are ignored
        try {
            // On failure, units saved before the error stay stored, and the rest of the document
            // is not read.
            Xml.parse(xmlData, root.getContentHandler());
        } catch (Exception ex) {
        }
    }

    public static void clearSharedPreferences(){
        // commit() writes synchronously, so the file is empty before any unit of this parse is
        // saved.
        applicationContext.getSharedPreferences("AdUnitInfo", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * The key is the unit's adServer name, so there is at most one entry per server: with three
     * units, two of them GARREMEX, the file ends with two entries and GARREMEX holds the last one
     * parsed.
     */
    public static void saveToSharedPreferences(AdUnitVO item) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
                "AdUnitInfo", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(item);
        String key = getKeyForStorage(item.getAdServer().name());
        Log.i("AD_UNIT_MANAGER", "Json to be stored:\n"+json+" key "+key);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Identity mapping; save and retrieve both go through it, so a change here changes both sides.
     */
    public static String getKeyForStorage(String key) {
        return key;
    }

    /**
     * Keys are adServer names, so only ADMOB or GARREMEX can match. A missing key or an empty
     * stored string yields the defaults.
     */
    public static AdUnitVO retrieveAdUnit(String section) {
        AdUnitVO retrievedAdUnitFromCache;
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
                "AdUnitInfo", Context.MODE_PRIVATE
        );
        if (sharedPreferences.contains(getKeyForStorage(section))) {
            String unitAsJson = sharedPreferences.getString(getKeyForStorage(section), "");
            if (unitAsJson.equals(""))
                retrievedAdUnitFromCache = getDefaultValuesForSection(section);
            else {
                Gson gson = new GsonBuilder().create();
                // Gson fills fields by name, so JSON written by saveToSharedPreferences reads back
                // into an equal object.
                retrievedAdUnitFromCache = gson.fromJson(unitAsJson, AdUnitVO.class);
            }
        }
        else
            retrievedAdUnitFromCache = getDefaultValuesForSection(section);
        Log.i("AD_UNIT_MANAGER", "Retrieved object from sharedPreferences:");
        retrievedAdUnitFromCache.printValues();
        Log.i("AD_UNIT_MANAGER", retrievedAdUnitFromCache.toString());
        return retrievedAdUnitFromCache;
    }

    /**
     * This method retrieves sensible defaults if an ad unit is not found.
     * By default we acknowledge that for all ad units, we have to use an AdMOB ad.
     *
     * @return an empty AdMOB AdUnitVO object for the given section.
     */
    public static AdUnitVO getDefaultValuesForSection(String section){
        AdUnitVO defaultSectionAd = new AdUnitVO();
        Log.i("AD_UNIT_MANAGER", "No value found. For default we will use an empty AdMOB ad.");
        defaultSectionAd.setAdUnit("");
        defaultSectionAd.setName("");
        defaultSectionAd.setDomain("");
        // Numeric settings default to "-1" and text ones to empty; sendCustomParams is left null.
        defaultSectionAd.setEventFrequency("-1");
        defaultSectionAd.setAutorefresh("-1");
        defaultSectionAd.setSection(section);
        defaultSectionAd.setAdServer(AdServer.ADMOB);
        return defaultSectionAd;
    }
}
