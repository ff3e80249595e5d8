/*
 * Sends a subscription request with the phone number, carrier, package, PIN and device identifiers
 * on a background thread. It tells a SubscribeListener whether the request succeeded.
 * doInBackground returns the response only when it is not flagged as an error, and onPostExecute
 * then picks the callback from the response status code.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.seldarel.client.apicalls.ErrorPool;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.SubscribeParser;

public class SubscribeTask extends AsyncTask<Integer, Integer, GarremexResponse>{

	SubscribeListener listener;
	private int carrierId;
	private int packageId;
	private String pin, udid;
	private String msisdn;
	
	public SubscribeTask(SubscribeListener listener, int carrierId, String msisdn, int packageId, String pin,
			String udid) {
		super();
		this.listener = listener;
		this.carrierId = carrierId;
		this.packageId = packageId;
		this.pin = pin;
		this.udid = udid;
		this.msisdn = msisdn;
	}
	@Override
	protected GarremexResponse doInBackground(Integer... params) {
		try
		{
			// The carrier and package ids are sent as decimal strings, alongside the device model
			// and manufacturer from Build.
			SubscribeParser parser = new SubscribeParser(msisdn, Integer.toString(carrierId), 
					Integer.toString(packageId), android.os.Build.MODEL, 
					android.os.Build.MANUFACTURER, pin, udid, false);
			GarremexResponse response = parser.parse();
			if (!response.isError()) {
				return response;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// null covers both an error response and any exception, and it leads to onSubscribeError.
		return null;
	}


	@Override
	protected void onPostExecute(GarremexResponse result) {
		if(result!= null)
		{
			ErrorPool err = ErrorPool.getStatusCode(result.getStatusCode());
			Log.i("OS_TEST", "RESULT CODE SUSCRIPTION "+err);
			// A response that passed isError can still carry a billing or login status here;
			// statuses other than the five listed reach neither callback.
			switch(err)
			{

			case SUCCESS:
			{
				listener.onSubscribeReceive();
			}
			break;

			case BILLING_ERROR:
			case BILLING_ERROR_OTHER_SUB:
			case NOT_LOGGED_IN:
			case LOGGED_IN_AT_OTHER_LOCATION:
			{
				listener.onSubscribeError();
			}
			break;

			}
		}
		else
		{
			listener.onSubscribeError();
		}


	}
	@Override
	protected void onPreExecute() {

	}

	public interface SubscribeListener
	{
		public void onSubscribeReceive();
		public void onSubscribeError();
	}

}
