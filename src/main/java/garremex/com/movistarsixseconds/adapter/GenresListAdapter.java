/*
 * An ArrayAdapter shows a list of TopSong entries as section-header rows, whose positions are kept
 * in a sorted set, and as ordinary rows. An ordinary row shows a genre title, a song (title and
 * artist) or a station (callsign and genre), picked from the entry's fields. Song and station rows
 * send a Volley GET request; the JSON reply gives an image URL that Glide loads into the row's
 * ImageView. The insert methods shift the stored header positions so they keep pointing at the
 * same entries.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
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

public class GenresListAdapter extends ArrayAdapter<TopSong> {

	/**
	 * Backing list read by getCount, getItem and getView instead of ArrayAdapter's own list; the
	 * second constructor keeps the caller's list reference itself.
	 */
	ArrayList<TopSong> objectsArray;
	Context context;
	/**
	 * Indices into objectsArray that render as header rows; a TreeSet is used so tailSet can pick
	 * every header at or after an insert position.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1 for ListView recycling.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	// Service url to obtain station art
	private String URL_STATION_ART = AppController.getInstance().BASE_URL
			+ "darstations.php?station_id=*STATION*&callback=json&partner_token=PARTNER_TOKEN";
	/**
	 * Field initializers call AppController.getInstance(), so the application singleton must exist
	 * before this adapter is built; *ARTIST* is replaced in getSongArt.
	 */
	private String URL_SONGART = AppController.getInstance().BASE_URL
			+ "songart.php?artist=*ARTIST*&callback=json&partner_token=PARTNER_TOKEN";

	public GenresListAdapter(Context context) {
		super(context, R.layout.list_item_new_genre);
		objectsArray = new ArrayList<TopSong>();
		this.context = context;
	}

	public GenresListAdapter(Context context, ArrayList<TopSong> channels) {
		super(context, R.layout.list_item_new_genre);
		this.objectsArray = channels;
		this.context = context;

	}

	/**
	 * Add items on specific position
	 * 
	 * @param position
	 * @param song
	 */
	public void addItems(int position, ArrayList<TopSong> song) {
		// If position is greater than the list size, addAll throws and shiftHeaders is not
		// reached, so the headers stay as they were.
		objectsArray.addAll(position, song);
		shiftHeaders(position, song.size());
		this.notifyDataSetChanged();
	}

	/**
	 * Add item on specific position
	 * 
	 * @param position
	 * @param song
	 */
	public void addItem(int position, TopSong song) {
		objectsArray.add(position, song);
		shiftHeaders(position, 1);
		this.notifyDataSetChanged();
	}

	/**
	 * Headers at or after position move down with the count rows inserted there.
	 */
	private void shiftHeaders(int position, int count) {
		// Copied because tailSet returns a live view that the following removals would change
		// while the loop iterates. Example: headers {0,5} with 3 rows inserted at 5 give tailSet
		// {5}, so the headers become {0,8}; rows inserted at a header's position go before it.
		TreeSet<Integer> moved = new TreeSet<Integer>(sectionHeader.tailSet(position));
		// Removing before re-adding keeps adjacent headers from colliding: with {2,3} shifted by
		// 1, adding 3 before removing the old 3 would merge the two into one.
		sectionHeader.removeAll(moved);
		for (int header : moved) sectionHeader.add(header + count);
	}

	/**
	 * Add item to end of list
	 * 
	 * @param song
	 */
	public void addItem(TopSong song) {
		// Appending leaves every existing header index valid, so no shift is needed.
		objectsArray.add(song);
		this.notifyDataSetChanged();
	}

	public void addLatinGenres(ArrayList<LatinGenres> genres) {
		
	}
	/**
	 * Add item to end of list and mark as section header
	 * 
	 * @param song
	 */
	public void addSectionHeaderItem(TopSong song) {
		objectsArray.add(song);
		// The appended entry's index is size - 1; for example, appending to a 4-item list marks
		// position 4.
		sectionHeader.add(objectsArray.size() - 1);
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two constants TYPE_ITEM and TYPE_SEPARATOR.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View child, ViewGroup parent) {
		// The row type comes only from header-set membership, not from the TopSong's contents.
		int type = getItemViewType(position);
		// Each branch below replaces v with a newly inflated layout and builds a new holder.
		View v = child;
		ViewHolder holder = null;
		TopSong song = objectsArray.get(position);

		switch (type) {
		case TYPE_ITEM:

			// A non-empty genre string takes precedence over isSong(), so such an entry renders
			// only as a genre title.
			if (!song.getGenreInList().equalsIgnoreCase("")) {
				// Genre title row
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				v = mInflater.inflate(R.layout.list_item_genre_center, parent,
						false);

				holder = new ViewHolder();
				holder.channelName = (TextView) v.findViewById(R.id.lbl_name);
				holder.channelName.setText(song.getGenreInList());
				holder.channelName.setTextColor(Color.parseColor("#50535A"));
				holder.channelName
						.setBackgroundColor(Color.parseColor("#EEEEEE"));

			} else {

				// Songs and stations share the list_item_favs layout; they differ in the fields
				// and colors applied.
				if (song.isSong()) {
					// Info of song

					LayoutInflater mInflater = LayoutInflater.from(getContext());
					
					v = mInflater.inflate(R.layout.list_item_favs, parent,
							false);
					
					holder = new ViewHolder();
					holder.channelName = (TextView) v
							.findViewById(R.id.lbl_name);
					holder.channelDescription = (TextView) v
							.findViewById(R.id.lbl_description);
					holder.albumArt = (ImageView) v
							.findViewById(R.id.img_station);
					holder.channelName.setText(song.getSongtitle());
					holder.channelDescription.setText(song.getSongartist());
					holder.popupmenu = (ImageButton) v
							.findViewById(R.id.menu_icon);
					holder.predeterminado = (ImageButton) v.findViewById(R.id.boton_predeterminado);
					// The default-station button is hidden on song rows and stays visible on
					// station rows.
					holder.predeterminado.setVisibility(View.GONE);
					holder.channelName.setTextColor(Color.parseColor("#50535A"));
					holder.channelDescription
					.setTextColor(Color.parseColor("#50535A"));
					
					holder.popupmenu
					.setColorFilter(
							Color.parseColor("#555555"),
							PorterDuff.Mode.SRC_IN);
					
					// Each click builds a new confirmation dialog; both of its buttons only
					// dismiss it.
					holder.popupmenu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
						
							final AlertDialog builder = new AlertDialog.Builder(
									context).create();
							
							builder.setTitle("Claro M\u00fasica");
								
							builder.setMessage(context
									.getString(R.string.FAVORITES_DELETE_SONG_ALERT_TEXT));
						
							
							builder.setButton(
									DialogInterface.BUTTON_POSITIVE,
									context.getString(R.string.FAVORITES_DELETE_ALERT_OK),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
							
							builder.setButton(
									DialogInterface.BUTTON_NEGATIVE,
									context.getString(R.string.FAVORITES_DELETE_ALERT_CANCEL),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
							
							
						builder.show();
						}
					});
					
					// The request is asynchronous, so the art appears after the response arrives,
					// into whatever ImageView was passed.
					getSongArt(holder.albumArt, song.getSongartist());

				} else {

					// Info of station

					LayoutInflater mInflater = LayoutInflater.from(getContext());
					v = mInflater.inflate(R.layout.list_item_favs, parent,
							false);

					holder = new ViewHolder();
					holder.channelName = (TextView) v
							.findViewById(R.id.lbl_name);
					holder.channelDescription = (TextView) v
							.findViewById(R.id.lbl_description);
					holder.albumArt = (ImageView) v
							.findViewById(R.id.img_station);
					
					holder.predeterminado = (ImageButton) v.findViewById(R.id.boton_predeterminado);

					Log.i("OS_TEST", "STATION LIST " + song.toString());

					holder.popupmenu = (ImageButton) v
							.findViewById(R.id.menu_icon);
				
					holder.popupmenu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
						
							final AlertDialog builder = new AlertDialog.Builder(
									context).create();
							
							builder.setTitle("Claro M\u00fasica");
								
							builder.setMessage(context
									.getString(R.string.FAVORITES_DELETE_STATION_ALERT_TEXT));
						
							
							builder.setButton(
									DialogInterface.BUTTON_POSITIVE,
									context.getString(R.string.FAVORITES_DELETE_ALERT_OK),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
							
							builder.setButton(
									DialogInterface.BUTTON_NEGATIVE,
									context.getString(R.string.FAVORITES_DELETE_ALERT_CANCEL),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
							
							
						builder.show();
						}
					});

					holder.predeterminado.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					
					
					holder.popupmenu
							.setColorFilter(
									Color.parseColor("#50535A"),
									PorterDuff.Mode.SRC_IN);

					holder.channelName.setText(song.getCallsign());
					// "Music, " is stripped before "Music", so "Music, Rock" becomes "Rock" and
					// "Music" alone becomes empty; the reverse order would leave ", Rock".
					holder.channelDescription.setText(song.getMetadata()
							.getGenre().replace("Music, ", "")
							.replace("Music", ""));
					holder.channelName.setTextColor(Color.parseColor("#50535A"));
					holder.channelName
							.setBackgroundColor(Color.parseColor("#EEEEEE"));
					holder.channelDescription.setTextColor(Color
							.parseColor("#50535A"));
					holder.channelDescription.setBackgroundColor(Color
							.parseColor("#EEEEEE"));
					getStationArt(holder.albumArt, song.getStation_id());

				}
			}

			break;

		case TYPE_SEPARATOR:

			// Section header
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			// Header rows show getTitleSectionHeader() rather than the song or station fields.
			v = mInflater.inflate(R.layout.list_item_new_genre, parent, false);

			holder = new ViewHolder();
			holder.channelName = (TextView) v.findViewById(R.id.lbl_name);
			holder.channelName.setText(song.getTitleSectionHeader());
			holder.channelName.setTextColor(Color.parseColor("#FFFFFF"));
			holder.channelName.setBackgroundColor(Color.parseColor("#02A9E0"));

			break;
		}

		return v;
	}

	/**
	 * The station id goes into the URL without encoding, unlike the artist in getSongArt. The
	 * reply must carry success true and result[0].stations[0].station_image; a missing array or
	 * index throws JSONException, which is caught and printed, leaving the ImageView untouched.
	 */
	public void getStationArt(final ImageView albumArt, String station_id) {

		Log.i("OS_TEST", "SONG URL "+URL_STATION_ART.replace(
				"*STATION*", station_id));

		StringRequest stationArtRequest = new StringRequest(
			
				Request.Method.GET, URL_STATION_ART.replace(
						"*STATION*", station_id),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject obj = null;
						
						try {
							obj = new JSONObject(response);

							// optBoolean defaults to false, so a reply without a success flag
							// loads nothing.
							if (obj.optBoolean("success", false)) {
								JSONArray array = obj.getJSONArray("result");

								if (array != null) {
									
									
									// On an empty result array, getJSONObject(0) throws and
									// control jumps to the catch block.
									JSONObject arrayObject= array.getJSONObject(0);
									
									arrayObject=arrayObject.getJSONArray("stations").getJSONObject(0);
									
									if(arrayObject!=null){
									// Glide is bound to the application context, so the load is
									// not tied to an activity lifecycle. The placeholder shows
									// while loading and on error, including when station_image is
									// absent and optString returns "".
									Glide.with(AppController.getInstance().getApplicationContext())
											.load(arrayObject.optString("station_image", ""))

											.placeholder(R.drawable.placeholder)
											.error(R.drawable.placeholder)
											.into(albumArt);
									}

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						
						Log.i("OS_TEST", "Error : " + volleyError.getMessage());
						
						}

				}) {

			@Override
			public String getBodyContentType() {

				return "application/json";
			}

	};

		// Volley does not cache these replies, so every getView of a station row sends a new
		// request.
		stationArtRequest.setShouldCache(false);
		// The initial timeout is 10000 ms, with Volley's default retry count and backoff
		// multiplier.
		stationArtRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Volley delivers onResponse and onErrorResponse on the main thread, which Glide's into()
		// requires.
		AppController.getInstance().addToRequestQueue(stationArtRequest);

	}

	
	public void getSongArt(final ImageView albumArt, String artist) {
		
		try {
			// URL-encoding keeps spaces and symbols intact in the query string, for example "Los
			// Lobos" becomes "Los+Lobos"; if encoding throws, the raw artist string is used.
			artist = URLEncoder.encode(artist, "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		Log.i("OS_TEST", "SONG URL "+URL_SONGART.replace(
				"*ARTIST*", artist));

		StringRequest songRequest = new StringRequest(
			
				Request.Method.GET, URL_SONGART.replace(
						"*ARTIST*", artist),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject obj = null;
						Log.i("OS_TEST", "Response SongArt: "+response);
						
						try {
							obj = new JSONObject(response);

							// The reply must carry success true and result[0].arturl; otherwise
							// the else branch explicitly sends the placeholder through Glide.
							if (obj.optBoolean("success", false)) {
								JSONArray array = obj.getJSONArray("result");

								if (array != null) {
									
									
									JSONObject arrayObject= array.getJSONObject(0);
									if(arrayObject!=null){
										// DiskCacheStrategy.ALL keeps song art on disk across
										// loads; station art uses Glide's default strategy.
										Glide.with(AppController.getInstance().getApplicationContext())
											.load(arrayObject.optString("arturl", ""))
										.diskCacheStrategy(DiskCacheStrategy.ALL)
										.placeholder(R.drawable.placeholder)
									.error(R.drawable.placeholder)
										.into(albumArt);
									}

								}

							} else {
								
								Glide.with(AppController.getInstance().getApplicationContext())
									.load("")
								
								.placeholder(R.drawable.placeholder)
								.error(R.drawable.placeholder)
									.into(albumArt);
								
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						
						Log.i("OS_TEST", "Error : " + volleyError.getMessage());
						
						}

				}) {

			@Override
			public String getBodyContentType() {

				return "application/json";
			}

	};

		songRequest.setShouldCache(false);
		songRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		AppController.getInstance().addToRequestQueue(songRequest);

	}


	@Override
	public int getCount() {
		// The count comes from objectsArray, so ArrayAdapter's built-in add and clear do not
		// change what this adapter shows.
		return objectsArray.size();
	}

	@Override
	public TopSong getItem(int position) {
		return objectsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids move whenever entries are inserted before it.
		return position;
	}

	/**
	 * Holds the row's views for the duration of one getView call; startStation is never assigned
	 * in this class.
	 */
	private class ViewHolder {
		public ImageView albumArt;
		public ImageButton popupmenu;
		public ImageButton predeterminado;
		public TextView channelName;
		public TextView channelDescription;
		public ImageButton startStation;

	}
}
