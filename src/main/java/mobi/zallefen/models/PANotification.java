/*
 * Models one push notification and builds it in four ways: from a push Bundle whose pa entry holds
 * a JSON string, from a stored JSON object, from the Builder, or empty.
 * bundleContainsPANotification decides whether a Bundle qualifies, and the Bundle constructor runs
 * the same check before parsing. Each path fills a different subset of fields. toJSON writes
 * non-null fields back under the keys the JSON constructor reads, so the stored form survives a
 * round trip except for launchIntentClassName.
 */
package mobi.zallefen.models;

import android.os.Bundle;

import java.util.Random;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/**
 * The PANotification Class represents the core data object of ZalleFen.
 */
public class PANotification {
    /**
     * Values expected in the type field; this class does not compare type against them.
     */
    public static class PANotificationType {
        public static final String DEFAULT = "default";
        public static final String POLL = "poll";
        public static final String CAMPAIGN = "campaign";
    }

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String sound;
    private String campaignId;
    /**
     * Drawn from 1 to 230485 by generateInternalNotificationId, so 0 can mean not set. Separate
     * draws can repeat the same value.
     */
    private int internalNotificationId;
    private String type;
    private JSONObject customJSON;
    private String notificationId;
    private String videoUrl;
    /**
     * Set only through the Builder; no setter exists, and toJSON does not write it.
     */
    private String launchIntentClassName;

    /**
     * Sets only a fresh internal id; every other field stays null.
     */
    public PANotification() {
        this.internalNotificationId = generateInternalNotificationId();
    }

    /**
     * When the Bundle does not qualify, every field stays null and the internal id stays 0.
     */
    public PANotification(Bundle bundle) {
        if (bundleContainsPANotification(bundle)) {
            try {
                if (bundle.containsKey("n_id")) {
                    notificationId = bundle.getString("n_id");
                }

                // The pa string is parsed a second time here, after the check above. Its type key
                // is optional, while the nested d object is required.
                JSONObject pa = new JSONObject(bundle.getString("pa"));

                if (pa.has("type")) {
                    type = pa.getString("type");
                }

                // d and its text key are required; if either is missing, getJSONObject or
                // getString throws, and the catch leaves the remaining fields unset.
                JSONObject dataJSON = pa.getJSONObject("d");
                text = dataJSON.getString("text");

                if (dataJSON.has("title")) {
                    title = dataJSON.getString("title");
                }

                if (dataJSON.has("url")) {
                    url = dataJSON.getString("url");
                }

                if (dataJSON.has("sound")) {
                    sound = dataJSON.getString("sound");
                }

                if (dataJSON.has("image_url")) {
                    imageUrl = dataJSON.getString("image_url");
                }

                if (dataJSON.has("c_id")) {
                    campaignId = dataJSON.getString("c_id");
                }

                if (dataJSON.has("video_url")) {
                    videoUrl = dataJSON.getString("video_url");
                }

                // Generated after every required key has been read, so any parse failure leaves
                // the internal id at 0.
                internalNotificationId = generateInternalNotificationId();
            } catch (Exception e) {
                PALogger.logError("Failed to create PANotification");
            }
        }
    }

    /**
     * No new internal id is drawn here. It is restored from internal_n_id when present and
     * otherwise stays 0.
     */
    public PANotification(JSONObject jsonObject) {
        try {
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("text")) {
                text = jsonObject.getString("text");
            }
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("image_url")) {
                imageUrl = jsonObject.getString("image_url");
            }
            if (jsonObject.has("sound")) {
                sound = jsonObject.getString("sound");
            }
            if (jsonObject.has("c_id")) {
                campaignId = jsonObject.getString("c_id");
            }
            if (jsonObject.has("internal_n_id")) {
                internalNotificationId = jsonObject.getInt("internal_n_id");
            }
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            if (jsonObject.has("custom_json")) {
                customJSON = jsonObject.getJSONObject("custom_json");
            }
            if (jsonObject.has("n_id")) {
                notificationId = jsonObject.getString("n_id");
            }
            if (jsonObject.has("video_url")) {
                videoUrl = jsonObject.getString("video_url");
            }
        } catch (Exception e) {
            PALogger.log("Could not create PANotification from this JSON");
        }
    }

    /**
     * Copies only the Builder's fields and draws a new internal id; type, customJSON,
     * notificationId and videoUrl stay null.
     */
    private PANotification(Builder builder) {
        title = builder.title;
        text = builder.text;
        url = builder.url;
        imageUrl = builder.imageUrl;
        sound = builder.sound;
        campaignId = builder.campaignId;
        internalNotificationId = generateInternalNotificationId();
        launchIntentClassName = builder.launchIntentClassName;
    }

    /**
     * Collects optional values through chained calls; build may be called repeatedly, and each
     * call gives an independent notification with its own internal id.
     */
    public static class Builder {
        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private String sound;
        private String campaignId;
        private String launchIntentClassName;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder sound(String sound) {
            this.sound = sound;
            return this;
        }

        public Builder launchIntentClassName(String launchIntentClassName) {
            this.launchIntentClassName = launchIntentClassName;
            return this;
        }

        public Builder campaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public PANotification build() {
            return new PANotification(this);
        }
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(final String campaignId) {
        this.campaignId = campaignId;
    }

    public int getInternalNotificationId() {
        return internalNotificationId;
    }

    public void setInternalNotificationId(int internalNotificationId) {
        this.internalNotificationId = internalNotificationId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getCustomJSON() {
        return customJSON;
    }

    public void setCustomJSON(JSONObject jsonObject) {
        this.customJSON = jsonObject;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLaunchIntentClassName() {
        return launchIntentClassName;
    }

    /**
     * Writes only set fields. The keys match those the JSON constructor reads, so parsing the
     * result restores the same values.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            if (this.title != null) {
                object.put("title", title);
            }
            if (this.text != null) {
                object.put("text", text);
            }
            if (this.url != null) {
                object.put("url", url);
            }
            if (this.imageUrl != null) {
                object.put("image_url", imageUrl);
            }
            if (this.sound != null) {
                object.put("sound", sound);
            }
            if (this.campaignId != null) {
                object.put("c_id", campaignId);
            }
            // 0 is the unset value, so it is skipped and a reloaded copy also reads 0.
            if (this.internalNotificationId != 0) {
                object.put("internal_n_id", internalNotificationId);
            }
            if (this.type != null) {
                object.put("type", type);
            }
            if (this.customJSON != null) {
                object.put("custom_json", customJSON);
            }
            if (this.notificationId != null) {
                object.put("n_id", notificationId);
            }
            if (this.videoUrl != null) {
                object.put("video_url", videoUrl);
            }
        } catch (Exception e) {
            PALogger.log("Could not translate PAFeature to json object");
        }

        return object;
    }

    /**
     * True only when the Bundle is non-null, its pa entry exists, that entry parses as a JSON
     * object, and the object has a type key. Any exception during parsing gives false.
     */
    public static boolean bundleContainsPANotification(Bundle bundle) {
        JSONObject pa = null;
        try {
            if (bundle != null && bundle.get("pa") != null) {
                pa = new JSONObject(bundle.getString("pa"));
                if (pa.has("type")) {
                    PALogger.log("This is  a ZalleFen notification.");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            PALogger.logError("This is not a ZalleFen notification.");
            return false;
        }
    }

    /**
     * nextInt(230485) yields 0 to 230484, and the +1 shifts this to 1 to 230485, keeping 0 free to
     * mean unset.
     */
    private int generateInternalNotificationId() {
        Random rand = new Random();
        return rand.nextInt(230485) + 1;
    }
}
