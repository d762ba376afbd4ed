// Stand-in for JPush's Android SDK, which no reachable registry serves: a pass-through message.
package cn.jpush.android.api;

/**
 * Only extra here; JPush's CustomMessage also carries message, title and ids.
 */
public class CustomMessage {
    /** The message's extras, as JSON. */
    public String extra;
}
