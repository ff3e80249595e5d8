/*
 * Fills a search result list with one row per TopSong, showing "artist - title", the call sign and
 * an image fetched over the network. getView picks the image source by what the song carries: song
 * art by artist and title, song art by artist alone, or station art when there is no artist. A
 * song-art request that yields no art falls back to getStationArt for the same ImageView. Requests
 * go through AppController's shared Volley queue, and Glide loads the images on the application
 * context.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.vo.TopSong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends ArrayAdapter<TopSong> {

    /**
     * URL templates; *ARTIST*, *TITLE* and *STATION* are replaced with URL-encoded values on each
     * request.
     */
    private String URL_SONGART_ARTIST = AppController.getInstance().BASE_URL + "songart.php?artist=*ARTIST*&callback=json&partner_token=PARTNER_TOKEN";
    private String URL_SONGART = AppController.getInstance().BASE_URL + "songart.php?artist=*ARTIST*&title=*TITLE*&callback=json&partner_token=PARTNER_TOKEN";
    private String URL_STATION_ART = AppController.getInstance().BASE_URL + "darstations.php?station_id=*STATION*&callback=json&partner_token=PARTNER_TOKEN";

    Context context;
    /**
     * The same list given to the base class; getCount and getView read it by index.
     */
    ArrayList<TopSong> topChannels;

    public SearchAdapter(Context mContext, ArrayList<TopSong> objects) {
        super(mContext, R.layout.list_item_general_search, objects);
        this.context = mContext;
        this.topChannels = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is discarded, so each ImageView
        // passed to the art requests belongs to one row only.
        convertView = inflater.inflate(R.layout.list_item_general_search, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.channelName = (TextView) convertView.findViewById(R.id.lbl_name);
        viewHolder.channelDescription = (TextView) convertView.findViewById(R.id.lbl_description);
        viewHolder.albumArt = (ImageView) convertView.findViewById(R.id.img_station);

        convertView.setTag(viewHolder);

        final TopSong song = topChannels.get(position);

        // With artist "A" and title "B" the row reads "A - B"; with an empty artist it reads just
        // "B".
        viewHolder.channelName.setText(song.getSongartist() + "" +
                (!song.getSongartist().equalsIgnoreCase("")?" - ":"") +
                ""+ song.getSongtitle());
        viewHolder.channelDescription.setText(song.getCallsign());

        Log.i("OS_TEST", "DAR SONG execute");

        // Artist and title give the narrowest query, artist alone a broader one, and with no
        // artist only the station image is fetched.
        if (!song.getSongartist().equalsIgnoreCase("")) {
            if (!song.getSongtitle().equalsIgnoreCase("")) {
                getSongArt(viewHolder.albumArt, song.getSongartist(), song.getSongtitle(), song.getStation_id());
            } else {
                getSongArt(viewHolder.albumArt, song.getSongartist(), song.getStation_id());
            }
        } else {
            getStationArt(viewHolder.albumArt, song.getStation_id());
        }

        return convertView;
    }

    /**
     * getView assigns only the first three fields.
     */
    private class ViewHolder {
        TextView channelName;
        TextView channelDescription;
        ImageView albumArt;
        ImageButton popupmenu;
        ImageButton startStation;
    }

    /**
     * Queries song art by artist and title, and falls back to the station image when the reply is
     * unsuccessful or has no results.
     */
    public void getSongArt(final ImageView imageView, String artist, String title, final String station_id) {
        try {
            // Both values are encoded in one try; UTF-8 is always supported in Java, so the catch
            // is not expected to run.
            artist = URLEncoder.encode(artist, "utf-8");
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS_TEST", "SONG URL " + URL_SONGART.replace("*ARTIST*", artist).replace("*TITLE*", title));

        StringRequest songArtRequest = new StringRequest(Request.Method.GET, URL_SONGART.replace("*ARTIST*", artist).replace("*TITLE*", title),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("OS_TEST", "Response SongArt: " + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            // A missing or false success flag is handled like an empty result
                            // array: the station image is fetched instead.
                            if (result.optBoolean("success", false)) {
                                JSONArray resultArray = result.getJSONArray("result");
                                if ((resultArray != null) && (resultArray.length() > 0)) {
                                    JSONObject firstResult = resultArray.getJSONObject(0);

                                    Glide.with(AppController.getInstance().getApplicationContext()).load(firstResult.optString("arturl", ""))
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .into(imageView);
                                } else {
                                    getStationArt(imageView, station_id);
                                }
                            } else {
                                getStationArt(imageView, station_id);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; the row gets no
                            // image from this request.
                            e.printStackTrace();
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

        // Caching is off, so each getView call goes to the network; each attempt times out after
        // 10000 ms, with Volley's default retries and backoff.
        songArtRequest.setShouldCache(false);
        songArtRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(songArtRequest);
    }

    /**
     * Same flow as the four-argument form, but the query uses the artist alone, through
     * URL_SONGART_ARTIST.
     */
    public void getSongArt(final ImageView imageView, String artist, final String station_id) {
        try {
            artist = URLEncoder.encode(artist, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("OS_TEST", "SONG URL " + URL_SONGART_ARTIST.replace("*ARTIST*", artist));

        StringRequest songArtRequest = new StringRequest(Request.Method.GET, URL_SONGART_ARTIST.replace("*ARTIST*", artist),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("OS_TEST", "Response SongArt: " + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.optBoolean("success", false)) {
                                JSONArray resultArray = result.getJSONArray("result");
                                if (resultArray != null && resultArray.length() > 0) {
                                    JSONObject firstResult = resultArray.getJSONObject(0);

                                    Glide.with(AppController.getInstance().getApplicationContext()).load(firstResult.optString("arturl", ""))
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .into(imageView);
                                } else {
                                    getStationArt(imageView, station_id);
                                }
                            } else {
                                getStationArt(imageView, station_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

        songArtRequest.setShouldCache(false);
        songArtRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(songArtRequest);
    }

    @Override
    public int getCount() {
        // Counts the same list that getView indexes.
        return topChannels.size();
    }

    /**
     * Loads result[0].stations[0].station_image for the station, or the placeholder drawable when
     * the reply is unsuccessful.
     */
    public void getStationArt(final ImageView image_details, String stationId) {
        Log.i("OS_TEST", "SONG URL " + URL_STATION_ART.replace("*STATION*", stationId));

        StringRequest stationArtRequest = new StringRequest(Request.Method.GET, URL_STATION_ART.replace("*STATION*", stationId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.optBoolean("success", false)) {
                                JSONArray resultArray = result.getJSONArray("result");
                                if (resultArray != null) {
                                    // getJSONObject throws on an empty array, so an empty result
                                    // or station list ends in the catch below.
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
                            // No station in the reply: the placeholder, as for an unsuccessful one.
                            image_details.setImageResource(R.drawable.placeholder);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts are only logged, and the row keeps whatever image it
                // had.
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
