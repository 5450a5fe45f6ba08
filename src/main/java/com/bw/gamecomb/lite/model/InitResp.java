package com.bw.gamecomb.lite.model;

/**
 * Answer of the pay info update: priority rules, spending limits and the user's limit data, each
 * as a JSON string, or null when the server has none.
 */
public class InitResp extends CommnResp {
	/**
	 * The field names are the member names JsonDecoder reads, and a missing or null member leaves
	 * the field null.
	 */
	private String respDataPriority;
	private String respDataLimit;
	private String respDataUserLimit;

	public String getRespDataPriority() {
		return respDataPriority;
	}

	public String getRespDataLimit() {
		return respDataLimit;
	}

	public String getRespDataUserLimit() {
		return respDataUserLimit;
	}
}
