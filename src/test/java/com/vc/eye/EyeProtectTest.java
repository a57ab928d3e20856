/*
 * Exercises the background reminder cycle and the rest screens: ProtectService arms a repeating
 * alarm, its receivers react to alarm, cancel and screen broadcasts, and ProtectActivity and
 * EyeExercisesActivity run timed sessions. Broadcasts go through the application and are delivered
 * by idling the main looper, while idleFor moves looper time forward so timers fire without real
 * waiting. Alarm state is read from the AlarmManager shadow and sent broadcasts from the
 * application shadow. Constants.IS_SCREEN_ON is a static the service changes, so setUp resets it
 * before each test.
 */
package com.vc.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvilor.greenw.student.R;
import com.vc.eye.service.ProtectService;
import com.vc.eye.ui.BootActivity;
import com.vc.eye.ui.EyeExercisesActivity;
import com.vc.eye.ui.ProtectActivity;
import com.vc.eye.util.Constants;
import com.vc.eye.util.HomeWatcher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectTest {
    private Application app;
    /**
     * Gives access to alarms the service schedules; its next scheduled alarm is null once they are
     * cancelled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A screen-off test leaves this static false, which would otherwise carry into later
        // tests.
        Constants.IS_SCREEN_ON = true;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
    }

    /**
     * Reaches every receiver registered on the application, and idling the main looper makes them
     * run before the next assertion.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, running every task posted within that many milliseconds.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bootStartsTheServiceWhichArmsTheReminder() {
        // BootActivity starts ProtectService and finishes itself.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        Intent service = shadowOf(boot).getNextStartedService();
        assertEquals(ProtectService.class.getName(), service.getComponent().getClassName());
        assertTrue(boot.isFinishing());

        // a second start keeps the one pair of receivers
        Robolectric.buildService(ProtectService.class).create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Two starts must still leave exactly one receiver for each action.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Constants.ACTION_START_PROTECT)).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The repeating interval is 20 × 60 × 1000 = 1,200,000 ms, the same 20 the settings screen
        // shows by default, and the alarm is an RTC_WAKEUP one.
        assertEquals(20 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // the alarm's broadcast opens the protect screen while protection is active
        send(Constants.ACTION_ACT_PROTECT);
        assertEquals(ProtectActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Cancelling removes the scheduled alarm.
        send(Constants.ACTION_CANCEL_PROTECT);
        assertNull(alarms.getNextScheduledAlarm());

        // With protection switched off, neither a start nor the alarm action has an effect: no
        // screen opens and no alarm is scheduled.
        prefs().edit().putBoolean(Constants.SP_KEY_IS_ACTIVE, false).commit();
        send(Constants.ACTION_START_PROTECT);
        send(Constants.ACTION_ACT_PROTECT);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void screenOffCancelsAndScreenOnRearmsWhileActive() {
        Robolectric.buildService(ProtectService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off records IS_SCREEN_ON as false and drops the alarm; screen on sets it back and
        // re-arms with the same interval.
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(Constants.IS_SCREEN_ON);
        assertNull(alarms.getNextScheduledAlarm());
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(Constants.IS_SCREEN_ON);
        assertEquals(20 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());

        // While inactive, screen on leaves the alarm unset.
        prefs().edit().putBoolean(Constants.SP_KEY_IS_ACTIVE, false).commit();
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void homeWatcherTellsHomeFromRecentApps() {
        // The array lets the anonymous listener count calls: index 0 counts home presses, index 1
        // long presses.
        int[] presses = new int[2];
        HomeWatcher watcher = new HomeWatcher(app);
        watcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            public void onHomePressed() {
                presses[0]++;
            }

            public void onHomeLongPressed() {
                presses[1]++;
            }
        });
        watcher.startWatch();
        // homekey counts as a home press, recentapps as a long press and a broadcast with no
        // reason as neither, giving 1 and 1.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, presses[0]);
        assertEquals(1, presses[1]);
        // After stopWatch the receiver is gone, so another homekey leaves the count at 1.
        watcher.stopWatch();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, presses[0]);
    }

    @Test
    public void protectScreenCountsDownOnTheBackgroundAndRearms() {
        prefs().edit().putInt(Constants.SP_KEY_PROTECT_BG, 2).putInt(Constants.SP_KEY_PROTECT_TIME, 1).commit();
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        // Stored index 2 selects eye_protect_bg_2 as the container background, and without the
        // exercise type the video layout stays hidden.
        assertEquals(R.drawable.eye_protect_bg_2,
                shadowOf(protect.findViewById(R.id.container).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, protect.findViewById(R.id.mode_video_layout).getVisibility());
        // 1300 ms of looper time lets a protect time of 1 count down to zero; the screen then
        // finishes and its last broadcast re-arms the reminder.
        idleFor(1300);
        assertEquals("0秒", ((TextView) protect.findViewById(R.id.timerTv)).getText().toString());
        assertTrue(protect.isFinishing());
        assertEquals(Constants.ACTION_START_PROTECT, lastBroadcast());
    }

    @Test
    public void experienceDoesNotRearm() {
        prefs().edit().putInt(Constants.SP_KEY_PROTECT_TIME, 1).commit();
        // Launched with IS_EXPERIENCE, the screen finishes with ACTION_CANCEL_PROTECT as its last
        // broadcast instead of re-arming.
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class,
                new Intent().putExtra(Constants.IS_EXPERIENCE, true)).setup().get();
        idleFor(1300);
        assertTrue(protect.isFinishing());
        assertEquals(Constants.ACTION_CANCEL_PROTECT, lastBroadcast());
    }

    /**
     * Returns the action of the most recent broadcast; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String lastBroadcast() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void protectScreenPlaysTheChosenMusic() {
        android.media.MediaPlayer[] player = new android.media.MediaPlayer[1];
        // The create listener captures the player the screen builds, and the info provider gives
        // every source a 1000 ms duration with no preparation delay, so 100 ms of looper time is
        // enough for it to start.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Type 1 with track 4 puts the screen in music mode.
        prefs().edit().putInt(Constants.SP_KEY_PROTECT_TYPE, 1).putInt(Constants.SP_KEY_PROTECT_MUSIC, 4).commit();
        Robolectric.buildActivity(ProtectActivity.class).setup();
        idleFor(100);
        assertTrue(player[0].isLooping());
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void protectScreenShowsTheExercisesAcrossTheTime() {
        // Type 2 with a protect time of 60 puts the screen in exercise mode.
        prefs().edit().putInt(Constants.SP_KEY_PROTECT_TYPE, 2).putInt(Constants.SP_KEY_PROTECT_TIME, 60).commit();
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        ViewFlipper flipper = protect.findViewById(R.id.eViewFlipper);
        assertEquals(View.VISIBLE, protect.findViewById(R.id.mode_video_layout).getVisibility());
        assertEquals(4, flipper.getChildCount());
        // The four flipper views share the 60 seconds: 60 / 4 = 15 s, so each flips after 15000
        // ms.
        assertEquals(15000, flipper.getFlipInterval());
        assertTrue(flipper.isFlipping());

        // the screen coming on early keeps it; back ends it
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(protect.isFinishing());
        protect.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The loop idles the main looper repeatedly, for at most five wall-clock seconds, so a
        // finish posted as a later task still happens before the assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!protect.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(protect.isFinishing());
    }

    @Test
    public void eyeExercisesPlayOnceAndBackStopsThem() {
        EyeExercisesActivity exercises = Robolectric.buildActivity(EyeExercisesActivity.class).setup().get();
        View layout = exercises.findViewById(R.id.exercisesLayout);
        ViewFlipper flipper = exercises.findViewById(R.id.eyeFlipper);
        // The exercise layout stays hidden until the start button is pressed.
        assertEquals(View.GONE, layout.getVisibility());
        exercises.findViewById(R.id.startBtn).performClick();
        // A second press while playing must not extend the single run: after 32.5 s of looper time
        // the layout is hidden again.
        exercises.findViewById(R.id.startBtn).performClick();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(4, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
        idleFor(32500);
        assertEquals(View.GONE, layout.getVisibility());

        exercises.findViewById(R.id.startBtn).performClick();
        // Back during a run hides the layout without finishing the screen.
        exercises.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, layout.getVisibility());
        // started again after back, the run keeps its whole time
        idleFor(10000);
        // The run stopped by back began 10 s before this one and would end within 32.5 s of its
        // start; 25 s into the new run is 35 s after it, so a layout still showing proves back
        // cancelled that run's timer.
        exercises.findViewById(R.id.startBtn).performClick();
        idleFor(25000);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // With a run showing, the first back only stops it; the second back finishes the activity.
        exercises.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(exercises.isFinishing());
        exercises.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(exercises.isFinishing());
    }
}
