/*
 * Shows a vertical list of titled horizontal carousels, where each list item is itself a list of
 * stations. The first station in each inner list supplies the row title, and every station is
 * turned into a TopSong for a GridElementAdapter placed in a horizontal grid. The MainActivity
 * passed in is handed on to each grid adapter as its listener.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import garremex.com.movistarsixseconds.MainActivity;
import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.mvp.VO.EnhancedListItem;
import garremex.com.movistarsixseconds.vo.MetaData;
import garremex.com.movistarsixseconds.vo.TopSong;

public class EnhancedListsAdapter extends ArrayAdapter<List<EnhancedListItem>> {

    LayoutInflater flater;
    MainActivity listener;
    Context context;
    /**
     * Stays empty unless the constructor that takes default_station_url is used.
     */
    String defaultString = "";

    public EnhancedListsAdapter(AppCompatActivity context, int resource, int textViewResourceId, ArrayList<List<EnhancedListItem>> objects, MainActivity listener) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        flater = context.getLayoutInflater();
        this.listener = listener;
    }

    public EnhancedListsAdapter(Context context, ArrayList<List<EnhancedListItem>> objects, MainActivity listener) {
        super(context, 0, objects);
        this.context = context;
        this.listener = listener;
        Log.i("OS_TEST", "ADAPTER");
    }

    public EnhancedListsAdapter(AppCompatActivity context, int resource, int textViewResourceId, ArrayList<List<EnhancedListItem>> objects, String default_station_url, MainActivity listener) {
        super(context, resource, textViewResourceId, objects);
        flater = context.getLayoutInflater();
        this.context = context;
        defaultString = default_station_url;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The title comes from element 0, so an empty inner list throws IndexOutOfBoundsException
        // here.
        List<EnhancedListItem> item = getItem(position);
        Log.i("OkHttp", "getView" + item.get(0).toString() + " Position " + position);
        ViewHolder viewHolder = new ViewHolder();
        // convertView is always replaced by a fresh inflation, so rows are never recycled and each
        // call rebuilds the whole grid.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_enhanced_list, parent, false);
        viewHolder.description = (TextView) convertView.findViewById(R.id.title_list);
        viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_all);
        viewHolder.description.setText(item.get(0).titleList);

        // Each station becomes a TopSong whose MetaData carries only the image URL, as its art
        // URL. The MetaData is attached before that URL is set, which works because the same
        // object is shared.
        ArrayList<TopSong> finalArray = new ArrayList<>();
        for (EnhancedListItem listItem : item) {
            TopSong topSong = new TopSong();
            MetaData metaData = new MetaData();
            topSong.setCallsign(listItem.getCallsign());
            topSong.setDial(listItem.getDial());
            topSong.setUberGenre(listItem.getUbergenre());
            topSong.setStation_id(listItem.getStation_id());
            topSong.setMetadata(metaData);
            metaData.setArturl(listItem.getImageurl());
            finalArray.add(topSong);
        }
        // The row's own position is handed to the grid adapter along with its stations.
        GridElementAdapter gridAdapter = new GridElementAdapter(context, finalArray, R.drawable.placeholder, listener, 9, false, position);
        HorizontalGridView gridView = (HorizontalGridView) convertView.findViewById(R.id.gridViewAll);
        gridView.setAdapter(gridAdapter);
        gridView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        gridView.setHasFixedSize(true);
        // The spinner is hidden as soon as the grid adapter is set, because all the row's data is
        // already in memory at this point.
        viewHolder.progressBar.setVisibility(View.GONE);

        return convertView;
    }

    private static class ViewHolder {
        TextView description;
        HorizontalGridView grid;
        ProgressBar progressBar;

    }

}
