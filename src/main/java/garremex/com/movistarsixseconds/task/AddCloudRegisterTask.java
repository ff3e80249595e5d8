/*
 * Registers the device's cloud messaging id with the backend on a background thread.
 * doInBackground builds a registration request from the values given to the constructor and
 * returns "OK" on success, or null on a server error or any exception. On null the GCM_info
 * preferences are wiped, so stored registration data is cleared whenever registration does not go
 * through.
 */
package garremex.com.movistarsixseconds.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.seldarel.client.apicalls.ErrorPool;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.setters.GarremexAddCloudRegister;

public class AddCloudRegisterTask extends AsyncTask<String, String, String> {

    private Context context;
    private String notifApp;
    private String os;
    private String cloudRegId;
    private String deviceUniqueIdentifier;
    private String appVersion;
    private Activity activity = null;

    /**
     * Use this form when no activity is at hand; activity stays null.
     */
    public AddCloudRegisterTask(String notifApp, String cloudRegId, String deviceUniqueIdentifier, String os, Context context, String appVersion) {
        this.notifApp = notifApp;
        this.cloudRegId = cloudRegId;
        this.context = context;
        this.deviceUniqueIdentifier = deviceUniqueIdentifier;
        this.os = os;
        this.appVersion = appVersion;
        this.activity = null;
    }

    /**
     * Same as the other constructor but also keeps the given activity.
     */
    public AddCloudRegisterTask(String notifApp, String cloudRegId, String deviceUniqueIdentifier, String os, Activity activity, Context context, String appVersion) {
        this.notifApp = notifApp;
        this.cloudRegId = cloudRegId;
        this.activity = activity;
        this.context = context;
        this.deviceUniqueIdentifier = deviceUniqueIdentifier;
        this.appVersion = appVersion;
        this.os = os;
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            GarremexResponse garremexResponse = new GarremexAddCloudRegister(cloudRegId, notifApp, os, deviceUniqueIdentifier, appVersion).parse();

            if (garremexResponse.isError()) {

                // The status code is mapped to an ErrorPool value so its name can be logged.
                ErrorPool errorPool = ErrorPool.getStatusCode(garremexResponse.getStatusCode());

                Log.i("OS_TEST", "NOT SUCCESS " + errorPool.name());

                //Clear the shared pref
                SharedPreferences.Editor editor = context.getSharedPreferences("GCM_info", Context.MODE_PRIVATE).edit();
                // clear removes every key in GCM_info, not only the registration id; commit writes
                // synchronously, which runs here on the worker thread.
                editor.clear();
                editor.commit();

                return null;
            }

            return "OK";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only "OK" is ever returned, so this check just logs success; null covers both a server
        // error and an exception.
        if (result != null) {

            if (result.equalsIgnoreCase("ok")) {
                Log.i("OS_TEST","CLOUD REGISTER SUCCESS");
            }
        } else {
            //Clear the shared pref
            SharedPreferences.Editor editor = context.getSharedPreferences("GCM_info", Context.MODE_PRIVATE).edit();
            // On a server error this second clear runs on the main thread after doInBackground has
            // already cleared the same file; after an exception it is the only clear.
            editor.clear();
            editor.commit();
        }
    }
}
