/*
 * toString serializes the fields of the runtime subclass, not only those of Region.
 */
package garremex.com.movistarsixseconds.vo;

import com.google.gson.Gson;

/**
 * A row of the country, state and city lists. toString() is the Gson JSON that AppController
 * saves and reads back into the same class.
 */
public abstract class Region {

	public abstract String getDescription();

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
