/*
 * Receives JPush callbacks: custom messages are only logged, while a notification's extras JSON is
 * parsed into a map and, unless its sound value is empty, handed to the app-wide AudioManager to
 * queue an alert tone.
 */
package melteria.merchant.com;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Map;
import java.util.Objects;

import melteria.merchant.com.utils.ActivityUtil;

public class JPushMessageReceiverCallback extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // 接受到自定义消息(透传消息)
        super.onMessage(context, customMessage);
        Log.i("自定义消息原生回调=",customMessage.extra);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // 通知栏消息
        super.onNotifyMessageArrived(context, message);
        Log.i("通知栏消息原生回调=",message.notificationExtras);
        Map<String, Object> map = ActivityUtil.jsonStringToMap(message.notificationExtras);
        // An empty sound value means the notification carries no tone, so nothing is queued.
        if (Objects.equals(map.get("sound"), "")) {
            return;
        }
        App.getInstance().getAudioManager().getPush(map);


    }
}
