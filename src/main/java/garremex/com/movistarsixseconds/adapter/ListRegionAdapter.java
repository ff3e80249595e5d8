/*
 * Shows Region items as one-line rows from item_spinner_white_text. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag, and writes the region's description, or
 * defaultString when the description is empty.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.vo.Region;

public class ListRegionAdapter extends ArrayAdapter<Region>{

    /**
     * Text for regions whose description is empty; only the last constructor sets it, so with the
     * others such rows stay blank.
     */
    String defaultString = "";

    LayoutInflater flater;

    public ListRegionAdapter(AppCompatActivity activity, int resource, int textviewid, List<Region> objects) {
        super(activity, resource, textviewid, objects);
        flater = activity.getLayoutInflater();
    }

    /**
     * Leaves flater null and defaultString empty; getView inflates its own layout instead of using
     * the resource argument.
     */
    public ListRegionAdapter(Context context, ArrayList<Region> countries) {
        super(context, 0, countries);
        Log.i("OS_TEST", "ADAPTER");
    }

    public ListRegionAdapter(AppCompatActivity activity, int resource, int textviewid, List<Region> objects, String defaultString) {
        super(activity, resource, textviewid, objects);
        flater = activity.getLayoutInflater();
        this.defaultString = defaultString;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Region item = getItem(position);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, which saves a findViewById
        // call for each row.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_spinner_white_text, parent, false);
            holder.description = (TextView) convertView.findViewById(R.id.description_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both inner branches end up showing defaultString's text, so an empty description next to
        // an empty defaultString gives a blank row.
        if (item.getDescription().equalsIgnoreCase("")) {
            if (defaultString.equalsIgnoreCase(""))
                holder.description.setText("");
            else
                holder.description.setText(defaultString);
        } else {
            holder.description.setText(item.getDescription());
        }

        return convertView;
    }

    static private class ViewHolder {
        public TextView description;
    }
}
