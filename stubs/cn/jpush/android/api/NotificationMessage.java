// Stand-in for JPush's Android SDK, which no reachable registry serves: a notification.
package cn.jpush.android.api;

/**
 * Only notificationExtras here; JPush's NotificationMessage also holds title, content and msgId.
 */
public class NotificationMessage {
    /** The notification's extras, as JSON. */
    public String notificationExtras;
}
