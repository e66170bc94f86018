// Stand-in for the Outbrain SDK's OBThumbnail (not on Maven Central).
package com.outbrain.OBSDK.Entities;

public class OBThumbnail {
    private final String url;

    public OBThumbnail(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
