/*
 * Holds display flags for a template, read from a JSON object and written back by toJSON. The five
 * boolean flags default to false, and the theme and auto-media codes are kept as plain strings
 * without being checked against the constants in the nested classes.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

public class PATemplateSettings {

    /**
     * Theme codes; nothing in this class compares theme against them.
     */
    public class PATemplateSettingsThemeType {
        public static final String LIGHT = "light";
        public static final String DARK = "dark";
    }

    /**
     * Auto-media codes; the constructor stores whatever "auto_media" holds, so values outside this
     * set also pass through.
     */
    public class PATemplateSettingsAutoMediaType {
        public static final String IMAGE = "img";
        public static final String VIDEO = "vid";
        public static final String VIDEO_IMAGE = "vid_img";
        public static final String IMAGE_VIDEO ="img_vid";
        public static final String NONE = "none";
    }


    /**
     * Each flag is false unless its JSON key is present and reads as true.
     */
    private boolean showSmallShareButton;
    private boolean showBigShareButton;
    private boolean showSmallView;
    private boolean buildWithoutMainImage;
    private boolean showDragToExpand;
    private String theme;
    private String autoMedia;

    public PATemplateSettings() {
    }

    public PATemplateSettings(JSONObject json) {
        // A single try covers all keys, so a value that getBoolean or getString cannot read ends
        // parsing; for example a bad "small_view" leaves buildWithoutMainImage, showDragToExpand,
        // theme and autoMedia at their defaults.
        try {

            if (json.has("small_share_button")) {
                this.showSmallShareButton = json.getBoolean("small_share_button");
            }

            if (json.has("big_share_button")) {
                this.showBigShareButton = json.getBoolean("big_share_button");
            }

            if (json.has("small_view")) {
                this.showSmallView = json.getBoolean("small_view");
            }

            if (json.has("build_without_image")) {
                this.buildWithoutMainImage = json.getBoolean("build_without_image");
            }

            if (json.has("drag_to_expand")) {
                this.showDragToExpand = json.getBoolean("drag_to_expand");
            }

            if (json.has("theme")) {
                this.theme = json.getString("theme");
            }

            if (json.has("auto_media")) {
                this.autoMedia = json.getString("auto_media");
            }

        } catch (Exception e) {
            PALogger.log("Could not parse the PAMainSettings object");
        }
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            // The five flags are written on every call, so input that lacked them comes back with
            // explicit false values.
            object.put("small_share_button", this.showSmallShareButton);
            object.put("big_share_button", this.showBigShareButton);
            object.put("small_view", this.showSmallView);
            object.put("build_without_image", this.buildWithoutMainImage);
            object.put("drag_to_expand", this.showDragToExpand);

            // theme and autoMedia are written only when non-null, so keys absent on input stay
            // absent on a round trip.
            if (this.theme != null) {
                object.put("theme", this.theme);
            }

            if (this.autoMedia != null) {
                object.put("auto_media", this.autoMedia);
            }


        } catch (Exception e) {
            PALogger.log("Could not translate PAFeature to json object");
        }
        return object;
    }

    /**
     * @return the showSmallShareButton
     */
    public boolean isShowSmallShareButton() {
        return showSmallShareButton;
    }

    /**
     * @return the showBigShareButton
     */
    public boolean isShowBigShareButton() {
        return showBigShareButton;
    }

    /**
     * @return the showSmallView
     */
    public boolean isShowSmallView() {
        return showSmallView;
    }

    /**
     * @return the buildWithoutMainImage
     */
    public boolean isBuildWithoutMainImage() {
        return buildWithoutMainImage;
    }

    /**
     * @return the showDragToExpand
     */
    public boolean isShowDragToExpand() {
        return showDragToExpand;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getAutoMedia() {
        return autoMedia;
    }

    public void setAutoMedia(String autoMedia) {
        this.autoMedia = autoMedia;
    }
}
