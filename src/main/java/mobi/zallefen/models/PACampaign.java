/*
 * Holds a campaign parsed from JSON: an optional control group, a list of templates, ids and media
 * URLs. On first parse it draws which bucket this user falls into, either the control group or one
 * template, using their weights. toJSON stores that draw, and the JSON constructor restores it
 * instead of drawing again, so the choice stays fixed across save and reload. getSelectedTemplate
 * then returns the chosen template, or null for the control group.
 */
package mobi.zallefen.models;

import java.util.ArrayList;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PACampaign Class represents a campaign.
 */
public class PACampaign {
    /**
     * Layout name strings; nothing in this class reads them.
     */
    public class PALayoutType {
        public static final String CONTENT_WITH_TWO = "content_with_two";
        public static final String CONTENT_WITH_THREE = "content_with_three";
        public static final String CONTENT_WIDE_IMAGE_WITH_TWO = "content_wide_image_with_two";
        public static final String CONTENT_WIDE_IMAGE_WITH_THREE = "content_wide_image_with_three";
        public static final String POLL_IMAGES = "poll_images";
        public static final String POLL_TEXT = "poll_text";
        public static final String POLL_TEXT_WIDE = "poll_text_wide_image";
        public static final String NO_ENRICH_REG = "no_enrich_reg_img";
        public static final String NO_ENRICH_WIDE = "no_enrich_wide_img";
        public static final String BUTTONS_BOTTOM = "buttons_bottom";
        public static final String BUTTONS_SIDE = "buttons_side";
    }

    private PAControlGroup controlGroup;
    private String campaignId;
    private String notificationId;
    private ArrayList<PATemplate> templates;
    /**
     * True only when the JSON constructor finished without an exception.
     */
    private boolean initialized;
    private String mainImgUrl;
    private String mainVidUrl;

    /**
     * Selection state, set once: either restored from JSON or drawn by calculateSelectedTemplate.
     * An index of -1 means no template has been chosen.
     */
    private boolean selectedTemplateCalculated;
    private boolean partOfControlGroup;
    private int selectedTemplateIndex;

    /**
     * Leaves templates null and the index at -1, so no selection exists until one is set up
     * elsewhere.
     */
    public PACampaign() {
        selectedTemplateCalculated = false;
        partOfControlGroup = false;
        selectedTemplateIndex = -1;
    }

    /**
     * A null argument leaves every field unset and initialized false.
     */
    public PACampaign(JSONObject jsonObject) {
        try {
            initialized = false;
            selectedTemplateCalculated = false;
            partOfControlGroup = false;
            selectedTemplateIndex = -1;

            if (jsonObject != null) {
                if (jsonObject.has("control_group")) {
                    controlGroup = new PAControlGroup(jsonObject.getJSONObject("control_group"));
                }
                if (jsonObject.has("c_id")) {
                    campaignId = jsonObject.getString("c_id");
                }
                if (jsonObject.has("n_id")) {
                    notificationId = jsonObject.getString("n_id");
                }

                // The templates key is required: getJSONArray throws when it is absent, and the
                // catch marks the campaign as not initialized.
                templates = new ArrayList<PATemplate>();
                JSONArray templatesJsonArray = jsonObject.getJSONArray("templates");
                for (int i = 0; i < templatesJsonArray.length(); i++) {
                    PATemplate template = new PATemplate(templatesJsonArray.getJSONObject(i));
                    templates.add(template);
                }

                // Restores an earlier draw so that reloading does not roll again. When the flag
                // key is present, both part_of_control_group and selected_template_index must also
                // be present, or parsing fails.
                if (jsonObject.has("selected_template_calculated")) {
                    selectedTemplateCalculated = true;
                    partOfControlGroup = jsonObject.getBoolean("part_of_control_group");
                    selectedTemplateIndex = jsonObject.getInt("selected_template_index");

                } else {
                    // Must run after controlGroup and templates are parsed, because the draw reads
                    // both sets of weights.
                    calculateSelectedTemplate();
                }

                if (jsonObject.has("image_url")) {
                    mainImgUrl = jsonObject.getString("image_url");
                }
                if (jsonObject.has("video_url")) {
                    mainVidUrl = jsonObject.getString("video_url");
                }

                // Set last so it is true only if nothing above threw.
                this.initialized = true;
            }
        } catch (Exception e) {
            this.initialized = false;
            PALogger.log("Could not parse the PACampaign object");
        }
    }

    public PAControlGroup getControlGroup() {
        return controlGroup;
    }

    public void setControlGroup(PAControlGroup controlGroup) {
        this.controlGroup = controlGroup;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPartOfControlGroup() {
        return partOfControlGroup;
    }

    public String getImageUrl() {
        return mainImgUrl;
    }

    public void setImageUrl(String imageUrl) {
        mainImgUrl = imageUrl;
    }

    public String getVideoUrl() {
        return mainVidUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mainVidUrl = videoUrl;
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            // The "initialized" key written here is not read back by the JSON constructor.
            object.put("initialized", initialized);

            if (this.controlGroup != null) {
                object.put("control_group", controlGroup.toJSON());
            }

            if (this.campaignId != null) {
                object.put("c_id", campaignId);
            }
            if (this.notificationId != null) {
                object.put("n_id", notificationId);
            }
            if (this.templates != null) {
                JSONArray templatesJson = new JSONArray();
                for (int i = 0; i < templates.size(); i++) {
                    templatesJson.put(templates.get(i).toJSON());
                }
                object.put("templates", templatesJson);
            }

            // The draw is stored only after it has been made, which lets the JSON constructor
            // restore it rather than call calculateSelectedTemplate again.
            if (selectedTemplateCalculated) {
                object.put("selected_template_calculated", selectedTemplateCalculated);
                object.put("part_of_control_group", partOfControlGroup);
                object.put("selected_template_index", selectedTemplateIndex);
            }

            if (this.mainImgUrl != null) {
                object.put("image_url", mainImgUrl);
            }
            if (this.mainVidUrl != null) {
                object.put("video_url", mainVidUrl);
            }

        } catch (Exception e) {
            PALogger.log("Could not translate PACampaign to json object");
        }

        return object;
    }

    public ArrayList<PATemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<PATemplate> templates) {
        this.templates = templates;
    }

    /**
     * Returns null for a control-group member. Otherwise it needs a valid selectedTemplateIndex,
     * because ArrayList.get throws on -1 or any out-of-range index.
     */
    public PATemplate getSelectedTemplate() {
        if (partOfControlGroup) {
            return null;
        }

        return getTemplates().get(selectedTemplateIndex);
    }

    // Picks the control group or a template at random, according to their weights
    private void calculateSelectedTemplate() {
        PALogger.log("going to calculate the template for the first time");
        // Marked as computed before the draw, so toJSON will persist whatever this method decides.
        selectedTemplateCalculated = true;

        int selectedIndex = 0;
        // r lies in [0,1). Example: control weight 0.1, template weights 0.45 and 0.45. With
        // r=0.05 the control group is chosen; with r=0.3, subtracting 0.1 leaves 0.2, then 0.45
        // brings it to -0.25, so template 0 is chosen; with r=0.7 the result is template 1.
        double r = Math.random();
        PALogger.log("draw the number: " + r);
        double controlGroupWeight = 0;
        if (controlGroup != null) {
            controlGroupWeight = controlGroup.getWeight();
        }
        PALogger.log("control group weight: " + controlGroupWeight);
        // The control group takes the first slice of the range, [0, weight].
        r -= controlGroupWeight;
        if (r <= 0) {
            partOfControlGroup = true;
            PALogger.log("it's the control group template");
            return;
        } else {
            for (int i = 0; i < this.getTemplates().size(); i++) {
                PALogger.log("template #" + i + " weight " + this.getTemplates().get(i).getWeight());
                r -= this.getTemplates().get(i).getWeight();
                if (r <= 0) {
                    selectedIndex = i;
                    break;
                }
            }
            // If the weights add up to less than r, the loop ends without a break and
            // selectedIndex keeps its starting value of 0.
            PALogger.log("this is template #" + selectedIndex + " out of " + this.getTemplates().size());
            selectedTemplateIndex = selectedIndex;
        }
    }

}
