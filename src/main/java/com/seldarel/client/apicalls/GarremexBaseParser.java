/*
 * Builds one request to a remote method and turns the reply into a GarremexResponse. Subclass
 * constructors fill paramsMap, which goes in the query string, and bodyMap, which goes in a form
 * body. A caller may then set a session with addSession and calls parse. parse calls
 * constructRequest to assemble the URL from the globally configured base URL, and a non-empty
 * bodyMap turns the GET into a POST to that same URL.
 */
package com.seldarel.client.apicalls;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class GarremexBaseParser {
	
	/**
	 * Thrown by constructRequest, and so by parse, while no server has been chosen in
	 * SMIServiceConfig.
	 */
	private class LibraryNotInitializedException extends Exception {

		private static final long serialVersionUID = -6484853029683809165L;

		@Override
		public String getMessage() {
			return  "You need to initialize the library using com.seldarel.client.apicalls.Config.setServerUrl()";	
		}
	}
	
	public interface Type{}
	
	/**
	 * The empty string means no session; any other value is inserted as a "/(session)" path
	 * segment before index.aspx.
	 */
	private String session;
	private String methodName;
	/**
	 * LinkedHashMap keeps insertion order, so query parameters appear in the order the subclass
	 * constructors put them.
	 */
	protected Map<String,String> paramsMap = new LinkedHashMap<String, String>();
	// Secrets such as a password go in a POST body, not in the URL that servers and proxies log.
	protected Map<String,String> bodyMap = new LinkedHashMap<String, String>();
	
	
	protected GarremexBaseParser(String methodName){		
		this.methodName = methodName;
		this.session = "";
	}
	
	/**
	 * Any failure while executing is printed and yields buildFromXml(null) instead of being
	 * thrown. That includes a status of 300 or above, which BasicResponseHandler reports as an
	 * exception. Only a missing base URL or an encoding error escapes.
	 */
	public GarremexResponse parse() throws Exception{
		String request = constructRequest();
		
		BasicHttpParams params = new BasicHttpParams();
		// Read on every call, so setRequestsTimeout affects later requests; the same value bounds
		// both connecting and each socket read.
		int timeoutConnection = SMIServiceConfig.REQUEST_TIMEOUT;
		int timeoutSocket = SMIServiceConfig.REQUEST_TIMEOUT;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		 
		HttpClient client = new DefaultHttpClient(params);
		HttpRequestBase httpRequest = new HttpGet(request);
		if(!bodyMap.isEmpty()){
			List<NameValuePair> body = new ArrayList<NameValuePair>();
			for(String key:bodyMap.keySet()) body.add(new BasicNameValuePair(key, bodyMap.get(key)));
			HttpPost httppost = new HttpPost(request);
			httppost.setEntity(new UrlEncodedFormEntity(body, "UTF-8"));
			httpRequest = httppost;
		}
		
		String resultString;
		try {
			resultString = client.execute(httpRequest, new BasicResponseHandler());
			
		} catch (Exception e) {
			e.printStackTrace();
			return  GarremexResponse.Builder.buildFromXml(null);
		} finally {
			// Runs on success and on failure alike, releasing the connections of this per-call
			// client.
			client.getConnectionManager().shutdown();
		}
		return GarremexResponse.Builder.buildFromXml(resultString);
	}

	protected String constructRequest() throws Exception{
		if(SMIServiceConfig.getBaseUrl() == null) throw new LibraryNotInitializedException();
			
		String baseUrl = SMIServiceConfig.getBaseUrl();
		if(!"".equals(session)){
			baseUrl+="/("+session+")";		
		}
		baseUrl+="/index.aspx?";
		
		String params="a="+methodName;
		
		// empty values are left out of the query
		for(String key:paramsMap.keySet()){
			// Only values are URL-encoded as UTF-8, so a space becomes a plus sign; keys are
			// appended as they are.
			String value = paramsMap.get(key) == null || "".equals(paramsMap.get(key)) ? "" : "&"+key+"="+URLEncoder.encode(paramsMap.get(key), "UTF-8");	
			params+=value;
		}
		baseUrl+=params;
		// Only the method name is logged, not the assembled URL.
		Log.d("API_CALLS_UR", methodName);
		return baseUrl;
	}

	/**
	 * Reads only query parameters; values put in bodyMap are not visible here.
	 */
	public String getValue(String name){
		return paramsMap.get(name);
	}
	public void addSession(String session){
		this.session = session;
	}


}
