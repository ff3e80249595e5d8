/*
 * Splits a search reply into three sections of JSON text, one per ResultType. The builder stores
 * the text of each result element under the constant its type attribute names. Callers read a
 * section back with getRadioResult and parse the JSON themselves.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import java.util.EnumMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Search results in three sections, each the JSON text of a <result type="…"> element.
 */
public class GarremexNewMusicSearchResults implements ModelSupport {

	public enum ResultType {
		TRACK_DAR, ARTIST_DAR, STATION_DAR
	}

	/**
	 * Holds at most one text per section, keyed by ResultType.
	 */
	private EnumMap<ResultType, String> results = new EnumMap<ResultType, String>(ResultType.class);

	private GarremexNewMusicSearchResults() {
	}

	/**
	 * Never null: a section missing from the reply reads as the empty JSON object "{}".
	 */
	public String getRadioResult(ResultType type) {
		String result = results.get(type);
		return result == null ? "{}" : result;
	}

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			NodeList nodes = getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName("result");
			GarremexNewMusicSearchResults searchResults = new GarremexNewMusicSearchResults();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// The type attribute must match a constant name exactly, such as "ARTIST_DAR"; any
				// other value throws IllegalArgumentException and the whole build fails. If a type
				// repeats, the last element's text is kept, and getTextContent joins all the text
				// below the element.
				searchResults.results.put(ResultType.valueOf(element.getAttribute("type")), element.getTextContent());
			}
			return searchResults;
		}
	}
}
