/*
 * Holds one poll read from a JSON object and writes it back with toJSON. The JSON constructor
 * reads each known key into a field, builds one PAPollAnswer per element of "answers" and takes
 * the article link from the nested "d" object; toJSON reverses this, calling each answer's toJSON.
 * Setters let callers change fields between parsing and serializing.
 */
package mobi.zallefen.models;

import java.util.ArrayList;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PAPoll {

    /**
     * Allowed theme values; the constructor falls back to LIGHT when the JSON has no "theme" key.
     */
    public class PAPollThemeType {
        public static final String LIGHT = "light";
        public static final String DARK = "dark";
    }

    private String pollId;
    private String layoutId;
    private String url;
    private String text;
    private String imageUrl;
    /**
     * Stays null when the JSON has no "answers" key and is an empty list when the array is empty,
     * so callers must check for null as well as size.
     */
    private ArrayList<PAPollAnswer> answers;
    private String theme;
    /**
     * Read from the "url" key of the nested "d" object, not the top level, so it is separate from
     * url.
     */
    private String articleUrl;

    public PAPoll() {
    }

    public PAPoll(JSONObject jsonObject) {

        // All top-level keys share one try block, so a failure on one key stops parsing and leaves
        // every later field unset; for example a throw while reading "text" leaves imageUrl,
        // theme, answers and articleUrl null.
        try {
            if (jsonObject.has("id")) {
                this.pollId = jsonObject.getString("id");
            }

            if (jsonObject.has("l_id")) {
                this.layoutId = jsonObject.getString("l_id");
            }

            if (jsonObject.has("url")) {
                this.url = jsonObject.getString("url");
            }

            if (jsonObject.has("text")) {
                this.text = jsonObject.getString("text");
            }

            if (jsonObject.has("image_url")) {
                this.imageUrl = jsonObject.getString("image_url");
            }

            if (jsonObject.has("theme")) {
                this.theme = jsonObject.getString("theme");
            } else {
                // Applied only when the key is absent, so a poll parsed without a theme serializes
                // back with "theme": "light".
                this.theme = PAPollThemeType.LIGHT;
            }


            if (jsonObject.has("answers")) {
                answers = new ArrayList<PAPollAnswer>();
                JSONArray answersArray = jsonObject.getJSONArray("answers");

                // If an element fails to parse, the loop ends early and answers keeps only the
                // elements before it.
                for (int i = 0; i < answersArray.length(); i++) {
                    PAPollAnswer answer = new PAPollAnswer(answersArray.getJSONObject(i));
                    answers.add(answer);
                }
            }

            if (jsonObject.has("d")) {
                // The separate try keeps a malformed "d" value from reaching the outer handler;
                // the poll keeps every field already read and articleUrl stays null.
                try {
                    JSONObject innerData = jsonObject.getJSONObject("d");
                    if (innerData.has("url")) {
                        this.articleUrl = innerData.getString("url");
                    }
                } catch (Exception e) {
                    PALogger.log("Could not parse the inner data object of the poll");
                }
            }

        } catch (Exception e) {
            PALogger.logError("Could not create template: " + e.getLocalizedMessage());
        }
    }

    public String getPollId() {
        return pollId;
    }

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<PAPollAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<PAPollAnswer> answers) {
        this.answers = answers;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            if (pollId != null) {
                object.put("id", pollId);
            }

            if (layoutId != null) {
                object.put("l_id", layoutId);
            }

            if (url != null) {
                object.put("url", url);
            }

            if (text != null) {
                object.put("text", text);
            }

            if (imageUrl != null) {
                object.put("image_url", imageUrl);
            }

            if (theme != null) {
                object.put("theme", theme);
            }

            // Null fields are left out; each answer adds its own toJSON output in list order.
            if (answers != null) {
                JSONArray answersJson = new JSONArray();

                for (int i = 0; i < answers.size(); i++) {
                    answersJson.put(answers.get(i).toJSON());
                }
                object.put("answers", answersJson);
            }

            // "d" is written on every call, as {} when articleUrl is null, so a round trip adds a
            // "d" key to JSON that had none.
            JSONObject data = new JSONObject();
            if (articleUrl != null) {
                data.put("url", articleUrl);
            }

            object.put("d", data);

        } catch (Exception e) {
            PALogger.log("Could not translate PAPoll to json object");
        }
        return object;
    }
}
