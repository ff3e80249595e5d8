/*
 * Retrofit interface for the app's HTTP calls. Each method returns an unexecuted Call, which the
 * caller runs with execute or enqueue, and the relative paths resolve against the base URL the
 * Retrofit instance was built with.
 */
package garremex.com.movistarsixseconds.mvp.clientapi;

import java.util.List;
import java.util.Map;

import garremex.com.movistarsixseconds.mvp.VO.IpLocation;
import garremex.com.movistarsixseconds.mvp.VO.GarremexEnhancedListDefinition;
import garremex.com.movistarsixseconds.mvp.VO.ResponseEnhancedList;
import garremex.com.movistarsixseconds.mvp.VO.ResponseLocationList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ServicesManager {
    /**
     * Query strings fixed in the path are sent exactly as written; getEnhancedList and getTrending
     * instead take every query parameter from their map.
     */
    @GET("?cmd=getlistoflists")
    Call<List<GarremexEnhancedListDefinition>> getListOfLists();

    @GET("?key=YOUR_IPINFODB_API_KEY&format=json")
    Call<IpLocation> getIpLocation();

    @GET("/")
    Call<ResponseEnhancedList> getEnhancedList(
            @QueryMap Map<String, String> options
    );

    @GET("/")
    Call<ResponseEnhancedList> getTrending(
            @QueryMap Map<String, String> options
    );

    /**
     * encoded = true sends the map keys and values as given, so callers must percent-encode them
     * first; the other map methods let Retrofit encode them.
     */
    @GET("/playlist.php")
    Call<ResponseLocationList> getLocationList(@QueryMap(encoded = true) Map<String, String> options);
}
