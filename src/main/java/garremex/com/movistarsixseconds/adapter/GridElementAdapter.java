/*
 * Binds a list of TopSong items to RecyclerView cells, each with cover art, two text lines, an
 * optional rank and a favorite toggle. typeView and mini pick the cell layout when holders are
 * created. arrayType picks, at bind time, which fields a cell shows and where its image comes
 * from. Cover taps and favorite lookups and toggles go to the MainActivity listener, which gets
 * the position, arrayType and enhancedListRow. For arrayType 12 and 13 a cell also fetches art
 * over the network: getSongArt asks for art by artist and falls back to getStationArt, and both
 * replies check the ImageView's tag before drawing.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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

/**
 * Provide views to RecyclerView with data from elements.
 */
public class GridElementAdapter extends RecyclerView.Adapter<GridElementAdapter.SimpleViewHolder> {
    /**
     * typeView and mini choose the row layout, and arrayType chooses which TopSong fields each row
     * shows. A positionMarked of -1 marks no cell; enhancedListRow stays -1 unless the last
     * constructor sets it.
     */
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so getItemCount and every bind read it
     * directly; caller changes show once the adapter is notified and cells are bound again.
     */
    private ArrayList<TopSong> elements;
    /**
     * Drawable id shown while the imageurl and station-art loads in onBindViewHolder run and when
     * they fail; the network art paths use R.drawable.placeholder instead.
     */
    private int placeholder;
    /**
     * Receives cover taps through playStation or playStationBigPlayer, and answers favorite
     * lookups and toggles for each row.
     */
    private MainActivity listener;
    private int arrayType = 0;
    private int typeView = 0;
    private Boolean mini = false;
    /**
     * Handed unchanged to the listener with every cover tap.
     */
    int enhancedListRow = -1;
    /**
     * Read only when mini is true, to give the one matching cell the red frame.
     */
    int positionMarked = -1;

    /**
     * URL templates whose *ARTIST* and *STATION* markers getSongArt and getStationArt replace on
     * each request; BASE_URL is read once, when the adapter is built.
     */
    private String URL_SONGART = AppController.getInstance().BASE_URL + "songart.php?artist=*ARTIST*&callback=json&partner_token=PARTNER_TOKEN";
    private String URL_STATION_ART = AppController.getInstance().BASE_URL + "darstations.php?station_id=*STATION*&callback=json&partner_token=PARTNER_TOKEN";

    /**
     * Leaves mini false and enhancedListRow at -1.
     */
    public GridElementAdapter(Context context, ArrayList<TopSong> elements, int placeholder, MainActivity listener,
                              int arrayType) {
        this.context = context;
        this.elements = elements;
        this.placeholder = placeholder;
        this.listener = listener;
        this.arrayType = arrayType;
    }

    /**
     * Leaves enhancedListRow at -1.
     */
    public GridElementAdapter(Context context, ArrayList<TopSong> elements, int placeholder, MainActivity listener,
                              int arrayType, Boolean mini) {
        this.context = context;
        this.elements = elements;
        this.placeholder = placeholder;
        this.listener = listener;
        this.arrayType = arrayType;
        this.mini = mini;
    }

    /**
     * The only constructor that sets enhancedListRow, which every cover tap then passes on to the
     * listener.
     */
    public GridElementAdapter(Context context, ArrayList<TopSong> elements, int placeholder, MainActivity listener,
                              int arrayType, Boolean mini, int enhancedListRow) {
        this.context = context;
        this.elements = elements;
        this.placeholder = placeholder;
        this.listener = listener;
        this.arrayType = arrayType;
        this.mini = mini;
        this.enhancedListRow = enhancedListRow;
    }

    /**
     * Reports the layout choice that onCreateViewHolder uses for new holders.
     */
    public int getTypeView() {
        return typeView;
    }

    /**
     * Read only when a holder is created, so a change reaches only cells created afterwards;
     * holders that already exist keep their old layout.
     */
    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    /**
     * Does not notify the RecyclerView, so the red frame moves only when the affected cells are
     * bound again.
     */
    public void setPositionMarked(int positionMarked) {
        this.positionMarked = positionMarked;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // typeView 1 takes priority over mini, so a big cell is used even when mini is true;
        // viewType is ignored, so every cell shares one layout.
        if (typeView == 1) {
            View layout = LayoutInflater.from(context).inflate(R.layout.grid_element_big, parent, false);
            return new SimpleViewHolder(layout);
        } else {
            if (!mini) {
                View layout = LayoutInflater.from(context).inflate(R.layout.grid_element, parent, false);
                return new SimpleViewHolder(layout);
            } else {
                View layout = LayoutInflater.from(context).inflate(R.layout.grid_element_mini, parent, false);
                return new SimpleViewHolder(layout);
            }
        }
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // The rank is 1-based: position 0 shows "1" and position 9 shows "10".
        if (arrayType == 9) {
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText((position + 1) + "");
        }

        if (arrayType == 7) {
            holder.favorite.setVisibility(View.GONE);
        }

        // Types 12 and 13 take the song branch with network art below; type 6 shows a song with
        // its own image; every other type shows a station by call sign and dial.
        if (arrayType != 12 &&
                arrayType != 13) {
            if (arrayType == 6) {
                holder.favorite.setVisibility(View.GONE);

                try {
                    // A Glide failure here is logged and reported with code -1017, so the bind
                    // still fills in the text lines.
                    Glide.with(context).load(elements.get(position).getImageurl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.cover);
                } catch (Exception ex) {
                    Log.i("OS_TEST", "EXCEPTION " + ex.toString());
                    AppController.getInstance().reportError(-1017, ex.toString());
                }

                holder.t1.setText(elements.get(position).getSongartist().toUpperCase());
                holder.t2.setText(elements.get(position).getSongtitle().toUpperCase());
            } else {
                // Station art prefers station_url. With station_url empty and arturl set, arturl
                // is loaded; with both set, station_url wins.
                String arturl = "";
                if (!elements.get(position).getMetadata().getStation_url().equalsIgnoreCase(""))
                    arturl = elements.get(position).getMetadata().getStation_url();
                else
                    arturl = elements.get(position).getMetadata().getArturl();

                try {
                    Glide.with(context).load(arturl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.cover);
                } catch (Exception ex) {
                    Log.i("OS_TEST", "EXCEPTION " + ex.toString());
                    AppController.getInstance().reportError(-1014, ex.toString());
                }

                // For a station cell the call sign goes on the first line and the dial on the
                // second, both upper-cased.
                holder.t1.setText(elements.get(position).getCallsign().toUpperCase());
                holder.t2.setText(elements.get(position).getDial().toUpperCase());
            }
        } else {
            try {
                // The item's imageurl shows at once; getSongArt below may later replace it with
                // fetched art or the station image.
                Glide.with(context).load(elements.get(position).getImageurl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(holder.cover);
            } catch (Exception ex) {
                Log.i("OS_TEST", "EXCEPTION " + ex.toString());
                AppController.getInstance().reportError(-1019, ex.toString());
            }

            holder.favorite.setVisibility(View.GONE);

            // Runs on every bind, so a cell scrolled back into view sends new requests, and none
            // of them is answered from Volley's cache.
            getSongArt(holder.cover, elements.get(position).getSongartist(), elements.get(position).getStation_id());

            Log.i("GRIDADAPTER", elements.get(position).getSongartist().toUpperCase());
            holder.t1.setText(elements.get(position).getSongartist().toUpperCase());
            holder.t2.setText(elements.get(position).getSongtitle().toUpperCase());
        }

        // A new listener is made on each bind, so it captures the position of this bind.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("EDDER", "ArrayType: " + arrayType);
                if (!mini) {
                    listener.playStation(position, arrayType, enhancedListRow);
                } else {
                    // In mini mode the tapped cover turns red at once; other cells lose their red
                    // frame only when they are bound again.
                    holder.cover.setBackgroundResource(R.drawable.square_red_black);
                    listener.playStationBigPlayer(position, arrayType, enhancedListRow);
                }
            }
        });

        // The icon is set on every bind, since a recycled cell would otherwise keep the previous
        // row's icon.
        if (listener.isStationFavFromGrid(elements.get(position))) {
            holder.favorite.setImageResource(R.drawable.fav);
        } else {
            holder.favorite.setImageResource(R.drawable.btn_favorite3);
        }

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorite state is read again at tap time, so the toggle follows what the
                // listener holds now; removal goes by station id.
                if (!listener.isStationFavFromGrid(elements.get(position))) {
                    listener.saveStationFromGrid(elements.get(position));
                    ((ImageView) view).setImageResource(R.drawable.fav);
                } else {
                    listener.deleteStation(elements.get(position).getStation_id());
                    ((ImageView) view).setImageResource(R.drawable.btn_favorite3);
                }
            }
        });

        // Both branches set a frame, so a recycled mini cell never keeps another row's red frame;
        // a positionMarked of -1 matches no position.
        if (mini) {
            if (positionMarked != -1 && positionMarked == position) {
                holder.cover.setBackgroundResource(R.drawable.square_red_black);
            } else {
                holder.cover.setBackgroundResource(R.drawable.square_gray_black);
            }
        }
    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Looks up the cell's views once per holder; any id missing from the inflated layout leaves
     * its field null.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover, favorite;
        public final TextView t1, t2, position;

        public SimpleViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.album_cover);
            favorite = (ImageView) view.findViewById(R.id.button_favorite);
            t1 = (TextView) view.findViewById(R.id.title);
            t2 = (TextView) view.findViewById(R.id.title2);
            position = (TextView) view.findViewById(R.id.position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    /**
     * Fetches song art by artist for a cell and, when the reply is unsuccessful or has no results,
     * hands the same ImageView to getStationArt.
     */
    public void getSongArt(final ImageView imageView, String artist, final String station_id) {
        try {
            // UTF-8 is always supported in Java, so the catch is not expected to run; if it did,
            // the raw artist would go into the URL.
            artist = URLEncoder.encode(artist, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS_TEST", "SONG URL " + URL_SONGART.replace("*ARTIST*", artist));
        // The row the cell shows now; a reply that comes after the cell shows another row is dropped.
        imageView.setTag(station_id);

        StringRequest songArtRequest = new StringRequest(Request.Method.GET, URL_SONGART.replace("*ARTIST*", artist),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("OS_TEST", "Response SongArt: " + response);
                        if (imageView.getTag() != station_id) return;
                        try {
                            JSONObject result = new JSONObject(response);
                            // A missing or false success flag, like an empty result array, falls
                            // through to the station image.
                            if (result.optBoolean("success", false)) {
                                JSONArray resultArray = result.getJSONArray("result");
                                if (resultArray != null && resultArray.length() > 0) {
                                    JSONObject firstResult = resultArray.getJSONObject(0);

                                    try {
                                        // Only the first result's arturl is used; a Glide failure
                                        // is reported with code -1012.
                                        Glide.with(context).load(firstResult.optString("arturl", ""))
                                                .error(R.drawable.placeholder)
                                                .into(imageView);
                                    } catch (Exception ex) {
                                        Log.i("OS_TEST", "EXCEPTION " + ex.toString());
                                        AppController.getInstance().reportError(-1012, ex.toString());
                                    }
                                } else {
                                    getStationArt(imageView, station_id);
                                }
                            } else {
                                getStationArt(imageView, station_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported with code -1013, and the
                            // cover keeps what the bind loaded.
                            AppController.getInstance().reportError(-1013, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are only logged; the cover keeps what
                // onBindViewHolder loaded.
                Log.i("OS_TEST", "Error : " + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Caching is off, so every bind goes to the network; each attempt times out after 10000
        // ms, with Volley's default retry count and backoff multiplier.
        songArtRequest.setShouldCache(false);
        songArtRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(songArtRequest);
    }

    /**
     * Fallback for song art: fetches the station's record and loads
     * result[0].stations[0].station_image into the same ImageView.
     */
    public void getStationArt(final ImageView image_details, final String stationId) {
        Log.i("OS_TEST", "SONG URL " + URL_STATION_ART.replace("*STATION*", stationId));

        StringRequest stationArtRequest = new StringRequest(Request.Method.GET, URL_STATION_ART.replace("*STATION*", stationId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dropped when the cell shows another row by now (see getSongArt).
                        if (image_details.getTag() != stationId) return;
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.optBoolean("success", false)) {
                                JSONArray resultArray = result.getJSONArray("result");
                                if (resultArray != null) {
                                    // getJSONObject throws on an empty array, so an empty result
                                    // or station list ends in the catch and is reported with code
                                    // -1011.
                                    JSONObject object = resultArray.getJSONObject(0);
                                    if (object != null) {
                                        JSONObject station = object.getJSONArray("stations").getJSONObject(0);
                                        if (station != null) {

                                            Glide.with(AppController.getInstance().getApplicationContext())
                                                    .load(station.optString("station_image", ""))
                                                    .placeholder(R.drawable.placeholder)
                                                    .error(R.drawable.placeholder)
                                                    .into(image_details);
                                        }
                                    }
                                }
                            } else {
                                // An unsuccessful reply loads an empty model, and the placeholder
                                // drawable is shown.
                                Glide.with(AppController.getInstance().getApplicationContext()).load("")
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(image_details);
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
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        stationArtRequest.setShouldCache(false);
        stationArtRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stationArtRequest);
    }
}
