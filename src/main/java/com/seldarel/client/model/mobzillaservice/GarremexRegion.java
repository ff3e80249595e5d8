/*
 * Holds a region's name and code. Only the nested Builder can set them, through the private
 * constructor, so instances come only from parsing. The JSON path uses optString, so a missing key
 * gives an empty string rather than an exception.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A region of a country, read from <region name="…" code="…"/> or {"name":…,"code":…}.
 */
public class GarremexRegion implements ModelSupport {

	private String name;
	private String code;

	private GarremexRegion() {
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public static class Builder extends BuilderSupport {

		@Override
		public ModelSupport buildFromJson(String source) throws Exception {
			JSONObject json = new JSONObject(source);
			GarremexRegion region = new GarremexRegion();
			region.name = json.optString("name");
			region.code = json.optString("code");
			return region;
		}

		@Override
		public ModelSupport buildFromXml(String source) throws Exception {
			// getElementsByTagName searches below the document element, so the region element must
			// be nested inside a root. If there is none, item(0) is null and the next getAttribute
			// call throws; a missing attribute gives an empty string.
			Element element = (Element) getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName("region").item(0);
			GarremexRegion region = new GarremexRegion();
			region.name = element.getAttribute("name");
			region.code = element.getAttribute("code");
			return region;
		}
	}
}
