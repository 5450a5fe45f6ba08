package com.bw.gamecomb.lite.util;

import java.util.Arrays;

/**
 * This class contains general information about pay code, for example pay code details: payCodes[{"code1:10000","code2:20000"}]
 */
public class PayCodeDetails {

	private String[] payCodes;

	
	/**
	 * Returns the code of the first "code:value" entry whose value is contained in the key;
	 * otherwise the last entry without a ':' seen, or null.
	 * @param key
	 * @return String
	 */
	public String get(String key) {
		String value = null;
		// payCodes must be set first; a null array throws here.
		for (String code : payCodes) {
			if (code.contains(":")) {
				// Only the part after the first ':' is compared, e.g. "code1:10000" matches the
				// key "p10000" and returns "code1".
				String[] details = code.split(":");
				// An entry ending in ':' has no second part, so details[1] throws. A null key also
				// throws.
				if (key.contains(details[1]))
					return details[0];
			} else {
				value = code;
			}
		}
		return value;
	}

	public String[] getPayCodes() {
		return payCodes;
	}

	public void setPayCodes(String[] argPayCodes) {
		this.payCodes = argPayCodes;
	}

	@Override
	public String toString() {
		return "PayCodeDetails [payCodes=" + Arrays.toString(payCodes) + "]";
	}
	
}
