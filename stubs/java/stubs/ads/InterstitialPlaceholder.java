package stubs.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stands in for the interstitial ad of the ad network (AdServer.ADMOB) that the home screen shows
 * when AppController.showAd hands it an ad unit. Ads are not rebuilt: this shows a placeholder
 * dialog naming the unit, which the user closes.
 */
public class InterstitialPlaceholder {

    public static void show(Context context, String adUnitId) {
        new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setMessage("Ad unit " + adUnitId)
                .setPositiveButton("Close", null)
                .show();
    }
}
