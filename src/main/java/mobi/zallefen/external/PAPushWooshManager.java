/*
 * Converts a bundle to a JSON object, one key per entry, plus a parsed userdata copy of key u.
 */
package mobi.zallefen.external;

import android.os.Bundle;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAPushWooshManager {

	public static JSONObject bundleToJSON(Bundle bundle) {
		JSONObject json = new JSONObject();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			if(key.equals("u")) {
				try {
					Object userData = bundle.get("u");
					if(userData instanceof String) {
						// Strings starting with { or [ are parsed, other strings are copied
						// unchanged; non-strings and parse failures get no userdata.
						if(((String)userData).startsWith("{")) {
							userData = new JSONObject((String)userData);
						} else if (((String)userData).startsWith("[")) {
							userData = new JSONArray((String)userData);
						}
						json.put("userdata", userData);
					}
				} catch(JSONException e){}
			}
			try {
				json.put(key, bundle.get(key));
			} catch(JSONException e) {
			}
		}
		return json;
	}
}
