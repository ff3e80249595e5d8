/*
 * Parses a country list response into GarremexCountry models plus a default carrier id. From XML,
 * the Builder reads the optional carid attribute of the first countrylist element into
 * defaultCarrierId and then reparses each country element on its own. From JSON, it reads a
 * top-level array of objects and leaves defaultCarrierId at 0.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GarremexCountriesList extends ArrayList<ModelSupport> implements ModelSupport {
	
	private static final long serialVersionUID = -3346422847950776801L;
	
	/**
	 * Stays 0 when carid is absent or empty, and always on the JSON path.
	 */
	private int defaultCarrierId;

	public int getDefaultCarrierId() {
		return defaultCarrierId;
	}

	/**
	 * Private; only the nested Builder sets it, from the carid attribute.
	 */
	private void setDefaultCarrierId(int defaultCarrierId) {
		this.defaultCarrierId = defaultCarrierId;
	}
	
	@Override
	public String toString() {
		// Puts one country per line, each followed by a newline.
		String result = "";
		for (ModelSupport country : this) {
			result += country.toString() + "\n";
		}
		return result;
	}
	
	public static class Builder extends BuilderSupport {

		private static String TAG_COUNTRIES_LIST = "countrylist";
		private static String TAG_COUNTRY = "country";
		private static String ATTR_CARRIER_ID = "carid";
		
		@Override
		public ModelSupport buildFromJson(String json) throws Exception {
			// Input must be a JSON array, and each entry must be an object or getJSONObject throws
			// JSONException; each object is re-serialized for GarremexCountry.Builder.
			JSONArray jsonCountries = new JSONArray(json);
			BuilderSupport builderCountry = new GarremexCountry.Builder();
			GarremexCountriesList result = new GarremexCountriesList();
			for (int i = 0; i < jsonCountries.length(); i++) {
				result.add(builderCountry.buildFromJson(jsonCountries.getJSONObject(i).toString()));
			}
			return result;
		}

		@Override
		public ModelSupport buildFromXml(String xml) throws Exception {
			Element elementRoot = getXmlDocumentFromString(xml).getDocumentElement();
			Element elementCountriesList = (Element) elementRoot.getElementsByTagName(TAG_COUNTRIES_LIST).item(0);
			NodeList nodesCountry = elementCountriesList.getElementsByTagName(TAG_COUNTRY);
			
			GarremexCountriesList result = new GarremexCountriesList();
			// getAttribute returns an empty string for a missing attribute, so parsing is skipped
			// then; carid="12" sets 12, while a non-numeric value throws NumberFormatException.
			if (!elementCountriesList.getAttribute(ATTR_CARRIER_ID).equalsIgnoreCase("")) {
				result.setDefaultCarrierId(Integer.parseInt(elementCountriesList.getAttribute(ATTR_CARRIER_ID)));
			}
			// A single country builder is reused for every element.
			BuilderSupport builderCountry = new GarremexCountry.Builder();
			
			// Each country element is copied into its own document and serialized, then reparsed
			// by GarremexCountry.Builder.
			for (int i = 0, k = nodesCountry.getLength(); i < k; i++) {
				Document docCountry = createNewDocument(nodesCountry.item(i));
				result.add(builderCountry.buildFromXml(
						nodeToString(docCountry, docCountry.getDocumentElement())));
			}
			
			return result;
		}

	}

}
