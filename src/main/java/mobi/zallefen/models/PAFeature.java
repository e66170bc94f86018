/*
 * Holds one feature description, a type string, a position and a free-form data object, parsed
 * from JSON and written back by toJSON. The nested constant classes list the type and
 * action-button strings that callers compare against. Parse errors are logged and leave the fields
 * that were not yet read at their defaults.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/**
 * The PAFeature Class represents a feature installed in the publisher's application.
 */
public class PAFeature {
    /**
     * Values expected in the type field; this class stores type without checking it against them.
     */
    public class PAFeatureType {
        public static final String CONTENT_FEED = "content_feed";
        public static final String EXTERNAL_CONTENT = "external_content";
        public static final String CUSTOM_FEED = "custom_feed";
        public static final String ACTION_BUTTON = "action_button";
        public static final String NO_ENRICHMENT = "no_enrich";
    }

    /**
     * Action-button kind strings; nothing in this class reads them, so the data object's layout is
     * up to callers.
     */
    public class PAActionButtonType {
        public static final String SHARE = "share";
        public static final String FACEBOOK = "fb";
        public static final String WHATSAPP = "wa";
        public static final String SMS = "sms";
        public static final String EMAIL = "email";
        public static final String CALENDAR = "cal";
        public static final String VIDEO = "video";
        public static final String URL = "url";
        public static final String NAVIGATE = "nav";
        public static final String CUSTOM = "custom";
    }

    private String type;
    /**
     * Defaults to 0 when the key is absent, so an unset position cannot be told apart from
     * position 0.
     */
    private int position;
    private JSONObject data;

    public PAFeature() {
    }

    /**
     * Keys are optional. A key of the wrong type throws and stops parsing at that field.
     */
    public PAFeature(JSONObject jsonObject) {
        try {
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            if (jsonObject.has("position")) {
                position = jsonObject.getInt("position");
            }
            if (jsonObject.has("data")) {
                data = jsonObject.getJSONObject("data");
            }
        } catch (Exception e) {
            PALogger.log("Could not parse the PAMainSettings object");
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * position is always written, even when it is 0, while type and data appear only when
     * non-null.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            object.put("position", position);

            if (this.type != null) {
                object.put("type", type);
            }

            if (this.data != null) {
                object.put("data", data);
            }
        } catch (Exception e) {
            PALogger.log("Could not translate PAFeature to json object");
        }

        return object;
    }
}
