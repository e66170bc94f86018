// Stand-in for the Outbrain SDK's OBRequest (not on Maven Central): the widget asked for (the page url only
// picks recommendations at the real service).
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {
    private final String widgetId;

    public OBRequest(String url, String widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetId() {
        return widgetId;
    }
}
