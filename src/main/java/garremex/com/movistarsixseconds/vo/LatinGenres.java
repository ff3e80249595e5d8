/*
 * parseJSONArray sets the fields directly, since the class has no setters; the getters are the
 * only way to read them.
 */
package garremex.com.movistarsixseconds.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A genre group of the FeaturedStationsGroups reply. Its id is the id of FeaturedStations.
 */
public class LatinGenres {

	String name = "";
	int idLatinGenre = 0;

	public String getName() {
		return name;
	}

	public int getIdLatinGenre() {
		return idLatinGenre;
	}

	/**
	 * Keys are PascalCase like those of the FeaturedStations reply: "Name" and "Id".
	 */
	public static ArrayList<LatinGenres> parseJSONArray(JSONArray jsonArray) {

		// The list is created before the loop, so a failure still returns what was parsed so far.
		ArrayList<LatinGenres> list = new ArrayList<LatinGenres>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A missing key gives "" or 0. An element that is not an object throws
				// JSONException, which ends the loop: [{"Name":"DJ","Id":3},5] gives one genre.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				LatinGenres genre = new LatinGenres();
				genre.name = jsonObject.optString("Name", "");
				genre.idLatinGenre = jsonObject.optInt("Id", 0);
				list.add(genre);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
