/*
 * Shows one page of the tutorial, built from a layout resource and a page index given through
 * newInstance. onCreateView reads both back from the arguments and inflates the layout. Only on
 * page 3 does it wire a start button that asks the hosting TutorialActivity to open the country
 * chooser, and a privacy label that opens showPrivacy's dialog. That dialog loads a web page into
 * a WebView and is sized from the screen's pixel metrics.
 */
package garremex.com.movistarsixseconds.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Random;

import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.TutorialActivity;

/**
 * One tutorial page; the layout resource to inflate and the page index are set only through
 * newInstance, which keeps them in the arguments.
 */
public class InstructionFragment extends Fragment {

    int index = 0;
    int layout = 0;

    public static InstructionFragment newInstance(int index, int layout) {
        InstructionFragment f = new InstructionFragment();
        f.index = index;
        f.layout = layout;
        // Kept in the arguments too, which the system hands back when it rebuilds the page.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("layout", layout);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than the fields, since a page rebuilt by the system
        // starts with index and layout back at 0.
        index = getArguments().getInt("index");
        layout = getArguments().getInt("layout");
        View view = inflater.inflate(layout, container, false);
        // Page 3 is the only layout expected to hold buttonStart and politicas, so looking them up
        // on other pages is avoided.
        if (index == 3){
            Button button = (Button) view.findViewById(R.id.buttonStart);
            // The cast inside assumes the fragment is hosted by TutorialActivity, or the click
            // fails with a ClassCastException.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TutorialActivity)getActivity()).startChooseCountryActivity();
                }
            });

            TextView politicas = (TextView) view.findViewById(R.id.politicas);
            politicas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrivacy();
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.view);
        Random rand = new Random();

        switch (index){
            case 1:
                break;
            case 2:
                break;
        }
    }

    public void showPrivacy(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_dialog);
        // Touches outside the dialog are ignored, while the back key can still close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        WebView web = dialog.findViewById(R.id.webview_privacy);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("http://clickmetertracking.com/5rwp");

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        // The dialog takes 90% of the width and 80% of the height; on a 1080x1920 screen that is
        // 972x1536 pixels, with casts truncating fractions.
        dialog.getWindow().setLayout((int) (displaymetrics.widthPixels * 0.9), (int) (displaymetrics.heightPixels * 0.8));
        dialog.show();

    }

}
