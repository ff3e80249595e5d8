/*
 * Builds a list of GarremexCity models from either JSON or XML. The JSON path walks a top-level
 * array. The XML path finds the first cityList element and reparses each city element as its own
 * document. Both paths delegate each entry to GarremexCity.Builder and keep input order.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GarremexCitiesList extends ArrayList<ModelSupport> implements ModelSupport {
	
	private static final long serialVersionUID = -3346422847950776801L;

	/**
	 * Private, so instances come only from the nested Builder's two build methods.
	 */
	private GarremexCitiesList() {
	}
	
	/**
	 * Puts each city on its own line; an empty list prints as an empty string.
	 */
	public String toString() {
		String result = "";
		for (ModelSupport city : this) {
			result += city.toString() + "\n";
		}
		return result;
	}
	
	public static class Builder extends BuilderSupport {

		private static String TAG_CITIES_LIST = "cityList";
		private static String TAG_CITY = "city";
		
		@Override
		public ModelSupport buildFromJson(String json) throws Exception {
			// Input must be a top-level JSON array. getJSONObject throws JSONException on an entry
			// that is not an object. Each object is re-serialized for GarremexCity.Builder.
			JSONArray jsonCities = new JSONArray(json);
			// One city builder is reused for every array entry.
			BuilderSupport builderCity = new GarremexCity.Builder();
			GarremexCitiesList result = new GarremexCitiesList();
			for (int i = 0; i < jsonCities.length(); i++) {
				result.add(builderCity.buildFromJson(jsonCities.getJSONObject(i).toString()));
			}
			return result;
		}

		@Override
		public ModelSupport buildFromXml(String xml) throws Exception {
			Element elementRoot = getXmlDocumentFromString(xml).getDocumentElement();
			// Tag names are case-sensitive, so cityList and city must match exactly; a missing
			// cityList leaves elementList null and the next line throws NullPointerException.
			Element elementList = (Element) elementRoot.getElementsByTagName(TAG_CITIES_LIST).item(0);
			NodeList nodesCity = elementList.getElementsByTagName(TAG_CITY);
			
			GarremexCitiesList result = new GarremexCitiesList();
			BuilderSupport builderCity = new GarremexCity.Builder();
			
			// k caches the node count; an empty cityList returns an empty list.
			for (int i = 0, k = nodesCity.getLength(); i < k; i++) {
				Document docCity = createNewDocument(nodesCity.item(i));
				result.add(builderCity.buildFromXml(
						nodeToString(docCity, docCity.getDocumentElement())));
			}
			
			return result;
		}

	}

}
