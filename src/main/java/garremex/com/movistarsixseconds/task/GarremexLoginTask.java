/*
 * Logs the device in on a background thread and reports the outcome to a GarremexDemoListener on
 * the UI thread. doInBackground calls doGarremexLogin, which sends the stored carrier and country
 * ids with device build details and checks the response status. On success it builds a
 * GarremexLoginDemo and writes the user's number and carrier id back to MusicFanPreferences. The
 * loginDemo field is written on the worker thread and read in onPostExecute, which AsyncTask runs
 * after doInBackground returns.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.seldarel.client.apicalls.ErrorPool;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.GarremexLoginParser;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.GarremexModelFactory;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexLogin;
import com.seldarel.client.model.mobzillaservice.GarremexLoginDemo;

import garremex.com.movistarsixseconds.util.MusicFanPreferences;

public class GarremexLoginTask  extends AsyncTask<Integer, Integer, Integer>{
	GarremexDemoListener listener;
	GarremexLoginDemo loginDemo;
	GarremexLogin login;
	private ModelFactory modelFactory;
	private static final int LOGGED =1, COUNTRIES = 2, ERROR = 3, NO_MUSIC_SUBSCRIPTION = 4;
	/**
	 * Chooses which error callback fires: 0 selects onGarremexLoginError, any other value
	 * onGarremexLoginErrorSecondTime.
	 */
	int option = 0;

	public GarremexLoginTask(GarremexDemoListener listener)
	{
		this.listener = listener;
	}
	public GarremexLoginTask(GarremexDemoListener listener, int option)
	{
		this.listener = listener;
		this.option = option;

	}


	protected void onPreExecute() {

		modelFactory = new FactoryDispatcher(
				FactoryDispatcher.FactoryType.GARREMEX).getModelFactory();

	}



	protected Integer doInBackground(Integer... params) {
		// Starts as ERROR so that a failed or rejected login needs no extra branch; only a true
		// return from doGarremexLogin turns it into LOGGED, so every run ends in exactly one
		// callback.
		Integer result = ERROR;

		if(doGarremexLogin())
			result = LOGGED;


		return result;
	}




	protected void onPostExecute(Integer result) {

		if(result == LOGGED)
		{
			listener.onGarremexLogin(loginDemo);
		} else if(result == ERROR)
		{
			if(option == 0)
				listener.onGarremexLoginError();
			else
				listener.onGarremexLoginErrorSecondTime();
		}
	}


	private boolean doGarremexLogin() {

		boolean retValue = false;

		try
		{

			// Missing preferences fall back to -1, which is sent to the server as the string "-1".
			int carrierId = MusicFanPreferences.getInt("carid", -1);
			int countryId = MusicFanPreferences.getInt("cid", -1);
			GarremexLoginParser parser = new GarremexLoginParser(Integer.toString(carrierId),  android.os.Build.DEVICE,
					android.os.Build.MODEL,
					android.os.Build.MANUFACTURER, "1.2.3", false, "Android", 
					android.os.Build.VERSION.RELEASE,  
					android.os.Build.TAGS, 
					android.os.Build.HOST, 
					android.os.Build.PRODUCT,  
					android.os.Build.USER, "GarremexRadioTFAndroid",Integer.toString(countryId),
					false);
			GarremexResponse response = parser.parse();
			// Only SUCCESS sets retValue to true; INVALID_LOGIN_NO_MUSIC and every other status
			// leave it false, so onPostExecute reports ERROR.
			ErrorPool err = ErrorPool.getStatusCode(response.getStatusCode());
			switch (err) {

			case SUCCESS:
			{
				// Uses a new FactoryDispatcher rather than the modelFactory field to read the XML
				// body into the demo login model.
				loginDemo = (GarremexLoginDemo)new FactoryDispatcher(FactoryDispatcher.FactoryType.GARREMEX).getModelFactory().
						getModel(GarremexModelFactory.GarremexModelKey.GARREMEX_LOGIN_DEMO, response.getResponse(), ModelFactory.SourceType.XML);
				String number = loginDemo.getUserProfile().getDefaultMobileNumber();

				Log.i("OS_TEST", "defaultMobileNumber "+number);
				// The same default number is stored under both "uname" and "phone_number";
				// LoginPromoTask later reads "uname".
				MusicFanPreferences.saveString("uname", number);
				MusicFanPreferences.saveString("phone_number", number);
				// The stored carrier id is overwritten only when the response names a carrier;
				// otherwise the earlier "carid" stays.
				if(loginDemo.getCarrier() != null)
				{
					MusicFanPreferences.saveInt("carid", loginDemo.getCarrier().getId());
				}
				retValue = true;
			}
			break;
			case INVALID_LOGIN_NO_MUSIC:
			{
				Log.i("OS_TEST"," INVALID_LOGIN_NO_MUSIC");
			}
			break;

			default:
				break;
			}

		}catch(Exception ex)
		{
			// Any exception, including a null user profile, ends the login as false.
			ex.printStackTrace();
		}

		return retValue;
	}



	public interface GarremexDemoListener
	{
		public void onGarremexLogin(GarremexLoginDemo login);
		public void onGarremexLoginError();
		public void onGarremexLoginErrorSecondTime();
	}
}
