/*
 * Runs the app's launch screen, which sends the user to the tutorial, to a no-connection alert or
 * into sign-in, and then opens MainActivity. After a location lookup, the login values stored in
 * MusicFanPreferences decide between a promo login and a login built from device details. A
 * finished promo login starts a 2.5-second timer whose Handler message opens the main screen. The
 * class also builds dialogs for terms, phone number and PIN entry, carrier subscription and genre
 * choice. These dialogs share fields such as listCountries, spinnerCountries, prefix, pin_text,
 * progressBarAnimate and subscriptionOptionsList, and each dialog rebinds them to its own views
 * when it is built.
 */
package garremex.com.movistarsixseconds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexCountriesList;
import com.seldarel.client.model.mobzillaservice.GarremexCountry;
import com.seldarel.client.model.mobzillaservice.GarremexLogin;
import com.seldarel.client.model.mobzillaservice.GarremexLoginDemo;
import com.seldarel.client.model.mobzillaservice.GarremexSubscription;
import com.seldarel.client.model.mobzillaservice.GarremexSubscriptionOptions;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import garremex.com.movistarsixseconds.adapter.CountryDetailsAdapter;
import garremex.com.movistarsixseconds.adapter.GenresListAdapter;
import garremex.com.movistarsixseconds.model.IPLocation;
import garremex.com.movistarsixseconds.task.GetCountriesTask;
import garremex.com.movistarsixseconds.task.GetLocationTask;
import garremex.com.movistarsixseconds.task.GetPinTask;
import garremex.com.movistarsixseconds.task.GetSubscriptionOptionsTask;
import garremex.com.movistarsixseconds.task.LoginPromoTask;
import garremex.com.movistarsixseconds.task.GarremexLoginTask;
import garremex.com.movistarsixseconds.task.SubscribeTask;
import garremex.com.movistarsixseconds.util.MusicFanPreferences;
import garremex.com.movistarsixseconds.vo.LatinGenres;
import garremex.com.movistarsixseconds.vo.TopSong;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements seven task listener interfaces, so the results of location, countries, login,
 * subscription-option, PIN and subscribe tasks come back into the callbacks below and act on
 * whichever dialog fields were bound last.
 */
public class SplashActivity extends AppCompatActivity implements GetLocationTask.IPLocationListener, GetCountriesTask.CountriesListener, LoginPromoTask.LoginPromoListener, GetSubscriptionOptionsTask.GetSubscriptionOptionsListener, GetPinTask.GetPinListener, SubscribeTask.SubscribeListener, GarremexLoginTask.GarremexDemoListener {

    /**
     * Carrier position chosen in the subscription spinner; the spinner listener in
     * showDialogSuscription writes it and the subscribe button reads it. Local variables of the
     * same name in other methods shadow it and leave it untouched.
     */
    int index_country;
    ProgressBar progressBarAnimate;
    ProgressBar progressGenres;
    EditText number_text;
    TextView prefix, lbl_carrier;
    /**
     * Rebuilt from AppController's valid countries each time a country dialog opens, so spinner
     * positions index straight into this list.
     */
    ArrayList<GarremexCountry> listCountries;
    Spinner spinnerCountries;
    ArrayList<LatinGenres> latinGenres;
    Dialog dialogPin;
    Dialog dialogSuscription;
    private GarremexCountriesList countriesList;
    /**
     * Countries whose carrier id is not -1, filled by onCountriesListReceived and then searched by
     * doLogin and the subscription dialog. Items are cast to GarremexCountry when read.
     */
    GarremexCountriesList validCountries = new GarremexCountriesList();
    EditText pin_text;
    /**
     * Options for the carrier currently selected in the subscription dialog. It is null before the
     * first result and after an options error, and the subscribe flow reads element 0.
     */
    GarremexSubscriptionOptions subscriptionOptionsList;
    Dialog dialogSuscribe;
    TextView lbl_text_suscription;
    /**
     * Built in onCreate only when a connection is present, and started by onLoginPromoEnd; it is
     * null on the tutorial and no-connection paths.
     */
    Thread timer;
    String encryptToken = "";
    String encryptJSON = "";
    ListView listGenre;
    /**
     * Keeps the same order as the adapter rows in populateListGenres, so a clicked row position
     * indexes this list directly.
     */
    ArrayList<TopSong> auxArray;
    String messageNumber = "";
    String statusNumber = "";
    private String URL_LATIN_GENRES = "http://radio.company.example/api/FeaturedStationsGroups?callback=json&partner_token=YOUR_PARTNER_TOKEN";
    /**
     * A Handler made with no Looper argument binds to the thread that creates it, here the main
     * thread that builds the activity, so the timer's background thread can start an activity
     * safely through it. The message content is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Finishing the splash keeps it out of the back stack, so Back from MainActivity does
            // not return here.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    private ModelFactory modelFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras hold the data of the launching intent, for example from a notification; without
        // extras this block is skipped.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            Log.i("SPLASH_ACTIVITY", "Extras: " + extras.toString());

            // Logs each extra key and value, for debugging only; nothing here changes behaviour.
            Iterator<String> iterator = extras.keySet().iterator();
            Log.i("SPLASH_ACTIVITY", "Dumping Intent start");

            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.i("SPLASH_ACTIVITY", "[" + key + "=" + extras.get(key) + "]");
            }

            String commandType = extras.getString("commandType");
            String commandName = extras.getString("commandName");
            String stationId = extras.getString("stationid");

            // Only the command pair APICall / playStation, compared without case, asks for the app
            // to open directly into a station.
            if (commandType != null && commandName != null && commandType.equalsIgnoreCase("APICall") && commandName.equalsIgnoreCase("playStation")) {

                try {
                    // A missing stationid makes trim throw, and a non-numeric one makes parseInt
                    // throw; both are caught below, so setStartInStation is not called and startup
                    // continues normally.
                    AppController.getInstance().setStartInStation(true, Integer.parseInt(stationId.trim()));

                } catch (Exception ex) {
                    Log.i("EXCEPTION", ex.toString());
                }

            }
        }

        // Fullscreen and a hidden action bar are set before setContentView so that the layout is
        // drawn without them.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        // The same private preferences file "GarremexRadioTFAndroid" is used everywhere in this
        // class for Start, Accepted, PhoneNumber and defaultGenre.
        SharedPreferences savedLogin = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
        Boolean startTuto = savedLogin.getBoolean("Start", false);

        Log.i("OS_TEST", "startTuto " + startTuto);
        // Until the Start flag is true the tutorial runs first and this activity closes. Execution
        // still continues to the label setup at the end of onCreate.
        if (!startTuto) {

            startActivity(new Intent(SplashActivity.this, TutorialActivity.class));
            finish();

        } else {

            AppController.getInstance().reportEventScreen("Screen", "Showing Screen", "Splash Screen");


            // With no active network, the alert's button finishes the activity, and the return
            // skips the privacy and version label setup below.
            if (!isConnectingToInternet(this)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Music Radio");
                alertDialog.setMessage(getString(R.string.error_no_connection));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });

                alertDialog.show();
                return;

            } else {

                // These three values are read but only accepted is logged; the login decision is
                // made again later in showCountryActivity.
                Boolean accepted = savedLogin.getBoolean("Accepted", false);
                String number = MusicFanPreferences.getString("uname", "");
                int carrierid = MusicFanPreferences.getInt("carid", 0);



                    // Opens the main screen after a short delay once started
                    timer = new Thread() {
                        public void run() {
                            try {
                                // A 2500 ms pause keeps the splash visible before the main screen
                                // opens.
                                sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // In finally, so an interrupted sleep still sends the message and
                                // the app still moves on.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    };

                    Log.i("OS_TEST", "ACCEPTED " + accepted);
                    // Starts the sign-in sequence: onIPLocationReceived and onErrorLocation both
                    // lead to showCountryActivity, which picks the login path.
                    new GetLocationTask(this);




            }
        }
        // Reached on the tutorial and connected paths but not after the no-connection return.
        TextView label = (TextView) findViewById(R.id.politicas);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }
        });

        TextView version = (TextView) findViewById(R.id.version);
        version.setText("2.0.4");

    }

    /**
     * Opens the privacy page in whatever app handles ACTION_VIEW for the link.
     */
    public void showPrivacy() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://clickmetertracking.com/5rwp"));
        startActivity(intent);

    }


    /**
     * Chooses the login path from stored values. When both a user name and a non-zero carrier id
     * are saved, the promo login runs directly; otherwise loginTracfone saves default device
     * values and runs GarremexLoginTask, whose success callback then runs the promo login.
     */
    public void showCountryActivity() {
        Log.i("OS_TEST", "SplashActivity.onIPLocationReceived, ipLocation: " + MusicFanPreferences.getString("local_country_code", "") + " " + MusicFanPreferences.getString("local_city_name", "") + " " + MusicFanPreferences.getString("local_region_name", ""));

        String number = MusicFanPreferences.getString("uname", "");
        int carrierid = MusicFanPreferences.getInt("carid", 0);


        Log.i("OS_TES", "Login NUMBER  " + number + " CarID " + carrierid);
        // Both checks are needed: an empty uname or a carrier id of 0, the defaults when nothing
        // is saved, send the flow to loginTracfone.
        if (!number.equalsIgnoreCase("") && carrierid != 0) {
            new LoginPromoTask(SplashActivity.this).execute();
        } else {
            loginTracfone();
        }
    }

    /**
     * Terms dialog. Accepting stores Accepted=true and starts the same location lookup as
     * onCreate. setCancelable(false) near the end overrides the earlier true, so only the button
     * closes it.
     */
    public void showDialogAccept() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_accept);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView tyc = dialog.findViewById(R.id.lbl_name);
        tyc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://9nl.org/trcn"));
                startActivity(intent);
            }
        });

        progressBarAnimate = (ProgressBar) dialog.findViewById(R.id.progressbar);
        Button accept_button = (Button) dialog.findViewById(R.id.accept_button);
        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences savedLogin = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = savedLogin.edit();
                prefsEditor.putBoolean("Accepted", true);
                // commit writes synchronously, so the flag is on disk before the location task
                // starts.
                prefsEditor.commit();
                dialog.dismiss();
                new GetLocationTask(SplashActivity.this);
            }
        });
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Sizes the dialog from screen pixels, for example 1080x1920 gives 864x576.
        dialog.getWindow().setLayout((int) (width * 0.8), (int) (height * .30));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Phone and PIN dialog built from the countries cached in AppController. The spinner starts on
     * the country matching the located country code, the carrier label follows the selection, and
     * both buttons check their input before showing the progress bar.
     */
    public void showDialogNumber() {
        dialogPin = new Dialog(this);
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPin.setContentView(R.layout.dialog_number);
        dialogPin.setCanceledOnTouchOutside(false);
        dialogPin.setCancelable(true);

        TextView contactLabel = dialogPin.findViewById(R.id.lbl_contact);
        contactLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a mailto URI lets only mail apps answer; the subject carries
                // the mobver string and the SDK level for support.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setType("text/html");
                email.putExtra(Intent.EXTRA_SUBJECT, "Music Radio " + getString(R.string.mobver) + " Android_" + android.os.Build.VERSION.SDK_INT);
                email.setData(Uri.parse("mailto:support@company.example"));
                email.putExtra(Intent.EXTRA_TEXT, "");

                startActivity(Intent.createChooser(email, "E-mail"));

            }
        });

        // The shared progress field now points at this dialog's bar, replacing any earlier
        // dialog's bar.
        progressBarAnimate = (ProgressBar) dialogPin.findViewById(R.id.progressbar);

        spinnerCountries = (Spinner) dialogPin.findViewById(R.id.countries_spinner);

        // Spinner Drop down elements
        listCountries = new ArrayList<GarremexCountry>();

        // The cached list holds ModelSupport items; the cast assumes they are GarremexCountry, as
        // onCountriesListReceived stores.
        for (ModelSupport s : AppController.getInstance().getValidCountries()) {
            listCountries.add((GarremexCountry) s);
        }

        CountryDetailsAdapter dataAdapter = new CountryDetailsAdapter(this, listCountries);
        spinnerCountries.setAdapter(dataAdapter);
        Log.i("OS_TEST", "VALUE " + MusicFanPreferences.getString("local_country_code", "MX-"));
        String ctry_code = MusicFanPreferences.getString("local_country_code", "MX");
        int index_country = 0;

        // Finds the first country whose code matches without case, for example "mx" matches "MX"
        // at index 1 of [US, MX, CO]; with no match, index 0 stays selected.
        for (int i = 0; i < listCountries.size(); i++) {

            if (listCountries.get(i).getCode().equalsIgnoreCase(ctry_code)) {
                index_country = i;
                break;
            }
        }
        spinnerCountries.setSelection(index_country);

        // The listener reads the prefix and lbl_carrier fields when it fires, not when it is
        // registered, so the findViewById calls below must run before the first selection event.
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                prefix.setText(listCountries.get(i).getPrefix());
                lbl_carrier.setText(getString(R.string.ENTRY_MOBILE_NUMBER) + listCountries.get(i).getCarrierName());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        prefix = (TextView) dialogPin.findViewById(R.id.lbl_prefijo);
        lbl_carrier = (TextView) dialogPin.findViewById(R.id.lbl_introduce);

        number_text = (EditText) dialogPin.findViewById(R.id.edit_number);
        pin_text = (EditText) dialogPin.findViewById(R.id.edit_pin);

        number_text.requestFocus();


        // Sets the prefix once for the starting country, in case the spinner listener has not
        // fired yet.
        prefix.setText(listCountries.get(index_country).getPrefix());

        Button accept_button = (Button) dialogPin.findViewById(R.id.accept_button);

        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty number is rejected first, so the length check below only sees non-empty
                // input.
                if (number_text.getText().toString().length() == 0) {
                    number_text.setError(getString(R.string.FIELD_MSISDN_CANNOT_BE_EMPTY));
                    number_text.requestFocus();
                    return;
                }

                // The digits required are the country's full phone length minus its prefix length.
                // For example a size of 12 with prefix "52" needs 10 digits, and the error text
                // replaces "xy" with 10.
                if (number_text.getText().toString().length() != listCountries.get(spinnerCountries.getSelectedItemPosition()).getSizePhoneNumber() - listCountries.get(spinnerCountries.getSelectedItemPosition()).getPrefix().length()) {
                    number_text.setError(getString(R.string.FIELD_MSISDN_CANNOT_BE_MINOR).replace("xy", "" + (listCountries.get(spinnerCountries.getSelectedItemPosition()).getSizePhoneNumber() - listCountries.get(spinnerCountries.getSelectedItemPosition()).getPrefix().length())));
                    number_text.requestFocus();
                    return;
                }


                number_text.clearFocus();
                // Saves only the digits typed, without the country prefix.
                SharedPreferences savedLogin = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = savedLogin.edit();
                prefsEditor.putString("PhoneNumber", number_text.getText().toString());
                prefsEditor.commit();


                progressBarAnimate.setVisibility(View.VISIBLE);
            }
        });


        Button accept_button_pin = (Button) dialogPin.findViewById(R.id.accept_button_send_pin);

        accept_button_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pin_text.getText().toString().length() == 0) {
                    pin_text.setError(getString(R.string.FIELD_PIN_CANNOT_BE_EMPTY));
                    return;
                }
                // PIN length must be exactly 4 characters; the empty case above gives its own
                // message.
                if (pin_text.getText().toString().length() != 4) {
                    pin_text.setError(getString(R.string.FIELD_PIN_CANNOT_BE_MINOR));
                    return;
                }

                progressBarAnimate.setVisibility(View.VISIBLE);
            }
        });


        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // This dialog takes 90% of each screen dimension.
        dialogPin.getWindow().setLayout((int) (width * 0.9), (int) (height * .9));

        dialogPin.setCancelable(false);
        dialogPin.show();
    }

    /**
     * Saves the located country, city, region, region code and IP under the local_ keys, which the
     * country dialogs and login code read back later. It reports three location events, then
     * continues to showCountryActivity.
     */
    @Override
    public void onIPLocationReceived(IPLocation ipLocation) {

        // A null location returns here without calling showCountryActivity, so this callback does
        // not advance sign-in.
        if (ipLocation == null) {
            return;
        }

        MusicFanPreferences.saveString("local_country_code", ipLocation.countryCode);
        MusicFanPreferences.saveString("local_country_name", ipLocation.countryName);
        MusicFanPreferences.saveString("local_city_name", ipLocation.cityName);
        MusicFanPreferences.saveString("local_region_name", ipLocation.regionName);
        MusicFanPreferences.saveString("local_region_code", ipLocation.regionCode);
        MusicFanPreferences.saveString("local_ip", ipLocation.ipAddress);

        String ctry = MusicFanPreferences.getString("local_country_code", "");
        String cty = MusicFanPreferences.getString("local_city_name", "");
        String rgn = MusicFanPreferences.getString("local_region_name", "");
        // country and city get the raw located values here; login methods may overwrite country
        // with a country name later.
        MusicFanPreferences.saveString("country", ipLocation.countryCode);
        MusicFanPreferences.saveString("city",ipLocation.cityName);

        // The three events report country+region+city, country+region and country alone, each
        // built by swapping the ctry_value, rgn_value and cty_value placeholders, for example
        // ctry_value becomes "MX".
        AppController.getInstance().reportEvent(getString(R.string.event_location), getString(R.string.action_real_location_reporting), getString(R.string.label_real_location_ctry_rgn_cty).replace("ctry_value", ctry).replace("rgn_value", rgn).replace("cty_value", cty));
        AppController.getInstance().reportEvent(getString(R.string.event_location), getString(R.string.action_real_location_reporting), getString(R.string.label_real_location_ctry_rgn).replace("ctry_value", ctry).replace("rgn_value", rgn));
        AppController.getInstance().reportEvent(getString(R.string.event_location), getString(R.string.action_real_location_reporting), getString(R.string.label_real_location_ctry).replace("ctry_value", ctry));

        Log.i("OS_TEST", "SplashActivity.onIPLocationReceived, ipLocation: " + ipLocation.countryCode + " " + ipLocation.cityName + " " + ipLocation.countryName);
        showCountryActivity();
    }

    /**
     * On a failed lookup, country and city are stored empty and sign-in proceeds down the same
     * path as a success.
     */
    @Override
    public void onErrorLocation() {
        Log.i("OS_TEST", "SplashActivity.onErrorLocation");
        MusicFanPreferences.saveString("country","");
        MusicFanPreferences.saveString("city","");
        showCountryActivity();
    }

    /**
     * Requests the country list with an empty local country code; the result arrives in
     * onCountriesListReceived.
     */
    public void getCountries() {

        String currentLocalCountryCode = "";

        GetCountriesTask countriesTask = new GetCountriesTask(this, currentLocalCountryCode);
        countriesTask.execute();
    }

    /**
     * Null or empty results show an alert whose button closes the activity. Otherwise the
     * countries with a carrier are kept, cached in AppController, and a login starts:
     * GarremexLoginTask with values for the located country when no login is saved, or
     * LoginPromoTask when one is.
     */
    @Override
    public void onCountriesListReceived(GarremexCountriesList countriesList) {
        if (countriesList == null || countriesList.size() == 0) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Music Radio");
            alertDialog.setMessage(getString(R.string.ALERT_ERROR_COUNTRIES_MESSAGE));

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });

            // Showing a dialog on a finishing activity can fail, so the alert is skipped in that
            // case.
            if (!isFinishing()) {
                alertDialog.show();
            }

        } else {

            // A carrier id of -1 drops the country; every kept entry has some other carrier id.
            for (ModelSupport c : countriesList) {
                GarremexCountry country = (GarremexCountry) c;
                if (country.getCarrierId() != -1) {
                    validCountries.add(country);
                }
            }

            Log.i("OS_TEST", "COUNTRIES " + validCountries.toString());
            SharedPreferences savedLogin = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
            String number = MusicFanPreferences.getString("uname", "");
            int carrierid = MusicFanPreferences.getInt("carid", 0);
            // Cached before any dialog opens, since showDialogNumber and showDialogSuscription
            // build their spinners from this copy.
            AppController.getInstance().setValidCountries(validCountries);

            // Same test as showCountryActivity in reverse: a missing uname or a carrier id of 0
            // means no saved login.
            if (number.equalsIgnoreCase("") || carrierid == 0) {
                String ctry_code = MusicFanPreferences.getString("local_country_code", "MX");
                int index_country = 0;

                // Falls back to index 0 when the located code, default "MX", matches no valid
                // country.
                for (int i = 0; i < validCountries.size(); i++) {

                    if (((GarremexCountry) validCountries.get(i)).getCode().equalsIgnoreCase(ctry_code)) {
                        index_country = i;
                        break;
                    }
                }

                // These keys describe the account and device for the login task: carrier, country
                // id, location, device identifier, maker, model, OS and version.
                MusicFanPreferences.saveInt("carid", ((GarremexCountry) validCountries.get(index_country)).getCarrierId());
                MusicFanPreferences.saveInt("cid", ((GarremexCountry) validCountries.get(index_country)).getId());
                MusicFanPreferences.saveString("city", MusicFanPreferences.getString("local_city_name", ""));
                MusicFanPreferences.saveString("country", ((GarremexCountry) validCountries.get(index_country)).getName());
                // A stored device identifier is kept; ANDROID_ID is used only as the default when
                // none is saved yet.
                MusicFanPreferences.saveString("deviceUniqueIdentifier", MusicFanPreferences.getString("deviceUniqueIdentifier",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                MusicFanPreferences.saveString("man",android.os.Build.MANUFACTURER);
                MusicFanPreferences.saveString("mobver", getString(R.string.mobver));
                MusicFanPreferences.saveString("mod", android.os.Build.MODEL);
                MusicFanPreferences.saveString("notifApp","GarremexRadioTFAndroid");
                MusicFanPreferences.saveString("os","Android");
                MusicFanPreferences.saveString("osVer","" + Build.VERSION.SDK_INT);
                MusicFanPreferences.saveString("regionName",MusicFanPreferences.getString("local_region_name", ""));
                MusicFanPreferences.saveString("source","playstore");
                new GarremexLoginTask(this).execute();

            }else{
                // A saved uname and carrier go straight to the promo login, skipping the device
                // login.
                new LoginPromoTask(this).execute();
            }
        }
    }

    /**
     * Device login with a fixed carrier id of 32 and country id of 1 instead of values taken from
     * a country list. Success arrives in onGarremexLogin, which runs the promo login.
     */
    public void loginTracfone(){
        MusicFanPreferences.saveInt("carid", 32);
        MusicFanPreferences.saveInt("cid", 1);
        MusicFanPreferences.saveString("deviceUniqueIdentifier", MusicFanPreferences.getString("deviceUniqueIdentifier",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        MusicFanPreferences.saveString("man",android.os.Build.MANUFACTURER);
        MusicFanPreferences.saveString("mobver", getString(R.string.mobver));
        MusicFanPreferences.saveString("mod", android.os.Build.MODEL);
        MusicFanPreferences.saveString("notifApp","GarremexRadioTFAndroid");
        MusicFanPreferences.saveString("os","Android");
        MusicFanPreferences.saveString("osVer","" + Build.VERSION.SDK_INT);
        MusicFanPreferences.saveString("regionName",MusicFanPreferences.getString("local_region_name", ""));
        MusicFanPreferences.saveString("source","playstore");
        new GarremexLoginTask(this).execute();
    }

    /**
     * Requests a token with form parameters, then reads the TOKEN element out of the XML reply
     * with SAX and stores its text on AppController's token object. Failures are only logged.
     */
    public void genTokenTerra(){

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://ws.partner.example/wstcb/Token.asmx/Gen", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.i("OS_TEST", "response received");

                try {

                    // A new parser is made per response, so no handler state carries over between
                    // calls.
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    DefaultHandler dh = new DefaultHandler() {

                        // True only between a TOKEN start tag and its end tag, so characters
                        // outside that element are ignored.
                        boolean isToken = false;

                        // External entities are never resolved
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }

                        @Override
                        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                            // qName is the tag as written, including any prefix, compared without
                            // case.
                            if (qName.equalsIgnoreCase("TOKEN")) {

                                isToken = true;

                            }
                        }

                        @Override
                        public void endElement(String uri, String localName, String qName) throws SAXException {
                            if (qName.equalsIgnoreCase("TOKEN")) {
                                isToken = false;
                            }
                        }

                        @Override
                        public void characters(char[] ch, int start, int length) throws SAXException {

                            // Text inside TOKEN is written straight into the shared token object
                            // on AppController.
                            if (isToken) {
                                AppController.getInstance().getTerraToken().setTOKEN(new String(ch, start, length));
                            }


                        }
                    };

                    // Parses the response string through a reader rather than a URL, so no network
                    // read happens during parsing.
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(response));

                    sp.parse(inputSource, dh);

                    Log.i("OS_TEST", "token received");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error 1: " + error.getMessage());


            }
        }) {

            // Volley sends these pairs as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("u", "YOUR_USER");
                params.put("c", "YOUR_CODE");
                params.put("p", "YOUR_PARTNER_ID");

                return params;
            }

        };

        // With caching off, each call goes to the network and no reply is stored.
        strReq.setShouldCache(false);

        int socketTimeout = 10000;

        // 10 s first timeout; with Volley's defaults of one retry and a multiplier of 1, the retry
        // allows 20 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Login for a typed number: picks the valid country matching the located code, index 0 when
     * none matches, saves the same account and device keys as onCountriesListReceived plus uname,
     * then runs the promo login.
     */
    public void doLogin(String msisdn) {

        String ctry_code = MusicFanPreferences.getString("local_country_code", "MX");
        int index_country = 0;

        for (int i = 0; i < validCountries.size(); i++) {

            if (((GarremexCountry) validCountries.get(i)).getCode().equalsIgnoreCase(ctry_code)) {
                index_country = i;
                break;
            }
        }

        MusicFanPreferences.saveInt("carid", ((GarremexCountry) validCountries.get(index_country)).getCarrierId());
        MusicFanPreferences.saveInt("cid", ((GarremexCountry) validCountries.get(index_country)).getId());
        MusicFanPreferences.saveString("city", MusicFanPreferences.getString("local_city_name", ""));
        MusicFanPreferences.saveString("country", ((GarremexCountry) validCountries.get(index_country)).getName());
        MusicFanPreferences.saveString("deviceUniqueIdentifier", MusicFanPreferences.getString("deviceUniqueIdentifier", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        MusicFanPreferences.saveString("man", android.os.Build.MANUFACTURER);
        MusicFanPreferences.saveString("mobver", getString(R.string.mobver));
        MusicFanPreferences.saveString("mod", android.os.Build.MODEL);
        MusicFanPreferences.saveString("notifApp", "GarremexRadioTFAndroid");
        MusicFanPreferences.saveString("os", "Android");
        MusicFanPreferences.saveString("osVer", "" + Build.VERSION.SDK_INT);
        MusicFanPreferences.saveString("regionName", MusicFanPreferences.getString("local_region_name", ""));
        MusicFanPreferences.saveString("source", "playstore");
        // uname joins prefix and number, for example "52" and "5512345678" give "525512345678".
        MusicFanPreferences.saveString("uname", ((GarremexCountry) validCountries.get(index_country)).getPrefix() + msisdn);
        new LoginPromoTask(this).execute();
    }

    /**
     * Entry point for the phone and PIN dialog.
     */
    public void showPinScreen() {
        showDialogNumber();
    }

    /**
     * Stores the login on AppController, then starts the timer that opens MainActivity after 2.5
     * s.
     */
    @Override
    public void onLoginPromoEnd(GarremexLogin login) {

        AppController.getInstance().setLogin(login);


        // Start may only be called once on a Thread, and timer is null on paths where onCreate did
        // not build it.
        timer.start();

    }

    /**
     * Closes the phone dialog if one was built; with none, nothing happens.
     */
    @Override
    public void onLoginPromoError() {
        if (dialogPin != null) {
            dialogPin.dismiss();
        }
    }

    /**
     * Closes the PIN subscribe dialog if it was built.
     */
    @Override
    public void onLoginPromoErrorSecondTime() {
        if (dialogSuscribe != null) {
            dialogSuscribe.dismiss();
        }
    }

    /**
     * Subscription dialog. Each spinner selection records index_country and fetches that carrier's
     * options, whose first message fills lbl_text_suscription. Accept checks the number and the
     * options, saves uname, then swaps to the PIN dialog and requests a PIN.
     */
    public void showDialogSuscription() {
        dialogSuscription = new Dialog(this);
        dialogSuscription.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSuscription.setContentView(R.layout.dialog_suscription_screen1);
        dialogSuscription.setCanceledOnTouchOutside(false);
        dialogSuscription.setCancelable(true);


        // Rebinds the shared progress bar and label to this dialog's views; the options callbacks
        // write to lbl_text_suscription.
        progressBarAnimate = (ProgressBar) dialogSuscription.findViewById(R.id.progressbar);

        lbl_text_suscription = (TextView) dialogSuscription.findViewById(R.id.lbl_texto_suscription);


        spinnerCountries = (Spinner) dialogSuscription.findViewById(R.id.countries_spinner);

        // Spinner Drop down elements
        listCountries = new ArrayList<GarremexCountry>();


        // Rebuilt each time this dialog opens, including when the change-number button reopens it.
        for (ModelSupport s : AppController.getInstance().getValidCountries()) {
            listCountries.add((GarremexCountry) s);
        }

        CountryDetailsAdapter dataAdapter = new CountryDetailsAdapter(this, listCountries);
        spinnerCountries.setAdapter(dataAdapter);
        Log.i("OS_TEST", "VALUE " + MusicFanPreferences.getString("local_country_code", "MX-"));
        String ctry_code = MusicFanPreferences.getString("local_country_code", "MX");
        int index_country = 0;

        for (int i = 0; i < listCountries.size(); i++) {

            if (listCountries.get(i).getCode().equalsIgnoreCase(ctry_code)) {
                index_country = i;
                break;
            }
        }


        Log.i("OS_TEST", "LISTCOUNTRIES " + listCountries.toString());
        spinnerCountries.setSelection(index_country);

        // A selection change also clears out stale options, since the new carrier's result or
        // error replaces subscriptionOptionsList.
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                prefix.setText(listCountries.get(i).getPrefix());
                lbl_carrier.setText(getString(R.string.ENTRY_MOBILE_NUMBER) + listCountries.get(i).getCarrierName());
                // Uses SplashActivity.this because a local index_country in this method shadows
                // the field.
                SplashActivity.this.index_country = i;

                // The carrier id of the chosen row selects which options are fetched.
                new GetSubscriptionOptionsTask(SplashActivity.this, listCountries.get(i).getCarrierId()).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        prefix = (TextView) dialogSuscription.findViewById(R.id.lbl_prefijo);
        lbl_carrier = (TextView) dialogSuscription.findViewById(R.id.lbl_introduce);

        number_text = (EditText) dialogSuscription.findViewById(R.id.edit_number);
        pin_text = (EditText) dialogSuscription.findViewById(R.id.edit_pin);


        // Shows the prefix for the starting country before any selection event.
        prefix.setText(listCountries.get(index_country).getPrefix());

        Button accept_button = (Button) dialogSuscription.findViewById(R.id.accept_button);

        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the phone dialog, an empty number here shows a toast rather than a field
                // error.
                if (number_text.getText().toString().length() == 0) {
                    Toast.makeText(SplashActivity.this, getString(R.string.FIELD_MSISDN_CANNOT_BE_EMPTY), Toast.LENGTH_SHORT).show();

                    return;
                }

                // Same rule as the phone dialog: full length minus prefix length, for example 12 -
                // 2 = 10 digits.
                if (number_text.getText().toString().length() != listCountries.get(spinnerCountries.getSelectedItemPosition()).getSizePhoneNumber() - listCountries.get(spinnerCountries.getSelectedItemPosition()).getPrefix().length()) {
                    number_text.setError(getString(R.string.FIELD_MSISDN_CANNOT_BE_MINOR).replace("xy", "" + (listCountries.get(spinnerCountries.getSelectedItemPosition()).getSizePhoneNumber() - listCountries.get(spinnerCountries.getSelectedItemPosition()).getPrefix().length())));
                    number_text.requestFocus();
                    return;
                }
                // Without the carrier's options there is nothing to subscribe to.
                if (subscriptionOptionsList == null || subscriptionOptionsList.isEmpty()) {
                    Toast.makeText(SplashActivity.this, getString(R.string.GARREMEX_SUBSCRIPTION_FAILED_MESSAGE), Toast.LENGTH_SHORT).show();
                    return;
                }
                String ctry_code = MusicFanPreferences.getString("local_country_code", "MX");

                for (int i = 0; i < validCountries.size() && !((GarremexCountry) validCountries.get(i)).getCode().equalsIgnoreCase(ctry_code); i++) {
                }

                // prefijo + edit_number
                MusicFanPreferences.saveString("uname", listCountries.get(spinnerCountries.getSelectedItemPosition()).getPrefix() + number_text.getText().toString());

                // The subscription dialog closes before the PIN dialog opens; showDialogSuscribe
                // reads option 0, which the options check above guarantees.
                dialogSuscription.dismiss();
                showDialogSuscribe();

                // The carrier comes from the index_country field, which only the spinner listener
                // updates, and it stays 0 until that listener fires. subscriptionOptionsList holds
                // at least one option, checked above, and uname is read back just after being saved
                // above.
                new GetPinTask(SplashActivity.this, listCountries.get(SplashActivity.this.index_country).getCarrierId(), ((GarremexSubscription) subscriptionOptionsList.get(0)).getId(), MusicFanPreferences.getString("uname", "")).execute();
            }
        });


        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // 90% of width and 80% of height, for example 1080x1920 gives 972x1536.
        dialogSuscription.getWindow().setLayout((int) (width * 0.9), (int) (height * .8));

        dialogSuscription.setCancelable(false);
        dialogSuscription.show();
    }

    /**
     * Replaces the stored options and shows the first option's message, or clears the label when
     * the list is empty.
     */
    @Override
    public void onGetSubscriptionOptionsReceived(GarremexSubscriptionOptions subscriptionOptionsList) {
        this.subscriptionOptionsList = subscriptionOptionsList;
        Log.i("OS_TEST", "SUSCRIPTIONOPTIONS " + subscriptionOptionsList.toString());


        // An empty list keeps subscriptionOptionsList non-null but empty, which the accept button
        // still rejects.
        if (subscriptionOptionsList.size() > 0) {
            lbl_text_suscription.setText(((GarremexSubscription) subscriptionOptionsList.get(0)).getMessage());
        } else {
            lbl_text_suscription.setText("");
        }


    }

    /**
     * Clears the label bound by the last dialog built, which is the subscription dialog while it
     * is open.
     */
    @Override
    public void onGetSubscriptionOptionsError() {
        // The previous carrier's options no longer apply.
        subscriptionOptionsList = null;
        lbl_text_suscription.setText("");
    }

    /**
     * Only logs; the PIN dialog is already shown when the PIN is requested.
     */
    @Override
    public void onGetPinReceived() {
        Log.i("OS_TEST", "PIN SENT");
    }

    @Override
    public void onGetPinError() {
        Log.i("OS_TEST", "PIN ERROR");
    }

    /**
     * PIN dialog for subscribing. It shows option 0's description, sends a four-character PIN with
     * the saved carrier, uname, option id and device identifier to SubscribeTask, and offers a way
     * back to change the number.
     */
    public void showDialogSuscribe() {
        dialogSuscribe = new Dialog(this);
        dialogSuscribe.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSuscribe.setContentView(R.layout.dialog_suscribe);
        dialogSuscribe.setCanceledOnTouchOutside(false);
        dialogSuscribe.setCancelable(true);


        // Hidden at first and shown when a subscribe request starts; onSubscribeError hides it
        // again.
        progressBarAnimate = (ProgressBar) dialogSuscribe.findViewById(R.id.progressbar);
        progressBarAnimate.setVisibility(View.GONE);
        lbl_text_suscription = (TextView) dialogSuscribe.findViewById(R.id.lbl_texto_suscription);


        spinnerCountries = (Spinner) dialogSuscribe.findViewById(R.id.countries_spinner);

        // Requires a non-empty subscriptionOptionsList, which the accept handler in
        // showDialogSuscription checks before calling this method.
        lbl_text_suscription.setText(((GarremexSubscription) subscriptionOptionsList.get(0)).getDescription());


        pin_text = (EditText) dialogSuscribe.findViewById(R.id.edit_pin);


        Button accept_button_pin = (Button) dialogSuscribe.findViewById(R.id.accept_button_send_pin);

        // Reads values saved earlier: carid from the login setup and uname from the subscription
        // dialog.
        accept_button_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pin_text.getText().toString().length() == 0) {
                    Toast.makeText(SplashActivity.this, getString(R.string.FIELD_PIN_CANNOT_BE_EMPTY), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exactly 4 characters are required, the same rule as in the phone dialog.
                if (pin_text.getText().toString().length() != 4) {
                    pin_text.setError(getString(R.string.FIELD_PIN_CANNOT_BE_MINOR));
                    return;
                }
                progressBarAnimate.setVisibility(View.VISIBLE);
                // The carrier comes from stored carid, not from the spinner's index_country used
                // for the PIN request.
                new SubscribeTask(SplashActivity.this, MusicFanPreferences.getInt("carid", 0), MusicFanPreferences.getString("uname", ""), ((GarremexSubscription) subscriptionOptionsList.get(0)).getId(), pin_text.getText().toString(), MusicFanPreferences.getString("deviceUniqueIdentifier", "")).execute();
            }
        });


        // Goes back to a freshly built subscription dialog, which fetches options again when the
        // spinner selects.
        Button accept_button_change = (Button) dialogSuscribe.findViewById(R.id.accept_button_changenumber);

        accept_button_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSuscribe.dismiss();
                showDialogSuscription();
            }
        });


        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        dialogSuscribe.getWindow().setLayout((int) (width * 0.9), (int) (height * .8));

        dialogSuscribe.setCancelable(false);
        dialogSuscribe.show();
    }

    /**
     * After subscribing, the PIN dialog closes and the promo login runs again with an extra
     * argument of 1.
     */
    @Override
    public void onSubscribeReceive() {
        dialogSuscribe.dismiss();

        new LoginPromoTask(this, 1).execute();

    }

    /**
     * Hides the progress bar bound last, which belongs to the PIN dialog, and lets the user retry.
     */
    @Override
    public void onSubscribeError() {
        progressBarAnimate.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.GARREMEX_SUBSCRIPTION_FAILED_MESSAGE), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static so other classes can check connectivity with any Context.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

        // No active network means not connected; a network still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Genre dialog. It shows a spinner while genres load, then lists them; choosing a genre or
     * closing saves defaultGenre and opens MainActivity, and the listen button opens MainActivity
     * without saving.
     */
    public void showGenresDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_genre);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        progressGenres = (ProgressBar) dialog.findViewById(R.id.progressbar);
        progressGenres.setVisibility(View.VISIBLE);
        listGenre = (ListView) dialog.findViewById(R.id.list_genres);


        // The request runs asynchronously; populateListGenres fills listGenre only once the reply
        // is parsed.
        getLatinGenresFromService();


        // Goes to the main screen without saving any genre, leaving any previous defaultGenre in
        // place.
        RelativeLayout rl_button_escuchar = (RelativeLayout) dialog.findViewById(R.id.rl_button_escuchar);

        rl_button_escuchar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton button_close = (ImageButton) dialog.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing stores a built-in default genre: list name "Hit Music" with value "Top
                // 40".
                TopSong initialGenre = new TopSong();
                initialGenre.setGenreInListValue("Top 40");
                initialGenre.setGenreInList("Hit Music");


                SharedPreferences savedLogin = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = savedLogin.edit();
                prefsEditor.putString("defaultGenre", initialGenre.toJSON());
                prefsEditor.commit();

                Log.i("OS_TEST", "defaultGenre " + initialGenre.toJSON());

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * .9));


        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fetches featured station groups as a JSON array, stores them on the activity and on
     * AppController, hides the spinner and fills the list. A parse or network error is only
     * logged, leaving the spinner showing.
     */
    public void getLatinGenresFromService() {
        Log.i("OS_TEST", "URL GENRES: " + URL_LATIN_GENRES);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL_LATIN_GENRES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("OS_TEST", "Response URL_LATIN_GENRES: " + response);
                try {
                    // The reply must be a top-level JSON array; anything else throws JSONException
                    // and is caught below.
                    JSONArray latinGenresJSON = new JSONArray(response);
                    Log.i("OS_TEST", "Response URL_LATIN_GENRES: " + LatinGenres.parseJSONArray(latinGenresJSON).toString());
                    latinGenres = LatinGenres.parseJSONArray(latinGenresJSON);
                    // Cached so other screens can read the same genres without another request.
                    AppController.getInstance().setLatinGenres(latinGenres);


                    ArrayList<TopSong> lista = new ArrayList<TopSong>();

                    for (int i = 0; i < latinGenres.size(); i++) {
                        TopSong top = new TopSong();
                        top.setGenreInList(latinGenres.get(i).getName());
                        top.setGenreInListValue(latinGenres.get(i).getName());
                        lista.add(top);
                    }

                    // Reached only after parsing succeeds, so a failed request leaves the spinner
                    // visible.
                    progressGenres.setVisibility(View.GONE);

                    populateListGenres();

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

            // Every request sends the app's name as its Referer header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", "GarremexRadioTFAndroid");
                return headers;
            }


            // A JSON content type is declared, though this GET sends no body.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        strReq.setShouldCache(false);

        int socketTimeout = 10000;

        // 10 s first timeout; Volley's default of one retry with multiplier 1 gives the retry 20
        // s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fills the genre list with the fetched genres first, each flagged as latin with its name as
     * both label and value, then the built-in genres from resources. auxArray holds them in the
     * same order, so a tapped position selects the matching item.
     */
    public void populateListGenres() {
        String[] genreNames = getResources().getStringArray(R.array.genre_list);
        String[] genreValues = getResources().getStringArray(R.array.genre_values);


        GenresListAdapter adapter = new GenresListAdapter(this);

        auxArray = new ArrayList<TopSong>();

        // Requires latinGenres to be set, which getLatinGenresFromService does before calling
        // here.
        for (int i = 0; i < latinGenres.size(); i++) {
            TopSong top = new TopSong();
            top.setGenreInList(latinGenres.get(i).getName());
            top.setGenreInListValue(latinGenres.get(i).getName());
            top.setLatinGenre(true);
            auxArray.add(top);
            adapter.addItem(top);

        }


        // Pairs genre_list and genre_values by index, so genre_values must hold at least as many
        // entries as genre_list.
        for (int i = 0; i < genreNames.length; i++) {
            TopSong top = new TopSong();
            top.setGenreInList(genreNames[i]);
            top.setGenreInListValue(genreValues[i]);
            auxArray.add(top);
            adapter.addItem(top);
        }

        // Replaces any earlier adapter on the list with this fresh one.
        listGenre.setAdapter(adapter);


        listGenre.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {

                Log.i("OS_TEST", "genre list value " + auxArray.get(i).getGenreInList() + " - " + auxArray.get(i).getGenreInListValue());
                SharedPreferences savedLogin = getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = savedLogin.edit();
                // The chosen genre is stored as JSON under defaultGenre before the main screen
                // opens.
                prefsEditor.putString("defaultGenre", auxArray.get(i).toJSON());
                prefsEditor.commit();
                Log.i("OS_TEST", "defaultGenre " + auxArray.get(i).toJSON());

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });


    }

    /**
     * A successful device login continues with the promo login, whose end starts the timer to the
     * main screen.
     */
    @Override
    public void onGarremexLogin(GarremexLoginDemo model) {

        new LoginPromoTask(this).execute();
    }

    /**
     * Empty on purpose: a failed device login leaves the splash showing with no further step.
     */
    @Override
    public void onGarremexLoginError() {
    }

    /**
     * Also empty, so a repeated device login failure starts nothing further.
     */
    @Override
    public void onGarremexLoginErrorSecondTime() {

    }
}
