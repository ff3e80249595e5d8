/*
 * Feeds a list view with a mixed sequence of TopSong rows: section headers, genre rows, favorite
 * songs and favorite stations. Rows live in objectsArray, and sectionHeader records which indices
 * render as headers, so every insertion must keep those indices in step by shifting them. getView
 * picks a layout for each row, routes the delete and default-station buttons through confirmation
 * dialogs to the listener, and starts an asynchronous Volley lookup. That lookup's JSON reply
 * supplies an image URL that Glide loads into the row. Song art and station art both go through
 * the shared AppController request queue with a 10-second timeout.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TreeSet;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.vo.LatinGenres;
import garremex.com.movistarsixseconds.vo.TopSong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose rows come from its own objectsArray rather than ArrayAdapter's internal storage,
 * which is why getCount and getItem are overridden.
 */
public class GenresAndFavAdapter extends ArrayAdapter<TopSong> {
    /**
     * Kept for building AlertDialogs and resolving string resources inside click handlers.
     */
    Context context;

    /**
     * View-type codes returned by getItemViewType; getViewTypeCount must report how many distinct
     * codes exist.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Backing list for every row; indices here are the positions the list view asks about and the
     * keys stored in sectionHeader.
     */
    ArrayList<TopSong> objectsArray = new ArrayList<TopSong>();

    /**
     * Request template: getStationArt substitutes the *STATION* token with a station id before
     * sending.
     */
    private String URL_STATION_ART = AppController.getInstance().BASE_URL + "darstations.php?station_id=*STATION*&callback=json&partner_token=YOUR_PARTNER_TOKEN";
    /**
     * Request template: getSongArt substitutes the *ARTIST* token with the URL-encoded artist
     * name.
     */
    private String URL_SONGART = AppController.getInstance().BASE_URL + "songart.php?artist=*ARTIST*&callback=json&partner_token=YOUR_PARTNER_TOKEN";

    /**
     * Sorted indices of header rows in objectsArray; sorting lets shiftHeaders take every header
     * at or after an insertion point with tailSet.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    /**
     * Receives delete and default-station actions; only the second constructor sets it.
     */
    GenresAndFavAdapterListener listener;

    public interface GenresAndFavAdapterListener {
        /**
         * Receives the station id of the row whose delete was confirmed.
         */
        void deleteStation(String station);
        /**
         * Receives the song title, not an id, of the row whose delete was confirmed.
         */
        void deleteSong(String song);
        /**
         * Called when a non-default station's default button is tapped, leaving the confirmation
         * and the change to the listener.
         */
        void showDefaultStationAlert(String station, TopSong t);
        /**
         * Called when an already-default station's default button is tapped; the adapter has
         * already switched the button image.
         */
        void removeDefaultStation(String station, TopSong t);
    }

    public GenresAndFavAdapter(Context context, ArrayList<TopSong> objectArrayList)
    {
        // No list is passed to super, so ArrayAdapter's own storage stays empty and the overrides
        // below read objectsArray instead.
        super(context, R.layout.list_item_new_genre);
        this.context = context;

        // Keeps the caller's list itself rather than a copy, so later addItem calls also grow the
        // caller's list.
        this.objectsArray = objectArrayList;
    }

    public GenresAndFavAdapter(Context context, GenresAndFavAdapterListener l)
    {
        // This constructor keeps the field's fresh empty list and is the only place the listener
        // is assigned.
        super(context, R.layout.list_item_new_genre);
        this.context = context;
        this.listener = l;
    }

    public void addLatinGenres(ArrayList<LatinGenres> list){

    }


    public void addItems(int position, ArrayList<TopSong> d) {
        // List.addAll at an index accepts 0 to size inclusive; a larger position throws
        // IndexOutOfBoundsException before any header moves.
        this.objectsArray.addAll(position, d);
        // Headers must shift by the whole batch size, or rows after the insertion would be drawn
        // as headers at their old indices.
        shiftHeaders(position, d.size());

        notifyDataSetChanged();
    }


    public void addItem(int position, TopSong d) {
        this.objectsArray.add(position,d);
        shiftHeaders(position, 1);

        notifyDataSetChanged();
    }

    /**
     * Headers at or after position move down with the count rows inserted there.
     */
    private void shiftHeaders(int position, int count) {
        // tailSet is a live view of sectionHeader, so it is copied before removal and re-adding.
        // Otherwise the set would change under the loop. Example: headers {0, 5} with 2 rows
        // inserted at 5 become {0, 7}; the same insert at 0 gives {2, 7}.
        TreeSet<Integer> moved = new TreeSet<Integer>(sectionHeader.tailSet(position));
        sectionHeader.removeAll(moved);
        for (int header : moved) sectionHeader.add(header + count);
    }

    public void addItem(TopSong d) {
        // Appending at the end moves no existing index, so no header shift is needed.
        this.objectsArray.add(d);

        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(TopSong d) {
        this.objectsArray.add(d);

        // The new header's index is size minus one because the row was just appended.
        sectionHeader.add(this.objectsArray.size()-1);

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are possible, matching TYPE_ITEM and TYPE_SEPARATOR.
        return 2;
    }


    @Override
    public int getItemViewType(int position) {

        // Any index not recorded in sectionHeader is treated as an ordinary row.
        if (sectionHeader.contains(position)){
            return TYPE_SEPARATOR;
        }
        else{
            return TYPE_ITEM;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // Captured as final so each click handler acts on the row it was built for, not on
        // whatever position is bound later.
        final TopSong item = this.objectsArray.get(position);

        switch (type) {
            case TYPE_ITEM :
                // getGenreInList must not return null, since equalsIgnoreCase is called on it; an
                // empty string sends the row to the song or station branch.
                if (!item.getGenreInList().equalsIgnoreCase("")){ //IT'S FOR THE GENRES ONLY
                    // Every branch inflates a new row and ignores the passed convertView; holders
                    // are local and are not stored on the view.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_new_genre, parent, false);

                    ViewHolder holder = new ViewHolder();

                    holder.channelName = (TextView) convertView.findViewById(R.id.lbl_name);

                    holder.channelName.setText(item.getGenreInList());

                }else{
                    if(item.isSong()){ //its song
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_favs, parent, false);

                        ViewHolder holder = new ViewHolder();

                        holder.channelName = (TextView) convertView.findViewById(R.id.lbl_name);
                        holder.channelDescription = (TextView) convertView.findViewById(R.id.lbl_description);
                        holder.albumArt = (ImageView) convertView.findViewById(R.id.img_station);


                        holder.channelName.setText(item.getSongtitle());
                        holder.channelDescription.setText(item.getSongartist());

                        holder.popupmenu = (ImageButton) convertView.findViewById(R.id.menu_icon);
                        holder.predeterminado = (ImageButton) convertView.findViewById(R.id.boton_predeterminado);

                        // Only station rows use the default-station button, so song rows hide it.
                        holder.predeterminado.setVisibility(View.GONE);

                        holder.popupmenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle("Claro Música");
                                alertDialog.setMessage(context.getString(R.string.FAVORITES_DELETE_SONG_ALERT_TEXT));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.FAVORITES_DELETE_ALERT_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The dialog is dismissed before the listener runs, so the
                                        // listener may rebuild the list without the dialog still
                                        // showing.
                                        listener.deleteSong(item.getSongtitle());
                                    }});
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.FAVORITES_DELETE_ALERT_CANCEL), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }});
                                alertDialog.show();
                            }
                        });

                        getSongArt(holder.albumArt, item.getSongartist());

                    }else { //IT'S FOR THE FAVORITE STATIONS
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_favs, parent, false);

                        ViewHolder holder = new ViewHolder();

                        holder.channelName = (TextView) convertView.findViewById(R.id.lbl_name);
                        holder.channelDescription = (TextView) convertView.findViewById(R.id.lbl_description);
                        holder.albumArt = (ImageView) convertView.findViewById(R.id.img_station);
                        holder.predeterminado = (ImageButton) convertView.findViewById(R.id.boton_predeterminado);

                        Log.i("OS_TEST", "STATION LIST " + item.toString());

                        holder.popupmenu = (ImageButton) convertView.findViewById(R.id.menu_icon);
                        holder.popupmenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setTitle("Claro Música");
                                alertDialog.setMessage(context.getString(R.string.FAVORITES_DELETE_STATION_ALERT_TEXT));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.FAVORITES_DELETE_ALERT_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Stations are removed by station_id, unlike songs, which
                                        // are removed by title.
                                        listener.deleteStation(item.getStation_id());
                                    }});
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.FAVORITES_DELETE_ALERT_CANCEL), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }});
                                alertDialog.show();
                            }
                        });

                        holder.predeterminado.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isDefaultStation is read at tap time, not bind time. For a
                                // default station the image flips to the off state right away,
                                // while updating the flag is left to the listener.
                                if(item.isDefaultStation){
                                    holder.predeterminado.setImageResource(R.drawable.btn_predeterminado_d);
                                    listener.removeDefaultStation(item.getStation_id(), item);
                                }else{
                                    listener.showDefaultStationAlert(item.getStation_id(), item);
                                }
                            }
                        });

                        // A non-default station keeps whatever drawable the layout declares for
                        // the button.
                        if(item.isDefaultStation){
                            holder.predeterminado.setImageResource(R.drawable.btn_predeterminado_h);
                        }

                        Log.i("OS_TEST", "IS DEFAULT " + item.isDefaultStation);

                        holder.channelName.setText(item.getCallsign());
                        // Strips the "Music, " prefix before any bare "Music". Example: "Music,
                        // Pop" becomes "Pop" and "Music" becomes "". Reversing the order would
                        // turn "Music, Pop" into ", Pop".
                        holder.channelDescription.setText(item.getMetadata().getGenre().replace("Music, ", "").replace("Music", ""));

                        getStationArt(holder.albumArt, item.getStation_id());
                    }
                }
                break;
            case TYPE_SEPARATOR:
                // Header rows reuse the genre layout but draw the header title in white on the
                // app's accent color.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_new_genre, parent, false);

                ViewHolder holder = new ViewHolder();

                holder.channelName = (TextView) convertView.findViewById(R.id.lbl_name);

                holder.channelName.setText(item.getTitleSectionHeader());
                holder.channelName.setTextColor(Color.parseColor("#FFFFFF"));
                holder.channelName.setBackgroundColor(AppController.getInstance().colorAccent);

                break;

        }

        // convertView has been replaced by a freshly inflated row in both cases.
        return convertView;
    }

    /**
     * Fetches station metadata and loads the first station's image into img when the reply
     * arrives; nothing is returned.
     */
    public void getStationArt(final ImageView img, String stationId){
        Log.i("OS_TEST", "SONG URL station_id=" + stationId);
        // The station id is inserted into the URL as-is, without encoding.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_STATION_ART.replace("*STATION*", stationId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsnresp;
                        try {
                            jsnresp = new JSONObject(response);
                            // optBoolean yields false when "success" is absent, so such replies
                            // load nothing and leave the image unchanged.
                            if (jsnresp.optBoolean("success", false)){
                                // getJSONArray and getJSONObject(0) throw JSONException for a
                                // missing key or an empty array. The catch below then only prints
                                // the trace, and the image keeps its previous content.
                                JSONArray result = jsnresp.getJSONArray("result");
                                if (result != null) {
                                    JSONArray jsonStations = result.getJSONObject(0).getJSONArray("stations");
                                    if(jsonStations != null){
                                        JSONObject jsonStation = jsonStations.getJSONObject(0);
                                        if (jsonStation != null) {
                                            Glide.with(AppController.getInstance().getApplicationContext())
                                                    .load(jsonStation.optString("station_image", "")) // logo url
                                                    .placeholder(R.drawable.placeholder)
                                                    .error(R.drawable.placeholder)
                                                    .into(img);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the ImageView keeps whatever the layout gave
                // it.
                Log.i("OS_TEST","Error : " + error.getMessage());

            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        // Skips Volley's response cache, so each row bind issues a fresh request.
        stringRequest.setShouldCache(false);
        int socketTimeout = 10000;//10 seconds
        // Volley waits 10000 ms for the first attempt and uses its default retry count and backoff
        // multiplier for the rest.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    public void getSongArt(final ImageView img, String songArtist){
        try {
            // Form-encodes the name for the query string; for example "Los Lobos" becomes
            // "Los+Lobos" and an accented letter becomes its UTF-8 percent escapes.
            songArtist= URLEncoder.encode(songArtist, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, execution continues with the unencoded artist name.
            e.printStackTrace();
        }

        Log.i("OS_TEST", "SONG URL artist=" + songArtist);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_SONGART.replace("*ARTIST*", songArtist),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("OS_TEST", "Response SongArt: " + response);
                        JSONObject jsnresp;
                        try {
                            jsnresp = new JSONObject(response);
                            if (jsnresp.optBoolean("success", false)){
                                JSONArray jsonResult = jsnresp.getJSONArray("result");
                                if(jsonResult != null){
                                    // Only the first result is used; an empty result array throws
                                    // JSONException and no image is loaded.
                                    JSONObject individualJSON = jsonResult.getJSONObject(0);
                                    // Disk caching of all variants lets repeated artists reuse the
                                    // downloaded art, even though the metadata request itself is
                                    // not cached.
                                    Glide.with(AppController.getInstance().getApplicationContext())
                                            .load(individualJSON.optString("arturl", "")) // image url
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.placeholder) // any placeholder to load at start
                                            .error(R.drawable.placeholder) // any image in case of error
                                            .into(img);
                                }
                            }else{
                                // An unsuccessful lookup still goes through Glide with an empty
                                // model, so the placeholder drawable is shown in place of art.
                                Glide.with(AppController.getInstance().getApplicationContext())
                                        .load("") // image url
                                        .placeholder(R.drawable.placeholder) // any placeholder to load at start
                                        .error(R.drawable.placeholder) // any image in case of error
                                        .into(img);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST","Error : " + error.getMessage());

            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        stringRequest.setShouldCache(false);
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);

    }


    @Override
    public int getCount() {
        // Count comes from objectsArray, consistent with getItem and getView.
        return objectsArray.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever rows are inserted before it.
        return i;
    }

    @Override
    public TopSong getItem(int i){
        return objectsArray.get(i);
    }

    /**
     * Groups the row views that getView looks up; a new holder is made per bind and is not
     * attached to the row.
     */
    private class ViewHolder {
        public ImageView albumArt;
        public TextView channelName;
        public TextView channelDescription;
        public ImageButton startStation;
        public ImageButton predeterminado;
        public ImageButton popupmenu;
    }
}
