package mobi.zallefen.external;

import android.os.Bundle;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAPushWooshManager {

	/**
	 * The "u" value is copied a second time under "userdata", parsed as JSON when it starts with
	 * "{" or "[". The loop still stores the raw "u" entry afterwards.
	 */
	public static JSONObject bundleToJSON(Bundle bundle) {
		JSONObject json = new JSONObject();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			if(key.equals("u")) {
				try {
					Object obj = bundle.get("u");
					if(obj != null && obj instanceof String) {
						if(((String)obj).startsWith("{")) {
							obj = new JSONObject((String)obj);
						} else if (((String)obj).startsWith("[")) {
							obj = new JSONArray((String)obj);
						}
						json.put("userdata", obj);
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
