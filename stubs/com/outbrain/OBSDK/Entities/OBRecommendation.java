// Stand-in for the Outbrain SDK's OBRecommendation (not on Maven Central): one recommended article.
package com.outbrain.OBSDK.Entities;

public class OBRecommendation {
    private final String content;
    private final String url;
    private final OBThumbnail thumbnail;
    private final String sourceName;
    private final boolean paid;
    private final boolean openInCustomTabs;

    public OBRecommendation(String content, String url, String thumbnailUrl, String sourceName, boolean paid, boolean openInCustomTabs) {
        this.content = content;
        this.url = url;
        this.thumbnail = new OBThumbnail(thumbnailUrl);
        this.sourceName = sourceName;
        this.paid = paid;
        this.openInCustomTabs = openInCustomTabs;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public OBThumbnail getThumbnail() {
        return thumbnail;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean shouldOpenInCustomTabs() {
        return openInCustomTabs;
    }
}
