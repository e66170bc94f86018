// Stand-in for OneSignal's OSNotificationReceivedResult (not on Maven Central): what the extender
// service receives; this SDK reads none of its members.
package com.onesignal;

public class OSNotificationReceivedResult {
}
