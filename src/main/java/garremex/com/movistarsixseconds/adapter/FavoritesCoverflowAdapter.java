/*
 * Drives a cover-flow pager of favorite stations; items are appended through addItem, and each
 * page shows cover art, call sign and dial with a favorite button. Whether a station counts as a
 * favorite is read from a "&&"-separated list of saved stations in shared preferences, each time a
 * page is built and each time its button is tapped. Tapping the cover or either text asks the
 * listener to play the station, and tapping a lit favorite button asks it to delete the station.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.vo.TopSong;

public class FavoritesCoverflowAdapter extends PagerAdapter {

    ArrayList<TopSong> objectsArray = new ArrayList<>();
    Context context;
    FavoritesCoverflowAdapterListener listener;

    public FavoritesCoverflowAdapter(Context context, FavoritesCoverflowAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added to the container at the end of the method; the
        // returned view also serves as the page key checked in isViewFromObject.
        View layout = inflater.inflate(R.layout.page_coverflow_item_favorites, null);

        ImageView coverImage = (ImageView) layout.findViewById(R.id.album_cover);
        ImageView favoriteButton = (ImageView) layout.findViewById(R.id.button_favorite);
        TextView titleView = (TextView) layout.findViewById(R.id.title);
        TextView subTitleView = (TextView) layout.findViewById(R.id.title2);

        String coverURL = "";
        // The station URL is preferred as the cover image when non-empty, otherwise the art URL is
        // used; getStation_url must not return null, since equalsIgnoreCase is called on it.
        if (!objectsArray.get(position).getMetadata().getStation_url().equalsIgnoreCase("")) {
            coverURL = objectsArray.get(position).getMetadata().getStation_url();
        } else {
            coverURL = objectsArray.get(position).getMetadata().getArturl();
        }

        Glide
                .with(context)
                .load(coverURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(coverImage);

        titleView.setText(objectsArray.get(position).getCallsign());
        subTitleView.setText(objectsArray.get(position).getDial());
        if (isStationFavFromGrid(objectsArray.get(position))) {
            favoriteButton.setImageResource(R.drawable.fav);
        } else {
            favoriteButton.setImageResource(R.drawable.btn_favorite3);
        }
        // Tapping only removes: a station found in the saved list is deleted and its icon reset,
        // while a tap on a station that is not saved does nothing. The position is captured when
        // the page is built, so it indexes whatever the list holds at click time.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStationFavFromGrid(objectsArray.get(position))) {

                    listener.deleteStation(objectsArray.get(position).getStation_id());
                    ((ImageView) v).setImageResource(R.drawable.btn_favorite3);
                }

            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playFavoriteStationObject(objectsArray.get(position));
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playFavoriteStationObject(objectsArray.get(position));
            }
        });
        subTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playFavoriteStationObject(objectsArray.get(position));
            }
        });
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return objectsArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every addition notifies the pager, so adding n items triggers n refreshes.
     */
    public void addItem(TopSong item) {
        objectsArray.add(item);
        notifyDataSetChanged();
    }

    /**
     * Matches on call sign alone, case-insensitively. For example, saved "A&&B" splits into "A"
     * and "B", each is parsed, and the first whose call sign equals topSong's ends the search with
     * true. Entries that parse to null are skipped.
     */
    public boolean isStationFavFromGrid(TopSong topSong) {
        boolean found = false;
        SharedPreferences prefs = context.getSharedPreferences("GarremexRadioTFAndroid", Context.MODE_PRIVATE);
        String stations = prefs.getString("stations", "");
        // Logs only whether anything is saved, not the saved data itself.
        Log.i("OS_TEST", "STATIONS " + (!stations.equalsIgnoreCase("") ? "&&" : ""));
        String[] array_station = stations.split("&&");
        for (int i = 0; i < array_station.length; i++) {
            TopSong savedSong = TopSong.parseJSONObjectSaved(array_station[i]);
            if ((savedSong != null) && (savedSong.getCallsign().equalsIgnoreCase(topSong.getCallsign()))) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Of these callbacks, this adapter itself calls only playFavoriteStationObject and
     * deleteStation.
     */
    public interface FavoritesCoverflowAdapterListener {
        void playFavoriteStationObject(TopSong song);

        void deleteSong(String song_id);

        void deleteStation(String station_id);

        void showDefaultStationAlert(String station_id, TopSong selectedSong);

        void removeDefaultStation(String station_id, TopSong selectedSong);
    }
}
