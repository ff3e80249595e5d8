/*
 * Holds one carrier's settings parsed from a Carrier XML element. The constructor is private, so
 * the nested Builder is the only way to create an instance. The Builder reads the attributes of
 * the first Carrier element, converts them to ints and booleans, and fills the fields through
 * setters that are mostly private. Optional attributes (free plays, skips, premium) default to 0
 * or false, while the required numeric ones must parse. JSON input is rejected.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

import org.w3c.dom.Element;

public class GarremexCarrier implements ModelSupport {
	
	private static final long serialVersionUID = -6760885029758746160L;
	
	protected int id;
	protected String name;
	protected int countryId;
	protected int languageId;
	protected String headerName;
	protected boolean freeService;
	protected boolean hasPremium;
	protected int freeCustomPlaylists;
	protected int skips;
	protected String serviceName;
	protected int numberLength;
	protected GarremexSocialNetworksList socialNetworks;
	
	/**
	 * Private, so only the nested Builder can construct a carrier.
	 */
	private GarremexCarrier() {
	}

	public String getName() {
		return name;
	}

	/**
	 * Name and id have protected setters, while most other setters are private; only the nested
	 * Builder calls them here.
	 */
	protected void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	public int getCountryId() {
		return countryId;
	}

	private void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public int getLanguageId() {
		return languageId;
	}

	private void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getHeaderName() {
		return headerName;
	}

	private void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public int getNumberLength() {
		return numberLength;
	}

	private void setNumberLength(int numberLength) {
		this.numberLength = numberLength;
	}

	public boolean isFreeService() {
		return freeService;
	}

	private void setFreeService(boolean freeService) {
		this.freeService = freeService;
	}

	public int getFreeCustomPlaylists() {
		return freeCustomPlaylists;
	}

	private void setFreeCustomPlaylists(int freeCustomPlaylists) {
		this.freeCustomPlaylists = freeCustomPlaylists;
	}

	public int getSkips() {
		return skips;
	}

	private void setSkips(int skips) {
		this.skips = skips;
	}

	public String getServiceName() {
		return serviceName;
	}

	private void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * buildFromXml never fills this field, so it stays null until setSocialNetworks is called.
	 */
	public GarremexSocialNetworksList getSocialNetworks() {
		return socialNetworks;
	}

	/**
	 * The only public setter, so callers outside the class can attach the social networks after
	 * building.
	 */
	public void setSocialNetworks(GarremexSocialNetworksList socialNetworks) {
		this.socialNetworks = socialNetworks;
	}

	public boolean hasPremium() {
		return hasPremium;
	}

	private void setHasPremium(boolean hasPremium) {
		this.hasPremium = hasPremium;
	}
	
	@Override
	public String toString() {
		// Produces, for example, "[ID: 7] Carrier: Name" for id 7.
		return "[ID: " + getId() + "] Carrier: " + getName();
	}
	
	public static class Builder extends BuilderSupport {
		
		private static String TAG_CARRIER = "Carrier";
		private static String TAG_SOCIAL_NETWORKS = "SocialNetworks";
		
		private static String ATTR_ID = "id";
		private static String ATTR_NAME = "name";
		private static String ATTR_COUNTRY_ID = "countryId";
		/**
		 * XML attribute names differ from field names: defaultLanguageId feeds languageId,
		 * msisdnHeaderName feeds headerName, phoneNumberLength feeds numberLength, and
		 * freeCustomPlay feeds freeCustomPlaylists.
		 */
		private static String ATTR_LANGUAGE_ID = "defaultLanguageId";
		private static String ATTR_HEADER_NAME = "msisdnHeaderName";
		private static String ATTR_NUMBER_LENGTH = "phoneNumberLength";
		private static String ATTR_FREE_SERVICE = "freeService";
		private static String ATTR_HAS_PREMIUM ="hasPremium";
		private static String ATTR_FREE_PLAYS = "freeCustomPlay";
		private static String ATTR_SKIPS = "skips";
		private static String ATTR_SERVICE_NAME = "serviceName";

		@Override
		public ModelSupport buildFromJson(String json) throws Exception {
			// Carriers can be built only from XML; any JSON input throws
			// UnsupportedSourceException.
			throw new UnsupportedSourceException();
		}

		@Override
		public ModelSupport buildFromXml(String xml) throws Exception {
			// item(0) takes the first Carrier element found below the document element; if there
			// is none, elementCarrier is null and the first attribute read throws
			// NullPointerException.
			Element elementCarrier = (Element) getXmlDocumentFromString(xml).getDocumentElement()
					.getElementsByTagName(TAG_CARRIER).item(0);
			
			GarremexCarrier carrier = new GarremexCarrier();
			// DOM getAttribute returns an empty string for a missing attribute, so a missing id,
			// countryId, defaultLanguageId or phoneNumberLength makes Integer.parseInt throw
			// NumberFormatException.
			carrier.setId(Integer.parseInt(elementCarrier.getAttribute(ATTR_ID)));
			carrier.setName(elementCarrier.getAttribute(ATTR_NAME));
			carrier.setCountryId(Integer.parseInt(elementCarrier.getAttribute(ATTR_COUNTRY_ID)));
			carrier.setLanguageId(Integer.parseInt(elementCarrier.getAttribute(ATTR_LANGUAGE_ID)));
			carrier.setHeaderName(elementCarrier.getAttribute(ATTR_HEADER_NAME));
			carrier.setNumberLength(Integer.parseInt(elementCarrier.getAttribute(ATTR_NUMBER_LENGTH)));
			// Boolean.parseBoolean is true only for "true", ignoring case; an absent or other
			// value gives false.
			carrier.setFreeService(Boolean.parseBoolean(elementCarrier.getAttribute(ATTR_FREE_SERVICE)));
			String freeCustomPlaylists = elementCarrier.getAttribute(ATTR_FREE_PLAYS);
			// An empty value falls back to 0; for example, freeCustomPlay="5" gives 5 and an
			// absent attribute gives 0. A non-numeric value still throws NumberFormatException.
			carrier.setFreeCustomPlaylists((freeCustomPlaylists != null && !freeCustomPlaylists.equals(""))
					? Integer.parseInt(freeCustomPlaylists) : 0);
			String skips = elementCarrier.getAttribute(ATTR_SKIPS);
			carrier.setSkips((skips != null && !skips.equals("")) ? Integer.parseInt(skips) : 0);
			carrier.setServiceName(elementCarrier.getAttribute(ATTR_SERVICE_NAME));
			String hasPremium = elementCarrier.getAttribute(ATTR_HAS_PREMIUM);
			// An absent or empty hasPremium attribute means no premium; otherwise the attribute is
			// read again and parsed as a boolean.
			if (hasPremium == null || hasPremium.equals("")) {
				carrier.setHasPremium(false);
			} else {
				carrier.setHasPremium(Boolean.parseBoolean(elementCarrier.getAttribute(ATTR_HAS_PREMIUM)));
			}
			
			return carrier;
		}

	}

}
