/*
 * Holds one article as parsed from a JSON object and written back by toJSON, with getters and
 * setters for each field. Most keys are optional. The relations array ties the article to campaign
 * and template pairs: getArticleIdForCampaignAndTemplate scans it, and
 * isAvailabeForCampaignAndTemplate turns that lookup into a yes or no. Parse and serialization
 * failures are logged and swallowed, never thrown to the caller.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PAArticle Class represents an article.
 */
public class PAArticle {
    /**
     * String values that mediaType is expected to hold; nothing in this class compares mediaType
     * against them.
     */
    public static class PAArticleMediaType {
        public static final String ARTICLE = "article";
        public static final String VIDEO = "video";
    }

    /**
     * Each element is expected to be an object with c_id and t_id strings; only the
     * campaign/template lookup below reads them.
     */
    private JSONArray relations;
    private boolean isExternal;
    private String title;
    private String url;
    private String thumbUrl;
    private String alId;
    private String systemSource;
    private String publisher;
    private String articleId;
    private boolean shouldOpenInBrowser;
    private String notId;
    private String mediaType;
    private String originalThumbUrl;

    public PAArticle() {
    }

    /**
     * A missing key leaves its field at null or false. A present key of the wrong type throws, the
     * catch logs it, and every field read after that point stays unset, so a bad value can leave
     * the article partly filled.
     */
    public PAArticle(JSONObject jsonObject) {
        try {
            if (jsonObject.has("is_external")) {
                isExternal = jsonObject.getBoolean("is_external");
            }
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("thumb_url")) {
                thumbUrl = jsonObject.getString("thumb_url");
            }
            if (jsonObject.has("al_id")) {
                alId = jsonObject.getString("al_id");
            }
            if (jsonObject.has("source")) {
                systemSource = jsonObject.getString("source");
            }
            if (jsonObject.has("not_id")) {
                notId = jsonObject.getString("not_id");
            }
            if (jsonObject.has("relations")) {
                relations = jsonObject.getJSONArray("relations");
            }
            // Both source and system_source feed systemSource; system_source is read later, so it
            // wins when both are present, and toJSON writes back only system_source.
            if (jsonObject.has("system_source")) {
                systemSource = jsonObject.getString("system_source");
            }
            if (jsonObject.has("publisher")) {
                publisher = jsonObject.getString("publisher");
            }
            if (jsonObject.has("id")) {
                articleId = jsonObject.getString("id");
            }
            if (jsonObject.has("ext_browser")) {
                shouldOpenInBrowser = jsonObject.getBoolean("ext_browser");
            }
            if (jsonObject.has("media_type")) {
                mediaType = jsonObject.getString("media_type");
            }
            if (jsonObject.has("orig_thumb_url")) {
                originalThumbUrl = jsonObject.getString("orig_thumb_url");
            }
        } catch (Exception e) {
            PALogger.log("Could not parse the PAArticle object");
        }
    }

    public void setRelations(JSONArray relations) {
        this.relations = relations;
    }

    /**
     * Sets only url; every other field stays null or false.
     */
    public PAArticle(String url) {
        this.url = url;
    }
    public String getNotId() {
        return notId;
    }
    public void setNotId(String notId) {
        this.notId = notId;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getAlId() {
        return alId;
    }

    public void setAlId(String alId) {
        this.alId = alId;
    }

    public String getSystemSource() {
        return systemSource;
    }

    public void setSystemSource(String systemSource) {
        this.systemSource = systemSource;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public boolean isShouldOpenInBrowser() {
        return shouldOpenInBrowser;
    }

    public void setShouldOpenInBrowser(boolean shouldOpenInBrowser) {
        this.shouldOpenInBrowser = shouldOpenInBrowser;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getOriginalThumbUrl() {
        return originalThumbUrl;
    }

    public void setOriginalThumbUrl(String originalThumbUrl) {
        this.originalThumbUrl = originalThumbUrl;
    }

    /**
     * The two booleans are always written, while other keys appear only when non-null, so parsing
     * the result back through the JSON constructor restores the same values and leaves absent ones
     * at their defaults.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        try {
            object.put("is_external", isExternal);
            object.put("ext_browser", shouldOpenInBrowser);

            if (this.title != null) {
                object.put("title", title);
            }
            if (this.url != null) {
                object.put("url", url);
            }
            if (this.thumbUrl != null) {
                object.put("thumb_url", thumbUrl);
            }
            if (this.alId != null) {
                object.put("al_id", alId);
            }
            if (this.notId != null) {
                object.put("not_id", notId);
            }
            if (this.systemSource != null) {
                object.put("system_source", systemSource);
            }
            if (this.publisher != null) {
                object.put("publisher", publisher);
            }
            if (this.relations != null) {
                object.put("relations", relations);
            }
            if (this.articleId != null) {
                object.put("id", articleId);
            }
            if (this.mediaType != null) {
                object.put("media_type", mediaType);
            }
            if (this.originalThumbUrl != null) {
                object.put("orig_thumb_url", originalThumbUrl);
            }

        } catch (Exception e) {
            PALogger.log("Could not translate PAArticle to json object");
        }

        return object;
    }

    /**
     * Returns this article's id when any relation matches both ids. Example: relations
     * [{c_id:"7",t_id:"2"}] with arguments "7","2" returns articleId, while "7","3" returns null.
     */
    public String getArticleIdForCampaignAndTemplate(String campaign_id, String template_id) {
        try {
            if (relations != null) {
                for (int i = 0; i < relations.length(); i++) {
                    JSONObject relation = relations.getJSONObject(i);
                    // getString throws on a relation without c_id or t_id, and a null campaign_id
                    // throws here too; the catch then returns null for the whole call, even if a
                    // later relation would match.
                    if (campaign_id.equals(relation.getString("c_id")) && template_id.equals(relation.getString("t_id"))) {
                        return getArticleId();
                    }
                }

                // Relations exist but none matched.
                return null;
            }
        } catch (Exception e) {
            PALogger.log("Error in getArticleIdForCampaignAndTemplate: " + e.getLocalizedMessage());
            return null;
        }
        // Reached only when relations is null.
        return null;
    }

    /**
     * True only when a relation matches and articleId is non-null, so a matching article without
     * an id reads as unavailable.
     */
    public boolean isAvailabeForCampaignAndTemplate(String campaign_id, String template_id) {
        if (getArticleIdForCampaignAndTemplate(campaign_id, template_id) != null) {
            return true;
        } else return false;
    }
}
