/*
 * Turns a JSON knowledge-base string into a CameraSettingsKB: first the header strings, then the
 * "rules" array, where each rule gets its actions, device filters and version bounds. initWithJson
 * fills the one CameraSettingsKB made in the constructor and returns that same object, so repeated
 * calls write into a single instance. The getJson helpers turn a missing or wrongly typed key into
 * null instead of throwing, so absent sections show up as null fields, not empty lists.
 */
package com.talbemex.dms.camerasettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMSKBParser {
	final String TAG = DMSKBParser.class.getName();
	
	// Hold the KB json object
	private JSONObject mJsonObjKb;
	
	// KB object
	private CameraSettingsKB	mCameraSettingsKB;
	
	public DMSKBParser() {
		mCameraSettingsKB = new CameraSettingsKB();
	}

	/**
	 * Null or empty input skips parsing and returns the KB with no headers or rules set. Malformed
	 * text throws from the JSONObject constructor. mJsonObjKb must be assigned before
	 * parseKBHeaders and parseRules run, because both read it.
	 */
	public CameraSettingsKB initWithJson(String kb) throws JSONException {		
		if (kb != null && !kb.isEmpty()) {
			mJsonObjKb = new JSONObject(kb);
			parseKBHeaders();
			parseRules();
		}
		
		return mCameraSettingsKB;
	}

	/**
	 * Each helper catches the JSONException that a missing key or a wrong value type raises, and
	 * returns null.
	 */
	private JSONObject getJsonItem(String key, JSONObject jsonObj) {
		JSONObject val;
		try {
			val = jsonObj.getJSONObject(key);
		} catch (JSONException e) {
			// Ignore and return null
			val = null;
		}
		return val;
	}

	private String getJsonString(String key, JSONObject jsonObj) {
		String val;
		try {
			val = jsonObj.getString(key);
		} catch (JSONException e) {
			// Ignore and return null
			val = null;
		}
		return val;
	}
	
	private JSONArray getJsonArray(String key, JSONObject jsonObj) {
		JSONArray val;		
		try {
			val = jsonObj.getJSONArray(key);			
		} catch (JSONException e) {
			// Ignore and return null
			val = null;
		}
		return val;
	}

	private void parseKBHeaders() {
		mCameraSettingsKB.setDocType(getJsonString("docType", mJsonObjKb));
		mCameraSettingsKB.setKbVersion(getJsonString("kbVersion", mJsonObjKb));
		mCameraSettingsKB.setPlatform(getJsonString("platform", mJsonObjKb));
	}

	private Parameters getParameters(JSONObject jsonObj) {
		Parameters parameters = null;
		
		JSONObject jsonParameters = getJsonItem("parameters", jsonObj);
		if (jsonParameters != null) {
			parameters = new Parameters();
			parameters.setWidth(getJsonString("width", jsonParameters));
			parameters.setHeight(getJsonString("height", jsonParameters));
			parameters.setLimited(getJsonString("limited", jsonParameters));
			parameters.setPostProcessing(getJsonString("postProcessing", jsonParameters));			
			parameters.setCameraCorrections(getJsonString("settings", jsonParameters));
		}
		
		return parameters;
	}

	/**
	 * Returns null, not an empty list, when "actions" is missing or empty. An element that is not
	 * an object stops the loop and keeps the actions parsed before it, so [obj, 5, obj] yields one
	 * action.
	 */
	private List<Actions> parseActions(JSONObject jsonObj) {
		List<Actions> listActions = null;

		JSONArray jsonActions = getJsonArray("actions", jsonObj);
		if (jsonActions != null && jsonActions.length() > 0) {
			listActions = new ArrayList<Actions>();

			for (int idx = 0; idx < jsonActions.length(); idx++) {
				Actions actions = new Actions();
				try {
					actions.setAction(getJsonString("action", jsonActions.getJSONObject(idx)));
					actions.setParameters(getParameters(jsonActions.getJSONObject(idx)));
					listActions.add(actions);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		return listActions;
	}

	/**
	 * Same contract as parseActions: null for a missing or empty array, and an element that
	 * getString rejects ends the loop with the earlier strings kept.
	 */
	private List<String> toStringList(JSONArray jsonArray) {
		List<String> listStrings = null;
		
		if (jsonArray != null && jsonArray.length() > 0) {
			listStrings = new ArrayList<String>();

			for (int idx = 0; idx < jsonArray.length(); idx++) {				
				try {
					listStrings.add(jsonArray.getString(idx));
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		return listStrings;
	}

	private MatchBase parseFilter(String key, JSONObject jsonObj) {
		MatchBase matchBase = null;
		
		JSONObject jsonItem = getJsonItem(key, jsonObj);
		if (jsonItem != null) {
			// String.matches takes a regex, but these keys contain no metacharacters, so each test
			// works as whole-string equality.
			if (key.matches("modelName")) {
				matchBase = new ModelName();
			} else if (key.matches("brand")) {
				matchBase = new Brand();
			} else if (key.matches("manufacturer")) {
				matchBase = new Manufacturer();
			} else if (key.matches("hardware")) {
				matchBase = new Hardware();
			}
			// An unrecognised key leaves matchBase null, so the filter is dropped even when its
			// object exists. Any of the three lists may be null.
			if (matchBase != null) {
				matchBase.setContains(toStringList(getJsonArray("contains", jsonItem)));
				matchBase.setMatches(toStringList(getJsonArray("matches", jsonItem)));
				matchBase.setStartsWith(toStringList(getJsonArray("startsWith", jsonItem)));				
			}			
		}
		
		return matchBase;
	}

	/**
	 * The casts below hold because parseFilter creates the subclass that matches its key. Unlike
	 * bad action entries, a rule entry that is not an object throws JSONException out of
	 * initWithJson.
	 */
	private void parseRules() throws JSONException {
		List<Rules> listRules = null;
		JSONArray jsonArrayRules = getJsonArray("rules", mJsonObjKb);
		if (jsonArrayRules != null && jsonArrayRules.length() > 0) {		
			listRules = new ArrayList<Rules>();
			Rules rules;
			for (int idx = 0; idx < jsonArrayRules.length(); idx++) {
				rules = new Rules();
				JSONObject jsonObjRule = jsonArrayRules.getJSONObject(idx);
				// Use custom parsers for nested elements
				rules.setActions(parseActions(jsonObjRule));				
				rules.setModelName((ModelName) parseFilter("modelName", jsonObjRule));
				rules.setBrand((Brand) parseFilter("brand", jsonObjRule));
				rules.setHardware((Hardware) parseFilter("hardware", jsonObjRule));
				rules.setManufacturer((Manufacturer) parseFilter("manufacturer", jsonObjRule));
				// For values, use common routine
				rules.setMaxDMSDKVersion(getJsonString("maxDMSDKVersion", jsonObjRule));
				rules.setMinDMSDKVersion(getJsonString("minDMSDKVersion", jsonObjRule));
				rules.setMaxOSVersion(getJsonString("maxOSVersion", jsonObjRule));
				rules.setMinOSVersion(getJsonString("minOSVersion", jsonObjRule));
				rules.setRuleName(getJsonString("ruleName", jsonObjRule));

				listRules.add(rules);
			}
		}
		// This runs even when listRules is still null, so a missing "rules" array leaves the KB
		// with null rules.
		mCameraSettingsKB.setRules(listRules);
	}
}
