/*
 * Holds a named string and its map of translations read from JSON, and toJSON rebuilds the same
 * two keys. The fields are set only by the JSON constructor, as the class has no setters.
 */
package mobi.zallefen.models;

import java.util.HashMap;
import java.util.Iterator;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

public class PAString {

    private String name;
    /**
     * Maps each key of the "translations" object to its string value; null when that key is
     * absent.
     */
    private HashMap<String, String> translations;

    public PAString() {

    }

    public PAString(JSONObject jsonObject) {

        // Any exception is swallowed without logging, so a bad entry leaves translations holding
        // only the pairs read before it and the caller gets no signal.
        try {
            if (jsonObject.has("name")) {
                this.name = jsonObject.getString("name");
            }

            if (jsonObject.has("translations")) {
                translations = new HashMap<String, String>();
                JSONObject translationJSONObject = jsonObject.getJSONObject("translations");

                Iterator<String> keysItr = translationJSONObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    String value = translationJSONObject.getString(key);

                    translations.put(key, value);
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the translations
     */
    public HashMap<String, String> getTranslations() {
        return translations;
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            if (name != null) {
                object.put("name", name);
            }

            if (translations != null) {
                // The map's entries are copied into a new JSONObject, so the output carries the
                // same key-value pairs.
                object.put("translations", new JSONObject(translations));
            }

        } catch (Exception e) {
            PALogger.log("Could not translate PACampaign to json object");
        }
        return object;
    }
}
