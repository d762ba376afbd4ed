/*
 * Drives the push-alert path end to end under Robolectric. Each test broadcasts a JPush intent,
 * the app's receiver hands the notification extras to its AudioManager, and the test records which
 * sound resource ExoPlayer reaches STATE_READY on. Before each test, listen attaches that recorder
 * to the AudioManager's private player. After each test, resetPreferences drops the SPUtils
 * singleton. The expected lists show each sound repeated by its count, with later pushes queued
 * behind the one playing.
 */
package melteria.merchant.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.service.JPushMessageReceiver;
import melteria.merchant.com.utils.AudioManager;
import melteria.merchant.com.utils.SPUtils;

/** Pushes go through the JPush stand-in's broadcast to the receiver that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {
    /**
     * Entry names of the sounds in the order the player became ready. A repeat is counted only if
     * it reaches STATE_READY again.
     */
    private final List<String> played = new ArrayList<>();
    private ExoPlayer player;

    @Before
    public void listen() throws Exception {
        // Reads the private player field by reflection, so renaming that field in AudioManager
        // breaks every test here.
        Field field = AudioManager.class.getDeclaredField("player");
        field.setAccessible(true);
        player = (ExoPlayer) field.get(App.getInstance().getAudioManager());
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // The media item's URI ends in a numeric resource id, which parseInt turns
                    // back into the id so its entry name can be looked up. A URI that does not end
                    // in a number would throw here, inside the listener.
                    Uri uri = player.getCurrentMediaItem().localConfiguration.uri;
                    played.add(App.getInstance().getResources()
                            .getResourceEntryName(Integer.parseInt(uri.getLastPathSegment())));
                }
            }
        });
    }

    /** SPUtils keeps its instance across tests: the next App start gets fresh preferences. */
    @After
    public void resetPreferences() throws Exception {
        Field field = SPUtils.class.getDeclaredField("mSPUtils");
        field.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        field.set(null, null);
    }

    private void send(String extra, String value) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION);
        if (value != null) intent.putExtra(extra, value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before send returns. Without it, onReceive
        // would not yet have run when the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String extras) {
        send(JPushMessageReceiver.EXTRA_NOTIFICATION, extras);
    }

    /** ExoPlayer plays on a thread of its own: the clock moves in small steps with real pauses. */
    private void runFor(long ms) throws InterruptedException {
        // Each step advances 10 ms of looper time and sleeps 2 ms of real time, so runFor(3000)
        // takes 300 steps and at least about 600 ms of wall time.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    @Test
    public void pushPlaysItsSoundThreeTimesThenTheQueuedOne() throws Exception {
        push("{\"sound\":\"pre_order\"}");
        // The 200 ms let pre_order start before repeal_order is pushed, so the second sound has to
        // wait in the queue.
        runFor(200);
        push("{\"sound\":\"repeal_order\"}");
        runFor(3000);
        assertEquals(List.of("pre_order", "pre_order", "pre_order",
                "repeal_order", "repeal_order", "repeal_order"), played);
    }

    @Test
    public void emptyUnknownMissingOrBrokenSoundPlaysNothing() throws Exception {
        push("{\"sound\":\"\"}");
        push("{\"sound\":\"no_such_sound\"}");
        push("{\"title\":\"no sound\"}");
        // A null value leaves the extra off the intent, so the receiver gets a notification whose
        // extras are null.
        push(null);
        push("not json");
        runFor(1000);
        assertEquals(List.of(), played);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void soundThatFailsToPlayLetsTheQueueGoOn() throws Exception {
        // Puts in an entry whose data URI is not audio, so the player fails on group; the queued
        // pre_order must still play three times after it.
        Field field = AudioManager.class.getDeclaredField("soundItems");
        field.setAccessible(true);
        ((Map<String, MediaItem>) field.get(App.getInstance().getAudioManager()))
                .put("group", MediaItem.fromUri("data:,not%20a%20sound"));
        push("{\"sound\":\"group\"}");
        push("{\"sound\":\"pre_order\"}");
        runFor(2000);
        assertEquals(List.of("pre_order", "pre_order", "pre_order"), played);
    }

    @Test
    public void storedCountsReplaceTheDefaults() throws Exception {
        // Writes the list where Flutter's shared_preferences plugin keeps its values: the
        // FlutterSharedPreferences file, with keys prefixed by flutter.
        App.getInstance().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.ringtoneSetting", "[{\"name\":\"预订单通知\",\"count\":1,\"sound\":\"pre_order\"},"
                        + "{\"name\":\"新订单提醒\",\"count\":0,\"sound\":\"assgin_order\"}]")
                .commit();
        // The order matters. SPUtils is dropped first, then onCreate runs again so a new
        // AudioManager reads the stored counts, and then listen reattaches the recorder to the new
        // player.
        resetPreferences();
        App.getInstance().onCreate();
        listen();
        push("{\"sound\":\"pre_order\"}");
        push("{\"sound\":\"assgin_order\"}");
        push("{\"sound\":\"repeal_order\"}");
        runFor(3000);
        // pre_order plays once because its count is 1, and assgin_order not at all because its
        // count is 0. repeal_order keeps the default of three because it has no stored entry.
        assertEquals(List.of("pre_order", "repeal_order", "repeal_order", "repeal_order"), played);
    }

    @Test
    public void stopPlayerStopsTheSoundAndDropsTheQueue() throws Exception {
        push("{\"sound\":\"pre_order\"}");
        push("{\"sound\":\"repeal_order\"}");
        // Waits up to 300 steps of 10 ms for playback to begin, so that stopPlayer stops a playing
        // sound and not an idle player.
        for (int i = 0; i < 300 && !player.isPlaying(); i++) runFor(10);
        assertTrue(player.isPlaying());
        App.getInstance().getAudioManager().stopPlayer();
        runFor(1000);
        assertFalse(player.isPlaying());
        // The next push plays alone: nothing of the dropped queue comes back.
        push("{\"sound\":\"group\"}");
        runFor(2000);
        // pre_order appears once because it was stopped during its first play, and the queued
        // repeal_order never appears.
        assertEquals(List.of("pre_order", "group", "group", "group"), played);
    }

    @Test
    public void passThroughMessageLogsItsExtra() {
        send(JPushMessageReceiver.EXTRA_CUSTOM, "{\"orderId\":\"42\"}");
        // Only the first log entry under that tag is checked, so the raw extra string must be the
        // first thing the receiver logs with it.
        assertEquals("{\"orderId\":\"42\"}", ShadowLog.getLogsForTag("自定义消息原生回调=").get(0).msg);
    }
}
