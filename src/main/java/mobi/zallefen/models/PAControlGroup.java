/*
 * Holds the control group's weight, the share of draws that PACampaign assigns to no template; it
 * is read from and written to a JSON object under the weight key.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/**
 * The PAControlGroup Class represents the campaign's control group.
 */
public class PAControlGroup {
    private double weight;

    public PAControlGroup() {
    }

    /**
     * A missing weight key leaves weight at 0.0, which gives the control group no share in
     * PACampaign's draw.
     */
    public PAControlGroup(JSONObject jsonObject) {
        try {
            if (jsonObject.has("weight")) {
                weight = jsonObject.getDouble("weight");
            }
        } catch (Exception e) {
            PALogger.logError("Could not parse the PAControlGroup object");
        }
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            object.put("weight", weight);
        } catch (Exception e) {
            PALogger.logError("Could not create JSONObject for PAControlGroup");
        }

        return object;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Accepts a float that is widened to the double field.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }
}
