/*
 * Queues short notification tones and plays each one a configured number of times through a single
 * ExoPlayer. getPush turns a push's sound key into a queue entry holding the prebuilt MediaItem
 * and a remaining count, then calls playNext. playNext takes the head entry only while
 * isPlayerCompleted is true. On completion or error, the player listener sets that flag again and
 * calls playNext, so entries play one after another. Player calls run on the main looper, and
 * stopPlayer halts playback and empties the queue.
 */
package melteria.merchant.com.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melteria.merchant.com.R;

public class AudioManager {
    private String TAG = "==AudioManager==";
    /**
     * Each entry maps "sound" to a MediaItem and "count" to the plays still left; the head entry
     * is the one playing or next to play.
     */
    private List<Map<String, Object>> playList = new ArrayList<>();
    private ExoPlayer player;
    /**
     * True while no item is playing. A push that arrives during playback waits in playList until
     * STATE_ENDED or a playback error frees the player.
     */
    private boolean isPlayerCompleted = true;
    /**
     * Maps each sound key to a MediaItem, filled once in the constructor from getSoundResourceMap;
     * getPush drops keys missing here.
     */
    private Map<String, MediaItem> soundItems = new HashMap<>();

    /**
     * Default repeat counts per sound key, all 3, replaced as a whole when a stored setting
     * exists. The "group" key has a tone but no entry here, so getPush gives it the fallback count
     * of 3.
     */
    List<Map<String, Object>> ringtoneSetting = new ArrayList<Map<String, Object>>() {{
        add(ActivityUtil.createRingtoneSetting("新预订单提醒", 3, "pre_assgin_order"));
        add(ActivityUtil.createRingtoneSetting("预订单通知", 3, "pre_order"));
        add(ActivityUtil.createRingtoneSetting("新订单提醒", 3, "assgin_order"));
        add(ActivityUtil.createRingtoneSetting("配送额通知", 3, "delivery_fee_excess"));
        add(ActivityUtil.createRingtoneSetting("无骑手接单通知", 3, "team_not_courier_accept_order"));
        add(ActivityUtil.createRingtoneSetting("订单被用户取消", 3, "user_repeal_order"));
        add(ActivityUtil.createRingtoneSetting("用户申请撤销", 3, "user_apply_repeal_order"));
        add(ActivityUtil.createRingtoneSetting("团队撤销订单", 3, "repeal_order"));

    }};

    public AudioManager(Context context) {
        // 初始化 Player
        String storedSetting = SPUtils.getInstance(context, "FlutterSharedPreferences").getString("flutter.ringtoneSetting");
        Log.i(TAG, "==temp=" + storedSetting.equals(""));
        Log.i(TAG, "==temp=" + storedSetting);
        if (!storedSetting.equals("")) {
            ringtoneSetting = ActivityUtil.fromRingtoneSettingJsonToList(storedSetting);
        }
        player = new ExoPlayer.Builder(context).build();

        // 添加一个播放监听器，当播放完成后播放下一个音频
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.i(TAG, "播放状态: " + playbackState);
                // Completion, or an error below, frees the player and advances the queue; this is
                // how every play after the first in a queue starts.
                if (playbackState == Player.STATE_ENDED) {
                    isPlayerCompleted = true;
                    playNext();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // 处理播放错误
                error.printStackTrace();
                isPlayerCompleted = true;
                playNext();
            }
        });
        initializeMediaItems(context);
    }

    private void initializeMediaItems(Context context) {
        getSoundResourceMap().forEach((key, value) -> {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + value);

            soundItems.put(key, MediaItem.fromUri(uri));
        });
    }

    private Map<String, Integer> getSoundResourceMap() {
        Map<String, Integer> soundResourceMap = new HashMap<>();
        soundResourceMap.put("pre_assgin_order", R.raw.pre_assgin_order);
        soundResourceMap.put("pre_order", R.raw.pre_order);
        soundResourceMap.put("assgin_order", R.raw.assgin_order);
        soundResourceMap.put("delivery_fee_excess", R.raw.delivery_fee_excess);
        soundResourceMap.put("team_not_courier_accept_order", R.raw.team_not_courier_accept_order);
        soundResourceMap.put("user_repeal_order", R.raw.user_repeal_order);
        soundResourceMap.put("user_apply_repeal_order", R.raw.user_apply_repeal_order);
        soundResourceMap.put("repeal_order", R.raw.repeal_order);
        soundResourceMap.put("group", R.raw.group);
        return soundResourceMap;
    }

    // 根据推送内容将对应提示音加入播放队列
    public void getPush(Map<String, Object> map) {
        Log.i(TAG, "==map" + map.get("sound"));
        // 播放新音频

        if (map != null && !map.isEmpty() && map.get("sound") != "" && map.get("sound") != null && soundItems.get(map.get("sound")) != null) {
            int count = 3;
            // There is no break, so if several settings share the key, the last one's count wins;
            // with no match the count stays 3.
            for (Map<String, Object> setting : ringtoneSetting) {
                if (setting.get("sound").equals(map.get("sound"))) {
                    count = (int) setting.get("count");
                }
            }

            // A count of 0 mutes that sound entirely.
            if (count == 0) return;

            int finalCount = count;

            playList.add(new HashMap<String, Object>() {{
                put("sound", soundItems.get(map.get("sound")));
                put("count", finalCount);
            }});
            playNext();
        }

    }

    // 播放下一首音频
    private void playNext() {
        // Returns while an item is playing; the listener calls back here once the player ends or
        // fails, which moves the queue on.
        if (playList.isEmpty() || !isPlayerCompleted) return;
        Map<String, Object> currentMap = playList.get(0);
        // Example: a count of 3 plays at 2, then 1, then 0; at 0 the entry leaves the queue but is
        // still played, giving three plays in total.
        int count = (int) currentMap.get("count") - 1;
        currentMap.put("count", count);

        Log.i(TAG, "==playList" + playList);

        if (count == 0) {
            playList.remove(0);
        }
        Log.i(TAG, "==playList==count" + count);
        try {
            startPlayer((MediaItem) currentMap.get("sound"));
        } catch (Exception e) {
            Log.i(TAG, "错误：" + e);
            e.printStackTrace();
        }


    }


    // 启动 Player 开始播放
    private void startPlayer(MediaItem item) {

        Runnable runnable = () -> {
            Log.i(TAG, "是否是主线程：" + (Looper.myLooper() == Looper.getMainLooper()));
            // The flag is checked again on the main thread, because this may run later through the
            // Handler; clearing it makes later playNext calls wait for STATE_ENDED or an error.
            if (isPlayerCompleted) {
                isPlayerCompleted = false;
                player.setMediaItem(item);
                player.prepare();
                player.play();
            }
        };
        // 如果当前线程是主线程，直接执行 Runnable
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // 如果当前线程不是主线程，将 Runnable 发送到主线程执行
            new Handler(Looper.getMainLooper()).post(runnable);
        }

    }

    // 停止播放器并重置状态
    public void stopPlayer() {
        Log.i(TAG, "==player" + (player != null));

        Log.i(TAG, "==player.isPlaying()" + player.isPlaying());

        // Only a playing player is stopped; when nothing is playing, the queued entries and the
        // flag are left unchanged.
        if (player != null && player.isPlaying()) {
            player.stop(); // 停止播放
            playList.clear(); // 清空播放队列
            isPlayerCompleted = true; // 重置播放完成状态
        }

        Log.i(TAG, "播放器已停止并重置");
    }

}
