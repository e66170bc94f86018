/*
 * Builds an analytics event from a category, an action and a lazily created JSON map of extra
 * values, then serializes it. Each add method creates the map on first use and puts one key, and
 * toJSON copies whichever fields are set into a new object.
 */
package mobi.zallefen.events;

import mobi.zallefen.utils.PALogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PAEvent {

	private String category;
	private String action;
	/**
	 * Stays null until an add method runs, so toJSON leaves out value_json for events with no
	 * extra values.
	 */
	JSONObject jsonValue;
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public void addObjectKeyValueToJsonValue(String key, Object value) {
		// The map is created before the null check below, so a call with a null key or value still
		// makes toJSON emit an empty value_json object.
		if(jsonValue == null) {
			jsonValue = new JSONObject();
		}
		try {
			if (key != null && value != null) {
				jsonValue.put(key, value);
			}
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	public void addLongKeyValueToJsonValue(String key, long value) {
		if(jsonValue == null) {
			jsonValue = new JSONObject();
		}
		try {
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	public void addBooleanKeyValueToJsonValue(String key, boolean value) {
		if(jsonValue == null) {
			jsonValue = new JSONObject();
		}
		try {
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	public JSONObject toJSON() {
		JSONObject object = new JSONObject();
		try {
			if (category != null) {
				object.put("category", category);
			}
			if (action != null) {
				object.put("action", action);
			}
			if (jsonValue != null) {
				object.put("value_json", jsonValue);
			}
		}
		catch (Exception e) {
		    PALogger.log("Error creating a JSON object: " + e.getLocalizedMessage());
		}
		
		return(object);
	}
}
