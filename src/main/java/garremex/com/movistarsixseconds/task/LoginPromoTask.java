/*
 * Performs the promo login on a background thread. It gathers device, location and account values
 * saved in MusicFanPreferences and sends them through LoginPromoParser. When the response carries
 * no error, it turns the XML body into a GarremexLogin and hands it to the LoginPromoListener.
 * onPreExecute must create modelFactory before doInBackground uses it, and AsyncTask.execute runs
 * them in that order.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.seldarel.client.apicalls.GarremexBaseParser;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.LoginPromoParser;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.GarremexModelFactory;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexLogin;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.util.MusicFanPreferences;

public class LoginPromoTask extends AsyncTask<Integer, Integer, Integer> {

	LoginPromoListener listener;
	private ModelFactory modelFactory;
	private static final int LOGGED =1, COUNTRIES = 2, ERROR = 3, NO_MUSIC_SUBSCRIPTION = 4;
	GarremexLogin login;
	/**
	 * 0 routes failures to onLoginPromoError, any other value to onLoginPromoErrorSecondTime.
	 */
	int option = 0;

	public LoginPromoTask(LoginPromoListener listener)
	{
		this.listener = listener;
	}
	
	public LoginPromoTask(LoginPromoListener listener, int option)
	{
		this.listener = listener;
		this.option = option;

	}

	@Override
	protected void onPreExecute() {
		modelFactory = new FactoryDispatcher(
				FactoryDispatcher.FactoryType.GARREMEX).getModelFactory();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Integer result = ERROR;
		// Unset preferences default to 0 for the ids and to an empty string otherwise. The
		// cloudRegId fallback asks Firebase for the current token on every run, even when a value
		// is stored, because Java evaluates the argument before getString is called.
		GarremexBaseParser parser = new LoginPromoParser(
				MusicFanPreferences.getInt("carid", 0),
				MusicFanPreferences.getInt("cid", 0),
				MusicFanPreferences.getString("city", ""),
				MusicFanPreferences.getString("cloudRegId", FirebaseInstanceId.getInstance().getToken()),
				MusicFanPreferences.getString("country", ""),
				MusicFanPreferences.getString("deviceUniqueIdentifier", ""),
				MusicFanPreferences.getString("man", ""),
				AppController.getInstance().getString(R.string.mobver),
				MusicFanPreferences.getString("mod", ""),
				MusicFanPreferences.getString("notifApp", ""),
				MusicFanPreferences.getString("os", ""),
				MusicFanPreferences.getString("osVer", ""),
				MusicFanPreferences.getString("local_region_name", ""),
				MusicFanPreferences.getString("source", ""),
				MusicFanPreferences.getString("uname", ""));
		try {
			GarremexResponse response = parser.parse();
			Log.i("OS_TEST", "RESPONSE LOGIN "+ response.toString());
			// Validate if an error occurred in loggin.
			if (!response.isError()) {


				// Reached only when isError is false; an error response or any exception keeps
				// result at ERROR, so the login passed to onLoginPromoEnd is always the one built
				// here.
				login = (GarremexLogin) modelFactory.getModel(
						GarremexModelFactory.GarremexModelKey.GARREMEX_LOGIN,
						response.getResponse(), ModelFactory.SourceType.XML);
				Log.i("OS_TEST", "LOGIN SESSION "+ login.getSession());
				result = LOGGED;
			}	
				

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// result is only ever LOGGED or ERROR, so exactly one listener method runs.
		if(result == LOGGED)
		{
			listener.onLoginPromoEnd(login);
		}
		else if(result == ERROR)
		{
			if(option == 0)
			listener.onLoginPromoError();
			else
				listener.onLoginPromoErrorSecondTime();

		}
	}
	
	public interface LoginPromoListener
	{
		public void onLoginPromoEnd(GarremexLogin login);
		public void onLoginPromoError();
		public void onLoginPromoErrorSecondTime();
	}

}
