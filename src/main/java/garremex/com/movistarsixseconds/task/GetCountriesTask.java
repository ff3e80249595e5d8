/*
 * Fetches the country list for a carrier off the main thread and hands it to a listener.
 * onPreExecute obtains the model factory and reads the saved country id on the main thread.
 * doInBackground then uses the factory to turn the XML reply into a countries list. onPostExecute
 * passes that list, or null on any failure, to the listener.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;

import com.seldarel.client.apicalls.GarremexBaseParser;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.getters.GetCountriesParser;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.GarremexModelFactory;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexCountriesList;

import garremex.com.movistarsixseconds.util.MusicFanPreferences;

public class GetCountriesTask extends AsyncTask<String, String, GarremexCountriesList> {


    private int countryId;
    private CountriesListener listener;
    private GarremexCountriesList countriesList;
    private ModelFactory modelFactory;

    /**
     * carid is handed unchanged to GetCountriesParser.
     */
    String carid;

    public interface CountriesListener {
        void onCountriesListReceived(GarremexCountriesList countriesList);
    }

    public GetCountriesTask(CountriesListener mListener, String carid) {
        listener = mListener;
        this.carid = carid;
    }

    @Override
    protected void onPreExecute() {
        // The factory must exist before doInBackground uses it; AsyncTask ensures this by running
        // onPreExecute first.
        modelFactory = new FactoryDispatcher(FactoryDispatcher.FactoryType.GARREMEX).getModelFactory();
        countryId = MusicFanPreferences.getInt("country_id", 0);
    }

    @Override
    protected GarremexCountriesList doInBackground(String... params) {

        GarremexBaseParser getCountriesParser = new GetCountriesParser(carid);
        try {
            GarremexResponse response = getCountriesParser.parse();

            // The cast assumes this key yields a GarremexCountriesList. A ClassCastException is
            // caught below like any other failure.
            countriesList = (GarremexCountriesList) modelFactory.getModel(
                    GarremexModelFactory.GarremexModelKey.GARREMEX_COUNTRIES_LIST, response.getResponse(), ModelFactory.SourceType.XML);

        } catch (Exception e) {
        	e.printStackTrace();
        }

        // countriesList is assigned only when parsing and the cast both succeed, so it stays null
        // after any exception.
        return countriesList;
    }

    @Override
    protected void onPostExecute(GarremexCountriesList result) {
        // The listener must treat a null list as the failure signal.
        listener.onCountriesListReceived(result);
    }

}
