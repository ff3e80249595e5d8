/*
 * Loads the subscription options offered for a carrier off the main thread. onPreExecute creates
 * the model factory, and doInBackground sends the request and has the factory convert the XML
 * reply into a GarremexSubscriptionOptions. onPostExecute, on the main thread, drops the first
 * option whose id is 0 and hands the rest to the listener. Server errors and exceptions both end
 * in null and so in onGetSubscriptionOptionsError.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;

import com.seldarel.client.apicalls.ErrorPool;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.getters.GetSubscriptionOptionsParser;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.GarremexModelFactory;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexSubscription;
import com.seldarel.client.model.mobzillaservice.GarremexSubscriptionOptions;

public class GetSubscriptionOptionsTask extends AsyncTask<Integer, Integer, GarremexSubscriptionOptions> {

    private int carrierId;
    /**
     * Holds the filtered options only after a successful onPostExecute; it stays null otherwise.
     */
    private GarremexSubscriptionOptions subscriptionOptionsList;
    private ModelFactory modelFactory;
    private String session;

    public interface GetSubscriptionOptionsListener {
        void onGetSubscriptionOptionsReceived(GarremexSubscriptionOptions subscriptionOptions);
        void onGetSubscriptionOptionsError();
    }

    GetSubscriptionOptionsListener listener;

    public GetSubscriptionOptionsTask(GetSubscriptionOptionsListener mListener, int carrierId) {
        listener = mListener;
        this.carrierId = carrierId;
    }

    @Override
    protected void onPreExecute() {
        modelFactory = new FactoryDispatcher(FactoryDispatcher.FactoryType.GARREMEX).getModelFactory();
    }

    @Override
    protected GarremexSubscriptionOptions doInBackground(Integer... params) {

        try {
            // The carrier id is sent as its decimal string.
            GetSubscriptionOptionsParser getSubscriptionOptionsParser = new GetSubscriptionOptionsParser(Integer.toString(this.carrierId));
            GarremexResponse response = getSubscriptionOptionsParser.parse();

            if(response.isError()) {
                ErrorPool e = ErrorPool.getStatusCode(response.getStatusCode());

                // These session errors get no special handling
                switch(e) {
                    case LOGGED_IN_AT_OTHER_LOCATION:
                        break;
                    case NOT_LOGGED_IN:
                        break;
                    default:
                        break;
                }

                // A server error returns null, which onPostExecute reports as an error.
                return null;
            }

            // The cast assumes the factory returns GarremexSubscriptionOptions for this key; a
            // ClassCastException falls into the catch below and yields null.
            return (GarremexSubscriptionOptions) modelFactory.getModel(GarremexModelFactory.GarremexModelKey.GARREMEX_SUBSCRIPTION_OPTIONS, response.getResponse(), ModelFactory.SourceType.XML);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(final GarremexSubscriptionOptions result) {
        // A null result, from a server error or a failed request, calls
        // onGetSubscriptionOptionsError.
        if(result == null) {
            listener.onGetSubscriptionOptionsError();
        } else {
            // Invalid empty subscription
            for(ModelSupport option : result) {
                if(((GarremexSubscription) option).getId() == 0) {
                    result.remove(option);
                    break;
                }
            }

            // The field and the listener share the same object, so later changes the listener
            // makes also show through the field.
            this.subscriptionOptionsList = result;
            listener.onGetSubscriptionOptionsReceived(this.subscriptionOptionsList);
        }
    }

}
