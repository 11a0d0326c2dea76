/*
 * Holds a numeric code and a text description; the description starts as an empty string, not
 * null, and the code as 0.
 */
package com.weldenia.batteryalarm;

public class BasicResponse {

	private String mDescription = "";
	private int mCode;

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String desc) {
		this.mDescription = desc;
	}

	public int getCode() {
		return mCode;
	}

	public void setCode(int code) {
		this.mCode = code;
	}
}
