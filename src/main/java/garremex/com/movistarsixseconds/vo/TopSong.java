/*
 * Holds one station or song entry for an Android audio app and turns it into other forms. Static
 * parsers build entries from several JSON payload shapes; a Gson path restores a saved entry, and
 * buildFromTopSong turns an entry into MediaMetadataCompat for a media session. Flat fields hold
 * station identity and stream address, while the nested MetaData carries artist, title, art URL
 * and image for display. setPlaylist feeds url from a PLS playlist, and url in turn seeds the
 * media ID, so the playlist should be set before metadata is built. toJSON/toString dump the
 * fields reflectively without the playlist.
 */
package garremex.com.movistarsixseconds.vo;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saschpe.android.parser.pls.Playlist;

public class TopSong implements Serializable{

	/**
	 * Kept out of toJSON output by name, so the reflective dump does not walk into the parsed
	 * playlist.
	 */
	Playlist playlist = null;
	String dial = "";
	String uberGenre = "";
	public boolean song = false;	
	public String genreInList = "";
	public String genreInListValue = "";
	public String titleSectionHeader = "";
	public boolean isLatinGenre = false;
	public boolean isDefaultStation = false;
	public boolean reco2 = false;
	
	/**
	 * Starts as an empty MetaData so buildFromTopSong can read it on entries that never had
	 * metadata set; the DJ, banner and DJS parsers replace it.
	 */
	MetaData metadata = new MetaData();
	
	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Copies the first track's file into url when the playlist has at least one track; a null or
	 * empty playlist leaves the previous url unchanged rather than clearing it.
	 */
	public void setPlaylist( Playlist playlist ) {
		this.playlist = playlist;
		
		if (playlist != null) {
		
			if (playlist.getTracks().size() > 0)
			{
				url = playlist.getTracks().get( 0 ).getFile();
			}
		}
	}
	
	public String getDial() {
		return dial;
	}

	public void setDial(String dial) {
		this.dial = dial;
	}
	
	public String getUberGenre() {
		return uberGenre;
	}

	public void setUberGenre(String uberGenre) {
		this.uberGenre = uberGenre;
	}
	
	public boolean isSong() {
		return song;
	}

	public void setSong(boolean song) {
		this.song = song;
	}
	
	public boolean isDefaultStation() {
		return isDefaultStation;
	}

	public void setDefaultStation(boolean isDefaultStation) {
		this.isDefaultStation = isDefaultStation;
	}	
	
	public String getTitleSectionHeader() {
		return titleSectionHeader;
	}

	public void setTitleSectionHeader(String titleSectionHeader) {
		this.titleSectionHeader = titleSectionHeader;
	}	
	
	
	public String getGenreInListValue() {
		return genreInListValue;
	}

	public void setGenreInListValue(String genreInListValue) {
		this.genreInListValue = genreInListValue;
	}	
	
	
	public String getGenreInList() {
		return genreInList;
	}

	public void setGenreInList(String genreInList) {
		this.genreInList = genreInList;
	}	
	
	public boolean isReco2() {
		return reco2;
	}

	public void setReco2(boolean reco2) {
		this.reco2 = reco2;
	}	
	
	public MetaData getMetadata() {
		return metadata;
	}

	public void setMetadata(MetaData metadata) {
		this.metadata = metadata;
	}
	
	public boolean isLatinGenre() {
		return isLatinGenre;
	}

	public void setLatinGenre(boolean isLatinGenre) {
		this.isLatinGenre = isLatinGenre;
	}	
	
    @Override
    public String toString() {
        return toJSON();
    }

    /**
     * Uses ReflectionToStringBuilder in JSON style; the overridden accept() skips only the field
     * named playlist, so renaming that field would put it back into the output.
     */
    public String toJSON() {
    	
    	return new ReflectionToStringBuilder(this, ToStringStyle.JSON_STYLE) {
            @Override
            protected boolean accept(Field f) {
                return !f.getName().equals("playlist");
            }

        }.toString();
    }
	
	String songartist = "";
	public String getSongartist() {
		return songartist;
	}

	public void setSongartist(String songartist) {
		this.songartist = songartist;
	}

	public String getSongtitle() {
		return songtitle;
	}

	public void setSongtitle(String songtitle) {
		this.songtitle = songtitle;
	}

	public String getCallsign() {
		return callsign;
	}

	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}

	public String getStation_id() {
		return station_id;
	}

	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	String songtitle = "";
	String callsign = "";
	String station_id = "";
	String url = "";
	String imageurl = "";
	
	/**
	 * Parses the flat payload that carries songartist/songtitle plus genre flags. Missing keys
	 * fall back to empty strings or false through optString/optBoolean, which never throw, so the
	 * only JSONException comes from a malformed string; that is printed and a blank TopSong with
	 * default values is returned, never null.
	 */
	public static TopSong parseJSONObject(String json){
		
		TopSong topsong = new TopSong();

		try {
			JSONObject jsonObject = new JSONObject(json);
			topsong.setSongartist(jsonObject.optString("songartist", ""));
			topsong.setSongtitle(jsonObject.optString("songtitle", ""));
			topsong.setCallsign(jsonObject.optString("callsign", ""));
			topsong.setStation_id(jsonObject.optString("station_id", ""));
			
			topsong.setLatinGenre(jsonObject.optBoolean("isLatinGenre", false));
			topsong.setDefaultStation(jsonObject.optBoolean("isDefaultStation", false));
			topsong.setGenreInList(jsonObject.optString("genreInList", ""));
			topsong.setGenreInListValue(jsonObject.optString("genreInListValue", ""));
			
			// url and imageurl live in a nested uberurl object; without it both stay empty.
			JSONObject uberurl = jsonObject.optJSONObject("uberurl");
			if (uberurl != null){
				topsong.setUrl(uberurl.optString("url", ""));
				topsong.setImageurl(uberurl.optString("imageurl", ""));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return topsong;
	}
	
	/**
	 * Rebuilds an entry with Gson, which fills fields by their Java names, so renaming a field
	 * breaks reading entries saved before the rename. Unlike the other parsers this returns null
	 * when Gson throws, so callers must check for null.
	 */
	public static TopSong parseJSONObjectSaved(String json){
		
		TopSong topsong = null;

		Log.i("OS_TEST", "parseJSONObjectSaved " + json);
		
		Gson gson = new Gson();
		try {
			topsong = gson.fromJson(json, TopSong.class);
		} catch (Exception e) {
			Log.i("OS_TEST", "EXCEPTION " + e.toString());
		}
				
		return topsong;
	}	
	
	/**
	 * Builds session metadata from this entry. The media ID is the decimal string of
	 * url.hashCode(), so equal URLs give equal IDs (for example url "a" gives "97") and some URLs
	 * give a negative ID. Album is the callsign, genre is genreInListValue, and artist, title and
	 * art URI come from the MetaData. The media URI, duration, track number and track count are
	 * fixed constants.
	 */
	public MediaMetadataCompat buildFromTopSong (){
		String mediaID = String.valueOf(getUrl().hashCode());
		
		MediaMetadataCompat mediaMetaData = null;
		
		// Without a bitmap, the builder skips METADATA_KEY_ALBUM_ART entirely, leaving only the
		// art URI.
		if (getMetadata().getImage() == null){
			
			mediaMetaData = new MediaMetadataCompat.Builder()

                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                            mediaID)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                            "0")
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
                            getCallsign() )
		           .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
		                            getMetadata().getArtist() )
		                   .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
		                           0)
		                   .putString(MediaMetadataCompat.METADATA_KEY_GENRE,
		                           getGenreInListValue() )
	                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
	                            getMetadata().getArturl() )
	                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                getMetadata().getTitle() )
	                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
	                            1 )
                     .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                             1 )
                             
		          .build();
			
		}else{
			// Adding the bitmap is wrapped because it can throw; the catch below rebuilds the same
			// fields without it, so a bitmap failure still yields usable metadata.
			try {
				mediaMetaData = new MediaMetadataCompat.Builder()

				        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
				        		mediaID)
				        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                                "0")
				        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
				        		getCallsign() )
				               .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
				                            getMetadata().getArtist() )
				                   .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
				                           0)
				                   .putString(MediaMetadataCompat.METADATA_KEY_GENRE,
				                           getGenreInListValue() )
				            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
				                    getMetadata().getArturl() )
				            .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                getMetadata().getTitle() )
				            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
                                    1 )
                     .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                             1 )
				            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, getMetadata().getImage())
				          .build();
			} catch (Exception e) {
				// Fall back to metadata without the album art bitmap
				mediaMetaData = new MediaMetadataCompat.Builder()

				        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
				        		mediaID)
				        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                                "0")
				        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
				        		getCallsign() )
				               .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
				                            getMetadata().getArtist() )
				                   .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
				                           0)
				                   .putString(MediaMetadataCompat.METADATA_KEY_GENRE,
				                           getGenreInListValue() )
				             .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
				                        getMetadata().getArturl() )
				             .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                    getMetadata().getTitle() )
				             .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
                                        1 )
                     .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                             1 )
				          .build();	
			}
			
			
		}
		
		return mediaMetaData;
	}
	
	/**
	 * Maps one DJ object. Its Name value fills artist, title and callsign on both TopSong and
	 * MetaData, StreamingURL becomes the stream url and ImageUrl the art URL. As in
	 * parseJSONObject, a malformed string yields a blank entry rather than null.
	 */
	public static TopSong parseJSONObjectDJ( String json ) {

		TopSong topsong = new TopSong();
		
		try {
			JSONObject jsonObject = new JSONObject( json );
			topsong.setSongartist( jsonObject.optString( "Name", "" ) );
			topsong.setSongtitle( jsonObject.optString( "Name", "" ) );
			topsong.setCallsign( jsonObject.optString( "Name", "" ) );
			topsong.setStation_id( jsonObject.optString( "StationId", "" ) );
			topsong.setUrl( jsonObject.optString( "StreamingURL", "" ) );
			
			MetaData md = new MetaData();
			md.setArtist( jsonObject.optString( "Name", "" ) );
			md.setArturl( jsonObject.optString( "ImageUrl", "" ) );
			md.setCallsign(	jsonObject.optString( "Name", "" ) );
			md.setGenre( jsonObject.optString( "Genre", "" ) );
			md.setTitle( jsonObject.optString("Name", "" ) );
			
			topsong.setMetadata( md );

		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		return topsong;
	}
	
	/**
	 * Wraps one search hit in a list. It returns an empty list when the genre contains RSS; the
	 * match is case-sensitive, so rss or Rss entries are kept.
	 */
	public static ArrayList<TopSong> parseJSONArrayForSearchOneSingleItem(JSONObject json) {
		
		/*
		 * {
		    "artist" : "",
		    "callsign" : "KIHT",
		    "commercial" : false,
		    "genre" : "All Hits",
		    "id" : "00110021001200130014",
		    "station_id" : "10",
		    "title" : "Sabrina Carpenter - Almost Love - "
		  },*/

		ArrayList<TopSong> listSong = new ArrayList<TopSong>();
		
		

			TopSong topsong = new TopSong();
			topsong.setSongartist(json.optString("artist", ""));
			topsong.setSongtitle(json.optString("title", ""));
			topsong.setCallsign(json.optString("callsign", ""));
			topsong.setStation_id(json.optString("station_id", ""));
			
			String genre = json.optString("genre", "");
			if (!genre.contains("RSS"))
				listSong.add(topsong);

		return listSong;
	}

	/**
	 * Same field mapping and RSS filter as the single-item version, applied per array element. A
	 * null array gives an empty list. If an element is not a JSON object, getJSONObject throws,
	 * the loop stops, and entries parsed before it are still returned.
	 */
	public static ArrayList<TopSong> parseJSONArrayForSearch(JSONArray jsonArray) {
		
		/*
		 * {
		    "artist" : "",
		    "callsign" : "KIHT",
		    "commercial" : false,
		    "genre" : "All Hits",
		    "id" : "00110021001200130014",
		    "station_id" : "10",
		    "title" : "Sabrina Carpenter - Almost Love - "
		  },*/

		ArrayList<TopSong> listSong = new ArrayList<TopSong>();
		if (jsonArray != null) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {

					TopSong topsong = new TopSong();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					topsong.setSongartist(jsonObject.optString("artist", ""));
					topsong.setSongtitle(jsonObject.optString("title", ""));
					topsong.setCallsign(jsonObject.optString("callsign", ""));
					topsong.setStation_id(jsonObject.optString("station_id", ""));
					
					String genre = jsonObject.optString("genre", "");
					if (!genre.contains("RSS"))
						listSong.add(topsong);

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return listSong;
	}
		
	/**
	 * Parses the same songartist/songtitle shape as parseJSONObject, with url and imageurl from a
	 * nested uberurl object when present. No filter is applied, so each object element yields one
	 * entry. A bad element ends the loop early, keeping earlier entries.
	 */
	public static ArrayList<TopSong> parseJSONArray(JSONArray jsonArray) {

		ArrayList<TopSong> listSong = new ArrayList<TopSong>();
		if (jsonArray != null) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {

					TopSong topsong = new TopSong();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					topsong.setSongartist(jsonObject.optString("songartist", ""));
					topsong.setSongtitle(jsonObject.optString("songtitle", ""));
					topsong.setCallsign(jsonObject.optString("callsign", ""));
					topsong.setStation_id(jsonObject.optString("station_id", ""));
					
					JSONObject uberurl = jsonObject.optJSONObject("uberurl");
					
					if (uberurl !=null){
						
						topsong.setUrl(uberurl.optString("url", ""));
						topsong.setImageurl(uberurl.optString("imageurl", ""));

					}

					listSong.add(topsong);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return listSong;
	}	
	
	/**
	 * Each entry carries only the station id. optInt falls back to 0, so a missing or non-numeric
	 * StationId becomes "0", and a numeric one like 42 becomes the string "42".
	 */
	public static ArrayList<TopSong> parseJSONArrayWhiteList(JSONArray jsonArray) {

		ArrayList<TopSong> listSong = new ArrayList<TopSong>();
		
		if (jsonArray != null) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {

					TopSong whiteListObject = new TopSong();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int stationId = jsonObject.optInt("StationId", 0);
					whiteListObject.setStation_id(stationId + "");

					listSong.add(whiteListObject);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

		return listSong;
	}	
	
	/**
	 * Maps banner objects like the DJ parser, adds the Dial value, and takes the art URL from
	 * bannerUrl instead of ImageUrl.
	 */
	public static ArrayList<TopSong> parseJSONArrayBanner( JSONArray jsonArray ) {

		ArrayList<TopSong> listSong = new ArrayList<TopSong>();
		
		if ( jsonArray != null ) {

			try {
				for (int i = 0; i < jsonArray.length(); i++) {

					TopSong topsong = new TopSong();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					topsong.setSongartist( jsonObject.optString( "Name", "" ) );
					topsong.setSongtitle( jsonObject.optString( "Name", "" ) );
					topsong.setCallsign( jsonObject.optString( "Name", "" ) );
					topsong.setStation_id( jsonObject.optString( "StationId", "" ) );
					topsong.setUrl( jsonObject.optString( "StreamingURL", "" ) );
					topsong.setDial( jsonObject.optString( "Dial", "" ) );
					
					MetaData md = new MetaData();
					md.setArtist( jsonObject.optString( "Name", "" ) );
					md.setArturl( jsonObject.optString( "bannerUrl", "" ) );
					md.setCallsign(	jsonObject.optString( "Name", "" ) );
					md.setGenre( jsonObject.optString( "Genre", "" ) );
					md.setTitle( jsonObject.optString("Name", "" ) );
					topsong.setMetadata( md );

					// Only objects with a non-empty bannerUrl are added, so the returned list can
					// be shorter than the array.
					if ( !jsonObject.optString( "bannerUrl", "" ).equalsIgnoreCase( "" ) ) {
						listSong.add( topsong );
					}
				}
			} catch ( JSONException e ) {

				e.printStackTrace();
			}
		}

		return listSong;
	}	
	
	/**
	 * Same mapping as parseJSONArrayBanner but with ImageUrl as the art URL and no filter, so each
	 * object element is kept. As in the other array parsers, a non-object element stops the loop
	 * with earlier entries kept.
	 */
	public static ArrayList<TopSong> parseJSONArrayDJS( JSONArray jsonArray ) {

		ArrayList<TopSong> listSong = new ArrayList<TopSong>();
		
		if ( jsonArray != null ) {

			try {
				for ( int i = 0; i < jsonArray.length(); i++ ) {

					TopSong topsong = new TopSong();
					JSONObject jsonObject = jsonArray.getJSONObject( i );

					topsong.setSongartist( jsonObject.optString( "Name", "" ) );
					topsong.setSongtitle( jsonObject.optString( "Name", "" ) );
					topsong.setCallsign( jsonObject.optString( "Name", "" ) );
					topsong.setStation_id( jsonObject.optString( "StationId", "" ) );
					topsong.setUrl( jsonObject.optString( "StreamingURL", "" ) );
					topsong.setDial( jsonObject.optString( "Dial", "" ) );
					
					MetaData md = new MetaData();
					md.setArtist( jsonObject.optString( "Name", "" ) );
					md.setArturl( jsonObject.optString( "ImageUrl", "" ) );
					md.setCallsign(	jsonObject.optString( "Name", "" ) );
					md.setGenre( jsonObject.optString( "Genre", "" ) );
					md.setTitle( jsonObject.optString("Name", "" ) );
					topsong.setMetadata( md );

					listSong.add( topsong );
				}
			} catch ( JSONException e ) {

				e.printStackTrace();
			}
		}

		return listSong;
	}	
	
}
