/*
 * Describes a template made of identifiers, a PATemplateSettings object, ordered features, named
 * PAString entries and a weight, all parsed from one JSON object and written back by toJSON.
 * getTranslation searches the strings by name, while getFeatureByPosition and getFeaturesName read
 * the features list; all three depend on the constructor or setters having filled those lists, and
 * each handles a null list in its own way.
 */
package mobi.zallefen.models;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PATemplate {
    private String templateId;
    private String layoutId;
    private PATemplateSettings settings;
    private List<PAFeature> features;
    private List<PAString> strings;
    /**
     * Stays 0.0 when the JSON has no "weight" key.
     */
    private double weight;

    public PATemplate() {
    }

    public PATemplate(JSONObject json) {
        // One try covers every key, so an exception stops parsing and leaves later fields at their
        // defaults; for example a bad "settings" value leaves features, strings and weight unset.
        try {

            if (json.has("t_id")) {
                this.templateId = json.getString("t_id");
            }

            if (json.has("l_id")) {
                this.layoutId = json.getString("l_id");
            }

            if (json.has("settings")) {
                this.settings = new PATemplateSettings(json.getJSONObject("settings"));
            }

            // get list of features
            if (json.has("features")) {

                features = new ArrayList<PAFeature>();

                JSONArray featuresArray = json.getJSONArray("features");

                for (int i = 0; i < featuresArray.length(); i++) {
                    PAFeature feature = new PAFeature(featuresArray.getJSONObject(i));
                    features.add(feature);
                }
            }

            if (json.has("strings")) {
                strings = new ArrayList<PAString>();

                JSONArray stringsArray = json.getJSONArray("strings");

                for (int i = 0; i < stringsArray.length(); i++) {
                    PAString string = new PAString(stringsArray.getJSONObject(i));
                    strings.add(string);
                }
            }

            if (json.has("weight")) {
                this.weight = json.getDouble("weight");
            }

        } catch (Exception e) {
            PALogger.logError("Could not create template: " + e.getLocalizedMessage());
        }
    }

    public PATemplateSettings getSettings() {
        return settings;
    }

    public void setSettings(PATemplateSettings settings) {
        this.settings = settings;
    }

    public List<PAFeature> getFeatures() {
        return features;
    }

    public void setFeatures(List<PAFeature> features) {
        this.features = features;
    }


    public List<PAString> getStrings() {
        return strings;
    }

    public void setStrings(List<PAString> strings) {
        this.strings = strings;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * @return the weight
     */
    public double getWeight() {
        return weight;
    }

    /**
     * @param weight the weight to set
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }


    /**
     * Returns one translation value of the PAString whose name equals key, or null when none
     * matches.
     */
    public String getTranslation(String key) {

        String phrase = null;
        try {
            // The loop has no break, so with two strings of the same name the later one wins; a
            // null strings list, a null key, or a match with null or empty translations throws, is
            // logged, and the method returns whatever phrase held at that point.
            for (int i = 0; i < strings.size(); i++) {
                PAString string = strings.get(i);
                if (key.equals(string.getName())) {
                    // takes the first translation of the matching string
                    phrase = string.getTranslations().entrySet().iterator().next().getValue();
                }
            }
        } catch (Exception e) {
            PALogger.log("Could not find the requested key for this campaign");
        }
        return phrase;
    }

    /**
     * Returns the feature whose getPosition equals position, or null when features is null or
     * nothing matches.
     */
    public PAFeature getFeatureByPosition(int position) {

        if (this.features != null) {

            // Positions past the end fall back to the first feature: with three features, position
            // 4 or more returns features.get(0), while 3 or less goes to the search below.
            if (position >= this.features.size() + 1 && !this.features.isEmpty()) {
                return this.features.get(0);
            }

            for (int i = 0; i < this.features.size(); i++) {
                PAFeature f = this.features.get(i);
                if (f.getPosition() == position) {
                    return f;
                }
            }
        }
        return null;
    }


    /**
     * Returns each feature's getType in list order, or null rather than an empty array when there
     * are no features.
     */
    public String[] getFeaturesName() {

        if (this.features != null && this.features.size() > 0) {
            String[] featureTypes = new String[this.features.size()];
            for (int i = 0; i < this.features.size(); i++) {
                PAFeature f = this.features.get(i);
                featureTypes[i] = f.getType();
            }
            return featureTypes;
        }
        return null;
    }


    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            // Weight is written on every call, while null ids, settings and lists are left out.
            object.put("weight", this.weight);

            if (templateId != null)
                object.put("t_id", this.templateId);

            if (layoutId != null)
                object.put("l_id", this.layoutId);

            if (settings != null) {
                object.put("settings", this.settings.toJSON());
            }

            // Each feature and string is serialized through its own toJSON, keeping list order.
            if (features != null) {

                JSONArray featuresJson = new JSONArray();

                for (int i = 0; i < this.features.size(); i++) {
                    featuresJson.put(this.features.get(i).toJSON());
                }
                object.put("features", featuresJson);
            }

            if (strings != null) {

                JSONArray stringsJson = new JSONArray();

                for (int i = 0; i < this.strings.size(); i++) {
                    stringsJson.put(this.strings.get(i).toJSON());
                }
                object.put("strings", stringsJson);
            }

        } catch (Exception e) {
            PALogger.log("Could not translate PATemplate to json object");
        }
        return object;
    }

}
