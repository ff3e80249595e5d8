/*
 * A state row displayed by translation, which is "" until set. FirstRunTest expects stateCode
 * "JAL" after Jalisco is chosen.
 */
package garremex.com.movistarsixseconds.vo;

public class State extends Region {

	String stateCode = "";
	String translation = "";
	String front = "";
	String stateId = "";

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public void setFront(String front) {
		this.front = front;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	/**
	 * An empty translation makes SpinnerRegionAdapter show its hint.
	 */
	@Override
	public String getDescription() {
		return translation;
	}
}
