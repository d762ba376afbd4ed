// Stand-in for JPush's Android SDK, which no reachable registry serves: the receiver that the SDK
// broadcasts each push to. A broadcast carrying EXTRA_CUSTOM is a pass-through message; any other
// is a notification whose extras JSON is EXTRA_NOTIFICATION.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_NOTIFICATION = "cn.jpush.android.NOTIFICATION_EXTRAS";
    public static final String EXTRA_CUSTOM = "cn.jpush.android.CUSTOM_EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_CUSTOM)) {
            CustomMessage message = new CustomMessage();
            message.extra = intent.getStringExtra(EXTRA_CUSTOM);
            onMessage(context, message);
        } else {
            NotificationMessage message = new NotificationMessage();
            message.notificationExtras = intent.getStringExtra(EXTRA_NOTIFICATION);
            onNotifyMessageArrived(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }
}
