/*
 * Fills spinner rows from Region items. ArrayAdapter first inflates or recycles a row and writes
 * the item's toString() into the text view. showDescription then overwrites that text. The closed
 * spinner (getView) and its open list (getDropDownView) both go through showDescription, so both
 * show the same text.
 */
package garremex.com.movistarsixseconds.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import garremex.com.movistarsixseconds.vo.Region;

/**
 * Spinner adapter of countries, states or cities: each row shows the region's description in the
 * given text view, or the hint when the description is empty.
 */
public class SpinnerRegionAdapter extends ArrayAdapter<Region> {

    /**
     * The same id is passed to ArrayAdapter, which first fills that view with Region.toString(),
     * the Gson JSON; showDescription replaces that text.
     */
    int textViewId;
    String hint;

    public SpinnerRegionAdapter(AppCompatActivity activity, int resource, int textViewId, ArrayList<Region> regions, String hint) {
        super(activity, resource, textViewId, regions);
        this.textViewId = textViewId;
        this.hint = hint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showDescription(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showDescription(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * A row whose description is "" shows the hint instead. For example, a City whose translation
     * was never set shows the hint text.
     */
    private View showDescription(int position, View view) {
        String description = getItem(position).getDescription();
        ((TextView) view.findViewById(textViewId)).setText(description.isEmpty() ? hint : description);
        return view;
    }
}
