/*
 * Holds one poll answer read from JSON and writes it back under the same keys, omitting any null
 * field, so a missing key stays missing after a round trip.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/**
 * One answer of a poll; a missing key leaves its field null.
 */
public class PAPollAnswer {

    private String answerId;
    private String text;
    private String imageUrl;

    /**
     * Each key is read only when present; an exception part way keeps the fields read before it
     * and leaves the rest null.
     */
    public PAPollAnswer(JSONObject jsonObject) {
        try {
            if (jsonObject.has("id")) {
                this.answerId = jsonObject.getString("id");
            }

            if (jsonObject.has("text")) {
                this.text = jsonObject.getString("text");
            }

            if (jsonObject.has("image_url")) {
                this.imageUrl = jsonObject.getString("image_url");
            }
        } catch (Exception e) {
            PALogger.logError("Could not create poll answer: " + e.getLocalizedMessage());
        }
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns an object with no keys when every field is null.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            if (answerId != null) {
                object.put("id", answerId);
            }

            if (text != null) {
                object.put("text", text);
            }

            if (imageUrl != null) {
                object.put("image_url", imageUrl);
            }
        } catch (Exception e) {
            PALogger.log("Could not translate PAPollAnswer to json object");
        }
        return object;
    }
}
