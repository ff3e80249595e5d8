/*
 * Binds a list of TopSong items into banner cells of a RecyclerView, each with a cover image, two
 * text lines, an optional rank and a favorite toggle. The arrayType given at construction picks
 * the fields and the cover source. For 12 and 13 the image URL is loaded, then getSongArt may
 * replace it with art fetched over HTTP, falling back to getStationArt. For 6 only the image URL
 * is used; otherwise a metadata URL is loaded and a failed load asks the MainActivity to remove
 * that banner. Cover and favorite taps go to that MainActivity along with position, arrayType and
 * enhancedListRow.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.MainActivity;
import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.vo.TopSong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperBannerAdapter extends RecyclerView.Adapter<SuperBannerAdapter.SimpleViewHolder> {

    /**
     * Used to inflate cells and as the Glide context in onBindViewHolder and getSongArt.
     */
    private Context context;
    /**
     * Held by reference, so changes made by the owner of the list show only after the adapter is
     * notified; getItemCount reads its size.
     */
    private ArrayList<TopSong> elements;
    private int placeholder;
    /**
     * Receives play, favorite save/delete and banner-removal calls from the cells.
     */
    private MainActivity listener;
    /**
     * Chooses the binding branch in onBindViewHolder and is passed unchanged to the play calls.
     */
    private int arrayType = 0;

    private int typeView = 0;
    /**
     * When true, a cover tap calls playStationBigPlayer instead of playStation and every bind sets
     * a red or gray frame on the cover.
     */
    private Boolean mini = false;

    /**
     * Stays -1 unless the seven-argument constructor is used; forwarded as is to both play calls.
     */
    int enhancedListRow = -1;


    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    /**
     * Index of the cover framed in red in mini mode; -1 frames every cover gray.
     */
    int positionMarked = -1;

    /**
     * Only stores the index; the adapter must be notified for the frames to be redrawn.
     */
    public void setPositionMarked(int positionMarked) {
        this.positionMarked = positionMarked;
    }

    /**
     * Leaves mini false and enhancedListRow at -1.
     */
    public SuperBannerAdapter(Context context, ArrayList<TopSong> elements, int placeholder, MainActivity listener, int arrayType) {
        this.context = context;
        this.elements = elements;
        this.placeholder = placeholder;
        this.listener = listener;
        this.arrayType = arrayType;
    }

    /**
     * Leaves enhancedListRow at -1.
     */
    public SuperBannerAdapter(Context context, ArrayList<TopSong> elements, int placeholder, MainActivity listener, int arrayType, Boolean mini) {
        this.context = context;
        this.elements = elements;
        this.placeholder = placeholder;
        this.listener = listener;
        this.arrayType = arrayType;
        this.mini = mini;
    }

    public SuperBannerAdapter(Context context, ArrayList<TopSong> elements, int placeholder, MainActivity listener, int arrayType, Boolean mini, int enhancedListRow) {
        this.context = context;
        this.elements = elements;
        this.placeholder = placeholder;
        this.listener = listener;
        this.arrayType = arrayType;
        this.mini = mini;
        this.enhancedListRow = enhancedListRow;
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the cell itself.
        View root = LayoutInflater.from(context).inflate(R.layout.grid_element_banner, viewGroup, false);

        return new SimpleViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

        // The rank is 1-based, so the item at position 0 shows "1".
        if(arrayType == 9){
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText((position+1)+"");
        }

        if(arrayType == 7){

            holder.favorite.setVisibility(View.GONE);
        }

        // Glide first shows the item's image URL; the art lookup started below may overwrite it
        // when its reply arrives. A Glide failure is logged, reported as -1019, and binding goes
        // on.
        if(arrayType == 12 || arrayType == 13){
            try {
                Glide.with(context)
                        .load(elements.get(position).getImageurl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.cover);
            } catch (Exception e) {
                Log.i("OS_TEST", "EXCEPTION " + e.toString());
                AppController.getInstance().reportError(-1019, e.toString());
            }
            holder.favorite.setVisibility(View.GONE);
            // Starts the asynchronous artist-art lookup for this cell's cover, keyed by the item's
            // station id for the fallback.
            getSongArt(holder.cover, elements.get(position).getSongartist(),elements.get(position).getStation_id());
            Log.i("GRIDADAPTER", elements.get(position).getSongartist().toUpperCase());
            // Upper-casing uses the default locale.
            holder.t1.setText(elements.get(position).getSongartist().toUpperCase());
            holder.t2.setText(elements.get(position).getSongtitle().toUpperCase());
        }else if(arrayType == 6){
            holder.favorite.setVisibility(View.GONE);
            try {
                Glide.with(context)
                        .load(elements.get(position).getImageurl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.cover);
            } catch (Exception e) {
                Log.i("OS_TEST", "EXCEPTION " + e.toString());
                AppController.getInstance().reportError(-1017, e.toString());
            }
            holder.t1.setText(elements.get(position).getSongartist().toUpperCase());
            holder.t2.setText(elements.get(position).getSongtitle().toUpperCase());
        }else{
            // Uses the metadata station_url unless it is empty (compared case-insensitively), in
            // which case the metadata arturl is loaded.
            String cover_url = (!elements.get(position).getMetadata().getStation_url().equalsIgnoreCase(""))?elements.get(position).getMetadata().getStation_url():elements.get(position).getMetadata().getArturl();
            try {
                Glide.with(context)
                        .load(cover_url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<Drawable>() {
                            // Asks the MainActivity to drop the banner at this bound position;
                            // returning false lets Glide go on with its normal failure handling on
                            // the target.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.i("OS_TEST_GLIDE", "onLoadFailed");
                                listener.removeBanner(position);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Log.i("OS_TEST_GLIDE", "onResourceReady");
                                return false;
                            }
                        })
                        .into(holder.cover);
            } catch (Exception e) {
                Log.i("OS_TEST", "EXCEPTION " + e.toString());
                AppController.getInstance().reportError(-1014, e.toString());
            }
            // For this branch the two lines show the callsign and the dial instead of artist and
            // title.
            holder.t1.setText(elements.get(position).getCallsign().toUpperCase());
            holder.t2.setText(elements.get(position).getDial().toUpperCase());
        }


        // In mini mode the tapped cover turns red at once; other covers keep their frame until
        // they are bound again.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEVLOG","ArrayType: "+ arrayType);
                if(!mini){
                    listener.playStation(position, arrayType, enhancedListRow);
                }else{
                    holder.cover.setBackgroundResource(R.drawable.square_red_black);
                    listener.playStationBigPlayer(position, arrayType, enhancedListRow);
                }
            }
        });

        // The icon reflects the favorite state as it stands at bind time.
        if(listener.isStationFavFromGrid(elements.get(position))){
            holder.favorite.setImageResource(R.drawable.fav);
        }else{
            holder.favorite.setImageResource(R.drawable.btn_favorite3);
        }

        // The state is checked again on each tap, so repeated taps alternate between save and
        // delete; the icon is changed directly without rebinding.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!listener.isStationFavFromGrid(elements.get(position))) {
                    listener.saveStationFromGrid(elements.get(position));
                    ((ImageView) v).setImageResource(R.drawable.fav);
                }else{
                    listener.deleteStation(elements.get(position).getStation_id());
                    ((ImageView) v).setImageResource(R.drawable.btn_favorite3);
                }
            }
        });

        // In mini mode each bind sets a background, so a recycled cell never keeps a red frame
        // that belongs to another position.
        if(mini){
            if(positionMarked != -1) {
                if (positionMarked == position) {
                    holder.cover.setBackgroundResource(R.drawable.square_red_black);
                } else {
                    holder.cover.setBackgroundResource(R.drawable.square_gray_black);
                }
            }else{
                holder.cover.setBackgroundResource(R.drawable.square_gray_black);
            }
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the position, so an item's id changes when it moves in the list.
        return position;
    }

    /**
     * Looks up the cell's views once per inflated layout; t1 and t2 are the title and title2 text
     * views, and position is the rank text.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final ImageView favorite;
        public final TextView t1;
        public final TextView t2;
        public final TextView position;

        public SimpleViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.album_cover);
            favorite = (ImageView) view.findViewById(R.id.button_favorite);
            t1 = (TextView) view.findViewById(R.id.title);
            t2 = (TextView) view.findViewById(R.id.title2);
            position = (TextView) view.findViewById(R.id.position);
        }
    }


    /**
     * *ARTIST* is replaced with the URL-encoded artist for each request; built from BASE_URL when
     * the adapter is created.
     */
    private String URL_SONGART = AppController.getInstance().BASE_URL+"songart.php?artist=*ARTIST*&callback=json&partner_token=YOUR_PARTNER_TOKEN";
    /**
     * *STATION* is replaced with the raw station id, which is not URL-encoded.
     */
    private String URL_STATION_ART = AppController.getInstance().BASE_URL+"darstations.php?station_id=*STATION*&callback=json&partner_token=YOUR_PARTNER_TOKEN";

    // Loads the artist art; falls back to the station art when none is found.
    public void getSongArt(final ImageView view, String artist, final String stationId){
        // Falls back to the raw artist text if encoding throws.
        String encodedArtist = artist;
        try {
            // Spaces become '+', so "The Band" is sent as "The+Band". If encoding fails, the raw
            // artist is sent unchanged.
            encodedArtist = URLEncoder.encode(artist, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("OS_TEST", "SONG URL "+URL_SONGART.replace("*ARTIST*", encodedArtist));
        // The row the cover shows now; a reply that comes after it shows another row is dropped.
        view.setTag(stationId);
        // Volley delivers the reply on the main thread, so the Glide calls inside it run where
        // views may be touched.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL_SONGART.replace("*ARTIST*", encodedArtist),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("OS_TEST", "Response SongArt: " + response);
                        if (view.getTag() != stationId) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            // A reply without a success flag counts as a failure and goes to the
                            // station-art fallback.
                            if (json.optBoolean("success", false)) {
                                JSONArray result = json.getJSONArray("result");
                                // Only the first result's arturl is used; an empty result list
                                // falls back to station art.
                                if (result != null && result.length() > 0 ) {
                                    JSONObject item = result.getJSONObject(0);
                                    try {
                                        Glide.with(context)
                                                .load(item.optString("arturl",""))
                                                .into(view);
                                    } catch (Exception e) {
                                        Log.i("OS_TEST", "EXCEPTION " + e.toString());
                                        AppController.getInstance().reportError(-1012, e.toString());
                                    }
                                }else{
                                    getStationArt(view, stationId);
                                }
                            }else{
                                getStationArt(view, stationId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppController.getInstance().reportError(-1013, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            // A network error is only logged; no station-art fallback is tried, so the cover keeps
            // the image loaded during binding.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error : " + error.getMessage());
            }

        }) {
            /**
             * Declares a JSON body content type
             */
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Caching is off, so every bind sends a fresh request.
        stringRequest.setShouldCache(false);
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the station record and loads result[0].stations[0].station_image into the cover; it
     * is reached only from getSongArt when no artist art is found.
     */
    public void getStationArt(final ImageView view, final String stationId){
        Log.i("OS_TEST", "SONG URL "+URL_STATION_ART.replace("*STATION*", stationId));
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL_STATION_ART.replace("*STATION*", stationId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dropped when the cover shows another row by now (see getSongArt).
                        if (view.getTag() != stationId) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success", false)) {
                                JSONArray result = json.getJSONArray("result");
                                if (result != null) {
                                    JSONObject stationOBJ = result.getJSONObject(0);
                                    if(stationOBJ!=null) {
                                        JSONArray stations = stationOBJ.getJSONArray("stations");
                                        if (stations != null) {
                                            JSONObject station = stations.getJSONObject(0);
                                            if (station != null) {
                                                // Uses the application context rather than the
                                                // adapter's context.
                                                Glide.with(AppController.getInstance().getApplicationContext()).load(station.optString("station_image", "")).into(view);
                                            }
                                        }
                                    }
                                }
                            }else{
                                Glide.with(AppController.getInstance().getApplicationContext())
                                        .load("")
                                        .into(view);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppController.getInstance().reportError(-1011, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("OS_TEST", "Error : " + error.getMessage());
            }

        }) {
            /**
             * Declares a JSON body content type
             */
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // As in getSongArt, the reply is never served from Volley's cache.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
