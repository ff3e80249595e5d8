/*
 * Asks the backend to send a PIN for a given carrier, package and user name, off the main thread.
 * doInBackground encodes the outcome as an Integer: 1 when the request succeeds, 0 when the server
 * answers with an error, and null when an exception is thrown. onPostExecute turns 1 into
 * onGetPinReceived and both 0 and null into onGetPinError, so callers see only success or failure.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;

import com.seldarel.client.apicalls.ErrorPool;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.SendPinTerraParser;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.ModelFactory;

public class GetPinTask extends AsyncTask<Integer, Integer, Integer> {

    private int carrierId;
    private int packageId;
    private String uname;
    private ModelFactory modelFactory;
    private String session;
    GetPinListener listener; 

    public interface GetPinListener {
        void onGetPinReceived();
        void onGetPinError();
    }

    public GetPinTask(GetPinListener mListener, int carrierId, int packageId, String uname) {
        listener = mListener;
        this.carrierId = carrierId;
        this.packageId = packageId;
        this.uname = uname;
    }

    @Override
    protected void onPreExecute() {
        modelFactory = new FactoryDispatcher(FactoryDispatcher.FactoryType.GARREMEX).getModelFactory();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Integer success = 1;

        SendPinTerraParser sendPinParser;
        GarremexResponse response;

        try {
            // Carrier and package ids go to the parser as decimal strings, so 12 becomes "12".
            sendPinParser = new SendPinTerraParser(Integer.toString(this.carrierId), uname, Integer.toString(this.packageId));
            response = sendPinParser.parse();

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

                // Any error status ends here with 0, whichever ErrorPool value it maps to.
                return 0;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	// null rather than 0 records that the call itself threw, though onPostExecute treats
        	// both alike.
        	success = null;
        }

        return success;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // intValue is only reached after the null check, so a null result cannot throw while
        // unboxing.
        if(result != null && result.intValue() == 1) {
            listener.onGetPinReceived();
        } else {
            listener.onGetPinError();
        }
    }

}
