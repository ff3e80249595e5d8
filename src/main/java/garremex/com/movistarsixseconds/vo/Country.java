/*
 * A country row displayed by name. Only countryCode is read back through a getter; the other
 * fields are reached only through Region.toString's JSON.
 */
package garremex.com.movistarsixseconds.vo;

public class Country extends Region {

	String countryCode = "";
	String name = "";
	String locale = "";
	String countryId = "";

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * Stays "" until setName runs, which makes SpinnerRegionAdapter show its hint.
	 */
	@Override
	public String getDescription() {
		return name;
	}
}
