/*
 * Lets the user pick a country, then a state, then a city from lists fetched as JSON over HTTP
 * with Volley, and stores each pick in the AppController singleton before handing over to
 * SplashActivity. Each fetch method clears the shared ListView and sends a GET request. Its
 * response handler rebuilds the full list for that level, points regionList at the shown list and
 * installs click listeners that start the next level's fetch. The text box filters regionList in
 * place. filter_type records the current level and drives both filter and onBackPressed. The
 * current codes must be set before the next fetch, because they go into its URL.
 */
package garremex.com.movistarsixseconds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import garremex.com.movistarsixseconds.adapter.ListRegionAdapter;
import garremex.com.movistarsixseconds.adapter.SpinnerRegionAdapter;
import garremex.com.movistarsixseconds.vo.City;
import garremex.com.movistarsixseconds.vo.Country;
import garremex.com.movistarsixseconds.vo.Region;
import garremex.com.movistarsixseconds.vo.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen, with a single ListView that is reused for all three levels. Only the listeners and
 * the list installed by the latest response decide what a tap does.
 */
public class ChooseCountryActivity extends AppCompatActivity {

    /**
     * URL templates: *LOCALE* is replaced with the locale string resource, and *CODE* with a
     * country or state code, each time a request is built.
     */
    public String URL_GET_COUNTRIES = "http://api.regions.example/index.aspx?a=getRegion&locale=*LOCALE*&regelement=country&json=1";
    public String URL_GET_STATES = "http://api.regions.example/index.aspx?a=getRegion&countrycode=*CODE*&locale=*LOCALE*&regelement=state&json=1";
    public String URL_GET_CITIES = "http://api.regions.example/index.aspx?a=getRegion&regelement=city&statecode=*CODE*&locale=*LOCALE*&json=1";
    /**
     * Codes of the current selection. currentCountryCode must be set before getStates or
     * getCitiesForCountry runs, and currentStateCode before getCities, because those methods read
     * them to build their URLs.
     */
    String currentCountryCode = "", currentStateCode = "", currentCityCode = "";
    /**
     * Full, unfiltered lists from the latest response at each level. Each response replaces them
     * with a new list. The spinner listeners index into these directly, while the list click
     * listeners go through regionList.
     */
    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<State> states = new ArrayList<>();
    ArrayList<City> cities = new ArrayList<>();
    Boolean selectedCountry = false, selectedState = false, selectedCity = false;
    /**
     * Current level: 0 is countries, 1 is states and 2 is cities. Each fetch method sets it at its
     * start, and filter and onBackPressed read it.
     */
    int filter_type = 0;
    ProgressBar loader;
    /**
     * The list behind the ListView: the regions list of the latest response. filter refills it in
     * place, so list click positions always index this object and not the full lists.
     */
    ArrayList<Region> regionList = new ArrayList<>();
    Boolean firstBack = false;

    /**
     * Nothing is fetched here; the country list loads only when the user taps text_country.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar comes from AppCompatActivity and is dereferenced directly, so this
        // assumes the theme provides an action bar.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_choose);

        // Each fetch hides the loader once its response is handled; getStates and getCities also
        // show it when their request starts.
        loader = (ProgressBar) findViewById(R.id.progressBar2);

        ((TextView) findViewById(R.id.text1)).setText(R.string.title_country1);

        // Each tap restarts the flow at the country level with a new request.
        findViewById(R.id.text_country).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCountries();
            }
        });

        ((EditText) findViewById(R.id.filter_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") that each fetch method calls right
                // after it sets filter_type. That call refills regionList from the full list of
                // the level just set.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rebuilds regionList from the full list of the current level, keeping entries whose
     * description contains the text, ignoring case. Both sides are upper-cased, so "mex" becomes
     * "MEX" and matches "Mexico" because "MEXICO" contains it. Empty text matches every entry.
     */
    public void filter(String text) {

        Log.i("OS_TEST_FILTER", "FILTER_TEXT " + text);

        if(regionList == null){
            return;
        }

        // regionList is cleared and refilled, not replaced, because it is the list object given to
        // the current adapter and read by the click listeners.
        regionList.clear();

        if(filter_type == 0){
            for(int i=0; i<countries.size(); i++){
                if(countries.get(i).getDescription().toUpperCase().contains(text.toUpperCase())){
                    regionList.add(countries.get(i));
                }
            }
        }

        if(filter_type == 1){
            for(int i=0; i<states.size(); i++){
                if(states.get(i).getDescription().toUpperCase().contains(text.toUpperCase())){
                    regionList.add(states.get(i));
                }
            }
        }

        if(filter_type == 2){
            for(int i=0; i<cities.size(); i++){
                if(cities.get(i).getDescription().toUpperCase().contains(text.toUpperCase())){
                    regionList.add(cities.get(i));
                }
            }
        }

        // The adapter is null between a fetch starting and its response arriving. In that window
        // only regionList changes, and nothing is redrawn.
        if(((ListView) findViewById(R.id.list_coutries_states_cities)).getAdapter() != null){
            ((BaseAdapter) ((ListView) findViewById(R.id.list_coutries_states_cities)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Resets the selection: the codes become empty, AppController receives new empty Country,
     * State and City objects, the country spinner layout is shown and the city spinner layout is
     * hidden.
     */
    public void initInfo(){

        selectedState = false;
        selectedCity = false;

        currentCountryCode ="";
        currentStateCode = "";
        currentCityCode = "";

        AppController.getInstance().setCountry(new Country());
        AppController.getInstance().setState(new State());
        AppController.getInstance().setCity(new City());
        findViewById(R.id.layout_country_spinner).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_cities_spinner).setVisibility(View.GONE);
        firstBack = false;
    }

    /**
     * Starts the country level: shows the filter box, sets level 0, clears the text and the list,
     * and queues the request. All list setup happens in the response handler.
     */
    public void getCountries() {

        findViewById(R.id.location_filter).setVisibility(View.VISIBLE);
        filter_type = 0;
        ((EditText) findViewById(R.id.filter_text)).setText("");

        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(null);

        ((TextView) findViewById(R.id.title_filter)).setText(R.string.title_country1);

        // With a locale string of "es", for example, the URL ends in
        // "&locale=es&regelement=country&json=1".
        Log.i("OS_TEST", "URL " + URL_GET_COUNTRIES.replace("*LOCALE*", getString(R.string.locale)));

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL_GET_COUNTRIES.replace("*LOCALE*", getString(R.string.locale)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("OS_TEST", "Response: " + response);

                        // Keys in the response carry an "@" prefix, such as "@countryCode". Only
                        // these four names are rewritten, on the whole text, so the optString
                        // lookups below find "countryCode", "name", "locale" and "countryId".
                        String lastJSON = response.replace("@countryId", "countryId")
                                .replace("@countryCode", "countryCode")
                                .replace("@name", "name")
                                .replace("@locale", "locale");

                        Log.i("OS_TEST", "Response lastJSON: " + lastJSON);

                        // countries and regions are both new lists holding the same Country
                        // objects. regions becomes regionList and gets filtered, while countries
                        // stays whole for the spinner listener.
                        countries = new ArrayList<>();
                        ArrayList<Region> regions = new ArrayList<>();

                        try {
                            // Expected shape: {"garreMex":{"countryList":{"country":[...]}}}. In
                            // org.json, getJSONObject and getJSONArray throw JSONException when a
                            // key is missing or holds another type. That lands in the catch below
                            // with whatever was parsed up to that point.
                            JSONObject resObj = (new JSONObject(lastJSON)).getJSONObject("garreMex");

                            if(resObj != null){
                                JSONObject countriesGet = resObj.getJSONObject("countryList");
                                if(countriesGet != null){
                                    JSONArray countryArray = countriesGet.getJSONArray("country");
                                    if(countryArray != null){
                                        for(int i=0; i<countryArray.length(); i++){
                                            Country country = new Country();
                                            // optString with a "" default turns a missing field
                                            // into an empty string instead of an exception.
                                            country.setCountryCode(countryArray.getJSONObject(i).optString("countryCode", ""));
                                            country.setName(countryArray.getJSONObject(i).optString("name", ""));
                                            country.setLocale(countryArray.getJSONObject(i).optString("locale", ""));
                                            country.setCountryId(countryArray.getJSONObject(i).optString("countryId", ""));
                                            countries.add(country);
                                            regions.add(country);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // On a parse failure no toast is shown. The lists stay empty or partly
                            // filled and are still installed below.
                            e.printStackTrace();
                        }

                        loader.setVisibility(View.GONE);
                        Log.i("OS_TEST", "Response ArrayList: " + countries);

                        SpinnerRegionAdapter spinnerAdapterCountries = new SpinnerRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, getString(R.string.choose_country));
                        // regionList and the list adapter start from the same regions object,
                        // which keeps later filtering and click positions in step.
                        regionList = regions;
                        ListRegionAdapter countryAdapter = new ListRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, "");
                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(countryAdapter);

                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Reads from regionList because the list may be filtered: position
                                // 2 of a filtered list need not be countries.get(2). The code is
                                // stored before getStates runs, because getStates builds its URL
                                // from it.
                                currentCountryCode = ((Country) regionList.get(position)).getCountryCode();
                                AppController.getInstance().setCountry((Country)regionList.get(position));
                                getStates();
                            }
                        });

                        ((Spinner) findViewById(R.id.spinnercountry)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // Position 0 is skipped, so the spinner never selects
                                // countries.get(0). Other positions index the unfiltered countries
                                // list directly.
                                if(position == 0){
                                    return;
                                }

                                currentCountryCode = countries.get(position).getCountryCode();
                                AppController.getInstance().setCountry(countries.get(position));
                                getStates();

                                firstBack = true;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error : " + error.getMessage());
                // The loader is hidden and a toast is shown. The list stays empty, because it was
                // cleared when the fetch started.
                listFailed();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Reports application/json as the request's body content type.
                return "application/json";
            }

        };

        // Caching is off, so each call reaches the server. The first attempt times out after 10000
        // ms, followed by Volley's default retry count and backoff.
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request goes onto the AppController queue. The listeners run later, once the
        // response or error arrives.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Starts the state level for currentCountryCode. It sets level 1, clears the text, list and
     * city spinner, shows the loader and queues the request.
     */
    public void getStates() {

        filter_type = 1;
        ((EditText) findViewById(R.id.filter_text)).setText("");
        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(null);
        ((TextView) findViewById(R.id.title_filter)).setText(R.string.title_state1);

        loader.setVisibility(View.VISIBLE);

        ((Spinner) findViewById(R.id.spinner_cities)).setAdapter(null);

        // With country code "MX" and locale "es", for example, the query becomes
        // "countrycode=MX&locale=es&regelement=state&json=1".
        Log.i("OS_TEST", "URL " + URL_GET_STATES.replace("*CODE*", currentCountryCode).replace("*LOCALE*", getString(R.string.locale)));

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL_GET_STATES.replace("*CODE*", currentCountryCode).replace("*LOCALE*", getString(R.string.locale)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("OS_TEST", "Response: " + response);

                        // Every quote followed by "@" loses the "@", so "@stateCode" becomes
                        // "stateCode" for every key.
                        String lastJSON = response
                                .replace("\"@", "\"");

                        Log.i("OS_TEST", "Response lastJSON: " + lastJSON);

                        states = new ArrayList<>();
                        ArrayList<Region> regions = new ArrayList<>();

                        // An "all" entry with an empty state code sits at index 0 of both lists.
                        // As a result, states.size() is greater than 1 only when real states
                        // arrived, which onBackPressed relies on.
                        State current = new State();
                        current.setStateCode("");
                        current.setTranslation(getString(R.string.all));
                        current.setFront(getString(R.string.all));
                        states.add(current);
                        regions.add(current);

                        try {
                            // States are read from garreMex.countryList.state. If "state" is
                            // missing or is not an array, getJSONArray throws and the handler
                            // switches to cities by country.
                            JSONObject resObj = (new JSONObject(lastJSON)).getJSONObject("garreMex");

                            if(resObj != null){
                                JSONObject countriesGet = resObj.getJSONObject("countryList");
                                if(countriesGet != null){
                                    JSONArray stateArray = countriesGet.getJSONArray("state");
                                    if(stateArray != null){
                                        for(int i=0; i<stateArray.length(); i++){
                                            State state = new State();
                                            state.setStateCode(stateArray.getJSONObject(i).optString("stateCode", ""));
                                            state.setTranslation(stateArray.getJSONObject(i).optString("translation", ""));
                                            state.setStateId(stateArray.getJSONObject(i).optString("stateId", ""));
                                            states.add(state);
                                            regions.add(state);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A country whose response has no state array ends up here. Its cities
                            // are then listed by country code, skipping the state level.
                            getCitiesForCountry();
                            return;
                        }

                        if(regions.size() == 0){
                            getCitiesForCountry();
                            return;
                        }

                        // The country spinner layout is hidden, the city spinner layout is shown
                        // and the header switches to the city title.
                        findViewById(R.id.layout_country_spinner).setVisibility(View.GONE);
                        findViewById(R.id.layout_cities_spinner).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.text1)).setText(R.string.title_city1);

                        Log.i("OS_TEST", "Response ArrayList: " + states);

                        loader.setVisibility(View.GONE);

                        SpinnerRegionAdapter spinnerAdapterStates = new SpinnerRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, getString(R.string.choose_state));
                        regionList = regions;
                        ListRegionAdapter stateAdapter = new ListRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, "");
                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(stateAdapter);

                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Reads the clicked entry from regionList, as at the country
                                // level. AppController receives the State before the next step,
                                // including the empty-code "all" entry.
                                currentStateCode = ((State) regionList.get(position)).getStateCode();
                                AppController.getInstance().setState((State)regionList.get(position));

                                // The first entry of the unfiltered list stands for all states
                                if(position == 0 && regionList.size() == states.size()){
                                    // Unfiltered, a list of 33 entries (all plus 32 states) has
                                    // the same size as states, so position 0 is the "all" entry
                                    // and the screen moves on. When a filter leaves fewer entries,
                                    // position 0 is just the first match, and its cities are
                                    // loaded.
                                    nextActivity();
                                } else getCities();
                            }
                        });

                        ((Spinner) findViewById(R.id.spinner_state)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // Position 0 is ignored. Position 1 moves on with that state
                                // saved, and higher positions load cities for the chosen state.
                                if(position == 0){
                                    return;
                                }

                                currentStateCode = states.get(position).getStateCode();
                                AppController.getInstance().setState(states.get(position));

                                if(position == 1){
                                    nextActivity();
                                } else getCities();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error : " + error.getMessage());
                listFailed();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Used when a country has no state list. It sets level 2, hides the states pane and requests
     * cities by country code; the state code is not used.
     */
    public void getCitiesForCountry() {

        filter_type = 2;
        ((EditText) findViewById(R.id.filter_text)).setText("");
        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(null);
        ((TextView) findViewById(R.id.title_filter)).setText(R.string.title_city1);

        // While the states pane is hidden, the cities pane gets weight 2. The params are changed
        // on the existing object and then set again below so the layout picks up the new weight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.layout_cities).getLayoutParams();
        params.weight = 2;

        findViewById(R.id.layout_states).setVisibility(View.GONE);
        findViewById(R.id.layout_cities).setLayoutParams(params);

        Log.i("OS_TEST", "URL " + URL_GET_CITIES.replace("&statecode=*CODE*","&countrycode=" + currentCountryCode).replace("*LOCALE*", getString(R.string.locale)));

        // "&statecode=*CODE*" is swapped for the country parameter. With "MX" and "es", for
        // example, the query ends "regelement=city&countrycode=MX&locale=es&json=1".
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL_GET_CITIES.replace("&statecode=*CODE*","&countrycode=" + currentCountryCode).replace("*LOCALE*", getString(R.string.locale)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("OS_TEST", "Response: " + response);

                        String lastJSON = response.replace("\"@", "\"");

                        Log.i("OS_TEST", "Response lastJSON: " + lastJSON);

                        cities = new ArrayList<>();
                        ArrayList<Region> regions = new ArrayList<>();

                        // An "all cities" entry with an empty state code heads both lists at index
                        // 0, in the same way as the "all" state.
                        City current = new City();
                        current.setFront(getString(R.string.all_cities));
                        current.setStateCode("");
                        current.setTranslation(getString(R.string.all_cities));
                        cities.add(current);
                        regions.add(current);

                        try {

                            // Cities are read from garreMex.cityList.city. A missing "garreMex" or
                            // "cityList" throws and leaves the screen through the catch below.
                            JSONObject resObj = (new JSONObject(lastJSON)).getJSONObject("garreMex");

                            if(resObj != null){

                                JSONObject cityListObject = resObj.getJSONObject("cityList");

                                if (cityListObject != null) {

                                    // optJSONArray returns null instead of throwing when "city" is
                                    // not an array, which lets the next branch handle a single
                                    // object. If "city" is neither, only the "all cities" entry is
                                    // listed.
                                    if(cityListObject.optJSONArray("city") != null) {

                                        JSONArray cityArray = cityListObject.getJSONArray("city");
                                        if(cityArray != null){
                                            Log.i("OS_TEST", "NOT NULL CITY");
                                            for(int i=0; i<cityArray.length(); i++) {
                                                City city = new City();
                                                city.setStateCode(cityArray.getJSONObject(i).optString("stateCode", ""));
                                                city.setTranslation(cityArray.getJSONObject(i).optString("translation", ""));
                                                city.setCityId(cityArray.getJSONObject(i).optString("cityId", ""));
                                                city.setCitycode(cityArray.getJSONObject(i).optString("citycode", ""));
                                                cities.add(city);
                                                regions.add(city);
                                            }
                                        }
                                    } else if(cityListObject.optJSONObject("city") != null){

                                        // A single city comes as an object instead of an array
                                        Log.i("OS_TEST", "NULL CITY");

                                        JSONObject cityObject = cityListObject.getJSONObject("city");

                                        if(cityObject != null){
                                            City city = new City();
                                            city.setStateCode(cityObject.optString("stateCode", ""));
                                            city.setTranslation(cityObject.optString("translation", ""));
                                            city.setCityId(cityObject.optString("cityId", ""));
                                            city.setCitycode(cityObject.optString("citycode", ""));
                                            cities.add(city);
                                            regions.add(city);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If this response cannot be parsed, the screen moves on at once.
                            // AppController keeps the country and State set earlier.
                            nextActivity();
                            return;
                        }

                        Log.i("OS_TEST", "Response ArrayList: " + cities);

                        if(regions.size() == 0){
                            nextActivity();
                            return;
                        }

                        loader.setVisibility(View.GONE);
                        SpinnerRegionAdapter spinnerAdapterCities = new SpinnerRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, getString(R.string.choose_city));
                        regionList = regions;
                        ListRegionAdapter cityAdapter = new ListRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, "");
                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(cityAdapter);

                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The clicked City goes to AppController and the screen moves on.
                                // The "all cities" entry at position 0 of the unfiltered list is
                                // stored the same way.
                                currentCityCode = ((City) regionList.get(position)).getStateCode();
                                AppController.getInstance().setCity((City)regionList.get(position));
                                nextActivity();
                            }
                        });

                        ((Spinner) findViewById(R.id.spinner_cities)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // This spinner listener only skips position 0 and stores nothing;
                                // cities are chosen through the list.
                                if(position == 0){
                                    return;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error : " + error.getMessage());
                listFailed();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads the cities of the state in currentStateCode. It sets level 2, clears the text and
     * list, shows the loader and queues the request.
     */
    public void getCities() {

        Log.i("OS_TEST", "URL " + URL_GET_CITIES.replace("*CODE*",currentStateCode).replace("*LOCALE*", getString(R.string.locale)) + "&countrycode=" + currentCountryCode);

        filter_type = 2;

        ((EditText) findViewById(R.id.filter_text)).setText("");
        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(null);
        ((TextView) findViewById(R.id.title_filter)).setText(R.string.title_city1);

        loader.setVisibility(View.VISIBLE);

        // *CODE* takes the state code, and the country code is appended after the template. With
        // state "01", locale "es" and country "MX", the URL ends
        // "statecode=01&locale=es&json=1&countrycode=MX".
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, URL_GET_CITIES.replace("*CODE*",currentStateCode).replace("*LOCALE*", getString(R.string.locale)) + "&countrycode=" + currentCountryCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("OS_TEST", "Response: " + response);

                        String lastJSON = response
                                .replace("\"@", "\"");

                        Log.i("OS_TEST", "Response lastJSON: " + lastJSON);

                        cities = new ArrayList<>();
                        ArrayList<Region> regions = new ArrayList<>();

                        City current = new City();
                        current.setFront(getString(R.string.all_cities));
                        current.setStateCode("");
                        current.setTranslation(getString(R.string.all_cities));
                        cities.add(current);
                        regions.add(current);

                        try {

                            JSONObject resObj = (new JSONObject(lastJSON)).getJSONObject("garreMex");

                            if(resObj != null){

                                JSONObject cityListObject = resObj.getJSONObject("cityList");

                                if (cityListObject != null) {

                                    if(cityListObject.optJSONArray("city") != null) {

                                        JSONArray cityArray = cityListObject.getJSONArray("city");
                                        if(cityArray != null){
                                            Log.i("OS_TEST", "NOT NULL CITY");
                                            for(int i=0; i<cityArray.length(); i++) {
                                                City city = new City();
                                                city.setStateCode(cityArray.getJSONObject(i).optString("stateCode", ""));
                                                city.setTranslation(cityArray.getJSONObject(i).optString("translation", ""));
                                                city.setCityId(cityArray.getJSONObject(i).optString("cityId", ""));
                                                city.setCitycode(cityArray.getJSONObject(i).optString("citycode", ""));
                                                cities.add(city);
                                                regions.add(city);
                                            }
                                        }
                                    } else if(cityListObject.optJSONObject("city") != null){

                                        // A single city comes as an object instead of an array
                                        Log.i("OS_TEST", "NULL CITY");

                                        JSONObject cityObject = cityListObject.getJSONObject("city");

                                        if(cityObject != null){
                                            City city = new City();
                                            city.setStateCode(cityObject.optString("stateCode", ""));
                                            city.setTranslation(cityObject.optString("translation", ""));
                                            city.setCityId(cityObject.optString("cityId", ""));
                                            city.setCitycode(cityObject.optString("citycode", ""));
                                            cities.add(city);
                                            regions.add(city);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Unlike getCitiesForCountry, a parse failure here does not leave the
                            // screen. The list is shown with the "all cities" entry plus any
                            // cities parsed before the failure.
                            e.printStackTrace();
                        }

                        Log.i("OS_TEST", "Response ArrayList: " + cities);

                        if(regions.size() == 0){
                            nextActivity();
                            return;
                        }

                        loader.setVisibility(View.GONE);

                        SpinnerRegionAdapter spinnerAdapterCities = new SpinnerRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, getString(R.string.choose_city));
                        regionList = regions;

                        ListRegionAdapter cityAdapter = new ListRegionAdapter(ChooseCountryActivity.this, R.layout.item_spinner_white_text, R.id.description_item, regions, "");
                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setAdapter(cityAdapter);

                        ((ListView) findViewById(R.id.list_coutries_states_cities)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Reads from regionList so a filtered position maps to the entry
                                // on screen, then stores the City and moves on.
                                currentCityCode = ((City) regionList.get(position)).getStateCode();
                                AppController.getInstance().setCity((City)regionList.get(position));
                                nextActivity();
                            }
                        });

                        ((Spinner) findViewById(R.id.spinner_cities)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // Position 0 is ignored. Any other position takes the City at that
                                // index of the unfiltered cities list and moves on.
                                if(position == 0){
                                    return;
                                }

                                currentCityCode = cities.get(position).getStateCode();
                                AppController.getInstance().setCity(cities.get(position));

                                nextActivity();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error : " + error.getMessage());
                listFailed();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Marks the start flag in the "GarremexRadioTFAndroid" preferences and hands over to
     * SplashActivity.
     */
    public void nextActivity(){

        SharedPreferences sharedPreferencesInfo = getSharedPreferences("GarremexRadioTFAndroid", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesInfo.edit();
        editor.putBoolean("Start", true);
        // commit writes the flag synchronously, so it is stored before the next activity is
        // started.
        editor.commit();

        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so back from SplashActivity does not
        // return to it.
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back walks up one level: cities go back to states and states go back to countries; the
        // cities of a country without states go back to countries. States are fetched again using
        // the current country code. Only at the country level does back leave the screen.
        if(filter_type == 2 && states.size() > 1){
            // A country whose states failed to parse keeps states at size 1 (only the "all"
            // entry), so back from its cities skips this branch and returns to countries.
            getStates();
            return;
        }

        if(filter_type != 0){
            getCountries();
            return;
        }

        // At the country level the default behaviour applies and the screen closes.
        super.onBackPressed();
    }

    /**
     * No list came: the loader stops and the user is told, and can go back or try again.
     */
    private void listFailed() {
        // The loader is hidden, and the list stays empty because each fetch cleared its adapter
        // before sending the request.
        loader.setVisibility(View.GONE);
        Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a dialog with the same layout that cannot be dismissed by touching outside but can be
     * cancelled with back. getCountries, called here, works on this activity's own views through
     * findViewById.
     */
    public void showDialogSuscribe(final Activity context) {

        Dialog subscribeDialog = new Dialog(context);
        subscribeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscribeDialog.setContentView(R.layout.activity_choose);
        subscribeDialog.setCanceledOnTouchOutside(false);
        subscribeDialog.setCancelable(true);

        getCountries();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The dialog takes 90% of the screen width and 80% of its height. On a 1080 by 2340 pixel
        // screen, for example, that gives 972 by 1872, truncated to int.
        int width = (int) (metrics.widthPixels * 0.9);
        int height = (int) (metrics.heightPixels * 0.8);
        // The window size is set after setContentView and before show, so the dialog opens at that
        // size.
        subscribeDialog.getWindow().setLayout(width, height);

        subscribeDialog.show();
    }
}
