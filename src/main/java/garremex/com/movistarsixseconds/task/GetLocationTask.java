/*
 * Looks up the device's location from its public IP address through an HTTP geolocation service,
 * using a Volley string request. The constructor stores the listener and then sends the request at
 * once. The reply is parsed into IPLocation and passed to onIPLocationReceived, while network
 * errors and parse failures both go to onErrorLocation. The private helpers map the country and
 * region names from a lookup onto backend ids and codes, matching names with a primary-strength
 * Collator.
 */
package garremex.com.movistarsixseconds.task;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.seldarel.client.apicalls.GarremexBaseParser;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.getters.GetCountriesParser;
import com.seldarel.client.apicalls.parsers.getters.GetRegionsParser;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.factory.GarremexModelFactory;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexCountriesList;
import com.seldarel.client.model.mobzillaservice.GarremexCountry;
import com.seldarel.client.model.mobzillaservice.GarremexRegion;
import com.seldarel.client.model.mobzillaservice.GarremexRegionsList;

import java.text.Collator;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.model.IPLocation;

public class
GetLocationTask {

    /**
     * format=json asks the service for a JSON reply, which the response listener hands to
     * IPLocation.Parser.
     */
    public static final String IP_SERVICE_URL = "http://api.ipinfodb.com/v3/ip-city/?key=YOUR_IPINFODB_API_KEY&format=json";
    private IPLocationListener listener;
    private ModelFactory modelFactory;

    public interface IPLocationListener {
        void onIPLocationReceived(IPLocation ipLocation);
        void onErrorLocation();
    }

    public void getLocation() {

        StringRequest stringRequest = new StringRequest(
            Request.Method.GET,
            IP_SERVICE_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("OS_TEST", "Response Location: " + response);
                    // A reply that can't be parsed is an error for the listener.
                    try {
                        // A successful parse calls onIPLocationReceived. An exception from the
                        // parser, or one thrown by that callback itself, leads to onErrorLocation
                        // instead.
                        IPLocation ipLocation = new IPLocation.Parser().parse(response);
                        listener.onIPLocationReceived(ipLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onErrorLocation();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("OS_TEST","Error : "+error.getMessage());
                    listener.onErrorLocation();
                }
            }){
                @Override
                public String getBodyContentType()
                {
                    return "application/json";
                }
            };

        // Caching is off so each call asks the service again rather than reusing an earlier reply,
        // since the answer depends on the current network address.
        stringRequest.setShouldCache(false);
        // With Volley's default of one retry and a backoff multiplier of 1, the first try waits 10
        // s (10*1000 ms) and the retry 20 s before onErrorResponse fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the queue AppController owns; this method returns right away.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public GetLocationTask(IPLocationListener listener) {
        this.listener = listener;
        // The listener is set before the request goes out, since both response callbacks read that
        // field.
        getLocation();
    }

    /**
     * Fills location.regionCode. It fetches the backend countries list, finds the country whose
     * name matches location.countryName, then fetches that country's regions and matches
     * location.regionName. It returns the same object it was given. When no country matches or any
     * step throws, regionCode is left as it was.
     */
    private IPLocation getLocalIds(IPLocation location) {

        GarremexBaseParser getCountriesParser = new GetCountriesParser();
        int countryId;
        try {
            GarremexResponse response = getCountriesParser.parse();

            GarremexCountriesList countries = (GarremexCountriesList) modelFactory.getModel(
                    GarremexModelFactory.GarremexModelKey.GARREMEX_COUNTRIES_LIST, response.getResponse(), ModelFactory.SourceType.XML);

            // findCountryId returns -1 when nothing matches, and the > 0 test also rejects an id
            // of 0.
            if ((countryId = findCountryId(countries, location.countryName)) > 0) {
                GetRegionsParser getRegionsParser = new GetRegionsParser(countryId);
                response = getRegionsParser.parse();
                GarremexRegionsList regions = (GarremexRegionsList) modelFactory.getModel(
                        GarremexModelFactory.GarremexModelKey.GARREMEX_REGIONS_LIST, response.getResponse(),
                        ModelFactory.SourceType.XML);
                location.regionCode = findRegionCode(regions, location.regionName);
            }

        } catch (Exception e) {
                e.printStackTrace();
        }

        return location;
    }

    /**
     * Returns the code of the first region whose name equals regionName under a primary-strength
     * Collator, which typically ignores case and accents, so "Queretaro" matches "Querétaro".
     * Returns null if the list is null, empty or has no match. The toLowerCase calls use the
     * default locale, which is what the lint suppression covers.
     */
    @SuppressLint("DefaultLocale") private String findRegionCode(GarremexRegionsList regions, String regionName) {
        if (regions != null && regions.size() > 0) {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            for (ModelSupport region : regions) {
                if (collator.compare(((GarremexRegion) region).getName()
                        .toLowerCase(), regionName.toLowerCase()) == 0) {
                    return ((GarremexRegion) region).getCode();
                }
            }
        }
        return null;
    }

    /**
     * Same matching as findRegionCode, applied to countries. Returns the first matching country's
     * id, or -1 when the list is null, empty or has no match.
     */
    @SuppressLint("DefaultLocale") private int findCountryId(GarremexCountriesList countries,
                                                             String countryName) {
        if (countries != null && countries.size() > 0) {
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            for (ModelSupport country : countries) {
                if (collator.compare(((GarremexCountry) country).getName()
                        .toLowerCase(), countryName.toLowerCase()) == 0) {
                    return ((GarremexCountry) country).getId();
                }
            }
        }
        return -1;
    }

}
