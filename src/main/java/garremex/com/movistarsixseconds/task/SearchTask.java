/*
 * Runs a music search on a background thread and returns matching songs to a SearchListener. A
 * constructor keeps the raw query in queryClean and a URL-encoded copy in query. The encoded copy
 * only labels the analytics event sent in onPreExecute, while the request uses the raw text.
 * doInBackground sends the request with the current login session and merges the track, artist and
 * station sections of the reply into one TopSong list. onPostExecute passes that list to the play
 * or plain callback depending on playResult, or reports an error when the list is null.
 */
package garremex.com.movistarsixseconds.task;

import android.os.AsyncTask;
import android.util.Log;

import com.seldarel.client.apicalls.GarremexBaseParser;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.apicalls.parsers.NewMusicSearchParser;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.GarremexModelFactory;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.GarremexNewMusicSearchResults;
import com.seldarel.client.model.mobzillaservice.GarremexNewMusicSearchResults.ResultType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import garremex.com.movistarsixseconds.AppController;
import garremex.com.movistarsixseconds.R;
import garremex.com.movistarsixseconds.vo.TopSong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<Integer, Integer, ArrayList<TopSong>>{

	/**
	 * query holds the URL-encoded form; queryClean holds the raw text that is sent to the server
	 * and passed back on error.
	 */
	String query, queryClean;
	SearchListener listener;
	Boolean playResult;
	TopSong song;


	public SearchTask(TopSong song, SearchListener listener, Boolean playResult)
	{

		this.song = song;
		// Example: artist Ana and title Mi Sol give @artist+*Ana*@title+*Mi Sol*, which URL
		// encoding turns into %40artist%2B*Ana*%40title%2B*Mi+Sol*.
		this.query = "@artist+*"+song.getSongartist()+"*@title+*"+song.getSongtitle()+"*";
		this.queryClean = query;
		this.listener = listener;
		this.playResult = playResult;

		try {
			// UTF-8 is always supported by Java, so the catch is not expected to run; if it did,
			// query would keep the raw text.
			this.query = (URLEncoder.encode(query, "utf-8"));  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public SearchTask(String query, SearchListener listener, Boolean playResult)
	{

		this.query = query;
		this.queryClean = query;
		this.listener = listener;
		this.playResult = playResult;

		try {
			this.query = (URLEncoder.encode(query, "utf-8"));  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	protected void onPreExecute() {
		AppController.getInstance().reportEvent(AppController.getInstance().getApplicationContext().
				getString(R.string.event_search), 
				AppController.getInstance().getApplicationContext().
				getString(R.string.action_perform_search), 
				AppController.getInstance().getApplicationContext().
				getString(R.string.label_search_term) + query);
	}

	protected ArrayList<TopSong> doInBackground(Integer... params) {
		ArrayList<TopSong> results = new ArrayList<TopSong>();
		// Sends the raw queryClean together with the country and city codes from AppController and
		// a response format of json.
		GarremexBaseParser parser = new NewMusicSearchParser(queryClean, 30, AppController.getInstance().getCountry().getCountryCode()
				, AppController.getInstance().getCity().getCitycode(), 
				"GarremexRadioTFAndroid", "json");
		try {
			// Attaches the session of the current AppController login; if that login is null, this
			// throws and the task returns null.
			parser.addSession(AppController.getInstance().getLogin().getSession());
			GarremexResponse response = parser.parse();
			// An error response skips to the final return null, so the listener gets
			// onErrorResults rather than an empty list.
			if (!response.isError()) {
				GarremexNewMusicSearchResults newMusicSearch = (GarremexNewMusicSearchResults) new FactoryDispatcher(FactoryDispatcher.FactoryType.GARREMEX).getModelFactory().
						getModel(GarremexModelFactory.GarremexModelKey.GARREMEX_NEW_MUSIC_SEARCH_RESULTS, response.getResponse(), ModelFactory.SourceType.XML);
				Log.i("OS_TEST","TRACK_DAR Response Search: "+newMusicSearch.getRadioResult(ResultType.TRACK_DAR));
				// Each section is parsed in its own try, so a malformed JSON section is skipped
				// while the others still add results; songs are appended tracks first, then
				// artists, then stations.
				try
				{
					JSONObject trackObj = new JSONObject(newMusicSearch.getRadioResult(ResultType.TRACK_DAR));
					// A section counts only when its success flag is true; an absent flag is
					// treated as false.
					if(trackObj.optBoolean("success", false))
					{
						JSONArray arr = trackObj.optJSONArray("result");
						results.addAll(TopSong.parseJSONArrayForSearch(arr));
						Log.i("OS_TEST","TRACK_DAR - Response Search: "+results.toString());
					}

				}catch(JSONException e)
				{
					e.printStackTrace();
				}

				Log.i("OS_TEST","ARTIST_DAR Response Search: "+newMusicSearch.getRadioResult(ResultType.ARTIST_DAR));

				try
				{
					JSONObject artistObj = new JSONObject(newMusicSearch.getRadioResult(ResultType.ARTIST_DAR));
					if(artistObj.optBoolean("success", false))
					{
						JSONArray arr = artistObj.optJSONArray("result");
						results.addAll(TopSong.parseJSONArrayForSearch(arr));
						Log.i("OS_TEST","ARTIST_DAR - Response Search: "+results.toString());
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
				}

				Log.i("OS_TEST","STATION_DAR Response Search: "+newMusicSearch.getRadioResult(ResultType.STATION_DAR));

				try
				{
					JSONObject stationObj = new JSONObject(newMusicSearch.getRadioResult(ResultType.STATION_DAR));
					if(stationObj.optBoolean("success", false))
					{
						JSONArray arr = stationObj.optJSONArray("result");
						results.addAll(TopSong.parseJSONArrayForSearch(arr));
						Log.i("OS_TEST","STATION_DAR - Response Search: "+results.toString());
					}else
					{
						// When the station section reports no success, the station array inside
						// its playlist object is used instead, if a playlist is present.
						JSONObject playListObj = stationObj.optJSONObject("playlist");
						if(playListObj != null)
						{
							results.addAll(TopSong.parseJSONArrayForSearch(playListObj.optJSONArray("station")));
						}
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
				}

				// Returned even when empty, so a successful request with no matches still reaches
				// a success callback.
				return results;

			}



		} catch (Exception e) {
			// Any other exception, including one thrown while building TopSong entries, discards
			// the results gathered so far and yields null.
			e.printStackTrace();
		}
		return null;
	}



	@Override
	protected void onPostExecute(ArrayList<TopSong> result) {
		// null means the request failed; playResult and the raw queryClean go back through
		// onErrorResults.
		if(result == null)
			listener.onErrorResults(playResult, queryClean);
		else
		{
			if(playResult)
			{
				listener.onResultSearchReceivedAndPlay(result);
			}else
				listener.onResultSearchReceived(result);
		}
	}

	public interface SearchListener
	{
		public void onResultSearchReceived(ArrayList<TopSong> result);
		public void onResultSearchReceivedAndPlay(ArrayList<TopSong> result);
		public void onErrorResults(Boolean shouldPlaySong, String query);
	}

}
