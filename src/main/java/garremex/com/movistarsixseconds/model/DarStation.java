package garremex.com.movistarsixseconds.model;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing the information of one station.
 * This model does <b>not contain all fields</b> containing the info of the 
 * response from the <b>API</b> but a set of the most useful ones, check 
 * parser enum <b>RequiredTag</b> for fields included in this model.
 * 
 */
public class DarStation implements DarModel{

	private static final long serialVersionUID = -1491676431495360318L;

	public String station_id;
	public String callsign;
	public String dial;
	public String band;
	public String city;
	public String state;
	public String country;
	public String zipcode;
	public String slogan;
	public String ubergenre;
	public String genre;
	public String language;
	public String websiteurl;
    /**
     * imageurl, artist and title start as "" so they are non-null when the tag is absent; other
     * fields stay null.
     */
    public String imageurl = "";
	public String description;
	public String encoding;
	public String status;
	public String artist = "";
	public String title = "";
    /**
     * Not listed in RequiredTag, so the parser never fills it.
     */
    public String songImage;

	/**
	 * Returns the station title ready to use on views,
	 * if there is the dial, includes both callsign and dial,
	 * if not only callsign
	 * @return
	 */
	public String getComposedTitle(){
		// Callsign "KXYZ" with dial "101.5" gives "KXYZ 101.5".
		if(dial != null)
			return String.format("%s %s",callsign,dial);
		else
			return callsign;
	}
	
	public String getComposedSubtitle(){
		// An artist gives "artist - title"; ubergenre is used only when there is no artist and the
		// title is empty.
		if(artist != null && !artist.equals("")){
			return artist.trim()+" - "+title.trim();
		} else if ((title == null || title.equals("")) && ubergenre != null) {
			return ubergenre.trim();
		} else return title;
	}

    public String getPlayingInfo() {
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(title))
            return "";
        if (TextUtils.isEmpty(artist))
            return title.trim();
        if (TextUtils.isEmpty(title))
            return artist.trim();
        // Title comes first here, the reverse of getComposedSubtitle: "Song - Band".
        return title.trim()+" - "+artist.trim();
    }

	public String getGenresTitle(){
		// ubergenre takes priority over genre.
		if(ubergenre == null && genre == null) {
			return "";
		} else if(ubergenre != null) {
			return ubergenre;
		} else return genre;
	}
	
	@Override
	public String toString() {
		return "DarStation [station_id=" + station_id + ", callsign=" + callsign + ", dial=" + dial + ", band=" + band
				+ ", city=" + city + ", state=" + state + ", country=" + country + ", zipcode=" + zipcode + ", slogan="
				+ slogan + ", ubergenre=" + ubergenre + ", genre=" + genre + ", language=" + language + ", websiteurl="
				+ websiteurl + ", imageurl=" + imageurl + ", description=" + description + ", encoding=" + encoding
				+ ", status=" + status + ", artist=" + artist + ", title=" + title + ", songImage=" + songImage + "]";
	}

	public static class Parser extends DarParser{
		private static final String TAG_STATION = "station";
		
		@Override
		public DarModel parse(String response) throws Exception {
			XmlPullParser parser = getParserFor(response);
			return parse(parser);
		}

		@Override
		public DarModel parse(XmlPullParser parser) throws Exception{
			DarStation station = new DarStation();

			// Must start on <station>; the loop ends at </station> because every child is fully
			// consumed by getTextFromTag or skip.
			parser.require(XmlPullParser.START_TAG, null, TAG_STATION);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				try {
					// valueOf throws for tags not in RequiredTag, which sends them to skip.
					RequiredTag tag = RequiredTag.valueOf(parser.getName());
					String value = getTextFromTag(parser, tag.name());
					setFieldValue(station, tag.name(),value);
				} catch (Exception e) {
					// ignored tag from the required as may be irrelevant
					skip(parser);
				}
			}
			return station;
		}

		/**
		 * Enum with all required tags to set field to the model class, from the
		 * XML feed.
		 */
		private enum RequiredTag {
			station_id,
			callsign,
			dial,
			band,
			city,
			state,
			country,
			zipcode,
			slogan,
			ubergenre,
			genre,
			language,
			websiteurl,
			imageurl,
			description,
			encoding,
			status,
			artist,
			title
		}
	}
}
