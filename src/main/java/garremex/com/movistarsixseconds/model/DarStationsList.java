package garremex.com.movistarsixseconds.model;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * This model is used for collecting the <b>info of various</b> stations
 * coming from the API response XML.
 * Use the Parser included to parse from this model from the server's response.
 * 
 *
 */
public class DarStationsList extends ArrayList<DarModel> implements DarModel{

	private static final long serialVersionUID = -1759194036725100487L;
	
	/**
	 * Instances are created only by the Parser.
	 */
	private DarStationsList(){
		
	}

	public static class Parser extends DarParser{
		private static final String TAG_STATIONS = "stations";
		private static final String TAG_STATION = "station";
		private String initialTag;

		/**
		 * The root tag defaults to "stations"; the other constructor accepts any root holding
		 * station children.
		 */
		public Parser(){
			this(TAG_STATIONS);
		}
		
		public Parser(String initialTag){
			this.initialTag = initialTag;
		}

		@Override
		public DarModel parse(String response) throws Exception {
			return parse(getParserFor(response));
		}

		@Override
		public DarModel parse(XmlPullParser parser) throws Exception {
			DarStationsList stations = new DarStationsList();
			DarStation.Parser parserStation = new DarStation.Parser();
			
			parser.require(XmlPullParser.START_TAG, null, initialTag);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				// Non-station children are skipped whole, nested content included.
				if(parser.getName().equals(TAG_STATION)){
					// Consumes through </station>, so the loop resumes at the next sibling.
					DarStation station = (DarStation) parserStation.parse(parser);
					// Keep stations without status or with status "good"
					if (station.status == null)
						stations.add(station);
					else if (station.status.equals("good"))
						stations.add(station);
				} else {
					// Skip tags other than station
					skip(parser);
				}
			}

			return stations;
		}
		
	}
	
}
