/*
 * Binds a list of countries to a spinner and shows each country's name in an item_spinner row,
 * both in the closed spinner and in its drop-down list, reusing recycled rows through a view
 * holder stored in the row's tag.
 */
package garremex.com.movistarsixseconds.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.seldarel.client.model.mobzillaservice.GarremexCountry;

import java.util.ArrayList;
import java.util.List;

import garremex.com.movistarsixseconds.R;

public class CountryDetailsAdapter extends ArrayAdapter<GarremexCountry> implements SpinnerAdapter {

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView description;
    }

    LayoutInflater flater;

    public CountryDetailsAdapter(Activity context, int resource, int textViewResourceId, List<GarremexCountry> objects) {
        super(context, resource, textViewResourceId, objects);
        flater = context.getLayoutInflater();
    }

    public CountryDetailsAdapter(Context context, ArrayList<GarremexCountry> objects) {
        super(context, 0, objects);
        Log.i("OS_TEST", "ADAPTER");
    }

    /**
     * Rows always come from item_spinner, whatever resource ids were passed to the constructor,
     * because both view methods inflate that layout themselves.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GarremexCountry item = getItem(position);

        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder attached as the tag; otherwise the tag holds the holder made when that row was
        // first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.description.setText(item.getName());

        return convertView;
    }

    /**
     * Builds drop-down rows exactly as getView does, so the opened list looks the same as the
     * selected entry.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        GarremexCountry item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.description.setText(item.getName());

        return convertView;
    }
}
