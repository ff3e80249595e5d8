/*
 * A city row whose displayed text is translation. Every field starts as "", so Region.toString's
 * Gson JSON always carries every key, because Gson leaves out only null fields.
 */
package garremex.com.movistarsixseconds.vo;

public class City extends Region {

	String front = "";
	String stateCode = "";
	String translation = "";
	String cityId = "";
	String citycode = "";

	public void setFront(String front) {
		this.front = front;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	/**
	 * Returns "" until setTranslation runs, and SpinnerRegionAdapter shows its hint for that empty
	 * text.
	 */
	@Override
	public String getDescription() {
		return translation;
	}
}
