// Stand-in for the Outbrain SDK's OBRecommendationsResponse (not on Maven Central).
package com.outbrain.OBSDK.Entities;

import java.util.List;

public class OBRecommendationsResponse {
    private final List<OBRecommendation> recommendations;

    public OBRecommendationsResponse(List<OBRecommendation> recommendations) {
        this.recommendations = recommendations;
    }

    public List<OBRecommendation> getAll() {
        return recommendations;
    }

    public OBRecommendation get(int index) {
        return recommendations.get(index);
    }
}
