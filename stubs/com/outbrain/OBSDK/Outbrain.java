// Stand-in for the Outbrain SDK's entry point (not on Maven Central; an ad service, not rebuilt):
// answers a request from the recommendations it was given for that widget id, and fails for a
// widget id it was given nothing for.
package com.outbrain.OBSDK;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Outbrain {

    private static final Map<String, List<OBRecommendation>> widgets = new HashMap<>();

    public static synchronized void setRecommendations(String widgetId, List<OBRecommendation> recommendations) {
        widgets.put(widgetId, recommendations);
    }

    /**
     * Answers at once on the calling thread; the real SDK answers later, after a network fetch.
     */
    public static void fetchRecommendations(OBRequest request, RecommendationsListener listener) {
        List<OBRecommendation> recommendations;
        synchronized (Outbrain.class) {
            recommendations = widgets.get(request.getWidgetId());
        }
        if (recommendations == null) {
            listener.onOutbrainRecommendationsFailure(new IllegalArgumentException("Unknown widget id: " + request.getWidgetId()));
        } else {
            listener.onOutbrainRecommendationsSuccess(new OBRecommendationsResponse(recommendations));
        }
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation.getUrl();
    }
}
