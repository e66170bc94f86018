// Stand-in for OneSignal's OSNotification (not on Maven Central): the payload fields this SDK reads.
package com.onesignal;

public class OSNotification {
    public Payload payload = new Payload();

    public static class Payload {
        public String launchURL;
    }
}
