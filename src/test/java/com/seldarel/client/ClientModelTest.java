/*
 * Each test wraps a reply in a garreMex envelope with status 200, then checks the envelope is not
 * an error. It then asks the GARREMEX model factory for the model matching one key, built from the
 * parsed response, and reads fields back from the typed model. The last test covers the error
 * path: a non-200 status, and no reply at all.
 */
package com.seldarel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldarel.client.apicalls.ErrorPool;
import com.seldarel.client.apicalls.GarremexResponse;
import com.seldarel.client.model.factory.FactoryDispatcher;
import com.seldarel.client.model.factory.GarremexModelFactory.GarremexModelKey;
import com.seldarel.client.model.factory.ModelFactory;
import com.seldarel.client.model.mobzillaservice.*;
import com.seldarel.client.model.mobzillaservice.GarremexNewMusicSearchResults.ResultType;

import org.junit.Test;

/** Replies, as the tasks read them: envelope, then the model for the task's key. */
public class ClientModelTest {

	/**
	 * Used both as the only entry of the carrier list and as the sibling of UserProfile in the
	 * demo login. Its id, 32, is what both tests expect to read back.
	 */
	private static final String CARRIER = "<Carrier id=\"32\" countryId=\"1\" defaultLanguageId=\"2\" phoneNumberLength=\"10\" name=\"Tel\"/>";

	/**
	 * Checking isError first means a broken envelope fails at that assertion rather than as a
	 * ClassCastException later.
	 */
	private static Object model(GarremexModelKey key, String payload) throws Exception {
		GarremexResponse response = GarremexResponse.Builder.buildFromXml("<garreMex><status code=\"200\"/>" + payload + "</garreMex>");
		assertFalse(response.isError());
		return new FactoryDispatcher(FactoryDispatcher.FactoryType.GARREMEX).getModelFactory()
				.getModel(key, response.getResponse(), ModelFactory.SourceType.XML);
	}

	@Test
	public void listsBecomeTheirModels() throws Exception {
		// The second country has no carid, and only its code is checked.
		GarremexCountriesList countries = (GarremexCountriesList) model(GarremexModelKey.GARREMEX_COUNTRIES_LIST,
				"<countrylist><country id=\"1\" name=\"Mexico\" code=\"MX\" carid=\"32\"/><country id=\"2\" name=\"Peru\" code=\"PE\"/></countrylist>");
		assertEquals(2, countries.size());
		assertEquals(32, ((GarremexCountry) countries.get(0)).getCarrierId());
		assertEquals("PE", ((GarremexCountry) countries.get(1)).getCode());
		// The element's text, "Weekly", becomes the message; the description attribute does not.
		GarremexSubscription option = (GarremexSubscription) ((GarremexSubscriptionOptions) model(GarremexModelKey.GARREMEX_SUBSCRIPTION_OPTIONS,
				"<suboptions><suboption pid=\"7\" price=\"10\" description=\"d\">Weekly</suboption></suboptions>")).get(0);
		assertEquals(7, option.getId());
		assertEquals("Weekly", option.getMessage());
		GarremexCarrierList carriers = (GarremexCarrierList) model(GarremexModelKey.GARREMEX_CARRIER_LIST, "<carrierlist>" + CARRIER + "</carrierlist>");
		assertEquals(32, ((GarremexCarrier) carriers.get(0)).getId());
	}

	@Test
	public void loginsBecomeTheirModels() throws Exception {
		GarremexLogin login = (GarremexLogin) model(GarremexModelKey.GARREMEX_LOGIN, "<login session=\"S1\" userId=\"9\"/>");
		assertEquals("S1", login.getSession());
		assertEquals("9", login.getUserId());
		// The payload has two sibling elements, read into a profile and a carrier.
		GarremexLoginDemo demo = (GarremexLoginDemo) model(GarremexModelKey.GARREMEX_LOGIN_DEMO, "<UserProfile defaultMobileNumber=\"5512345678\"/>" + CARRIER);
		assertEquals("5512345678", demo.getUserProfile().getDefaultMobileNumber());
		assertEquals(32, demo.getCarrier().getId());
		// With no Carrier element, getCarrier is null rather than an empty carrier.
		assertNull(((GarremexLoginDemo) model(GarremexModelKey.GARREMEX_LOGIN_DEMO, "<UserProfile defaultMobileNumber=\"1\"/>")).getCarrier());
	}

	@Test
	public void searchResultsKeepTheirThreeSections() throws Exception {
		String payload = "";
		// Adds one result per ResultType, each holding JSON that names its own type, so a mixed-up
		// section fails its assertion.
		for (ResultType type : ResultType.values()) {
			payload += "<result type=\"" + type + "\"><![CDATA[{\"s\":\"" + type + "\"}]]></result>";
		}
		GarremexNewMusicSearchResults results = (GarremexNewMusicSearchResults) model(GarremexModelKey.GARREMEX_NEW_MUSIC_SEARCH_RESULTS, "<searchResults>" + payload + "</searchResults>");
		for (ResultType type : ResultType.values()) {
			assertEquals("{\"s\":\"" + type + "\"}", results.getRadioResult(type));
		}
		// An empty searchResults still answers each type with "{}" rather than null.
		results = (GarremexNewMusicSearchResults) model(GarremexModelKey.GARREMEX_NEW_MUSIC_SEARCH_RESULTS, "<searchResults/>");
		assertEquals("{}", results.getRadioResult(ResultType.STATION_DAR));
	}

	@Test
	public void errorStatusAndNoReplyAreErrors() {
		// Status 409 maps to LOGGED_IN_AT_OTHER_LOCATION. A null reply is also an error, and its
		// status code maps to UNKNOWN.
		GarremexResponse response = GarremexResponse.Builder.buildFromXml("<garreMex><status code=\"409\"/></garreMex>");
		assertTrue(response.isError());
		assertEquals(ErrorPool.LOGGED_IN_AT_OTHER_LOCATION, ErrorPool.getStatusCode(response.getStatusCode()));
		response = GarremexResponse.Builder.buildFromXml(null);
		assertTrue(response.isError());
		assertEquals(ErrorPool.UNKNOWN, ErrorPool.getStatusCode(response.getStatusCode()));
	}
}
