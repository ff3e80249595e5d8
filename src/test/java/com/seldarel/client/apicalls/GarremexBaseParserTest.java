/*
 * Both tests set the server to PROD first, because constructRequest builds on the server URL
 * SMIServiceConfig holds. One test checks how the query string and the session are assembled. The
 * other checks which login values reach the URL.
 */
package com.seldarel.client.apicalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seldarel.client.apicalls.parsers.LoginPromoParser;
import com.seldarel.client.apicalls.parsers.NewMusicSearchParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Robolectric only for android.util.Log; a plain Application, as no app code is needed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarremexBaseParserTest {

	@Test
	public void requestHasSessionAndLeavesOutEmptyAndNullValues() throws Exception {
		SMIServiceConfig.setServerUrl(SMIServiceConfig.GarremexServer.PROD);
		// The "" and null arguments leave their parameters out, and the space in "a b" is
		// form-encoded as "+".
		GarremexBaseParser parser = new NewMusicSearchParser("a b", 30, "", null, "app");
		// The session goes into the path in parentheses, ahead of index.aspx.
		parser.addSession("S1");
		assertEquals("http://api.service.example/(S1)/index.aspx?a=musicSearch&query=a+b&max=30&notifApp=app", parser.constructRequest());
	}

	@Test
	public void passwordLoginKeepsThePasswordOutOfTheUrlAndSendsThePromoFlag() throws Exception {
		SMIServiceConfig.setServerUrl(SMIServiceConfig.GarremexServer.PROD);
		// Called with a password of "secret" and the promo flag true.
		String request = new LoginPromoParser(1, "secret", "528112345678", 32, "dev", "mod", "man", "1.0", true, "Android", "15",
				"tags", "host", "product", "user", "src", 1, false, null, false, null, "app", null).constructRequest();
		// The following "&" proves usePromo is not the last parameter.
		assertTrue(request, request.contains("&usePromo=true&"));
		assertFalse(request, request.contains("secret"));
	}
}
